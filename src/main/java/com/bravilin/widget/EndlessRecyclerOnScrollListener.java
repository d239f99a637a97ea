/*
 * A RecyclerView scroll listener that asks its subclass for more items once the end of the list is
 * in view, and reports every scroll to onListScroll. The mLoading flag blocks repeat onLoadMore
 * calls until the subclass calls setLoaded. The required order is therefore onLoadMore, then the
 * load, then setLoaded.
 */
package com.bravilin.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessRecyclerOnScrollListener";
    /**
     * This value is added to the total item count. At 0, a load triggers only once the last item
     * is reached.
     */
    private static final int loadMoreThreshold = 0; //How close are we to the end
    private boolean mLoading = false;


    /**
     * Returns 0 for a null or empty list, for other layout managers and on any thrown error. For a
     * staggered grid only the first span's position is used.
     */
    public static int findFirstVisibleItemPosition(RecyclerView recyclerView) {

        int position = 0;
        try {
            if (recyclerView == null || recyclerView.getChildCount() == 0)
                return position;

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            } else if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {

                int[] firstVisiblePositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);

                if (firstVisiblePositions != null) {
                    position = firstVisiblePositions[0];
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return position;
    }



    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int loadItemsCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem = findFirstVisibleItemPosition(recyclerView);

        if (totalItemCount > 0) {
            // For example, first visible 15 plus 5 attached children reaches a total of 20, so a
            // load starts; with a total of 21 it does not. The count of attached children stands
            // in for the visible count.
            if ((firstVisibleItem + loadItemsCount) >= (totalItemCount + loadMoreThreshold)) {
                // canLoadMore is asked only when no load is pending. Returning false lets the
                // subclass stop paging without touching mLoading.
                if ((totalItemCount + loadMoreThreshold) > 0 && !mLoading && canLoadMore()) {
                    mLoading = true;
                    onLoadMore();
                }
            }
        }

        // Called on every scroll, whether or not a load started.
        onListScroll(recyclerView, firstVisibleItem, loadItemsCount, totalItemCount, dx);
    }


    public abstract void onListScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int dx);


    /**
     * @return true if can load more, false if can't load more
     */
    public abstract boolean canLoadMore();

    public abstract void onLoadMore();


    /**
     * Must be called after every load ends, failed ones included. Otherwise mLoading stays true
     * and onLoadMore never runs again.
     */
    public void setLoaded() {
        mLoading = false;
    }
}
