/*
 * Shows the user's media files (audio, images, video and documents) as a list, filtered by a radio
 * group of media types and a search query, and sorted newest first. loadList starts a
 * GetThumbnailsTask, which fetches files through getMediaFiles, fills in sender, recipient, name
 * and time label from each file's first chat attachment, and hands the list to
 * MediaFileListAdapter. Long-pressing rows selects them in the adapter and opens a support action
 * mode to archive, delete or share them; a plain tap outside action mode opens the attachment
 * viewer. The selection, keyed by list position, and the action-mode flag go into saved state and
 * are replayed when the fragment's menu becomes visible again.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ChatMessageAttachmentDAO;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.AttachmentViewerActivity;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.adapters.FilterableListAdapter;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Compatibility;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.TimeUtils;
import com.bravilin.utils.UnixTimestamp;
import com.bravilin.widget.ImageRadioGroup;
import com.bravilin.widget.QliqEditActionModeCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDateListFragment extends Fragment {
	
	/**
	 * Saved-state key for whether action mode was open; read back into mActionModeStarted.
	 */
	private static final String STATE_ACTION_MODE = "actionMode";
	/**
	 * Key for the position-to-selected map, read from either the arguments or the saved state.
	 */
	public static final String EXTRA_FILES = "mFiles";	
	private static final String TAG = MediaDateListFragment.class.getSimpleName();
	
	/**
	 * Selection restored from a bundle, separate from the adapter's own map; setMenuVisibility
	 * copies it into the adapter.
	 */
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
	private ActionMode mActionMode;
	/**
	 * Set from saved state and used once: setMenuVisibility(true) restarts the action mode and
	 * then clears it.
	 */
	private boolean mActionModeStarted = false;
	protected MediaFileListAdapter mAdapter;
	protected View mProgress;
	/**
	 * The long-click listener returns false, so the list also delivers a click for the same press;
	 * this flag makes that click skip toggling the row back off.
	 */
	private boolean mLongClick;
	protected QliqEditActionModeCallback actionModeCallback;
	protected String mQuery;

	/**
	 * Kept only in memory; initFilterUi reads it to restore the checked tab, and getMediaFiles
	 * reads it to choose which kinds to show.
	 */
	private FilterType currentFilterType = FilterType.MediaTypeAll;

	private enum FilterType {
		MediaTypeDocument,
		MediaTypeAll,
		MediaTypePhoto,
		MediaTypeAudio,
		MediaTypeVideo
	};

	/**
	 * Loads only when there is no adapter yet or the list is empty, so resuming or reselecting a
	 * populated tab does not query again.
	 */
	private void checkSession() {
		if (mAdapter == null || mAdapter.getCount() == 0) loadList();
	}

	/**
	 * Falls back to the current time when there is no path; for a path with no file,
	 * File.lastModified returns 0, which gives the epoch.
	 */
	public static Date getFileLastModified(MediaFile item) {
		Date currQliqDate = new Date();
		if(item.filePath != null) {
			File file = new File(item.filePath);
			Long last_modifiedDate = file.lastModified();
			currQliqDate = new Date(last_modifiedDate);
		}
		return currQliqDate;
	}

	/**
	 * The filter group is looked up in the activity's views, not the fragment's. The saved choice
	 * is checked before the listener is attached, so restoring it does not trigger a reload.
	 * MediaTypeAll maps to the tab_pictures tab.
	 */
	private void initFilterUi() {
		View filterView = getActivity().findViewById(R.id.filter_media);
		ImageRadioGroup filterViewGroup = (ImageRadioGroup) filterView.findViewById(R.id.filters);

		// Let's set filtering from last choice
		if (currentFilterType == FilterType.MediaTypeDocument) {
			filterViewGroup.check(R.id.tab_page);
		} else if (currentFilterType == FilterType.MediaTypeAll) {
			filterViewGroup.check(R.id.tab_pictures);
		} else if (currentFilterType == FilterType.MediaTypePhoto) {
			filterViewGroup.check(R.id.tab_photo);
		} else if (currentFilterType == FilterType.MediaTypeAudio) {
			filterViewGroup.check(R.id.tab_records);
		} else if (currentFilterType == FilterType.MediaTypeVideo) {
			filterViewGroup.check(R.id.tab_сamera);
		}

		filterViewGroup.setOnCheckedChangeListener(new ImageRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ImageRadioGroup group, int checkedId) {
				// An unmatched id keeps the previous filter, but the list still reloads.
				if (checkedId == R.id.tab_page) {
					currentFilterType = MediaDateListFragment.FilterType.MediaTypeDocument;
				} else if (checkedId == R.id.tab_pictures) {
					currentFilterType = MediaDateListFragment.FilterType.MediaTypeAll;
				} else if (checkedId == R.id.tab_photo) {
					currentFilterType = MediaDateListFragment.FilterType.MediaTypePhoto;
				} else if (checkedId == R.id.tab_records) {
					currentFilterType =  MediaDateListFragment.FilterType.MediaTypeAudio;
				} else if (checkedId == R.id.tab_сamera) {
					currentFilterType =  MediaDateListFragment.FilterType.MediaTypeVideo;
				}
				loadList();
			}
		});
	}

	/**
	 * Produces times such as "3:07 PM"; used by stringWithTimeAndDate.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat fmtTime = new SimpleDateFormat("h:mm a");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat fmtDate = new SimpleDateFormat("MMM dd, yyyy");

	private SwipeRefreshLayout mPullToRefreshLayout = null;

	/**
	 * Toggles one position, then starts, finishes or retitles the action mode to match the
	 * selected count. A new mode gets its subtitle from onCreateActionMode, and finishing it
	 * clears the selection through onDestroyActionMode. setMenuVisibility passes -1: the
	 * placeholder key is ignored by getSelectedCount, so that call only syncs the mode with the
	 * restored selection.
	 */
	private void onListItemCheck(int pos) {
		if(BaseActivityUtils.hasInValidState(getContext())) {
			return;
		}
		mAdapter.toggleSelection(pos);

		boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

		if (hasCheckedItems && mActionMode == null) {
			// there are some selected items, start the actionMode
			mActionMode = ((AppCompatActivity) getActivity())
					.startSupportActionMode(mActionModeCallback);
		} else if (!hasCheckedItems && mActionMode != null) {
			// there no selected items, finish the actionMode
			mActionMode.finish();
		} else if (mActionMode != null) {
			// For example, 2 selected rows give the plural string for 2 with the count filled in.
			int itemsCount = mAdapter.getSelectedCount();
			mActionMode.setTitle(R.string.select_media_files);
			mActionMode.setSubtitle(getResources().getQuantityString(R.plurals.count_media_files,
					itemsCount, itemsCount));
		}
	}

	/**
	 * Menu actions work on the adapter's current selection. Each action finishes the mode, which
	 * clears that selection.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// Collected before the mode finishes, because onDestroyActionMode empties the
			// adapter's selection.
			List<MediaFile> files = mAdapter.getSelectMediaFiles();
			boolean success = true;
			if(item.getItemId() == R.id.archive_button) {
				if(files.size() > 0) {
				    // Reloads after the DAO change so the list and its positions reflect the
				    // archived files.
				    MediaFilesDAO.archiveMediaFiles(files);
					loadList();
				}
			} else if (item.getItemId() == R.id.delete_button) {
				if (files.size() > 0) {
					MediaFilesDAO.deleteMediaFiles(files);
					loadList();
				}
			} else if (item.getItemId() == R.id.share_button) {

				if (files.size() > 0) {
					// Ids are passed as strings under "MEDIA_ID" to ChatActivity. The viewer
					// intent in onViewCreated uses the same key with the raw id.
					ArrayList<String> ids = new ArrayList<>();
					for (MediaFile file : files) {
						ids.add("" + file.mediafileId);
					}

					Intent intent = new Intent(getActivity(),
							ChatActivity.class);
					intent.putStringArrayListExtra("MEDIA_ID", ids);
					startActivity(intent);
				}
			} else{success = false;}
			mode.finish();
			return success;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			mode.setTitle(R.string.select_media_files);
			int selectedCount = mAdapter.getSelectedCount();
			// The subtitle is set here for a new mode; onListItemCheck updates it only for a mode
			// that is already open.
			mode.setSubtitle(getResources().getQuantityString(R.plurals.count_media_files, selectedCount, selectedCount));
			MenuInflater inflater = new MenuInflater(getActivity()
					.getApplicationContext());
			inflater.inflate(R.menu.menu_contextual_media, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Cleared first so the next selection starts a fresh mode. Pull-to-refresh, disabled
			// in onPrepareActionMode, is turned back on.
			mActionMode = null;
			mAdapter.clearSelection();
			mPullToRefreshLayout.setEnabled(true);
			((BaseActivity) getActivity()).exitActionMode();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Pull-to-refresh is disabled while the mode is showing. Returning false reports that
			// the menu was not changed.
			mPullToRefreshLayout.setEnabled(false);
			((BaseActivity) getActivity()).enterActionMode();
			return false;
		}
	};

	/**
	 * Loads and decorates the media list off the main thread, then replaces the adapter's contents
	 * on the main thread.
	 */
	private class GetThumbnailsTask extends
			AsyncTask<Void, Object, List<MediaFile>> {
		@Override
		protected void onPreExecute() {
			// The full-screen spinner appears only on a first, empty load; a pull-to-refresh shows
			// its own indicator.
			if (!mPullToRefreshLayout.isRefreshing()) {
				if (mAdapter.getCount() == 0) {
					mProgress.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public List<MediaFile> doInBackground(Void... params) {
			// Stays empty if getMediaFiles throws. An exception later in the loop returns the list
			// built so far, unsorted, so onPostExecute still runs.
			List<MediaFile> files = new ArrayList<MediaFile>();
			QliqUser myUser = QliqUserDAO.getMyUser();
			try {
					files = getMediaFiles();
				// When cancelled, the loop stops filling in details, but the list is still sorted
				// and returned.
				int count = mSize = files.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}

					MediaFile mf = files.get(i);

					// Only the first attachment is used. Its message decides direction, for
					// example received when the sender id differs from the user's own qliqId.
					List<ChatMessageAttachment> att = ChatMessageAttachmentDAO.getAttachmentsForMediaFileId(mf.mediafileId);
				    if (att.size()>0) {
					ChatMessageAttachment a = att.get(0);
					ChatMessage message = ChatMessageDAO.getMessageWithUuid(a.messageUuid);
					mf.isReceivedMessage = !myUser.qliqId.equals(message.fromUserId);
					mf.fromUserDisplayName = message.fromUserDisplayName;
					mf.fromUserId = message.fromUserId;
					mf.toUserDisplayName = message.toUserDisplayName;
					mf.toUserId = message.toUserId;
					// The label uses the message's recent event time, while sorting uses
					// message.timestamp copied on the next line.
					mf.timeLabel = stringWithTimeAndDate(message.recentEventTimestamp());
					mf.timestamp = message.timestamp;
					mf.name = a.fileName;
					mf.thumbnail = a.thumbnail;
				    } else {
						// Files with no attachment are shown as coming from the current user and
						// keep their own timestamp and a name derived by MediaUtils.
						mf.isReceivedMessage = true;
						mf.fromUserId = myUser.qliqId;
						mf.fromUserDisplayName = myUser.getDisplayName();
						mf.timeLabel = stringWithTimeAndDate(mf.timestamp);
						mf.name =  MediaUtils.getFileName(mf);
					}
				}
				Collections.sort(files, new Comparator<MediaFile>() {
					@Override
					public int compare(MediaFile s1, MediaFile s2) {
						// The negated comparison sorts in descending order, newest first.
						return - s1.timestamp.compareTo(s2.timestamp);
					}
				});
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return files;
		}

		@Override
		public void onPostExecute(List<MediaFile> files) {
			// Replaces the contents rather than merging, and hides both loading indicators.
			mAdapter.clear();
			mAdapter.addAll(files);
			mProgress.setVisibility(View.GONE);
			mPullToRefreshLayout.setRefreshing(false);
		}

		int mSize;
	}

	protected void cancelSearch() {
		search("");
	}

	/**
	 * All four kinds are queried on every call, whatever the filter; the chosen lists are then
	 * joined in the order audio, pictures, video, documents, and that order is later replaced by
	 * the sort. mQuery is passed as is, so it is null until the first search.
	 */
	public List<MediaFile> getMediaFiles() {
	    List<MediaFile> audio = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.audioTypes, false, mQuery);
		List<MediaFile> pictures = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.imageTypes, false, mQuery);
		List<MediaFile> video = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.videoTypes, false, mQuery);
		List<MediaFile> documents = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false, mQuery);

		List<MediaFile> resultList = new ArrayList<MediaFile>();

		if (currentFilterType == FilterType.MediaTypeAll || currentFilterType == FilterType.MediaTypeAudio)
			resultList.addAll(audio);
		if (currentFilterType == FilterType.MediaTypeAll || currentFilterType == FilterType.MediaTypePhoto)
			resultList.addAll(pictures);
		if (currentFilterType == FilterType.MediaTypeAll || currentFilterType == FilterType.MediaTypeVideo)
			resultList.addAll(video);
		if (currentFilterType == FilterType.MediaTypeAll || currentFilterType == FilterType.MediaTypeDocument)
			resultList.addAll(documents);

		return resultList;
	}

	/**
	 * Called with the arguments on first creation and with the saved state on recreation.
	 */
	protected void initMembersFromBundle(Bundle bundle) {
		if (bundle != null) {
			mSelection = (HashMap) bundle.getSerializable(EXTRA_FILES);
			if (bundle.containsKey(STATE_ACTION_MODE)) {
				mActionModeStarted = bundle.getBoolean(STATE_ACTION_MODE);
			}
		}
	}

	/**
	 * Skipped when the fragment is detached, not the visible tab, or its activity is finishing,
	 * and when no session has started. Each call runs a new task; errors are logged, not thrown.
	 */
	protected void loadList() {
		try {
			if (!isAdded() || !getUserVisibleHint() || getActivity().isFinishing()) {
				return;
			}
			if (Session.getInstance().isSessionStarted()) {
				new GetThumbnailsTask().execute();
			}
		} catch (Throwable t) {
			Log.e(TAG, t.toString(), t);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views from onViewCreated already exist here, so mPullToRefreshLayout is non-null. The
		// activity's filter views are available as well.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		initFilterUi();
		mPullToRefreshLayout.setColorSchemeResources(R.color.color_primary);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadList();
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // Reached on versions before M, where the search text is registered for a context menu;
        // cut, copy and paste go to the callback created in onPrepareOptionsMenu, with no mode.
        switch (item.getItemId()) {
        case android.R.id.cut:
        case android.R.id.copy:
        case android.R.id.paste:
        	actionModeCallback.onActionItemClicked(null, item);
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so broadcasts can reload the list for the
		// fragment's whole lifetime.
		initMembersFromBundle((savedInstanceState == null) ? getArguments()
				: savedInstanceState);
		QliqApplication.registerLocalReceiver(mRefreshReceiver,
				new IntentFilter("qliq.action.refresh.media"));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the search field gets the edit menu, matching registerForContextMenu in
        // onPrepareOptionsMenu.
        if (v.getId() == R.id.search_src_text) {
        	getActivity().getMenuInflater().inflate(R.menu.menu_edit_text, menu);
        } else {        
        	super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_media, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.conversation_list, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		QliqApplication.unregisterLocalReceiver(mRefreshReceiver);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The search view is wired each time the menu is prepared. Typing searches live,
		// submitting returns false to leave default handling, and collapsing clears the query.
		MenuItem menuItem = menu.findItem(R.id.action_search_media);
		if (menuItem != null) {
			menuItem.setVisible(true);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
			if (searchView != null) {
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
				MenuItemCompat.setOnActionExpandListener(menuItem,
                        new MenuItemCompat.OnActionExpandListener() {
							@Override
							public boolean onMenuItemActionCollapse(MenuItem item) {
				                cancelSearch();
								return true;
							}
							
							@Override
							public boolean onMenuItemActionExpand(MenuItem item) {
								return true;
							}
						});
				// Restores the current query without submitting. When the text matches mQuery,
				// search does nothing, so this does not reload.
				searchView.setQuery(mQuery, false);					

				TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
		        if (searchText != null) {
		        	searchText.setHintTextColor(ContextCompat.getColor(searchText.getContext(), R.color.text_hint));
		        	if (searchText instanceof EditText) {
		        		searchText.setCustomSelectionActionModeCallback(actionModeCallback = new QliqEditActionModeCallback((EditText) searchText));
		        		// From M on, the insertion callback covers paste. Older versions route it
		        		// through onCreateContextMenu and onContextItemSelected.
		        		if (Compatibility.isCompatible(Build.VERSION_CODES.M)) {
		                    searchText.setCustomInsertionActionModeCallback(actionModeCallback);	
		        		} else {
		        			registerForContextMenu(searchText);
		        		}
		        	}
		        }				
			}
		}

	}

	/**
	 * Any "qliq.action.refresh.media" local broadcast reloads the list, subject to loadList's
	 * checks.
	 */
	protected final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadList();
		}
	};	

	@Override
	public void onResume() {
		super.onResume();
		checkSession();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAdapter != null) {
			// Saves the adapter's map itself, which clearSelection later replaces rather than
			// empties; it is read back by initMembersFromBundle.
			outState.putSerializable(EXTRA_FILES, mAdapter.getSelectIndexFiles());
		}
		outState.putBoolean(STATE_ACTION_MODE, (mActionMode != null));
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created here, so mAdapter is null before the view exists.
		AbsListView lv = (AbsListView) view.findViewById(R.id.feed_list);
		mProgress = view.findViewById(R.id.feed_loading);
		lv.setAdapter(mAdapter = new MediaFileListAdapter(getActivity()));
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemCheck(position);
				mLongClick = true;
				return false;
			}
		});
		// Outside action mode a tap opens the viewer with request code 10. Inside it, the tap
		// toggles the row unless it is the click delivered right after a long-press.
		lv.setOnItemClickListener((parent, row, position,id) -> {

			if(BaseActivityUtils.hasInValidState(getContext())) {
				return;
			}

			// Selection is judged by whether an action mode exists, not by the adapter's count.
			boolean hasCheckedItems = (mActionMode != null);

			if (!hasCheckedItems) {
				// there are no selected items, so we need to open file
				MediaFile file = mAdapter.getItem(position);
					try {
						Intent data = new Intent(getActivity(), AttachmentViewerActivity.class);
						data.putExtra("TITLE", getString(R.string.media_viewer));
						data.putExtra("MEDIA_ID", file.mediafileId);
						startActivityForResult(data, 10);
					} catch (Throwable e) {
						Log.e(TAG, "Cannot determine attachment's path from media file : " + file.mediafileId);
					}
			} else {
				// we unselect the item
				if (!mLongClick) {
					onListItemCheck(position);
				}
				mLongClick = false;
			}
		});
		ViewCompat.setNestedScrollingEnabled(lv, true);
		mPullToRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setEnabled(true);
	}

	/**
	 * Trims the query and reloads only when it changes; for example "  scan " after "scan" does
	 * nothing. cancelSearch passes "", which reloads only if a non-empty or null query was set.
	 */
	protected void search(CharSequence query) {
		final String q = query.toString().trim();
		if (mQuery == null || !mQuery.equals(q)) {
			mQuery = q;
			loadList();
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// If the user can see this tab
		if (!menuVisible) {
			// If the action mode is currently started, finish it
			if (mActionMode != null) {
				mActionMode.finish();
			}
		} else {
			// Start selected items action mode, if necessary
			if (mActionModeStarted) {
				for (Map.Entry<Integer, Boolean> entry :mSelection.entrySet()) {
					mAdapter.setNewSelection(entry.getKey(), true);
				}
				onListItemCheck(-1);
				mActionModeStarted = false;
			}
		}
	}	
	
	/**
	 * Called when selected tab changes
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// loadList also checks this hint, so the reload from checkSession happens only after the
		// hint is set.
		super.setUserVisibleHint(isVisibleToUser);
		// If the user can see this tab
		if (isVisibleToUser) {
			checkSession();
		}
	}

	/**
	 * Returns "" for null. A non-null TimeUtils.getTimeAgo result takes priority; otherwise an
	 * entry from today shows only its time, such as "3:07 PM", and an older one shows the date, a
	 * line break, then the time.
	 */
	protected String stringWithTimeAndDate(UnixTimestamp timestamp) {
		if (timestamp == null) {
			return "";
		}
		Date d = new Date(timestamp.getTimeInMillis());
		String timeString = fmtTime.format(d);
		String timeAndDateString = fmtDate.format(d) + "\n" + timeString;

		String timeAgo = TimeUtils.getTimeAgo(timestamp.getTimeInMillis());

		if (timeAgo != null) {
			return timeAgo;
		} else {
			if (TimeUtils.isToday(d)) {
				return timeString;
			} else {
				return timeAndDateString;
			}
		}
	}	

	/**
	 * Holds a row's views; stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageview;
		ImageView imageViewCheckmark;
		TextView directionName;
		TextView userName;
		TextView date;
		TextView fileName;
	}

	/**
	 * Selection is keyed by list position, not by file id, so it matches rows only while the list
	 * contents stay the same. Item ids are positions too.
	 */
	class MediaFileListAdapter extends FilterableListAdapter<MediaFile> {

		private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
		private final LayoutInflater mInflaterItems;

		@Override
		public long getItemId(int position) {
			return position;
		}

		MediaFileListAdapter(Context context) {
			super(context, 0);
			mInflaterItems = LayoutInflater.from(context);
		}

		/**
		 * Swaps in a new map, so a map returned earlier by getSelectIndexFiles keeps its entries.
		 */
		void clearSelection() {
			mSelection = new HashMap<Integer, Boolean>();
			notifyDataSetChanged();
		}

		HashMap<Integer, Boolean> getSelectIndexFiles() {
			return mSelection;
		}

		/**
		 * Follows HashMap order, so files are not necessarily in list order; false entries and the
		 * -1 placeholder are skipped.
		 */
		List<MediaFile> getSelectMediaFiles() {
			List<MediaFile> files = new ArrayList<MediaFile>();
			for(Map.Entry<Integer, Boolean> entry :mSelection.entrySet()){
				// skip deselected positions and the -1 placeholder
				if (!entry.getValue() || entry.getKey() == -1) {
					continue;
				}
				MediaFile mf = getItem(entry.getKey());
				files.add(mf);
			}			
			return files;
		}

		/**
		 * Counts only true entries at real positions, for example {-1:true, 2:true, 5:false} gives
		 * 1.
		 */
		int getSelectedCount() {
			int count = 0;
			for(Map.Entry<Integer, Boolean> entry : mSelection.entrySet()) {
				if(entry.getValue() && entry.getKey() != -1) {
					count++;
				}
			}
			return count;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				rowView = mInflaterItems.inflate(R.layout.media_list_row, null);

				holder.imageview = (ImageView)rowView.findViewById(R.id.icon_avatar);
				holder.imageViewCheckmark = (ImageView)rowView.findViewById(R.id.checkmark);
				holder.directionName = (TextView)rowView.findViewById(R.id.direction_name);
				holder.userName = (TextView)rowView.findViewById(R.id.user_name);
				holder.date = (TextView)rowView.findViewById(R.id.row_timestamp);
				holder.fileName = (TextView)rowView.findViewById(R.id.row_info);
				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
			}
			// Reset on every bind so a recycled row does not keep another item's checkmark.
			holder.imageViewCheckmark.setVisibility(View.GONE);
			MediaFile item = getItem(position);
			if(item == null) {
				return rowView;
			}
			// Each bind starts a thumbnail load off the main thread. The result is posted back and
			// dropped if the view has since been rebound, checked by comparing the tag reference
			// with the item.
			holder.imageview.setTag(item);
			AsyncManager.getInstance().execute(() -> {
				Bitmap thumbnail = MediaUtils.getThumbnail(item, null, getActivity());
				holder.imageview.post(() -> {
					if (holder.imageview.getTag() != item) {
						return;
					}
					if (thumbnail != null) {
						holder.imageview.setImageBitmap(thumbnail);
					} else {
						// A missing thumbnail clears the image so a recycled row does not show the
						// previous picture.
						holder.imageview.setImageDrawable(null);
					}
				});
			});

			if (isPositionChecked(position)) {
				holder.imageViewCheckmark.setVisibility(View.VISIBLE);
			}
			holder.date.setText(item.timeLabel);
			// Received items show the sender; the user's own items show the recipient.
			holder.directionName.setText(item.isReceivedMessage ? "From:" : "To:");
			holder.userName.setText(item.isReceivedMessage ? item.fromUserDisplayName : item.toUserDisplayName);
			holder.fileName.setText(item.name);
			return rowView;
		}

		boolean isPositionChecked(int position) {
			// A position with no entry counts as not selected.
			Boolean result = mSelection.get(position);
			return result == null ? false : result;
		}

		void setNewSelection(int position, boolean value) {
			mSelection.put(position, value);
			notifyDataSetChanged();
		}

		void toggleSelection(int position) {
			// Each toggle notifies the list, so the checkmark updates on the next getView.
			setNewSelection(position, !isPositionChecked(position));
		}

	}
}
