/*
 * Loads fax contacts page by page for the paging library: each page runs a native search with the
 * stored filter, converts the rows and sorts them by organization. Both loadInitial and loadRange
 * go through getItems.
 */
package com.bravilin.ui.qliqconnect.fax;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PositionalDataSource;

import com.bravilin.network.NetworkState;
import com.bravilin.qx.web.FaxContactDao;
import com.bravilin.qx.web.FaxContactVector;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaxContactsDataSource extends PositionalDataSource<JavaFaxContact> {
    private static final String TAG = "FaxContactsDataSource";

    private final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    private final String queryFilter;

    FaxContactsDataSource(String queryFilter) {
        this.queryFilter = queryFilter;
    }

    /**
     * Asks the search for loadSize rows starting at offset. A loadSize of zero or less skips the
     * search and returns an empty list. Sorting covers only this page, so rows are ordered within
     * a page but pages are not re-sorted against each other.
     */
    private List<JavaFaxContact> getItems(int offset, int loadSize) {
        Log.i(TAG, "getItems[] offset=" + offset + " loadSize=" + loadSize);

        List<JavaFaxContact> res = new ArrayList<>();
        if (loadSize > 0) {
            FaxContactVector fcv = FaxContactDao.search(queryFilter, loadSize, offset);
            for (int i = 0; i < fcv.size(); ++i) {
                res.add(JavaFaxContact.fromCpp(fcv.get(i)));
            }
        }

        Collections.sort(res, new Comparator<JavaFaxContact>() {
            @Override
            public int compare(JavaFaxContact o1, JavaFaxContact o2) {
                // Case-insensitive order comes first. Names that tie fall back to case-sensitive
                // order, so "acme" and "Acme" tie at first, and then "Acme" sorts first because
                // uppercase letters have lower code points.
                int res = String.CASE_INSENSITIVE_ORDER.compare(o1.organization, o2.organization);
                if (res == 0) {
                    res = o1.organization.compareTo(o2.organization);
                }
                return res;
            }
        });

        return res;
    }

    MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<JavaFaxContact> callback) {
        // Ignores the requested start position and reports the page as starting at 0. No total
        // count is passed, which suits a list built with placeholders off.
        callback.onResult(getItems(0, params.requestedLoadSize), 0);
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<JavaFaxContact> callback) {
        callback.onResult(getItems(params.startPosition, params.loadSize));
    }
}
