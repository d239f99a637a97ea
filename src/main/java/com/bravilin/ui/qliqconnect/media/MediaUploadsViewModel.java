package com.bravilin.ui.qliqconnect.media;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.bravilin.network.NetworkState;
import com.bravilin.repository.MediaUploadsDataSource;
import com.bravilin.repository.MediaUploadsDataSourceFactory;

/**
 * The paged upload history of one share type, with the loading state of its current source.
 */
public class MediaUploadsViewModel extends ViewModel {
    static final int PAGE_SIZE = 50;

    public final LiveData<MediaUploadsDataSource> dataSource;
    public final LiveData<NetworkState> networkState;
    public final LiveData<PagedList<JavaMediaFileUpload>> feedList;

    public MediaUploadsViewModel(MediaUploadsDataSourceFactory factory) {
        dataSource = factory.getMutableLiveData();
        // Follows whichever source is current, dropping the state of a replaced source.
        networkState = Transformations.switchMap(factory.getMutableLiveData(), MediaUploadsDataSource::getNetworkState);

        PagedList.Config pagedListConfig = (new PagedList.Config.Builder())
                .setEnablePlaceholders(false)
                .setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(PAGE_SIZE)
                .build();

        feedList = (new LivePagedListBuilder<Integer, JavaMediaFileUpload>(factory, pagedListConfig)).build();
    }
}
