/*
 * Shows one filtered contact list, loaded through cursor loader 6, whose filter and search text
 * choose which users the DAO returns. Loads start when the tab becomes visible, on resume with a
 * pending reload, or after the user-modified broadcast; a reload while hidden, off pager page 1 or
 * not resumed only sets needReload. Each load shows the loading view, and onLoadFinished hides it
 * and shows the new cursor unless the loader was canceled. Tapping a contact opens its details
 * screen.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.view.ViewCompat;
import androidx.loader.content.Loader;

import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.content.AbstractCursorLoader;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.services.db.ContactGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.GetPagedContactsService;
import com.bravilin.services.web.SearchContactsService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.adapters.ContactsListAdapter;

public class ContactFiltersListFragment extends BaseListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument keys read in onActivityCreated: the starting filter and whether a reload is pending
     * from the start.
     */
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_LOAD_IMMEDIATELY = "load_immediately";
    private ContactsListAdapter mListAdapter;
    private int mContactFilter = 0;
    /**
     * Set when a reload had to wait or the arguments ask for one; onResume and setUserVisibleHint
     * then load.
     */
    private boolean needReload;

    /**
     * Forces a load of the current filter, but only when attached, visible to the user and the
     * activity is not finishing.
     */
    public void initListView() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (!isAdded() || !getUserVisibleHint()) return;
        loadContactList(mContactFilter, true);
    }

    /**
     * Skips when the filter is unchanged and not forced, or while mLoading is set. Without a
     * started session nothing happens and the filter is not stored; otherwise it is stored before
     * restartLoader so onCreateLoader builds with it.
     */
    public void loadContactList(int filter, boolean bLoadAlways) {
        if (mContactFilter == filter && !bLoadAlways)
            return;
        if (mLoading)
            return;

        final Session session = Session.getInstance();
        if (session.isSessionStarted()) {
            setContactFilter(filter);
            if (getActivity() != null)
                getActivity().getSupportLoaderManager().restartLoader(6, null, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing())
            return;

        final View view = getView();
        if (view == null)
            return;

        // Arguments override the default filter 0 and the pending-reload flag.
        if (getArguments() != null) {
            mContactFilter = getArguments().getInt(EXTRA_FILTER, 0);
            needReload = getArguments().getBoolean(EXTRA_LOAD_IMMEDIATELY, false);
        }
        final ListView listView = view.findViewById(android.R.id.list);
        mFeedLoading = view.findViewById(R.id.feed_loading);
        ViewCompat.setNestedScrollingEnabled(listView, true);


        // Address-book and local contacts open as a fresh Contact carrying only the copied fields;
        // other types open as the adapter item itself.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            final Object o = mListAdapter.getItem(position);

            if (o instanceof Contact) {
                Contact contact = new Contact();
                Contact tmp = (Contact) o;
                if (tmp.contactType == Contact.QliqContactType.QliqContactTypeAddressBookContact || tmp.contactType == Contact.QliqContactType.QliqContactTypeLocalContact) {
                    contact.firstName = tmp.firstName;
                    contact.lastName = tmp.lastName;
                    contact.contactId = tmp.contactId;
                    contact.mobile = tmp.mobile;
                    contact.phone = tmp.phone;
                    contact.contactStatus = tmp.contactStatus;
                    contact.contactType = tmp.contactType;
                    contact.email = tmp.email;
                    contact.isQliqUsers = tmp.isQliqUsers;
                } else {
                    contact = tmp;
                }
                startActivity(ContactDetailsActivity.createStartActivityIntent(getActivity(), contact, getString(R.string.tab_contacts)));
            }

        });
        // The adapter starts without a cursor; onLoadFinished supplies it.
        mListAdapter = new ContactsListAdapter(getActivity(), null);
        listView.setAdapter(mListAdapter);
        // Paired with the unregister in onDestroyView, so broadcasts arrive between those two
        // calls.
        QliqApplication.registerLocalReceiver(mContactChangedReceiver, new IntentFilter("USER_MODIFIED_BROADCAST"));

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shows the loading view for every new load and keeps the loader in the inherited loader
        // field; mQuery supplies the search text.
        showLoadingView();
        return loader = new ContactFiltersListCursorLoader(getActivity(), mQuery, mContactFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_filter_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QliqApplication.unregisterLocalReceiver(mContactChangedReceiver);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        // Drops the adapter's cursor so the list stops reading the reset loader's data.
        mListAdapter.swapCursor(null);
    }

    /**
     * Receiver for the contact changed broadcast
     */
    private final BroadcastReceiver mContactChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests a reload only while the activity is alive; errors are printed and not
            // rethrown.
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    enqueueReload();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onReload() {
        try {
            if (getActivity() == null || getActivity().isFinishing()) return;
            // Defaults to 1, so outside MainActivity the pager test passes; inside it, only pager
            // page 1 counts as showing this list.
            int position = 1;
            FragmentActivity activity = this.getActivity();
            if (activity instanceof MainActivity) {
                position = ((MainActivity) activity).binding.pager.getCurrentItem();
            }
            // Hidden, on another page or not resumed: the reload is deferred through needReload
            // instead of run now.
            if (!getUserVisibleHint() || position != 1 || !this.requireActivity().getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                needReload = true;
                return;
            }
            // Loads only when a current user record exists.
            if (QliqUserDAO.getMyUser() != null) {
                loadContactList(mContactFilter, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            initListView();
        }
    }

    public void setContactFilter(int filter) {
        mContactFilter = filter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isAdded()) {
            // Becoming visible loads when there is no adapter yet, the list is empty, or a reload
            // is pending.
            if (mListAdapter == null || mListAdapter.getCount() == 0 || needReload) {
                initListView();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        if (loader instanceof ContactFiltersListCursorLoader) {
            final ContactFiltersListCursorLoader listCursorLoader = (ContactFiltersListCursorLoader) loader;
            // A canceled loader's cursor goes back to it through onCanceled instead of being
            // shown; the loading view is hidden in both cases.
            if (!listCursorLoader.mIsCanceled) {
                mListAdapter.changeCursor(cursor);
            } else {
                listCursorLoader.onCanceled(cursor);
            }
        }
        hideLoadingView();
    }

    @Override
    protected int getLoaderId() {
        // Must match the id given to restartLoader in loadContactList.
        return 6;
    }

    /**
     * Builds the cursor for one filter and query. Filter 4 first runs
     * ContactGroupDAO.setAddressBookContacts; other filters with a non-blank query also run a
     * server search, but only while a paged contact download is in progress for the session's
     * email. Search exceptions are printed and ignored, and getAllUsersEx always supplies the
     * result.
     */
    public static class ContactFiltersListCursorLoader extends AbstractCursorLoader {
        int mTypeLoad;

        ContactFiltersListCursorLoader(Context context, CharSequence query, int typeLoad) {
            super(context, query);
            mTypeLoad = typeLoad;
        }

        @Override
        public Cursor buildCursor() {
            if (mTypeLoad == 4) {
                ContactGroupDAO.setAddressBookContacts(context.getContentResolver(), context);
            } else if (TextUtils.getTrimmedLength(charSequence) > 0) {
                final Session session = Session.getInstance();
                final Credentials credentials = session.getCredentials();
                if (GetPagedContactsService.isInProgress(context, credentials.getEmail())) {
                    final SearchContactsService service = new SearchContactsService(context, credentials.getEmail(), credentials.getPasswordBase64());
                    try {
                        service.search(charSequence.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return QliqUserDAO.getAllUsersEx(charSequence, mTypeLoad, false, null);
        }
    }
}
