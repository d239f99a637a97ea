/*
 * Feeds a Paging list with media uploads of one share type, shown in the reverse of the DAO's row
 * order. loadInitial counts rows and keeps the count in totalCount. It and loadRange then mirror
 * each list position into a DAO offset from the end, and getItems fetches that block and reverses
 * it. loadRange relies on loadInitial having set totalCount on the same instance.
 */
package com.bravilin.repository;

import androidx.lifecycle.MutableLiveData;

import androidx.paging.PositionalDataSource;

import com.bravilin.network.NetworkState;
import com.bravilin.qx.web.MediaFileUpload;
import com.bravilin.qx.web.MediaFileUploadDao;
import com.bravilin.qx.web.MediaFileUploadVector;
import com.bravilin.ui.qliqconnect.media.JavaMediaFileUpload;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaUploadsDataSource extends PositionalDataSource<JavaMediaFileUpload> {
    private static final String TAG = MediaUploadsDataSource.class.getSimpleName();

    private final MediaFileUpload.ShareType  mShareType;

    private final MutableLiveData<NetworkState> networkState;
    /**
     * Row count taken in loadInitial; loadRange mirrors positions against it and does not recount.
     */
    private int totalCount;

    MediaUploadsDataSource(MediaFileUpload.ShareType shareType) {
        Log.i(TAG, "new MediaUploadsDataSource: " + shareType.toString());
        this.networkState = new MutableLiveData<>();
        mShareType = shareType;
    }

    private int countItems() {
        return MediaFileUploadDao.countWithShareType(mShareType);
    }

    private List<JavaMediaFileUpload> getItems(int offset, int loadSize) {
        Log.i(TAG, "getItems[] offset=" + offset + " loadSize=" + loadSize);
        // A mirrored offset goes negative when the requested block runs past the first DAO row;
        // for example, offset -10 with loadSize 20 becomes offset 0 with loadSize 10.
        if ( offset < 0) {
            loadSize += offset; // reduce size
            offset = 0;
        }

        ArrayList<JavaMediaFileUpload> result = new ArrayList<>();
        if (loadSize > 0) {
            MediaFileUploadVector cppItems = MediaFileUploadDao
                    .selectWithShareType(mShareType, offset, loadSize);
            // insert at the front to reverse the order
            for (int  i = 0; i < cppItems.size(); ++i) {
                JavaMediaFileUpload jmediaFileUpload = JavaMediaFileUpload.fromCpp(cppItems.get(i));
                result.add(0, jmediaFileUpload);
            }
        }
        return result;
    }

    public MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }


    @Override
    public void loadInitial(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<JavaMediaFileUpload> callback) {
        totalCount = countItems();
        // With no rows, reports an empty list at position 0 with a total of 0 and skips the DAO
        // fetch.
        if (totalCount == 0) {
            callback.onResult(
                    Collections.emptyList(),
                    0,
                    0);
            return;
        }

        // With totalCount 50, position 0 and loadSize 20, the DAO block starts at offset 30 and
        // covers rows 30 to 49. getItems reverses it, so row 49 becomes list position 0.
        final int position = computeInitialLoadPosition(params, totalCount);
        final int loadSize = computeInitialLoadSize(params, position, totalCount);
        // reverse
        callback.onResult(
                getItems(totalCount - position - loadSize, loadSize),
                position,
                totalCount);
    }

    @Override
    public void loadRange(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<JavaMediaFileUpload> callback) {
        // reverse
        final int position = totalCount - params.startPosition;
        // Same mirroring as loadInitial. With totalCount 50, params.startPosition 20 and params.loadSize 20, the DAO
        // offset is 10.
        callback.onResult(getItems(position - params.loadSize, params.loadSize));
    }

}
