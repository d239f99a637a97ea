/*
 * Creates a MediaUploadsDataSource for a fixed share type each time the Paging library asks, and
 * publishes each new source through LiveData so observers can reach the current one.
 */
package com.bravilin.repository;

import androidx.lifecycle.MutableLiveData;

import androidx.paging.DataSource;

import com.bravilin.qx.web.MediaFileUpload;

public class MediaUploadsDataSourceFactory extends DataSource.Factory {
    private MediaFileUpload.ShareType mShareType;

    public MediaUploadsDataSourceFactory( MediaFileUpload.ShareType shareType) {
        mShareType = shareType;
    }

    private MutableLiveData<MediaUploadsDataSource> mutableLiveData = new MutableLiveData<>();

    @Override
    public DataSource create() {
        MediaUploadsDataSource likedPostsDataSource = new MediaUploadsDataSource(mShareType);
        // postValue can be called from any thread, unlike setValue; observers receive the newest
        // source.
        mutableLiveData.postValue(likedPostsDataSource);
        return likedPostsDataSource;
    }

    public MutableLiveData<MediaUploadsDataSource> getMutableLiveData() {
        return mutableLiveData;
    }
}
