/*
 * Lists received and sent invitations together, filtered by a search query, and opens the contact
 * details of a tapped invitation. Every load goes through restartLoader with id 10. The loader
 * callbacks build an InvitationsListCursorLoader from the current mQuery, which queries and merges
 * both invitation kinds in the background. The resulting cursor is swapped into the adapter, with
 * a loading view shown before the load and hidden after it. Loads start on resume, on each query
 * change, and on local broadcasts for accepted or declined invitations, whose receivers are
 * registered only between onResume and onPause; resuming also zeroes the stored new-invitation
 * count.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import androidx.loader.content.Loader;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.adapters.InvitationsListAdapter;
import com.bravilin.utils.BaseActivityUtils;

@SuppressLint("NewApi")
public class InvitationsFragment extends Fragment implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>  {
	/**
	 * Reloads the list when an invitation is accepted; any error from the reload is printed
	 * instead of being thrown out of onReceive.
	 */
	protected BroadcastReceiver mInviteAcceptedReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				loadListData();
			} catch (Throwable e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same reload as the accepted receiver, for declined invitations.
	 */
	protected BroadcastReceiver mInviteDeclinedReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				loadListData();
			} catch (Throwable e){
				e.printStackTrace();
			}
		}
	};

	private InvitationsListAdapter getSearchAdapter() {
		return mAdapter;
	}

	private InvitationsListAdapter mAdapter;
	private View mFeedLoading;

	/**
	 * Current trimmed search text, null until the first search. onCreateLoader reads it when a
	 * loader is built, so it must be set before the loader restarts.
	 */
	protected String mQuery;
	private void hideLoading() {
		// The change is posted to the view's queue, so it runs on the view's thread after any work
		// already queued there.
		mFeedLoading.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(mFeedLoading, View.GONE);
			}
		});
	}
	private void initMembersViews(View v) {
		mFeedLoading = v.findViewById(R.id.feed_loading);
		final ListView listView = (ListView) v.findViewById(R.id.invitations_list);
		listView.setOnItemClickListener(this);
		// The adapter is created only once; when the view is recreated, the existing adapter and
		// the cursor it holds are attached to the new list.
		if (getActivity() != null && !getActivity().isFinishing() && isAdded() && getSearchAdapter() == null ) {
			mAdapter = new InvitationsListAdapter(getActivity(), null); 
		}
		listView.setAdapter(mAdapter);
	}
	private void loadListData() {
		if (!getActivity().isFinishing() && isAdded()) {
			// Restart rather than init, so a new loader is built with the current mQuery; search
			// uses the same id 10, so each call replaces the previous load.
			getActivity().getSupportLoaderManager().restartLoader(10, null, this);
		}
	}
	public static InvitationsFragment newInstance() {
		return new InvitationsFragment();
	}
	@SuppressLint("CommitPrefEdits")
	private void resetNewContacts() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously, so the zero count is stored before the broadcast below
		// tells listeners that contact groups changed.
		editor.putInt("new_invite_count", 0);
		editor.commit();
		QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));
	}
	private void setVisibility(final View v, final int visibility) {
		if (v == null)
			return;
		v.setVisibility(visibility);
	}
	private void showLoading() {
		mFeedLoading.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(mFeedLoading, View.VISIBLE);
			}
		});
	}
	protected void cancelSearch() {
		search("");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Without this the host would not call onPrepareOptionsMenu for this fragment, and the
		// search view would get no listeners.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Marks the adapter as loading and shows the spinner; onLoadFinished reverses both.
		showLoading();
		getSearchAdapter().setLoadData(true);
		return new InvitationsListCursorLoader(getActivity(), mQuery);		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.invitations_list, container, false);
		initMembersViews(v);
		return v;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (mAdapter == null || getActivity() == null || !isAdded())
			return;
		// Positions follow the merged cursor: received invitations come first, then sent ones.
		Invitation selectedInvitation = (Invitation) mAdapter.getItem(position);
		if (selectedInvitation != null) {
			Intent contactDetailsIntend = ContactDetailsActivity.createStartActivityIntent(getActivity(), selectedInvitation.contact, getResources().getString(R.string.tab_contacts));
			startActivity(contactDetailsIntend);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		getSearchAdapter().swapCursor(null);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registrations in onResume, so no reload broadcast reaches a paused
		// fragment.
		QliqApplication.unregisterLocalReceiver(mInviteAcceptedReceiver);
		QliqApplication.unregisterLocalReceiver(mInviteDeclinedReceiver);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			final SearchView searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(searchItem);
			if (searchView != null) {
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					// Returning false leaves submit to the SearchView's default handling;
					// filtering already happens on each text change.
					public boolean onQueryTextSubmit(String query) {
						return false;
					}

					public boolean onQueryTextChange(String newText) {
						// Runs on every keystroke; search skips the reload when the trimmed text
						// has not changed.
						search(newText);
						return true;
					}
				});
			}
			// On API 14 and later, collapsing the action view clears the search; older versions
			// use the SearchView close listener below instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				androidx.core.view.MenuItemCompat.setOnActionExpandListener(searchItem, new androidx.core.view.MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true; // Return true to expand action view
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						cancelSearch();
						return true; // Return true to collapse action view
					}
				});
			} else if (searchView != null) {
				// implement searchview close listener
				searchView.setOnCloseListener(new SearchView.OnCloseListener() {
					@Override
					public boolean onClose() {
						cancelSearch();
						return false;
					}
				});

			}
			// Puts the last query back into the view without submitting it, so a rebuilt menu
			// still shows the filter in use.
			if (searchView != null)
				searchView.setQuery(mQuery, false);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		loadListData();
		// Opening the invitations list counts as having seen the new invitations.
		resetNewContacts();
		BaseActivityUtils.setTitleText((AppCompatActivity) getActivity(), R.string.invitations_title); 
		BaseActivityUtils.setLogoButtonAndStatusVisible((AppCompatActivity) getActivity(), false); 
		BaseActivityUtils.setBackButtonTextAndStatusVisibility((AppCompatActivity) getActivity(), getString(R.string.tab_contacts), true);

		QliqApplication.registerLocalReceiver(mInviteAcceptedReceiver, new IntentFilter("com.bravilin.ACTION_INVITATION_ACCEPTED"));
		QliqApplication.registerLocalReceiver(mInviteDeclinedReceiver, new IntentFilter("com.bravilin.ACTION_INVITATION_DECLINED"));
	}
	protected void search(CharSequence query) {
		// Trimming makes "ann" and " ann " the same query. Typing "ann" and then "ann " reloads
		// only once, because the second call equals mQuery and returns. cancelSearch passes an
		// empty string, which clears the filter.
		query = query.toString().trim();
		if (mQuery != null && mQuery.equals(query))
			return;
		mQuery = (String) query;
		// The query is stored even when no reload can run, so the next loader that is built picks
		// it up.
		if (mAdapter == null || !isAdded())
			return;
		getActivity().getSupportLoaderManager().restartLoader(10, null, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		getSearchAdapter().swapCursor(data);
		getSearchAdapter().setLoadData(false);
		hideLoading();
	}
	public static class InvitationsListCursorLoader extends androidx.loader.content.CursorLoader {
		CharSequence charSequence;
		Context context;
		public InvitationsListCursorLoader(Context context, CharSequence charSequence) {
			super(context);
			this.charSequence = charSequence;
			this.context = context;
		}
		@Override
		public Cursor loadInBackground() {
			// Both queries use the same filter text, and either one may return null.
			Cursor receivedInvitationCursor = InvitationDAO.getReceivedInvitationsCursor(charSequence);
			Cursor sentInvitationCursor = InvitationDAO.getSentInvitationsCursor(charSequence);
			MergeCursor mergedCursor = null;
			// Only non-null cursors are merged, received before sent. For example, 2 received and
			// 3 sent rows give a 5-row cursor with the sent rows at positions 2 to 4. If both are
			// null, the loader delivers null to onLoadFinished.
			if (receivedInvitationCursor != null && sentInvitationCursor != null) {
				mergedCursor = new MergeCursor(new Cursor[] { receivedInvitationCursor, sentInvitationCursor });
			} else if (receivedInvitationCursor != null) {
				mergedCursor = new MergeCursor(new Cursor[] { receivedInvitationCursor });
			} else if (sentInvitationCursor != null) {
				mergedCursor = new MergeCursor(new Cursor[] { sentInvitationCursor });
			}
			if (mergedCursor != null) {
				// Positions the merged cursor on its first row before delivery; on an empty cursor
				// this simply returns false.
				mergedCursor.moveToFirst();
			}
			return mergedCursor;
		}
	}
}
