package com.bravilin.repository;

import androidx.lifecycle.x;

import b.q.c_2;

import com.bravilin.qx.web.MediaFileUpload;

public class MediaUploadsDataSourceFactory extends c_2.c_3 {
    private MediaFileUpload.ShareType mShareType;

    public MediaUploadsDataSourceFactory( MediaFileUpload.ShareType shareType) {
        mShareType = shareType;
    }

    private x<MediaUploadsDataSource> mutableLiveData = new x<>();

    @Override
    public c_2 create() {
        // Each call builds a fresh source for the same share type. It is also handed to
        // mutableLiveData, so holders of that object can reach the newest source.
        MediaUploadsDataSource likedPostsDataSource = new MediaUploadsDataSource(mShareType);
        mutableLiveData.postValue(likedPostsDataSource);
        return likedPostsDataSource;
    }

    public x<MediaUploadsDataSource> getMutableLiveData() {
        return mutableLiveData;
    }
}
