/*
 * A base for searchable lists: the options-menu SearchView feeds trimmed text into search(), which
 * cancels the tracked AbstractCursorLoader and restarts the loader under getLoaderId() with this
 * fragment as the callbacks. The load callbacks drop the tracked loader once it finishes or
 * resets. enqueueReload batches reload requests on a Handler that is created in onCreate and
 * cleared in onDestroy. Below API 23 the search field's cut, copy and paste go through a context
 * menu that forwards to the same edit callback.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bravilin.R;
import com.bravilin.content.AbstractCursorLoader;
import com.bravilin.utils.Compatibility;
import com.bravilin.widget.QliqEditActionModeCallback;

public class BaseListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected QliqEditActionModeCallback actionModeCallback;
    protected Handler mHandler;
    SearchView mSearchView;
    View mFeedLoading;
    protected String mQuery = "";
    protected AbstractCursorLoader loader;
    /**
     * True while a delayed reload is pending, so enqueueReload never schedules more than one at a
     * time.
     */
    private boolean waitToReload;
    boolean mLoading;

    /**
     * Id passed to restartLoader; subclasses may override it to use another loader id.
     */
    protected int getLoaderId() {
        return 6;
    }

    protected int getSearchId() {
        return R.id.action_search;
    }

    void cancelLoading() {
        if (loader != null) {
            loader.cancelLoading();
        }
    }

    protected void cancelSearch() {
        search("");
    }

    /**
     * Coalesces reload requests: the first call schedules onReload 2000 ms later, and further
     * calls are ignored until it runs, so five calls within two seconds give one onReload. Needs
     * mHandler from onCreate.
     */
    void enqueueReload() {
        if (!waitToReload) {
            waitToReload = true;
            mHandler.postDelayed(() -> {
                waitToReload = false;
                onReload();
            }, 2000);
        }
    }

    void hideLoadingView() {
        mLoading = false;
    }

    /**
     * Receives the context-menu items inflated for the search field and passes them to the edit
     * callback with no action mode.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.cut:
            case android.R.id.copy:
            case android.R.id.paste:
                actionModeCallback.onActionItemClicked(null, item);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the search text field gets the edit menu, and the callback is first retargeted at
        // that field; other views keep the default handling.
        if (v.getId() == R.id.search_src_text) {
            if (v instanceof EditText) {
                if (actionModeCallback != null) {
                    actionModeCallback.setTarget((EditText) v);
                }
            }
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_edit_text, menu);
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed reload, so onReload cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the reference only if it is the tracked loader, so a newer loader started by search
     * stays tracked.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.loader == loader) {
            this.loader = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(getSearchId());
        if (searchItem != null) {
            searchItem.setVisible(true);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                // Searching follows each text change; submit returns false and leaves the default
                // submit handling to the SearchView.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        search(newText);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                });
            }
            // Collapsing the action item clears the search; below API 14 the SearchView close
            // listener does the same.
            if (Build.VERSION.SDK_INT >= 14) {
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        cancelSearch();
                        return true;
                    }
                });
            } else if (searchView != null) {
                searchView.setOnCloseListener(() -> {
                    cancelSearch();
                    return false;
                });
            }
            if (searchView != null) {
                // Puts the stored query back into the field without submitting it when the menu is
                // prepared again.
                searchView.setQuery(mQuery, false);
                TextView searchTextView = searchView.findViewById(R.id.search_src_text);
                if (searchTextView != null) {
                    searchTextView.setHintTextColor(ContextCompat.getColor(searchTextView.getContext(), R.color.text_hint));
                    if (searchTextView instanceof EditText) {
                        mSearchView = searchView;
                        this.actionModeCallback = new QliqEditActionModeCallback((EditText) searchTextView);
                        searchTextView.setCustomSelectionActionModeCallback(this.actionModeCallback);
                        // From API 23 the insertion action mode is customised directly; older
                        // versions fall back to the context menu handled above.
                        if (Compatibility.isCompatible(23)) {
                            searchTextView.setCustomInsertionActionModeCallback(this.actionModeCallback);
                        } else {
                            registerForContextMenu(searchTextView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (this.loader == loader) {
            this.loader = null;
        }
    }

    protected void onReload() {
    }

    /**
     * Acts only on a changed trimmed query: typing "ann " after "ann" does nothing, while a new
     * value cancels the running load before the restart. The restart is skipped while the fragment
     * is detached.
     */
    protected void search(CharSequence s) {
        String query = s.toString().trim();
        if (mQuery == null || !mQuery.equals(query)) {
            cancelLoading();
            mQuery = query;
            if (isAdded()) {
                getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
            }
        }
    }

    protected void setVisibility(final View view, final int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    void showLoadingView() {
        mLoading = true;
    }

}
