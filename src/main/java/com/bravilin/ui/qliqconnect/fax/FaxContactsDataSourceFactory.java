/*
 * Builds a fresh data source carrying the current filter each time the pager asks for one, and
 * publishes it so observers can reach the active source.
 */
package com.bravilin.ui.qliqconnect.fax;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

public class FaxContactsDataSourceFactory extends DataSource.Factory {
    String queryFilter = "";

    private MutableLiveData<FaxContactsDataSource> mutableLiveData = new MutableLiveData<>();

    FaxContactsDataSourceFactory() {
    }

    @NonNull
    @Override
    public DataSource create() {
        FaxContactsDataSource dataSource = new FaxContactsDataSource(queryFilter);
        // postValue lets create run off the main thread; observers receive the new source later,
        // on the main thread.
        mutableLiveData.postValue(dataSource);
        return dataSource;
    }

    MutableLiveData<FaxContactsDataSource> getMutableLiveData() {
        return mutableLiveData;
    }
}
