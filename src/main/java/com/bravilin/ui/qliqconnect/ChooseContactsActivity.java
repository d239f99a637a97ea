/*
 * Shows a multi-select list of users that a cursor loader fetches, filters it by a query typed in
 * the action bar, and returns the current user plus the chosen users as the activity result.
 * onCreate reads the type and query from the saved state or the intent extras, then either returns
 * at once for type 0 or starts a load when no query is set. onPrepareOptionsMenu wires the
 * SearchView, puts the stored query back into it and shows the Done item. Local broadcasts
 * received between onStart and onStop schedule a debounced reload. mQuery, mCursor and loader are
 * shared by search, the loader callbacks and the adapter's selection listener.
 */
package com.bravilin.ui.qliqconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import androidx.core.view.ViewCompat;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.content.AbstractCursorLoader;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.adapters.ContactsSelectedListAdapter;
import com.bravilin.utils.Compatibility;
import com.bravilin.widget.QliqEditActionModeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick contacts and returns them as the activity result.
 * EXTRA_TYPE selects which result is returned.
 */
public class ChooseContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra and saved-state key for the result mode: 0 returns only the current user at
     * once, 1 returns any selections, and 2 needs at least one selection before it finishes.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Current trimmed search text, passed to each new loader as its filter and saved under
     * "FilterText".
     */
    protected String mQuery;
    private int mType;
    protected Handler mHandler;
    /**
     * Loader that is still running; it is cleared when that same loader finishes or resets, so
     * cancelLoading only reaches a live load.
     */
    protected AbstractCursorLoader loader;

    /**
     * Stays false until onPrepareOptionsMenu has wired the SearchView, so earlier calls to search
     * only store the query and do not reload.
     */
    protected boolean mRunSearch = false;

    protected AbsListView mListView;
    /**
     * Last cursor delivered by the loader, which the selection listener wraps again to redraw rows
     * when no query is active.
     */
    protected Cursor mCursor;
    private ContactsSelectedListAdapter mListAdapter;

    /**
     * Done item from the options menu, assigned only in onPrepareOptionsMenu, which is also the
     * only caller of updateUi.
     */
    private MenuItem mEditModeView;

    public static Intent createStartActivityIntent(Context context, int type) {
        Intent intent = new Intent(context, ChooseContactsActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    /**
     * Builds its cursor from QliqUserDAO.getAllUsersEx, filtered by the query given at
     * construction.
     */
    private static class ContactSelectedListCursorLoader extends AbstractCursorLoader {

        ContactSelectedListCursorLoader(Context context, CharSequence query) {
            super(context, query);
        }

        @Override
        public Cursor buildCursor() {
            return QliqUserDAO.getAllUsersEx(charSequence, 0, false, null);
        }
    }

    /**
     * Puts the current user under "me" and, for types 1 and 2, the selected recipients under
     * "others", then finishes with RESULT_OK. Only QliqUser recipients are converted and any other
     * recipient kind is dropped. For type 2 with nothing selected it returns without finishing, so
     * Done does nothing until something is picked; type 1 with nothing selected finishes with "me"
     * alone.
     */
    private void supplyContacts() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("me", QliqUserDAO.getMyUser().toQliqSignUser());
        if (mType == 2 || mType == 1) {
            List<IRecipient> recipients = mListAdapter.getSelectRecipients();
            if (recipients != null && recipients.size() > 0) {
                ArrayList<Parcelable> qliqUsers = new ArrayList<>(recipients.size());
                for (IRecipient recipient : recipients) {
                    if (recipient instanceof QliqUser) {
                        qliqUsers.add(((QliqUser) recipient).toQliqSignUser());
                    }
                }
                // Stored even if the list is empty because none of the selected recipients was a
                // QliqUser.
                bundle.putParcelableArrayList("others", qliqUsers);
            } else if (mType == 2) {
                return;
            }
        }

        Intent intent = new Intent();
        // The result intent carries exactly the keys of the bundle.
        intent.replaceExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Needs mEditModeView, which onPrepareOptionsMenu assigns before calling this.
     */
    private void updateUi() {
        if ( mListAdapter == null ) {
            return ;
        }

        mEditModeView.setVisible(true);
        mEditModeView.setTitle(getString(R.string.done));
    }

    public void cancelLoading() {
        if ( loader != null )
            loader.cancelLoading();
    }


    /**
     * An empty string trims to "" and reloads the unfiltered list, unless mQuery is already "".
     */
    protected void cancelSearch() {
        search("");
    }

    private boolean waitToReload;

    /**
     * Debounces reloads: the first call schedules onReload after 2000 ms and calls inside that
     * window are ignored, so a burst of broadcasts leads to a single load. onDestroy drops a
     * pending reload.
     */
    public void enqueueReload() {
        if (waitToReload) return;
        waitToReload = true;
        mHandler.postDelayed(() -> {
            waitToReload = false;
            onReload();
        }, 2000);
    }

    /**
     * The adapter is created once, in multi-select mode and with no cursor, so a second call keeps
     * the same adapter and its selections. The listener runs 20 ms after a row's selection
     * changes. With a query it only redraws. Without a query it wraps mCursor in a new
     * MergeCursor, swaps it in and moves to its first row.
     */
    protected void initListView() {
        mListView.setOnItemClickListener(this);
        mListView.setTextFilterEnabled(true);
        if (mListAdapter == null) {
            mListAdapter = new ContactsSelectedListAdapter(this, null);
            mListAdapter.setMultiSelected(true);
        }
        mListView.setAdapter(mListAdapter);

        mListAdapter.setListener(new ContactsSelectedListAdapter.Listener() {
            @Override
            public void selectRecipient(IRecipient recipient, final int heightRow, final int heightHeader, final boolean selected, final int position) {
                mListView.postDelayed(() -> {
                    if(!TextUtils.isEmpty(mQuery)){
                        mListAdapter.notifyDataSetChanged();
                    }else{
                        MergeCursor mergeCursor = new MergeCursor(new Cursor[]{mCursor});
                        mListAdapter.swapCursor(mergeCursor);
                        if ( mListAdapter.getCursor() != null && !mListAdapter.getCursor().isClosed() ) {
                            mListAdapter.getCursor().moveToFirst();
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                }, 20);
            }
        });
    }

    protected void initMembersFromBundle(Bundle savedInstanceState) {
        // Read with getSerializable to match onSaveInstanceState; createStartActivityIntent sets
        // no query, so on first start it is null.
        mQuery = (String) savedInstanceState.getSerializable("FilterText");
        // getInt reads the Integer stored by putSerializable; when the key is absent it gives 0,
        // which is the return-at-once mode.
        mType = savedInstanceState.getInt(EXTRA_TYPE);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        final Bundle extras = getIntent().getExtras();

        setContentView(R.layout.base_fragment__list);

        // Saved state takes priority over the intent extras, so the type and query survive
        // recreation.
        initMembersFromBundle( savedInstanceState == null ? extras : savedInstanceState );

        mListView = findViewById(android.R.id.list);
        ViewCompat.setNestedScrollingEnabled(mListView, true);
        mListView.setOnItemClickListener(this);

        initListView();

        // Type 0 needs no picking and returns the current user at once; a load is started here
        // only when no query was restored.
        if (mType == 0){
            supplyContacts();
        }else if (TextUtils.isEmpty(mQuery)) {
            loadList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_selected_contacts, menu);
        return true;
    }

    protected void loadList() {
        // restartLoader with id 12 discards any earlier load under that id and calls
        // onCreateLoader, which captures the current mQuery.
        getSupportLoaderManager().restartLoader(12,null,this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Removes a pending enqueueReload callback so onReload cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's checkbox view is passed along so the adapter can update its image directly.
        ImageView checkBox = (ImageView) view.findViewById(R.id.local_list_row_checkbox);
        mListAdapter.onCheck((IRecipient) mListAdapter.getItem(position), checkBox, position);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if ( loader == cursorLoader )
            loader = null;

        // Detaches the cursor so the adapter stops using data from the reset loader.
        mListAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_button) {
            // Posted, so supplyContacts runs after this menu callback has returned.
            new Handler().post(this::supplyContacts);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            if (searchView != null) {
                // Each text change runs a search only while the search item is visible; returning
                // false on submit leaves submit handling to the SearchView.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(final String newText) {
                        if (searchItem.isVisible()) {
                            search(newText);
                        }
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(final String query) {
                        return false;
                    }
                });
            }

            // Below ICE_CREAM_SANDWICH the SearchView's close listener stands in for the collapse
            // listener; both clear the search.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(final MenuItem item) {
                        cancelSearch();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(final MenuItem item) {
                        return true;
                    }
                });
            } else {
                if ( searchView != null ) {
                    searchView.setOnCloseListener(() -> {
                        cancelSearch();
                        return false;
                    });
                }
            }

            if (searchView != null) {

                // Copied before setQuery, because setQuery can call search, which may change
                // mQuery.
                final String currentQueryText = mQuery;

                if (!TextUtils.isEmpty(currentQueryText))
                    searchItem.expandActionView();

                // Set before setQuery so that this text change and later ones are allowed to
                // reload the list.
                mRunSearch = true;
                searchView.setQuery( currentQueryText, false );

                EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
                searchEditText.setHintTextColor(ContextCompat.getColor(this,R.color.text_hint));
                searchEditText.setText( currentQueryText );

                if (!TextUtils.isEmpty(currentQueryText)) {
                    // Puts the cursor after the restored text.
                    searchEditText.setSelection(currentQueryText.length());
                }

                // One callback serves the selection action mode and, where Compatibility reports
                // support for M, the insertion action mode; otherwise a context menu is
                // registered.
                actionModeCallback = new QliqEditActionModeCallback(searchEditText);
                searchEditText.setCustomSelectionActionModeCallback(actionModeCallback);

                if (Compatibility.isCompatible(Build.VERSION_CODES.M)) {
                    searchEditText.setCustomInsertionActionModeCallback(actionModeCallback);
                } else {
                    registerForContextMenu(searchEditText);
                }

            }
        }
        // The Done item is looked up on every menu preparation and then made visible by updateUi.
        mEditModeView = menu.findItem(R.id.edit_button);
        updateUi();
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onReload() {
        try {
            // Errors from restarting the loader are printed and swallowed, so a reload started by
            // a broadcast cannot crash the activity.
            loadList();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved with putSerializable to match the reads in initMembersFromBundle.
        outState.putSerializable(EXTRA_TYPE, mType);
        outState.putSerializable("FilterText", mQuery);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so changes made while the activity is
        // stopped cause no reload. Each of the three actions schedules a reload.
        IntentFilter filter = new IntentFilter("USER_MODIFIED_BROADCAST");
        filter.addAction("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
        filter.addAction("com.bravilin.ACTION_PRESENCE_CHANGED");
        QliqApplication.registerLocalReceiver(mUpdateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QliqApplication.unregisterLocalReceiver(mUpdateReceiver);
    }


    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                enqueueReload();
            } catch (final Throwable thr) {
                thr.printStackTrace();
            }
        }

    };

    /**
     * Trims the text and returns when it equals mQuery, so repeating a query does not reload.
     * Otherwise it cancels any running load, stores the query, and once mRunSearch is set, flags
     * whether a filter is active and restarts the loader. Example: with mQuery "ann", input " ann
     * " trims to "ann" and returns; input "an" cancels the load, sets mQuery to "an" and reloads.
     */
    protected void search(final CharSequence fragment) {

        final String str = fragment.toString().trim();

        final String strFilter = mQuery;

        if (strFilter != null && strFilter.equals(str)) {
            return;
        }
        cancelLoading();
        mQuery = str;

        if (mListAdapter != null && mRunSearch) {

            mListAdapter.setExistFilter(!TextUtils.isEmpty(str));
            loadList();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor contacts) {
        if ( loader == cursorLoader )
            loader = null;
        // Kept so the selection listener can wrap it again later.
        this.mCursor = contacts;
        final MergeCursor mergeCursor = new MergeCursor(new Cursor[]{contacts});
        // Only loads from this activity's loader type reach the adapter; a canceled load hands its
        // cursor to onCanceled and is not shown.
        if ( cursorLoader instanceof ContactSelectedListCursorLoader ) {
            if ( !((AbstractCursorLoader) cursorLoader).mIsCanceled )
                mListAdapter.changeCursor(mergeCursor);
            else
                ((AbstractCursorLoader) cursorLoader).onCanceled(contacts);
        }
        // Clears the loading flag set in onCreateLoader, whether or not the data was shown.
        mListAdapter.setLoadData(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Marks the adapter as loading and stores the new loader so search can cancel it.
        mListAdapter.setLoadData(true);
        return loader = new ContactSelectedListCursorLoader(this, mQuery);
    }

}
