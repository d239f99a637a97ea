/*
 * Shows a list of contact groups picked by a filter number, read from the database on a background
 * thread into a cursor adapter; tapping a group opens its member list. loadGroupList is the one
 * loader: it runs after the view is created unless "load_immediately" is false, on each
 * group-changed local broadcast received between onStart and onStop, and whenever the host asks
 * for another filter. The query result comes back on the UI thread and is kept only if the view
 * still exists and no other filter was asked for meanwhile; otherwise its cursor is closed. Two
 * static helpers start the contact-pick and invitation screens for a BaseActivity.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.databinding.ContactGroupsListBinding;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ContactGroupDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.ContactsListActivity;
import com.bravilin.ui.qliqconnect.InviteInputEmailMobileActivity;
import com.bravilin.ui.qliqconnect.adapters.ContactGroupsListAdapter;
import com.bravilin.utils.Log;

/**
 * The groups page of the contacts tab: the user's groups, the organization's or the on-call
 * groups (argument "filter", 0, 1 or 2). A group opens its member list.
 */
public class ContactGroupsListFragment extends Fragment {

    private static final String TAG = ContactGroupsListFragment.class.getSimpleName();

    private ContactGroupsListBinding binding;
    private ContactGroupsListAdapter mAdapter;
    /**
     * Last filter asked for; the receiver reloads it and pending loads compare against it to drop
     * stale results. Stays 0 when no arguments are given.
     */
    private int mFilter;

    /**
     * Registered only between onStart and onStop, so it reloads the current filter only while the
     * fragment is started.
     */
    private final BroadcastReceiver mGroupsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGroupList(mFilter);
        }
    };

    /**
     * Lets the user pick a phone contact to invite; the host activity gets the pick under
     * BaseActivity.REQ_CODE_SELECT_CONTACT.
     */
    public static void inviteFromAndroidContacts(BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The chosen contact comes back through the activity's onActivityResult, not this
        // fragment's.
        activity.startActivityForResult(intent, BaseActivity.REQ_CODE_SELECT_CONTACT);
    }

    /**
     * Opens the invitation form for an e-mail address or mobile number.
     */
    public static void inviteByEmailOrMobile(BaseActivity activity) {
        activity.startActivity(new Intent(activity, InviteInputEmailMobileActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the filter stays 0.
        if (getArguments() != null) {
            mFilter = getArguments().getInt("filter", 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ContactGroupsListBinding.inflate(inflater, container, false);
        // The adapter starts with no cursor, so the list is empty until loadGroupList delivers
        // one.
        mAdapter = new ContactGroupsListAdapter(requireActivity(), null);
        binding.list.setAdapter(mAdapter);
        binding.list.setOnItemClickListener((parent, view, position, id) -> {
            ContactGroup group = (ContactGroup) mAdapter.getItem(position);
            // A null item is ignored instead of opening an empty member list.
            if (group != null) {
                startActivity(ContactsListActivity.createStartActivityIntent(requireActivity(), group,
                        getString(R.string.tab_contacts)));
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "load_immediately" defaults to true, so a missing bundle or key loads at once; false
        // leaves loading to a later loadGroupList call from the host.
        if (getArguments() == null || getArguments().getBoolean("load_immediately", true)) {
            loadGroupList(mFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        QliqApplication.registerLocalReceiver(mGroupsChangedReceiver,
                new IntentFilter("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is never left registered after
        // the fragment stops.
        QliqApplication.unregisterLocalReceiver(mGroupsChangedReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            // The adapter is given a null cursor so it no longer holds the current one once the
            // view is gone.
            mAdapter.changeCursor(null);
        }
        // A null binding tells loadGroupList and pending UI callbacks that the view no longer
        // exists.
        binding = null;
    }

    /**
     * Loads the groups of this filter in the background and shows them.
     */
    public void loadGroupList(int filter) {
        // Stored before the early return, so a filter set while there is no view is the one
        // onViewCreated later loads.
        mFilter = filter;
        final Activity activity = getActivity();
        if (activity == null || binding == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        // The loading indicator stays visible until a non-stale result is applied.
        binding.feedLoading.getRoot().setVisibility(View.VISIBLE);
        AsyncManager.getInstance().diskIO().execute(() -> {
            Cursor cursor = null;
            try {
                cursor = ContactGroupDAO.getCursorContactGroupList(null, appContext, filter);
            } catch (Throwable e) {
                Log.e(TAG, "Cannot load the groups", e);
            }
            final Cursor result = cursor;
            activity.runOnUiThread(() -> {
                // Drops stale results: if filter 1 is loaded and then filter 2 before 1 returns,
                // mFilter is 2 when result 1 arrives, so that cursor is closed and the spinner
                // waits for result 2.
                if (binding == null || mFilter != filter) {
                    if (result != null) {
                        result.close();
                    }
                    return;
                }
                binding.feedLoading.getRoot().setVisibility(View.GONE);
                // Replaces the adapter's previous cursor with the new one, which may be null after
                // a failed query.
                mAdapter.changeCursor(result);
            });
        });
    }
}
