/*
 * Connects the factory to a paged contact list with 150-row pages and no placeholders, and exposes
 * the active data source and its network state.
 */
package com.bravilin.ui.qliqconnect.fax;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.bravilin.network.NetworkState;

public class FaxContactsViewModel extends ViewModel {
    static final int PAGE_SIZE = 150;

    private FaxContactsDataSourceFactory factory;
    LiveData<FaxContactsDataSource> dataSource;
    LiveData<NetworkState> networkState;
    LiveData<PagedList<JavaFaxContact>> feedList;

    public FaxContactsViewModel() {
        factory = new FaxContactsDataSourceFactory();
        dataSource = factory.getMutableLiveData();
        // switchMap follows the source the factory published most recently, so networkState tracks
        // that source's state.
        networkState = Transformations.switchMap(factory.getMutableLiveData(), FaxContactsDataSource::getNetworkState);

        PagedList.Config pagedListConfig = (new PagedList.Config.Builder())
                .setEnablePlaceholders(false)
                .setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(PAGE_SIZE)
                .build();

        feedList = (new LivePagedListBuilder<>(factory, pagedListConfig)).build();
    }

    public String getQueryFilter() {
        return factory.queryFilter;
    }

    /**
     * Read only when the factory creates its next data source. The list already loaded keeps the
     * old filter until the pager builds a new source.
     */
    public void setQueryFilter(String queryFilter) {
        this.factory.queryFilter = queryFilter;
    }
}
