/*
 * Shows the user's favorite contacts in a grid, loaded from the database by a background cursor
 * loader. onActivityCreated sets up the grid and adapter, starts the loader, and registers a local
 * receiver whose broadcasts restart the loader. Each load result is prefixed with one synthetic
 * row whose _id is 0. Tapping an item whose contactId is 0 opens the contact selection screen
 * (request code 10). On RESULT_OK the new selection is saved against the current favorites, and
 * other items open contact or group details.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;
import androidx.loader.content.Loader;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.ContactsListActivity;
import com.bravilin.ui.qliqconnect.ContactsSelectedListActivity;
import com.bravilin.ui.qliqconnect.adapters.FavoriteContactsListAdapter;
import com.bravilin.utils.BaseActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites page fragment. Displays the favorite contacts in a grid
 */
public class FavoritesListFragment extends BaseListFragment implements
        AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Adapter class for list contents
     */
    protected FavoriteContactsListAdapter mListAdapter;

    /**
     * Receiver for the contact favorite / contact modified broadcasts
     */
    private BroadcastReceiver mContactChangeFavoriteReceiver = new BroadcastReceiver() {
        // Both registered actions ("USER_MODIFIED_FAVORITE_BROADCAST" and
        // "USER_MODIFIED_BROADCAST") land here, and each one triggers a full reload. The reload is
        // skipped if the fragment is detached or no session is started.
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList();
        }
    };

    /**
     * Returns a cursor adapter
     */
    private FavoriteContactsListAdapter getSearchAdapter() {
        return mListAdapter;
    }

    /**
     * Returns list of selected favorites
     */
    private List<IRecipient> getSelectedFavorites() {
        // Collects every adapter item except those whose contactId is 0. This leaves out the edit
        // entry, so the list holds only real favorites. The current set is passed to the selection
        // screen and later compared with the returned selection.
        List<IRecipient> selectedUsers = new ArrayList<IRecipient>();
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            QliqUser qliqContact = (QliqUser) mListAdapter.getItem(i);
            if (qliqContact.contactId != 0) {
                selectedUsers.add(qliqContact);
            }
        }

        return selectedUsers;
    }

    /**
     * Makes editing favorites, uses ContactsSelectedListActivity activity
     */
    protected void editFavorites() {
        ContactGroup qliqGroup = new ContactGroup();
        qliqGroup.name = getString(R.string.my_qliq_network);
        qliqGroup.type = ContactGroup.ContactGroupType.AllContacts;

        // Request code 10 must match the check in onActivityResult, or the returned selection is
        // never saved.
        startActivityForResult(
                ContactsSelectedListActivity.createStartActivityIntent(getActivity(), qliqGroup,
                        getSelectedFavorites(), getString(R.string.select_contact), getString(R.string.next_button_caption),""),
                10);
    }

    /**
     * Initialize list view appearance
     */
    protected void initListView() {
        if(getView() != null) {
            GridView list = (GridView) getView().findViewById(android.R.id.list);
            ViewCompat.setNestedScrollingEnabled(list, true);
            list.setOnItemClickListener(this);
            list.setTextFilterEnabled(true);
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                // The adapter is created only once and then reused. Later swapCursor calls in the
                // loader callbacks always reach the same instance that is attached to the grid.
                if (mListAdapter == null) {
                    mListAdapter = new FavoriteContactsListAdapter(getActivity(), null);
                }
                list.setAdapter(mListAdapter);
            } else {
                // When the activity is finishing or the fragment is not added, no adapter is
                // created. Whatever mListAdapter already holds is attached instead.
                list.setAdapter(mListAdapter);
            }

            mFeedLoading = getView().findViewById(R.id.feed_loading);
        }
    }

    /**
     * Load list contents
     */
    protected void loadList() {
        // restartLoader drops any running load and calls onCreateLoader again. That means a new
        // query snapshot and a new loading indicator. It runs only while a session is started, so
        // broadcasts before login are ignored.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()
                && Session.getInstance().isSessionStarted())
            getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity().isFinishing())
            return;

        BaseActivityUtils.setTitleText((AppCompatActivity)getActivity(),R.string.tab_favorites);

        initListView();
        setHasOptionsMenu(true);

        // initLoader reuses an existing loader with the same id on the activity's LoaderManager.
        // The id from getLoaderId must therefore not clash with other loaders of the host
        // activity. initListView must run first, because onLoadFinished swaps the cursor into
        // mListAdapter.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);

        // register for the contact change favorite broadcast
        IntentFilter mContactFilter = new IntentFilter("USER_MODIFIED_FAVORITE_BROADCAST");
        mContactFilter.addAction("USER_MODIFIED_BROADCAST");
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // fragment's view.
        QliqApplication.registerLocalReceiver(mContactChangeFavoriteReceiver, mContactFilter);

        // Forces a fresh query even when initLoader reused an earlier loader that still holds
        // stale results.
        loadList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10
                && resultCode == Activity.RESULT_OK) {
                // The favorites taken before the change and the recipients returned under
                // "ItemsSelected" are both handed to saveFavorites. No reload is requested here;
                // the list refreshes if one of the registered broadcasts arrives.
                ContactsListFragment.saveFavorites(getSelectedFavorites(),BaseActivityUtils.getRecipientsFromIntent(data, "ItemsSelected"));

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Start showing a loading indicator
        showLoadingView();

        // The loader captures the query at creation time. A changed query only takes effect after
        // loadList restarts the loader.
        return new FavoritesListCursorLoader(getActivity(), mQuery);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorites_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onActivityCreated. Without it a broadcast could call
        // loadList on a fragment that has no view.
        QliqApplication.unregisterLocalReceiver(mContactChangeFavoriteReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignore clicks while the activity is in an invalid state
        if (BaseActivityUtils.hasInValidState(getContext()))
            return;

        // Position 0 is the synthetic row added in onLoadFinished. Items with contactId 0 open the
        // edit flow instead of a details screen.
        Object o = mListAdapter.getItem(position);
        if (o instanceof Contact) {
            Contact contact = (Contact) o;
            if (contact.contactId == 0) {
                editFavorites();
            } else {
                startActivity(ContactDetailsActivity.createStartActivityIntent(getActivity(), contact, getString(R.string.tab_contacts)));
            }
        } else if (o instanceof ContactGroup ) {
            ContactGroup contactGroup = (ContactGroup) o;
            startActivity(ContactsListActivity.createStartActivityIntent(getActivity(), contactGroup, getString(R.string.contacts)));
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the old cursor so the adapter holds no reference to data the loader is about to
        // close.
        getSearchAdapter().swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update status bar.
        BaseActivityUtils.updateStatus((AppCompatActivity)getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Builds a one-row cursor with _id "0" and the unknown contact type. It is placed ahead of
        // the query results. For example, 3 favorites give a merged cursor of 4 rows, and a null
        // result still gives 1 row, so the edit entry is always present.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "type_fict"});
        cursor.addRow(new String[] { "0", Integer.toString(Contact.QliqContactType.QliqContactTypeUnknown.toValue()) });

        Cursor resultCursor = null;
        if (data == null) {
            resultCursor = new MergeCursor(new Cursor[] {
                    cursor
            });
        } else {
            resultCursor = new MergeCursor(new Cursor[] {
                    cursor, data
            });
        }

        getSearchAdapter().swapCursor(resultCursor);
        if (getSearchAdapter().getCursor() != null) {
            // Resets the merged cursor to its first row after the swap.
            getSearchAdapter().getCursor().moveToFirst();
        }

        // Stop showing a loading indicator
        hideLoadingView();
    }

    @Override
    protected int getLoaderId() {
        return 8;
    }

    /**
     * Async loader class to load the favorites contacts information from the database
     */
    public static class FavoritesListCursorLoader extends androidx.loader.content.CursorLoader {

        /**
         * Construct a new loader to access cursor on the background thread.
         *
         * @param ctx      Android context
         * @param query    Query to filter contacts
         */
        public FavoritesListCursorLoader(Context ctx, CharSequence query) {
            super(ctx);
            this.query = query;
        }

        CharSequence query;

        @Override
        public Cursor loadInBackground() {
            // Runs on the loader's background thread. The returned cursor is delivered to
            // onLoadFinished on the main thread.
            return ContactDAO.getFavoriteContacts(query);
        }
    }
}
