package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.ConversationsChangeActivity;
import com.bravilin.ui.qliqconnect.adapters.ConversationListAdapter;
import com.bravilin.ui.qliqconnect.adapters.FilterableListAdapter;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.IconGenerator;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.widget.CenteredRadioImageButton;
import com.bravilin.widget.RoundedBackgroundSpan;
import com.bravilin.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationsListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = ConversationsListFragment.class.getSimpleName();

	private static final String STATE_ACTION_MODE = "ConversationsListFragmentActionMode";
	private static final String EXTRA_FILES = "ConversationsListFragmentFiles";

	public static final String RECENTS_CHANGED_BROADCAST = "RECENTS_CHANGED_BROADCAST";

	private ActionMode mActionMode = null;

	private ListView mListView;

	private SwipeRefreshLayout mPullToRefreshLayout = null;

	private ConversationListAdapter mListAdapter;

	private View mHeaderView;

	private static final String ID_FILTER = "filter_id";
	private static final String CONTACT_ID_FILTER = "contact_id_filter";
	private static final String QLIQ_GROUP_ID_FILTER = "qliq_group_id";
	private static final String TEXT_TITLE = "text_title";

	private static final String SHOW_ARCHIVE = "show_archive";
	private static final String SHOW_DELETE = "show_delete";
	private static final String ENABLE_ACTION_MODE = "enable_action_mode";
	private boolean mShowArchive = false;
	private boolean mShowDelete = false;

	public static final int PAGE_SIZE = 200;
	public static final int NO_LIMIT = 0;

	private boolean mEnableActionMode = true;

	private boolean mActionModeStarted = false;

	private IconGenerator mIconGenerator;

	private HashMap<Integer, Boolean> mSelection = new HashMap<>();

	private int mCountArchive;

	private static final String CARE_CHANNELS_MODE = "care_mode";
	private boolean isCareChannelsMode = false;

	private CenteredRadioImageButton mConvRb;
	private CenteredRadioImageButton mCareRb;
	private CareChannelsFragment careChannelsFragment;

	private final BroadcastReceiver mMessageListenerEx = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				if (careChannelsFragment != null) {
					careChannelsFragment.loadList();
				}

				// These actions reload the whole list. Remove and archive drop a single row. Every
				// other registered action updates one row.
				if (	"com.bravilin.ACTION_MULTIPARTY_CHAT_CHANGED".equals(intent.getAction())
					|| "com.bravilin.ACTION_CONVERSATION_RESTORED".equals(intent.getAction())
					|| "com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED".equals(intent.getAction())){
					enqueueReload();

				} else if ("com.bravilin.ACTION_CONVERSATION_REMOVED".equals(intent.getAction())
						|| "com.bravilin.ACTION_CONVERSATION_ARCHIVED".equals(intent.getAction())) {
					handleRemove(intent);

				} else {
					handleChange(intent);
					// handleChange updates the adapter itself once its background lookup finishes,
					// so there is nothing to notify here.
					return;
				}

				getListAdapder().notifyDataSetChanged();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	private final BroadcastReceiver mUiListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRecentCounters();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Returns before registering receivers when the activity is already finishing, so
		// onDestroy has nothing to unregister.
		if (getActivity().isFinishing())
			return;

		registerLocalReceivers();

		int text = (getArguments() != null) ? getArguments().getInt(TEXT_TITLE, (R.string.conversations)) : R.string.conversations;
		BaseActivityUtils.setTitleText(getActivity(), getString(text));

		mIconGenerator = new IconGenerator(getActivity());

		setHasOptionsMenu(true);

		if(mPullToRefreshLayout!=null) {
			mPullToRefreshLayout.setOnRefreshListener(() -> {
                // Pull-to-refresh only works while nothing is selected. The header is added first
                // so that loadConversationList treats this as a pull load and refreshes the
                // archive counts.
                if (getListAdapder() != null && getListAdapder().getSelectedCount() == 0) {
                    if (getListView() != null && getListView().getHeaderViewsCount() == 0) {
                        mPullToRefreshLayout.setEnabled(false);
                        getListView().addHeaderView(mHeaderView);
                    }
                    loadConversationList(false, false, PAGE_SIZE, 0, true );
                } else onRefreshComplete();
            });

			mPullToRefreshLayout.setColorSchemeResources(R.color.color_primary);
		}

		// Saved state takes priority over the fragment arguments when restoring the selection.
		initMembersFromBundle(savedInstanceState == null ? getArguments() : savedInstanceState);

		initListView();

		checkSession();

		// Care channels mode is restored only after the list view is set up.
		if(savedInstanceState != null && savedInstanceState.getBoolean(CARE_CHANNELS_MODE)) {
			onCareChannelsClick();
		}
	}

	private void checkSession() {
		Log.i(TAG,"checkSession()");
		onReload();
		clearAllNotifications();
		// Hides the keyboard after a 100 ms delay, posted on the list view so it runs on the UI
		// thread.
		getListView().postDelayed(() -> KeyboardListener.hideVirtualKeyboard(getActivity()), 100);
	}

	private void clearAllNotifications() {
		try {
			if (!isAdded() || getActivity() == null) return;
			NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != notificationManager) {
				notificationManager.cancelAll();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the changed conversation in the background and then moves or reinserts its row. For
	 * mute, read and recall, the row keeps its place. For any other change it moves to the top.
	 */
	private void handleChange(final Intent intent) {
		new AsyncTask<Void, Void, AdaptableConversation>()
		{
			String action;
			@Override
			protected AdaptableConversation doInBackground(Void... params) {
				AdaptableConversation ac = null;
				try {
					action = intent.getAction();
					if (action.equals("com.bravilin.ACTION_CONVERSATION_MUTED")
							|| action.equals("com.bravilin.qliqconnect.CHAT_MESSAGE_READ")
							|| action.equals("com.bravilin.qliqconnect.CHAT_MESSAGE_RECALLED")) {

						ac = ConversationDAO.getAdaptableConversationById(intent.getStringExtra("id"));
					} else {
						String uuid = intent.getStringExtra("conversationuuid");
						ac = ConversationDAO.getAdaptableConversationByUuid(uuid);
					}
				} catch (Throwable e){
					e.printStackTrace();
				}

				return ac;
			}

			@Override
			protected void onPostExecute(AdaptableConversation ac) {

				if(!isAdded()) return;
				if(ac == null) return;
				if(mListAdapter==null) return;

				// While a search is active, only rows whose text contains the lowercased query are
				// updated.
				if(!TextUtils.isEmpty(mQuery)) {
					if(!ac.toString().contains(mQuery)) return;
				}

				int index = 0;
				if(action.equals("com.bravilin.ACTION_CONVERSATION_MUTED")
						|| action.equals("com.bravilin.qliqconnect.CHAT_MESSAGE_READ")
						|| action.equals("com.bravilin.qliqconnect.CHAT_MESSAGE_RECALLED")) {
					index = mListAdapter.getPosition(ac);
				}

				// A row that is not in the adapter (getPosition returns -1) goes to the top.
				index = (index == -1) ? 0 : index;

				mListAdapter.remove(ac);
				// The row is put back only if its archived and deleted flags match this view.
				// Otherwise it stays removed.
				if (mShowArchive == ac.conversation.archived && mShowDelete == ac.conversation.deleted) {

					mListAdapter.insert(ac, index);
					Log.i(TAG, "handleChange ConversationList, list count =" + mListAdapter.getAllCount() + " add rec with id = " + ac.conversation.conversationId + " in position = " + index);

					mListAdapter.notifyDataSetChanged();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Acts only when the broadcast flags differ from this view's mode, meaning the conversation
	 * has left this view.
	 */
	private void handleRemove(final Intent intent) {
		boolean  archive =  intent.getIntExtra("archive", 0) != 0;
		boolean  delete  =  intent.getIntExtra("delete",  0) != 0;

		if (mShowArchive != archive || mShowDelete != delete) {
			// A placeholder that carries only the conversation id is passed to remove, so the
			// match depends on how AdaptableConversation compares.
			AdaptableConversation ac = new AdaptableConversation(new Conversation(),"",0);
			ac.conversation.conversationId = Integer.valueOf(intent.getStringExtra("id"));
			mListAdapter.remove(ac);
			Log.i(TAG, "loadConversationList, list count =" + mListAdapter.getAllCount() + " remove rec with id = " + ac.conversation.conversationId);
			if(archive && "com.bravilin.ACTION_CONVERSATION_ARCHIVED".equals(intent.getAction())) {
				// The header counter is raised locally. The next full load recounts it from the
				// database.
				mCountArchive++;
				showArchiveHeaderInfo(true, -1);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void loadConversationList(final boolean showArchive, final boolean showDelete, final int limit, final int offset, boolean forceReload) {

		if (getActivity() == null || getActivity().isFinishing())
			return;

		if (!forceReload && (!isAdded() || !getUserVisibleHint()))
			return;

        if (mLoading)
            return;

        // mLoading is cleared as the first step of onPostExecute, before any early return, so a
        // load that finishes while detached does not block later loads.
        mLoading = true;

		final Bundle args = getArguments();
		// Read on the UI thread before the task starts. The pull-to-refresh listener adds the
		// header just before calling here, so only a pull load updates the archive header.
		final boolean pullAction = getListView().getHeaderViewsCount() != 0;

		new AsyncTask<Void, Void, List<AdaptableConversation>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if(mListAdapter != null && mListAdapter.getCount() == 0)
					showLoadingView();
			}

			@Override
			protected List<AdaptableConversation> doInBackground(Void... params) {

				// The session check runs again before the query and after it, because the session
				// can end while this task is still running.
				if (!Session.getInstance().isSessionStarted()) {
					Log.e(TAG, "loadConversationList - user not logged in");
					return null;
				}

				long startTime = System.currentTimeMillis();
				QliqUser user = null;
				QliqGroup group = null;
				// ID_FILTER defaults to true, so a filter applies unless archiveInstance turned it
				// off. A contact id of -1 means the filter is a group id, and that group has to
				// exist.
				if (args != null && args.getBoolean(ID_FILTER, true)) {
					long contactId = args.getLong(CONTACT_ID_FILTER, -1);
					user = QliqUserDAO.getUserWithContactId(contactId);
					if (contactId != -1 && user == null) {
						Log.e(TAG,"loadConversationList - filter by non qliq user");
						return null;
					}
					if (contactId == -1) {
						group = QliqGroupDAO.getGroupWithQliqId(args.getString(QLIQ_GROUP_ID_FILTER));
						if (group == null) {
							Log.e(TAG,"loadConversationList - filter by non qliq user2");
							return null;
						}
					}
				}

				if (!Session.getInstance().isSessionStarted()) {
					Log.e(TAG, "loadConversationList - user not logged in");
					return null;
				}

                try {
                    Log.i(TAG, "loadConversationList: offset=" + offset + " filter=" + mQuery);
                    List<AdaptableConversation> conversations = new ArrayList<>();

					// Archive-only mode lists archived rows. Any mode with showDelete set gives an
					// empty list. The normal mode lists active rows and also counts matching
					// archived ones for the header.
					if (showArchive || showDelete) {
						if (showArchive && !showDelete) {
							conversations.addAll(0, ConversationDAO.getArchivedAdaptableConversations(limit, offset, mQuery));
						}
					} else {
						conversations = ConversationDAO.getAdaptableConversations(limit, offset, mQuery);
						// A limit of 0, the same value as NO_LIMIT, is used here so the archive
						// count is not cut to one page.
						List<AdaptableConversation>  archiveList = ConversationDAO.getArchivedAdaptableConversations(0, offset, mQuery);
						// The count is rebuilt from scratch on every normal-mode load.
						// handleRemove only adds to it between loads.
						mCountArchive = 0;
						for (AdaptableConversation ac: archiveList) {
							if (user != null) {
								if (ac.conversation.isSingleUserChat()) {
									if (ac.conversation.contactQliqId.equals(user.qliqId)) {
										mCountArchive++;
									}
								} else if (ac.conversation.isGroupChat()) {
									if (QliqGroupDAO.isUserInGroup(user, user.qliqId)) {
										mCountArchive++;
									}
								} else if (ac.conversation.isMultipartyChat()) {
									if (MultiParty.containsQliqId(MultiPartyDAO
											.getParticipanstOfMultiParty(ac.conversation.contactQliqId), user.qliqId)) {
										mCountArchive++;
									}
								} else {
									mCountArchive++;
								}
							} else if (group != null) {
								if (ac.conversation.isGroupChat()) {
									if (ac.conversation.contactQliqId.equals(group.qliqId)) {
										mCountArchive++;
									}
								} else if (ac.conversation.isMultipartyChat()) {
									if (MultiParty.containsQliqId(MultiPartyDAO.getParticipanstOfMultiParty(ac.conversation.contactQliqId), group.qliqId)) {
										mCountArchive++;
									}
								}
							} else {
								mCountArchive += 1;
							}
						}
					}
					if (!Session.getInstance().isSessionStarted()) {
						Log.e(TAG, "loadConversationList - user not logged in");
						return null;
					}

					// Walks backwards so that remove(i) does not shift the indexes still to be
					// visited.
					for (int i = conversations.size() - 1; i >= 0; i--) {
						boolean needDelete = false;

						if (user != null) {
							if (conversations.get(i).conversation.isSingleUserChat()) {
								if (!conversations.get(i).conversation.contactQliqId.equals(user.qliqId)) {
									needDelete = true;
								}
							} else if (conversations.get(i).conversation.isGroupChat()) {
								if (!QliqGroupDAO.isUserInGroup(user, user.qliqId)) {
									needDelete = true;
								}
							} else if (conversations.get(i).conversation.isMultipartyChat()) {
								if (!MultiParty.containsQliqId(MultiPartyDAO
										.getParticipanstOfMultiParty(conversations.get(i).conversation.contactQliqId), user.qliqId)) {
									needDelete = true;
								}
							} else {
								needDelete = true;
							}
						} else if (group != null) {
							if (conversations.get(i).conversation.isGroupChat()) {
								if (!conversations.get(i).conversation.contactQliqId.equals(group.qliqId)) {
									needDelete = true;
								}
							} else if (conversations.get(i).conversation.isMultipartyChat()) {
								if (!MultiParty.containsQliqId(MultiPartyDAO.getParticipanstOfMultiParty(conversations.get(i).conversation.contactQliqId), group.qliqId)) {
									needDelete = true;
								}
							} else {
								needDelete = true;
							}
						}

						if (needDelete) {
							conversations.remove(i);
						}
					}

					for (AdaptableConversation ac : conversations) {

						// When a conversation has no text preview, the file name of the latest
						// message's first attachment is shown instead.
						if (TextUtils.isEmpty(ac.messageLastMessage)) {
							if (ac.conversation != null && ac.conversation.conversationId > 0) {

								ChatMessage message = ChatMessageDAO.getLatestMsg(ac.conversation.conversationId, ac.conversation);
								if (message != null && message.hasAttachment) {
									ChatMessageAttachment attachment = message.getFirstAttachment();
									ac.messageLastMessage = (attachment != null) ? attachment.fileName : null;
								}
							}
						}
					}

					Log.i(TAG, "getConversations full task time: " + (System.currentTimeMillis() - startTime));

					return conversations;
                } catch (Throwable e) {
					e.printStackTrace();
                    Log.e(TAG, "loadConversationList error: " + e.toString());
                    return null;
                }
            }

			@Override
			protected void onPostExecute(List<AdaptableConversation> result) {

				try {
                    mLoading = false;

					if (getActivity() == null || getActivity().isFinishing())
						return;

					if (!isAdded() || mListAdapter == null)
						return;

				// Offset 0 means a fresh load, so old rows are dropped. Paged loads append to what
				// is already shown.
				if (offset == 0) {
					Log.i(TAG,"loadConversationList clear list");
					mListAdapter.clear();
				}

				showArchiveHeaderInfo(pullAction, -1);

				final FragmentActivity activity = getActivity();
				if ((activity instanceof MainActivity))
					((MainActivity) activity).updateRecentCounter();

				if (result != null && result.size() > 0) {
					mListAdapter.addAll(result);
				} else {
					Log.e(TAG,"loadConversationList returned empty list");
				}

				// A full page (PAGE_SIZE, 200 rows) is taken to mean more may follow. For example,
				// 200 rows enables the next page and 150 rows stops paging.
				mListAdapter.setLoadNextPage(result != null && result.size() >= PAGE_SIZE);

				onRefreshComplete();

				Log.i(TAG,"loadConversationList, list count =" + mListAdapter.getAllCount() + " added count = " + (result != null ? result.size() : 0));
				} catch (Throwable e){
					Log.e(TAG, e.toString());
				}
			}

		}.execute(null, null, null);
	}

	/**
	 * Filter priority is contact id first, then group id, ignoring an empty id or "-1". With
	 * neither, ID_FILTER is false and no filter applies. Action mode is off here, so no archive
	 * header view is created.
	 */
	public static ConversationsListFragment archiveInstance(long filterContactId, String filterGroupQliqId) {
		ConversationsListFragment instance = new ConversationsListFragment();
		Bundle args = new Bundle();
		args.putInt(TEXT_TITLE, R.string.archive_conversation_title);
		args.putBoolean(ENABLE_ACTION_MODE, false);
		args.putBoolean(SHOW_ARCHIVE, true);
		if (filterContactId != -1) {
			args.putLong(CONTACT_ID_FILTER, filterContactId);
		} else if (!TextUtils.isEmpty(filterGroupQliqId) && !"-1".equals(filterGroupQliqId)) {
			args.putString(QLIQ_GROUP_ID_FILTER, filterGroupQliqId);
		} else {
			args.putBoolean(ID_FILTER, false);
		}
		instance.setArguments(args);

		return instance;
	}

	public static ConversationsListFragment newInstance(Contact filterByContact) {
		ConversationsListFragment instance = new ConversationsListFragment();
		Bundle args = new Bundle();

		if (filterByContact != null) {
			args.putLong(CONTACT_ID_FILTER, filterByContact.contactId);
		}
		args.putBoolean(ENABLE_ACTION_MODE, true);

		instance.setArguments(args);
		return instance;
	}

	public static ConversationsListFragment newInstance(QliqGroup filterByGroup) {
		ConversationsListFragment instance = new ConversationsListFragment();
		Bundle args = new Bundle();

		if (filterByGroup != null) {
			args.putString(QLIQ_GROUP_ID_FILTER, filterByGroup.getQliqId());
		}
		args.putBoolean(ENABLE_ACTION_MODE, true);

		instance.setArguments(args);
		return instance;
	}

	private void openChat(final Conversation item) {
		if (BaseActivityUtils.hasInValidState(requireActivity())) return;

		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("CONVERSATION_ID", (long) item.conversationId);
		intent.putExtra("SUBJECT", item.subject);
		startActivity(intent);
	}

	private void sendMessage(QliqGroup item, boolean isBroadcast) {

		boolean sendStatus = false;
		if (item != null) {
			sendStatus = true;
			ArrayList users = new ArrayList<>();
			users.add(item);
			startActivity(ChatActivity.createChatActivityIntent(getActivity(), users, isBroadcast, false));
		}
		if (!sendStatus) {
			Toast.makeText(getActivity(), R.string.cannot_send_text_message_to_this_group, Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected void initListView() {
		getListView().setOnItemClickListener(this);
		getListView().setTextFilterEnabled(true);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemSelect(position);
				return true;
			}
		});

		registerForContextMenu(getListView());

		// The header is added before setAdapter and then removed. On older ListView versions
		// headers can only be added before an adapter is set, so this makes later addHeaderView
		// calls work.
		if (!mShowArchive) getListView().addHeaderView(mHeaderView);
		getListView().setAdapter(getListAdapder());

		getListAdapder().setListener(new ConversationListAdapter.Listener() {
			@Override
			public void loadMoreData(int limit, int offset) {
				loadConversationList(mShowArchive, mShowDelete, limit, offset, false);
			}
		});

		if (!mShowArchive) getListView().removeHeaderView(mHeaderView);

		if (mEnableActionMode) getListAdapder().setListener(mListener);
	}

	FilterableListAdapter.Listener mListener = new FilterableListAdapter.Listener() {
        @Override
        public void archive(int id) {
			ChatActivity.runOperation(id, 1);
        }

        @Override
        public void delete(int id) {
			ChatActivity.runOperation(id, 0);
        }

        @Override
        public void loadMoreData() {
			// Asks for the next page only when no rows are visible. The offset is the adapter's
			// full count, not the visible count.
			if (mListAdapter != null && mListAdapter.getCount() == 0) {
				if (mListAdapter.getLoadNextPage()) {
					loadConversationList(mShowArchive, mShowDelete, PAGE_SIZE, mListAdapter.getAllCount(), true);
				}
			}
        }
    };

	private void setParamActionMode() {
		if (mActionMode != null) {
			int count = getListAdapder().getSelectedCount();
			// Archive and delete stay disabled until at least one row is selected.
			mActionMode.getMenu().findItem(R.id.conversations_list_row_archive).setEnabled((count == 0) ? false : true);
			mActionMode.getMenu().findItem(R.id.conversations_list_row_delete).setEnabled((count == 0) ? false : true);
			getActionMode().setTitle(getResources().getQuantityString(R.plurals.count_conversations, count, count));
			getActionMode().setSubtitle("");

			MenuItem mi = mActionMode.getMenu().findItem(R.id.conversations_list_select_all);
			if (mi != null) {
				// When every row is selected, the button changes to deselect all.
				if (getListAdapder().getCount() == getListAdapder().getSelectedCount()) {
					mi.setIcon(R.drawable.ic_checkbox_multiple_blank_outline_white_24dp);
					mi.setTitle(R.string.deselect_all);
				} else {
					mi.setIcon(R.drawable.ic_checkbox_multiple_marked_outline_white_24dp);
					mi.setTitle(R.string.select_all);
				}
			}
		}
	}

	/**
	 * An unreadArchiveCount of -1 means the unread count is read from the database. Nothing is
	 * updated unless this is a pull action and the header exists.
	 */
	private void showArchiveHeaderInfo(boolean pullAction, int unreadArchiveCount) {
		if (getHeaderListView() == null) return;
		if (!pullAction || !isAdded()) return;

		TextView archiveCounter = (TextView) getHeaderListView().findViewById(R.id.archive_conversation_count);
		if (archiveCounter != null) {
			archiveCounter.setText(getString(R.string.archive_conversation_count, mCountArchive));
		}

		TextView unreadArchiveCounter = (TextView) getHeaderListView().findViewById(R.id.archive_coversation_name);

		if (unreadArchiveCounter != null) {
			int unreadMessagesArchivedCount = (unreadArchiveCount == -1)
					? ChatMessageDAO.getRegularUnreadArchivedMessagesCount()
					: unreadArchiveCount;

			// The badge is drawn only for counts above 0. A null drawable removes any earlier
			// badge.
			final Drawable count = unreadMessagesArchivedCount > 0
					? new BitmapDrawable(unreadArchiveCounter.getContext().getResources(), mIconGenerator.makeIcon(String.valueOf(unreadMessagesArchivedCount)))
					: null;
			unreadArchiveCounter.setCompoundDrawablesWithIntrinsicBounds(null, null, count, null);
		}
	}

	private void updateRecentCounters() {

		try {
			if (Session.getInstance().isSessionStarted()) {
				// The counts are read on the disk IO executor and applied by posting to the list
				// view. Tab index 0 is conversations and 1 is care channels.
				AsyncManager.getInstance().diskIO().execute(() -> {
					final int conversationOpenMessages = ChatMessageDAO.getUnreadConversationMessagesCount();
					final int regularUnreadArchivedMessagesCount = ChatMessageDAO.getRegularUnreadArchivedMessagesCount();
					final int careChannelsOpenMessages = ChatMessageDAO.getUnreadCareChannelMessagesCount();

					if (getListView() != null) {
						getListView().post(() -> {
							updateTabCounter(0, conversationOpenMessages);
							updateTabCounter(1, careChannelsOpenMessages);

							if (regularUnreadArchivedMessagesCount > 0) {
								showArchiveHeaderInfo(true, regularUnreadArchivedMessagesCount);

								// The header is added only when there are unread archived messages
								// and it is not already attached.
								if (mHeaderView != null && getListView().getHeaderViewsCount() == 0 && isAdded())
									getListView().addHeaderView(mHeaderView);
							}
						});
					}
				});

			} else {
				// Without a session, both tab badges are reset to 0.
				updateTabCounter(0, 0);
				updateTabCounter(1, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    private void updateTabCounter(int pageIndex, int conversationOpenMessages) {

        if (!isAdded()) return;

        String text = getString(pageIndex == 0 ? R.string.conversations : R.string.care_channels);
        RadioButton navigationButton = pageIndex == 0 ? mConvRb : mCareRb;
        if (navigationButton != null) {
            if(conversationOpenMessages > 0){
                String counter = String.valueOf(conversationOpenMessages);
                SpannableString buttonText = new SpannableString(getString(R.string.page_title_format, text, counter));
                // The span offsets assume the title is laid out as text, one separator character,
                // then the counter. For example, a 13-character text with counter "12" highlights
                // positions 14 to 16.
                buttonText.setSpan(new RoundedBackgroundSpan(), text.length() + 1, text.length() + 1 + counter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                navigationButton.setText(buttonText);
            } else {
                navigationButton.setText(text);
            }
        }
    }

	@SuppressWarnings("unchecked")
	protected void initMembersFromBundle(Bundle savedInstanceState) {

		if (savedInstanceState != null && mEnableActionMode) {
			mSelection = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable(EXTRA_FILES);
			if (savedInstanceState.containsKey(STATE_ACTION_MODE)) {
				mActionModeStarted = savedInstanceState.getBoolean(STATE_ACTION_MODE);
			}
		}
	}

	public ActionMode getActionMode() {
		return mActionMode;
	}

	public void setActionMode(ActionMode mode) {
		this.mActionMode = mode;
	}

	/**
	 * Gets the header view.
	 *
	 * @return the header view
	 */
	public View getHeaderListView() {
		return mHeaderView;
	}

	/**
	 * Gets the list adapder.
	 *
	 * @return the list adapder
	 */
	public ConversationListAdapter getListAdapder() {
		return mListAdapter;
	}

	/**
	 * Gets the list view.
	 *
	 * @return the list view
	 */
	public ListView getListView() {
		return mListView;
	}

	public String getQuery() {
		return mQuery;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers that registerLocalReceivers added in onActivityCreated.
		QliqApplication.unregisterLocalReceiver(mMessageListenerEx);
		QliqApplication.unregisterLocalReceiver(mUiListener);
	}

    // Helper method for register broadcast receiver
	protected void registerLocalReceivers() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.bravilin.ACTION_MULTIPARTY_CHAT_CHANGED");
		filter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_SENT");
		filter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED");
		filter.addAction("com.bravilin.ACTION_CONVERSATION_REMOVED");
		filter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_READ");
		filter.addAction("com.bravilin.ACTION_CONVERSATION_ARCHIVED");
		filter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_RECALLED");
		filter.addAction("com.bravilin.ACTION_CONVERSATION_MUTED");
		filter.addAction("com.bravilin.ACTION_CONVERSATION_RESTORED");

		QliqApplication.registerLocalReceiver(mMessageListenerEx, filter);
		QliqApplication.registerLocalReceiver(mUiListener, new IntentFilter(RECENTS_CHANGED_BROADCAST));
	}

	@Override
	protected void onReload() {

		try {
			if (mListAdapter != null) {
				mListAdapter.setLoadNextPage(true);
			}
			loadConversationList(mShowArchive, mShowDelete, PAGE_SIZE, 0, true);

		} catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * A position of -1 skips the toggle and only syncs the action mode with the current selection.
	 * Action mode starts on the first selected row and ends when none remain.
	 */
	public void onListItemSelect(int position) {
		if (!mEnableActionMode)
			return;

		if (position >= 0) {
			// The toggle is applied to the adapter position, which excludes list header rows.
			getListAdapder().toggleSelection(position - getListView().getHeaderViewsCount());
		}

		boolean hasCheckedPositions = getListAdapder().getSelectedCount() > 0;

		if (hasCheckedPositions && getActionMode() == null)
			setActionMode(((BaseActivity)getActivity()).startSupportActionMode(new ActionModeCallback()));
		else if (!hasCheckedPositions && getActionMode() != null) {
			getActionMode().finish();
		}
		if (getActionMode() != null) setParamActionMode();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActionMode() == null) {
			// Taps on header rows give a negative position and are ignored here.
			int pos = position - getListView().getHeaderViewsCount();
			if (pos >= 0)
				openChat(mListAdapter.getItem(pos).conversation);
		} else {
			onListItemSelect(position - getListView().getHeaderViewsCount());
		}
	}

	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_conversations_context, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// While selecting, the header is removed and pull-to-refresh is disabled.
			// onDestroyActionMode turns refresh back on.
			if (getHeaderListView() != null)
				getListView().removeHeaderView(getHeaderListView());
			mPullToRefreshLayout.setEnabled(false);
			((BaseActivity) getActivity()).enterActionMode();
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int i = item.getItemId();
			if (i == R.id.conversations_list_row_delete) {
				SparseBooleanArray selected = getListAdapder().getSelectedIds();
				List<Conversation> convToDelete = new ArrayList<>();
				// SparseBooleanArray keys are in ascending order. Iterating backwards removes
				// higher positions first, so the lower keys still point at the right rows.
				for (int index = selected.size() - 1; index >= 0; index--) {
					if (selected.valueAt(index)) {
						int position = selected.keyAt(index);
						// Skips selections that point past the current row count.
						if (position < getListAdapder().getCount()) {
							AdaptableConversation conversation = (AdaptableConversation) getListAdapder().getItem(position);
							getListAdapder().remove(conversation);
							convToDelete.add(conversation.conversation);
						}
					}
				}
				ConversationDAO.deleteConversations(convToDelete);
				mode.finish();
			} else if (i == R.id.conversations_list_row_archive) {
				SparseBooleanArray selected = getListAdapder().getSelectedIds();
				List<Conversation> convToArchive = new ArrayList<>();
				for (int index = selected.size() - 1; index >= 0; index--) {
					if (selected.valueAt(index)) {
						int position = selected.keyAt(index);
						if (position < getListAdapder().getCount()) {
							AdaptableConversation conversation = (AdaptableConversation) getListAdapder().getItem(position);
							getListAdapder().remove(conversation);
							convToArchive.add(conversation.conversation);
						}
					}
				}
				ConversationDAO.archiveConversations(convToArchive);
				mode.finish();
			} else if (i == R.id.conversations_list_select_all) {

				int count = getListAdapder().getCount();
				// If every row is already selected, this deselects all. Otherwise it selects all.
				boolean isSelected = (count != getListAdapder().getSelectedCount());
				for (int index = 0; index < count; index++) {
					getListAdapder().selectView(index, isSelected);
				}
				setParamActionMode();
				getListAdapder().notifyDataSetChanged();

			} else {
				return false;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			getListAdapder().removeSelection();
			setActionMode(null);
			mPullToRefreshLayout.setEnabled(true);
			((BaseActivity) getActivity()).exitActionMode();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change the list is cleared and reloaded 900 ms later, only if it
		// had rows and the fragment is attached.
		if (mListAdapter.getCount() > 0 && isAdded()) {
			mListAdapter.clear();
			mListAdapter.notifyDataSetChanged();
			mListView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onReload();
				}
			}, 900);
		}
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);

		// Hiding the menu ends action mode. Showing it after a restore reselects the saved
		// positions and syncs through onListItemSelect(-1).
		if (!visible && mEnableActionMode) {
			if (getActionMode() != null) {
				getActionMode().finish();
			}
		} else if (mActionModeStarted && mEnableActionMode) {
			for (Map.Entry<Integer, Boolean> entry : mSelection.entrySet()) {
				getListAdapder().selectView(entry.getKey(), true);
			}
			onListItemSelect(-1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(CARE_CHANNELS_MODE, isCareChannelsMode);

		// Only positions whose value is true are saved, together with whether action mode was
		// active.
		if (getListAdapder() != null && mEnableActionMode) {
			HashMap<Integer, Boolean> tmp = new HashMap<>();
			SparseBooleanArray res = getListAdapder().getSelectedIds();
			for (int i = res.size() - 1; i >= 0; i--) {
				if (res.valueAt(i)) {
					tmp.put(res.keyAt(i), true);
				}
			}
			outState.putSerializable(EXTRA_FILES, tmp);
			outState.putBoolean(STATE_ACTION_MODE, (getActionMode() == null) ? false : true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		int menuId;
		// Archived view gets the archived menu. The main activity, or no activity at all, gets the
		// standard menu. Any other host gets the by-contact menu.
		if (getActivity() == null || (getActivity() instanceof MainActivity) || mShowArchive) {
			menuId = mShowArchive
					?   R.menu.menu_conversations_archived_context
					:	R.menu.menu_conversations;
		} else {
			menuId = R.menu.menu_conversations_by_contact;
		}
		inflater.inflate(menuId, menu);

		Bundle args = getArguments();
		if (args != null && args.getBoolean(ID_FILTER, true)) {
			// For a group filter, the new-conversation button is hidden. The menu shows broadcast
			// and group message per the group's permissions, and is hidden when neither is
			// allowed.
			QliqGroup qliqGroup = QliqGroupDAO.getGroupWithQliqId(args.getString(QLIQ_GROUP_ID_FILTER));
			if (qliqGroup != null) {
				FloatingActionButton fab_new = (FloatingActionButton)getActivity().findViewById(R.id.fab_new_conversation);
				if (fab_new != null) {
					fab_new.hide(false);
				}
				final FloatingActionMenu fab_menu = (FloatingActionMenu)getActivity().findViewById(R.id.fab_menu_conversation);
				if (fab_menu != null) {
					fab_menu.setVisibility(View.GONE);
					fab_menu.setVisibility(View.VISIBLE);
					fab_menu.showMenu(false);

					final boolean canBroadcast = qliqGroup.canBroadcast;
					final boolean canMessage = qliqGroup.canMessage;
					FloatingActionButton fab_new_broadcast = (FloatingActionButton) getActivity().
							findViewById(R.id.fab_new_broadcast_conversation);
					fab_new_broadcast.setVisibility(canBroadcast ? View.VISIBLE : View.GONE);
					fab_new_broadcast.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							sendMessage(qliqGroup, true);
							fab_menu.close(false);
						}
					});

					FloatingActionButton fab_new_group_msg = (FloatingActionButton) getActivity().
							findViewById(R.id.fab_new_group_conversation);
					fab_new_group_msg.setVisibility(canMessage ? View.VISIBLE : View.GONE);
					fab_new_group_msg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							sendMessage(qliqGroup, false);
							fab_menu.close(false);
						}
					});
					if (fab_new_broadcast.getVisibility() == View.GONE &&
							fab_new_group_msg.getVisibility() == View.GONE) {
						fab_menu.hideMenu(false);
					}
				}
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.conversation_list, container, false);
		mListView = (ListView) view.findViewById(R.id.feed_list);
		mListAdapter = new ConversationListAdapter(getActivity(), false);

		mListView.setScrollingCacheEnabled(false);

		mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);

		ViewCompat.setNestedScrollingEnabled(mListView, true);

		mFeedLoading = view.findViewById(R.id.feed_loading);

		Bundle args = getArguments();
		// Arguments are read here, so the mode flags are set before onActivityCreated uses them.
		if (args != null) {
			mEnableActionMode = args.getBoolean(ENABLE_ACTION_MODE, true);
			mShowArchive = args.getBoolean(SHOW_ARCHIVE, false);
			mShowDelete = args.getBoolean(SHOW_DELETE, false);
		}

		mPullToRefreshLayout.setEnabled(mEnableActionMode);

		// The archive header exists only when action mode is enabled. It opens the archive and
		// passes along the same contact or group filter.
		if(mEnableActionMode) {
			mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.archive_coversation_panel, null);
			mHeaderView.setOnClickListener(v -> {
				Intent intent = new Intent(getActivity(), ConversationsChangeActivity.class);
				intent.setAction("show_archive");
				if (getArguments() != null) {
					long contactFilterId = getArguments().getLong(CONTACT_ID_FILTER, -1);
					if (contactFilterId != -1) {
						intent.putExtra("CONTACT_FILTER_ID", Long.valueOf(contactFilterId));
					} else {
						String qliqFilterId = getArguments().getString(QLIQ_GROUP_ID_FILTER);
						if (!TextUtils.isEmpty(qliqFilterId)) {
							intent.putExtra("QLIQ_GROUP_FILTER_ID", qliqFilterId);
						}
					}
				}

				startActivity(intent);
			});
		}

		// The segment selector lives in the host activity's layout and may be absent. The checked
		// button follows the current mode.
		View selectorView = getActivity().findViewById(R.id.filter_conversation);
		if (selectorView != null) {
			RadioGroup mSelector = (SegmentedRadioGroup) selectorView.findViewById(R.id.segment_recents);
			mConvRb = selectorView.findViewById(R.id.conversations_page);
			mCareRb = selectorView.findViewById(R.id.care_channels_page);

			RadioButton defaultRb = isCareChannelsMode ? mCareRb : mConvRb;
			mSelector.check(defaultRb.getId());

			mCareRb.setOnClickListener(mSelectorOnClick);
			mConvRb.setOnClickListener(mSelectorOnClick);
		}

		return view;
	}

	View.OnClickListener mSelectorOnClick = v -> {
	    if(v == mConvRb) {
			onConversationsClick();
		} else if(v == mCareRb) {
			onCareChannelsClick();
		}
	};

	public void onConversationsClick() {
		// Returns early if already in conversations mode. The list's refresh layout becomes
		// visible again when the care channels fragment is removed.
		if (!isCareChannelsMode) return;

		isCareChannelsMode = false;
		mPullToRefreshLayout.setVisibility(View.VISIBLE);
		if (careChannelsFragment != null) {
			getChildFragmentManager().beginTransaction()
					.remove(careChannelsFragment)
					.commitAllowingStateLoss();
			getChildFragmentManager().executePendingTransactions();
		}
	}
	public void onCareChannelsClick() {
		// Returns early if already in care channels mode. The same care channels fragment is
		// reused each time the tab is shown.
		if (isCareChannelsMode) return;
		isCareChannelsMode = true;

		if(careChannelsFragment == null) {
			careChannelsFragment = new CareChannelsFragment();
		}

		mPullToRefreshLayout.setVisibility(View.GONE);

		getChildFragmentManager().beginTransaction()
				.replace(R.id.fragment_frame, careChannelsFragment, CareChannelsFragment.class.getSimpleName())
				.commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume forces a reload.
		onReload();
	}

	@Override
	protected int getSearchId() {
		return R.id.action_search_convertation;
	}

	@Override
	protected void search(CharSequence queryText) {
		String query = queryText.toString().trim();

		// The trimmed query is compared before lowercasing, then stored lowercase. handleChange
		// matches against this lowercase form.
		if (mQuery != null && mQuery.equals(query)) {
			return;
		}

		mQuery = query.toLowerCase();
		if (isAdded() && mListAdapter != null) {
			onReload();
		}
	}

	public void onRefreshComplete() {
		mPullToRefreshLayout.setRefreshing(false);
		hideLoadingView();
		setVisibility(mListView, View.VISIBLE);
	}
}
