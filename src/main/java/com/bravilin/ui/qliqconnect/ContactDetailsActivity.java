/*
 * Shows one contact's details: a header with name, email, status, phones, organisation groups and
 * local lists, and below it either recent conversations with that user or, for a FHIR patient,
 * patient data rows and care channels. Callers build the launch intent with
 * createStartActivityIntent, and onCreate reads its extras. Address book and local contacts are
 * first resolved against the database and then the web service on a background task.
 * setContactDetails then resolves mQliqUser off the UI thread and hands over to
 * setContactDetailsImpl, which fills the views, sets up the invitation area and loads the first
 * conversation page. A local broadcast receiver keeps the list and the user current until
 * onDestroy, and onClick handles connect, invite, remind, cancel, accept, decline and delete.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.content.ClipboardManager;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.services.db.LocalListDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.DeletePersonalContactService;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.ui.qliqconnect.adapters.ConversationListAdapter;
import com.bravilin.ui.qliqconnect.asynctasks.CallSimpleWebServiceWithProgressDialogTask;
import com.bravilin.ui.qliqconnect.asynctasks.SendInvitationTask;
import com.bravilin.ui.qliqconnect.videocall.VideoCallActivity;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.PhoneUtils;
import com.bravilin.utils.SmsEmailUtils;
import com.bravilin.utils.StatusUtils;
import com.bravilin.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the invite, remind, cancel and delete buttons, and
 * its own item-click listener for the conversation list.
 */
public class ContactDetailsActivity extends AbstractContactDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = ContactDetailsActivity.class.getSimpleName();

	/**
	 * Key for the Contact extra; being private, only createStartActivityIntent writes it and only
	 * onCreate reads it.
	 */
	private static final String ITEM_EXTRA = "ContactItem";
	public static final String BACK_BUTTON_TEXT_EXTRA = "BackButtonText";
	public static final String CLICK_INVITE_EXTRA = "ClickInviteExtra";
	public static final String ON_CALL_SCHEDULE_EXTRA = "OnCallSchedule";
	public static final String ON_CALL_SPECIALITY = "OnCallSpeciality";
	/**
	 * Key for the invite-mode flag; when it is set, no conversations are loaded and the invitation
	 * management panel can appear.
	 */
	private static final String EXTRA_INVITATIONS = "EXTRA_INVITATIONS";

	/**
	 * For a received invitation this button is relabelled Accept, and the cancel button below it
	 * Decline, by showButtonsInvitationArea.
	 */
	private Button mRemindInvitation;
	private Button mCancelInvitation;
	private LinearLayout mOrgGroups;
	private LinearLayout mMyGroups;
	private LinearLayout mMyListGroups;
	private TextView mAddThisContactList;
	private TextView mInviteConnectButton;
	private ImageView mDeletePersonalContactButton;

	private LinearLayout mInviteButtonPanel;
	private LinearLayout mManageInvitationPanel;
	private TextView mInvitationText;
	/**
	 * Built in patient mode for FHIR contacts; the header view is added to the list only for
	 * everyone else.
	 */
	private ConversationListAdapter mListAdapter;
	protected LayoutInflater mInflater;
	private ImageView mContactAvatar;
	private ListView mListView;

	private View mHeaderView;

	private ProgressDialog progressDialog;
	/**
	 * When true, the invite button is tapped programmatically once the address book lookup
	 * finishes.
	 */
	private boolean mClickInvite;
	private boolean mInviteMode;
	/**
	 * Resolved in setContactDetails on a background thread; it stays null when the contact is not
	 * a known user, which disables the conversation list, video call and delete.
	 */
	private QliqUser mQliqUser;
	/**
	 * Read from the on-call extra; when it is empty the schedule row in the header is hidden.
	 */
	private String onCallSchedule;

	/**
	 * Set by showButtonsInvitationArea, either to this contact's sent invitation or to one
	 * received from them; onClick reads its operation, uuid and url.
	 */
	private Invitation mInvitation = null;

	/**
	 * Set in onCreate from the telephony feature; it decides whether the remind dialog offers SMS.
	 */
	private boolean canSendSms = true;
	/*
	 * This class shows Patient Info and recent converstations if
	 * "contactType == Contact.QliqContactType.QliqContactTypeFhirPatient"
	 */
	private boolean isFhirPatient() {
		return contactDetail.contactType == Contact.QliqContactType.QliqContactTypeFhirPatient;
	}

	/**
	 * Opens plain details, with neither the invite shortcut nor invite mode.
	 */
	public static Intent createStartActivityIntent(
			final Context context,
			Contact contact,
			String headerTitle) {
		return createStartActivityIntent(context, contact, headerTitle, false , false);
	}

	public static Intent createStartActivityIntent(
			final Context context,
			Contact contact,
			String headerTitle,
			String onCallSchedule,
			String onCallSpeciality) {
		// Because clickInvite is false here, the result is either UserProfileActivity or this
		// activity, and both get the two on-call extras.
		Intent intent = createStartActivityIntent(context, contact, headerTitle, false, false);
		intent.putExtra(ON_CALL_SCHEDULE_EXTRA, onCallSchedule);
		intent.putExtra(ON_CALL_SPECIALITY, onCallSpeciality);
		return intent;
	}

	/**
	 * Returns one of three intents: the profile screen for the signed-in user, the email/mobile
	 * invite screen for a non-user address book or local contact when clickInvite is set, or this
	 * activity with its four extras.
	 */
	public static Intent createStartActivityIntent(
			final Context context,
			Contact contact,
			String headerTitle,
			boolean clickInvite,
			boolean mInviteMode) {
		if (contact instanceof QliqUser) {
			QliqUser myUser = QliqUserDAO.getMyUser();
			// The own-user check compares qliqId, so a contact that is the signed-in user opens
			// the profile screen with no extras.
			if (myUser != null && ((QliqUser) contact).qliqId.equals(myUser.qliqId)) {
				return new Intent(context, UserProfileActivity.class);
			}
		}
		// The shortcut applies only to QliqUser instances typed as address book or local contacts
		// whose isQliqUsers flag is false.
		if (clickInvite && contact instanceof QliqUser ) {
			if (contact.contactType == Contact.QliqContactType.QliqContactTypeAddressBookContact ||
					contact.contactType == Contact.QliqContactType.QliqContactTypeLocalContact ){
				if (!contact.isQliqUsers) {
					Intent activity = new Intent(context, InviteInputEmailMobileActivity.class);
					activity.putExtra("invitation_contact", contact);
					return activity;
				}
			}
		}
		Intent intent = new Intent(context, ContactDetailsActivity.class);
		intent.putExtra(ITEM_EXTRA, contact);
		intent.putExtra(BACK_BUTTON_TEXT_EXTRA, headerTitle);
		intent.putExtra(CLICK_INVITE_EXTRA, clickInvite);
		intent.putExtra(EXTRA_INVITATIONS,mInviteMode);
		return intent;
	}

	/**
	 * Handles three kinds of broadcast: user changes, conversation removal or archiving, and
	 * message sent, received or read. Any Throwable is printed, so a failed lookup or bad extra
	 * does not escape onReceive.
	 */
	private BroadcastReceiver mMessageListener = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				// After finish has begun, broadcasts are ignored, because the views may already be
				// torn down.
				if (isFinishing()) return;

				if ("USER_MODIFIED_BROADCAST".equals(intent.getAction())) {
					String modifiedId = intent.getStringExtra("qliqUserId");
					// An empty qliqUserId counts as "any user changed", so the user is reloaded
					// from the database in that case too.
					if (mQliqUser != null && (TextUtils.isEmpty(modifiedId) || mQliqUser.qliqId.equals(modifiedId))) {
						mQliqUser = QliqUserDAO.getUserWithId(mQliqUser.qliqId);
						// If the reload finds status "deleted", a toast is shown; any other
						// result, including null, redraws through setContactDetails(false) with no
						// server request.
						if (mQliqUser != null && "deleted".equals(mQliqUser.status)) {
							Toast.makeText(ContactDetailsActivity.this, getString(R.string.not_qliq_user), Toast.LENGTH_SHORT).show();
							// Don't finish activity for invitations
							if (mManageInvitationPanel.getVisibility() != View.VISIBLE) {
								finish();
							}
						} else {
							setContactDetails(false);
						}
					}
					// Returning here skips the notifyDataSetChanged at the end, since this branch
					// does not change the list.
					return;
				} else if (intent.getAction().equals("com.bravilin.ACTION_CONVERSATION_REMOVED") ||
						intent.getAction().equals("com.bravilin.ACTION_CONVERSATION_ARCHIVED")) {
					// Both flags arrive as ints, and any non-zero value counts as true.
					boolean archive = intent.getIntExtra(
							"archive",
							0) != 0;
					boolean delete = intent.getIntExtra(
							"delete",
							0) != 0;
					if (archive || delete) {
						// A placeholder model carrying only the conversation id is passed to
						// remove. A non-numeric id makes Integer.valueOf throw, which the outer
						// catch absorbs.
						AdaptableConversation model = new AdaptableConversation(
								new Conversation(), "", 0);
						model.conversation.conversationId =
								Integer.valueOf(intent.getStringExtra("id"));
						mListAdapter.remove(model);
					}
				} else {
					AdaptableConversation cloneConversationModel = null;
					// Position 1 is the row just under the section header at 0, so a sent message
					// moves its conversation to the top. Read and received messages keep their
					// current row, and one not yet in the list (-1) is reset to 1 below.
					int position = 1;
					if (intent.getAction().equals("com.bravilin.qliqconnect.CHAT_MESSAGE_READ")) {
						cloneConversationModel =
								ConversationDAO.getAdaptableConversationById(intent.getStringExtra("id"));
						position = mListAdapter.getPosition(cloneConversationModel);
					} else {
						cloneConversationModel =
								ConversationDAO.getAdaptableConversationByUuid(
										intent.getStringExtra("conversationuuid"));
						if (intent.getAction().equals("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED")) {
							position = mListAdapter.getPosition(cloneConversationModel);
						}
					}
					if (cloneConversationModel == null) return;
					// Only a conversation that this contact's list shows goes in: one of the
					// patient's care channels, or one with the user, a group of the user's or a
					// multiparty that has the user.
					Conversation shown = cloneConversationModel.conversation;
					// With no mQliqUser and no patient contact, every message broadcast is dropped
					// here.
					if (isFhirPatient() ? !ConversationDAO.getCareChannelsForPatient(contactDetail.uuid).contains(cloneConversationModel)
							: mQliqUser == null || !(ConversationDAO.getUsers(shown).contains(mQliqUser) || QliqGroupDAO.isUserInGroup(mQliqUser, shown.contactQliqId))) return;
					if(position == -1) position = 1;
					// The old row is removed before reinserting, so the updated model replaces it
					// rather than duplicating it; archived or deleted conversations are only
					// removed.
					mListAdapter.remove(cloneConversationModel);
					Conversation cloneConversation = cloneConversationModel.conversation;
					if (!cloneConversation.archived && !cloneConversation.deleted) {
						if (mListAdapter != null) mListAdapter.insert(cloneConversationModel, position);
					}
 				}

				if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	};


	/**
	 * The actions must match the branches in onReceive; CHAT_MESSAGE_SENT has no branch of its own
	 * and takes the final else path with position 1.
	 */
	protected void registerLocalReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_SENT");
		intentFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED");
		intentFilter.addAction("com.bravilin.ACTION_CONVERSATION_REMOVED");
		intentFilter.addAction("com.bravilin.ACTION_CONVERSATION_ARCHIVED");
		intentFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_READ");
		intentFilter.addAction("USER_MODIFIED_BROADCAST");
		QliqApplication.registerLocalReceiver(mMessageListener, intentFilter);
	}

	/**
	 * Paired with registerLocalReceivers and called from onDestroy.
	 */
	protected void unregisterLocalReceivers() {
		QliqApplication.unregisterLocalReceiver(mMessageListener);
	}

	@Override
	public void onCallBtPressed(final View v) {
		super.onCallBtPressed(v);
	}

	@Override
	public void onEmailBtPressed(final View v) {
		super.onEmailBtPressed(v);
	}

	@Override
	public void onTextBtPressed(final View v) {
		super.onTextBtPressed(v);
	}

	/**
	 * Shared by the worker and UI lambdas of loadConversationList only for timing log lines; it is
	 * reset at the call and again when the query starts.
	 */
	long time;

	/**
	 * Called with limit 200 and offset 0 from setContactDetailsImpl, and by the adapter through
	 * setListener for later pages. For example, (200, 0) clears the adapter, adds the "Recents"
	 * header and the rows, and sets loadNextPage to true; a later page that comes back empty sets
	 * it false, which ends paging. Patients get a patient info section, the data rows and a care
	 * channels section, with paging off, because their query takes no limit or offset.
	 */
	public void loadConversationList(final int limit, final int offset) {
		time = System.currentTimeMillis();
		if (mInviteMode) return;
		if(mQliqUser == null && !isFhirPatient()) return;
		AsyncManager.getInstance().diskIO().execute(() -> {
			try {
				time = System.currentTimeMillis();
				List<AdaptableConversation> models = isFhirPatient() ?
						ConversationDAO.getCareChannelsForPatient(contactDetail.uuid) :
						ConversationDAO.getAdaptableConversationsByUser(false,
								false,
								mQliqUser.qliqId,
								limit,
								offset,
								null);
				Log.i(TAG, "getConversations query time: " + (System.currentTimeMillis() - time) +
						"; count = " + models.size());
				// Adapter changes are made on the UI thread, and dropped if the activity is
				// finishing by then.
				runOnUiThread(() -> {
					try {
						if (isFinishing()) return;
						if (mListAdapter != null) {
							if (offset == 0) {
								mListAdapter.clear();
							}
							if (isFhirPatient() && offset == 0) {
								mListAdapter.add(new AdaptableConversation(true, getString(R.string.patient_info)));
								ArrayList<Contact.Pair> data = contactDetail.patientData;
								if (data != null) {
									for (Contact.Pair p : data) {
										// Patient data reuses conversation rows with a null
										// conversation: the key goes in the name text and the
										// value in the last message text, so onItemClick ignores
										// taps on them.
										AdaptableConversation model = new AdaptableConversation(null, null, 0);
										model.recipientNameText = p.key;
										model.messageLastMessage = p.value;
										mListAdapter.add(model);
									}
								}
							}
							if (models.size() > 0) {
								if (isFhirPatient()) {
									mListAdapter.add(new AdaptableConversation(true, getString(R.string.recent_care_channels)));
									mListAdapter.addAll(models);
									mListAdapter.setLoadNextPage(false);
								} else {
									if (offset == 0) {
										mListAdapter.add(new AdaptableConversation(true, getString(R.string.contact_detail_recents)));
									}
									mListAdapter.setLoadNextPage(true);
									mListAdapter.addAll(models);
								}
							} else {
								mListAdapter.setLoadNextPage(false);
							}
						}
						Log.d(TAG, "getConversations all time: " + (System.currentTimeMillis() - time));
					} catch (Throwable t) {
						Log.e(TAG, t.toString());
					}
				});

			} catch (Exception e) {
				Log.w(TAG, "loadConversationList", e);
			}
		});
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id is the long-pressed view's id, set in onCreateContextMenu, so findViewById
		// returns that TextView and its text is copied; only the email field is registered for
		// this menu.
		TextView text = (TextView)findViewById(item.getItemId());
		ClipboardManager.getInstance().setText( text.getText().toString());
		return true;
	}

	@Override
	@SuppressLint({"InflateParams", "StaticFieldLeak"})
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClickInvite = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contactDetail = (Contact) bundle.get(ITEM_EXTRA);
			mClickInvite = bundle.getBoolean(CLICK_INVITE_EXTRA,false);
			onCallSchedule = bundle.getString(ON_CALL_SCHEDULE_EXTRA, null);
			mInviteMode = bundle.getBoolean(EXTRA_INVITATIONS,false);
		}

		setContentView(R.layout.contact_details_main);
		setToolbar();
		// Without a contact the screen closes at once, before any header view lookup and before
		// receivers are registered.
		if (contactDetail == null) {
			Log.e(TAG, "Null contact supplied");
			finish();
			return;
		}
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is attached later through addHeaderView.
		mHeaderView = mInflater.inflate(R.layout.contact_details, null);

		if (TextUtils.isEmpty(onCallSchedule)) {
			UIUtils.setGone(mHeaderView.findViewById(R.id.layout_qliq_on_call_schedule),
					mHeaderView.findViewById(R.id.view_qliq_schedule));
		} else {
			((TextView) mHeaderView.findViewById(R.id.on_call_schedule)).setText(onCallSchedule);
		}

		mInviteButtonPanel = (LinearLayout) mHeaderView.findViewById(R.id.contact_details_invite_area);
		// The manage-invitation panel, the remind and cancel buttons and the delete button live in
		// the activity layout; the invite panel, invitation text and invite button live in the
		// header view.
		mManageInvitationPanel = findViewById(R.id.buttons_invite_layout);
		mInvitationText = (TextView) mHeaderView.findViewById(R.id.contact_details_invitation_text);

		mRemindInvitation = findViewById(R.id.btn_remind_invite);
		mRemindInvitation.setOnClickListener(this);
		mCancelInvitation = findViewById(R.id.btn_cancel_invite);
		mCancelInvitation.setOnClickListener(this);

		mInviteConnectButton = (TextView) mHeaderView.findViewById(R.id.contact_details_invite);
		mInviteConnectButton.setOnClickListener(this);

		mDeletePersonalContactButton = findViewById(R.id.btn_delete_personal_contact);
		mDeletePersonalContactButton.setOnClickListener(this);
		mDeletePersonalContactButton.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);

		mContactAvatar = findViewById(R.id.contact_avatar_img);

		mListView = findViewById(R.id.feed_list);

		// For patients no header view is added, so getHeaderViewsCount is 0 in onItemClick.
		mListAdapter = new ConversationListAdapter(this, isFhirPatient());
		if(!isFhirPatient()) {
			mListView.addHeaderView(mHeaderView);
		}
		mListView.setAdapter(mListAdapter);
		// The adapter asks for further pages through this listener.
		mListAdapter.setListener(this::loadConversationList);
		mListView.setScrollingCacheEnabled(false);
		mListView.setOnItemClickListener(this);


		mOrgGroups = (LinearLayout) mHeaderView.findViewById(R.id.org_groups);
		mAddThisContactList = mHeaderView.findViewById(R.id.add_this_contact_a_list);
		mMyGroups = mHeaderView.findViewById(R.id.local_lists_linear_layout);
		mMyListGroups = mHeaderView.findViewById(R.id.my_groups);

		// address book and local contacts are first looked up in the database
		// and then on the server before the details are shown

		if (contactDetail.contactType == Contact.QliqContactType.QliqContactTypeAddressBookContact ||
				contactDetail.contactType == Contact.QliqContactType.QliqContactTypeLocalContact) {
			// Main content stays hidden while the lookup runs. onPostExecute shows it again unless
			// mClickInvite is set, in which case onClick decides whether to show it or finish.
			findViewById(R.id.main_content).setVisibility(View.GONE);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
			// Looks the contact up in the database by email, then by mobile. If that fails, it
			// asks the web service by email, or by phone only when email is empty. A match
			// replaces contactDetail on the background thread before onPostExecute runs.
			new AsyncTask<Void,Void,Contact>(){
				@Override
				protected Contact doInBackground(final Void... params) {
					try {
						Contact dbContact = null;
						if (!TextUtils.isEmpty(ContactDetailsActivity.this.contactDetail.email)) {
							dbContact = ContactDAO.getContactByEmail(ContactDetailsActivity.this.contactDetail.email);
						}
						if (dbContact == null && !TextUtils.isEmpty(ContactDetailsActivity.this.contactDetail.mobile)) {
							dbContact = ContactDAO.getContactByMobile(ContactDetailsActivity.this.contactDetail.mobile);
						}

						if (dbContact != null) {
							ContactDetailsActivity.this.contactDetail = dbContact;
							QliqUser qliqUser = QliqUserDAO.getUserWithContactId(dbContact.contactId);
							// The user linked to the contact is preferred, so the instanceof
							// QliqUser branch of setContactDetails applies to it.
							if(qliqUser != null) ContactDetailsActivity.this.contactDetail = qliqUser;
							return dbContact;
						} else {
							QliqUser webContact = null;
							if (!TextUtils.isEmpty(ContactDetailsActivity.this.contactDetail.email)) {
								webContact = new GetContactInfoService(ContactDetailsActivity.this)
										.getContactByEmail(ContactDetailsActivity.this.contactDetail.email);
							} else if (!TextUtils.isEmpty(ContactDetailsActivity.this.contactDetail.mobile)) {
								webContact = new GetContactInfoService(ContactDetailsActivity.this)
										.getContactByPhone(ContactDetailsActivity.this.contactDetail.mobile);
							}
							if (webContact != null) {
								ContactDetailsActivity.this.contactDetail = webContact;
								return webContact;
							}
						}
					} catch (Throwable e) {
						Log.e(TAG, e.toString());
					}
					return null;
				}

				@Override
				protected void onPostExecute(final Contact result) {
					UIUtils.hideProgress(progressDialog);
					// setContactDetails(true) also asks the server for the user's details once the
					// views are filled.
					if (!isFinishing() && ContactDetailsActivity.this.contactDetail != null) {
						setContactDetails(true);
					}
					if (mClickInvite) {
						onClick(mInviteConnectButton);
					} else {
						findViewById(R.id.main_content).setVisibility(View.VISIBLE);
					}
				}
			}.execute(null,null,null);
		} else {
			setContactDetails(true);
		}

		// Checked once here, so the remind dialog's options follow the device's telephony support.
		canSendSms = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		registerLocalReceivers();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu,final View view,final ContextMenu.ContextMenuInfo menuInfo) {
		// The single Copy item takes the view's id as its item id, which onContextItemSelected
		// uses to find the view again.
		menu.add(0, view.getId(), 0, getResources().getString(R.string.ctx_menu_copy));
	}

	public void onChatPressed(final View view){
		// Opens a chat whose only recipient is mQliqUser.
		ArrayList<QliqUser> users = new ArrayList<>();
		users.add(mQliqUser);
		startActivity(ChatActivity.createChatActivityIntent(this, users));
	}

	@Override
	public void onCallsRecentBtPressed(final View view) {
		super.onCallsRecentBtPressed(view);
	}

	@Override
	public void onClick(final View view) {
		// For a user-type contact, a connect invitation is sent only when not already connected,
		// and the screen stays with its content shown. Address book and local contacts get a
		// connect invitation when they are users, or otherwise the invite input screen, and then
		// this screen closes.
		if (view == mInviteConnectButton) {
			if (contactDetail.contactType == Contact.QliqContactType.QliqContactTypeQliqUser) {
				if(!ContactDAO.isConnectedToMe(contactDetail)) {
					sendConnectInvitation(contactDetail);
				}
				findViewById(R.id.main_content).setVisibility(View.VISIBLE);
			} else if (contactDetail.contactType == Contact.QliqContactType.QliqContactTypeAddressBookContact ||
					contactDetail.contactType == Contact.QliqContactType.QliqContactTypeLocalContact) {
				if (contactDetail.isQliqUsers) {
					sendConnectInvitation(contactDetail);
				} else {
					sendInviteInvitation(contactDetail);
				}
				finish();
			}
		} else if ((view == mRemindInvitation || view == mCancelInvitation)
				&& mInvitation.operation == Invitation.InvitationOperation.received) {
			SendInvitationTask task = new SendInvitationTask(ContactDetailsActivity.this, mInvitation.uuid,
					view == mRemindInvitation ? Invitation.Action.ACCEPT : Invitation.Action.DENY);
			task.setOnReceiveListener(message -> finish());
			task.execute(null, null, null);
		} else if (view == mRemindInvitation) {
			// Item 0 is email and item 1 is SMS; item 1 exists only when canSendSms is true. Email
			// is skipped when the contact has no address.
			CharSequence[] items;
			if (canSendSms) {
				items = new CharSequence[]{getString(R.string.invite_via_email), getString(R.string.contact_sms)};
			} else {
				items = new CharSequence[]{getString(R.string.invite_via_email)};
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.remind_by));
			builder.setItems(items, (dialog, item) -> {
				if (item == 0) {
					if (!TextUtils.isEmpty(contactDetail.email)) {
						new SmsEmailUtils(ContactDetailsActivity.this).
								sendEmail(mInvitation.url, contactDetail.email, getString(R.string.remind_subject));
					}
				} else if (item == 1) {
					// The SMS body is the invite text, a line break, then the invitation url.
					String strInvite = this.getString(R.string.text_email_invite_create) + "\n"
							+ mInvitation.url;
					new SmsEmailUtils(ContactDetailsActivity.this).sendSms(strInvite,contactDetail.mobile);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			showDialog(builder);
		} else if (view == mCancelInvitation) {
			// Cancelling a sent invitation needs confirmation, and the screen closes once the
			// CANCEL task reports back.
			new AlertDialog.Builder(this)
					.setMessage(R.string.invite_cancel_question)
					.setPositiveButton(R.string.alert_dialog_yes, (dialog, which) -> {
						SendInvitationTask task =
								new SendInvitationTask(ContactDetailsActivity.this, mInvitation.uuid, Invitation.Action.CANCEL);
						task.setOnReceiveListener(message -> finish());
						task.execute(null, null, null);
					})
					.setNegativeButton(R.string.alert_dialog_no, (dialog, which) -> dialog.cancel()).show();
		} else if(view == mDeletePersonalContactButton) {
			// The button is visible only for a connected personal contact with a loaded mQliqUser,
			// so mQliqUser's id is available to the web call. The result is shown as a message,
			// and the screen stays open.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setMessage(R.string.delete_personal_contact_question);
			alert.setPositiveButton(R.string.alert_dialog_yes, (dialog, which) -> {
				CallSimpleWebServiceWithProgressDialogTask task = new CallSimpleWebServiceWithProgressDialogTask(ContactDetailsActivity.this) {
					@Override
					protected boolean executeWebService() throws Exception {
						DeletePersonalContactService service = new DeletePersonalContactService(context);
						return service.deletePersonalContact(getUserName(), getPassword(), mQliqUser.getQliqId());
					}
				};
				task.setListener(isSuccessful -> {
					UIUtils.showMessage(this,
							"",
							(isSuccessful) ? "Contact has been deleted" : "Could not delete contact",
							isSuccessful);
				});
				task.execute();
			});
			alert.setNegativeButton(R.string.alert_dialog_no, null);
			alert.create().show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting:
			startActivity(new Intent(ContactDetailsActivity.this, SettingsActivity.class));
			return true;
		case R.id.add_conversation:
			// The add-conversation item goes through the same handler as the text button, with a
			// null view.
			onTextBtPressed(null);
			return true;
		case R.id.home:
			finish();
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The invitation area is rebuilt every time the menu is prepared, so it follows any change
		// in connection or invitation state.
		showButtonsInvitationArea();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so lists edited in LocalListsActivity show on return.
		setLocalLists();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterLocalReceivers();
	}

	/**
	 * Toggles favourite state in the database, then updateUI redraws the star from the new state.
	 */
	public void onFavoritePressed(final View v) {
		try {
			if (!ContactDAO.isFavoriteContact(contactDetail)) {
				ContactDAO.saveFavoriteContact(contactDetail);
			} else {
				ContactDAO.removeFavoriteContactById(contactDetail.contactId);
			}
			updateUI();
		} catch (Throwable t) {
			Log.e(TAG, "onFavoritePressed error: " + t.toString());
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (BaseActivityUtils.hasInValidState(this)) return;
		// List positions include header views, so the count is subtracted to get the adapter
		// index. pos 0, the section header row, is skipped. For example, with one header view,
		// tapping position 2 gives pos 1, the first conversation.
		int pos = position - mListView.getHeaderViewsCount();
		if (pos > 0) {
			Conversation conversation = mListAdapter.getItem(pos).conversation;
			if (conversation != null) {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("CONVERSATION_ID", (long)conversation.conversationId);
				startActivity(intent);
			}
		}
	}

	/**
	 * Sends an asynchronous request with the stored credentials. Error codes 103 and 104 show the
	 * server's message and close the screen; any other result is not handled here.
	 */
	public void requestContactDetails() {
		if (mQliqUser == null) {
			return;
		}
		final String userEmail = QliqPreferences.getUserName();
		final String password = QliqPreferences.getPassword();
		GetContactInfoService service = new GetContactInfoService(this);

		service.enqueue(userEmail, password, mQliqUser.qliqId, true, result -> {
			switch (result.errorCode) {
				case 103:
				case 104:
					runOnUiThread(() -> {
						Toast.makeText(ContactDetailsActivity.this,
								result.errorMessage, Toast.LENGTH_SHORT)
								.show();
						finish();
					});
					break;
			}
		});
	}

	/**
	 * On the disk executor, a user contact is reloaded by qliqId and replaces contactDetail when
	 * found; any other non-patient contact gets the user linked to its contact id. The connection
	 * and personal-contact flags are computed there too, and then the UI work runs on the main
	 * thread, followed by the server request when needUpdateServer is true.
	 */
	public void setContactDetails(boolean needUpdateServer) {
		AsyncManager.getInstance().diskIO().execute(() -> {
			if (contactDetail instanceof QliqUser) {
				mQliqUser = QliqUserDAO.getUserWithId(((QliqUser) contactDetail).qliqId);
				if (mQliqUser != null) contactDetail = mQliqUser;
			} else if (!isFhirPatient()) {
				mQliqUser = QliqUserDAO.getUserWithContactId(contactDetail.contactId);
			}

			if(contactDetail != null && contactDetail.contactType == null) {
				// A contact with no type is treated as a user, so the type checks in
				// setContactDetailsImpl never see null.
				contactDetail.contactType = Contact.QliqContactType.QliqContactTypeQliqUser;
			}
			if (contactDetail == null) {
				return;
			}
			String userQliqId = mQliqUser != null ? mQliqUser.qliqId : null;
			boolean isConnectedWithMe = ContactDAO.isConnectedToMe(contactDetail);
			// True only when there is a user id, the database lists it as a personal contact, the
			// contact is user-typed and it is connected to the signed-in user.
			boolean isMyPersonalQliqContact = userQliqId != null &&
					ContactDAO.isPersonalQliqContact(userQliqId) &&
					contactDetail.contactType.equals(Contact.QliqContactType.QliqContactTypeQliqUser) && isConnectedWithMe;

			runOnUiThread(() -> {
				if (isFinishing()) return;
				setContactDetailsImpl(isConnectedWithMe, isMyPersonalQliqContact);
				if(needUpdateServer) {
					requestContactDetails();
				}
			});
		});
	}

	public void setContactDetailsImpl(boolean isConnectedWithMe, boolean isMyPersonalQliqContact) {

		// Users get their avatar only when connected and loaded; the delete button is decided in
		// the same place.
		if (contactDetail.contactType.equals(Contact.QliqContactType.QliqContactTypeQliqUser)) {

			mContactAvatar.setVisibility(View.VISIBLE);
			if (isConnectedWithMe && mQliqUser != null) {
				AvatarLetterUtils.setQliqUserAvatar(mContactAvatar, mQliqUser);
				// The delete button appears for a personal contact whose status is neither
				// "inactive" nor "pending".
				if (isMyPersonalQliqContact &&
						!TextUtils.equals(mQliqUser.status, "inactive") &&
						!TextUtils.equals(mQliqUser.status, "pending")) {
					mDeletePersonalContactButton.setVisibility(View.VISIBLE);
				} else {
					mDeletePersonalContactButton.setVisibility(View.GONE);
				}
			}
		} else if (contactDetail.contactType.equals(Contact.QliqContactType.QliqContactTypeAddressBookContact) ||
				contactDetail.contactType.equals(Contact.QliqContactType.QliqContactTypeLocalContact)) {
			// An id of 45000 or more on a non-user contact goes to the device photo path; for
			// example, 45012 loads device contact 12, with the default avatar kept when no photo
			// is found.
			if (contactDetail.isQliqUsers || contactDetail.contactId < 45000L) {
				mContactAvatar.setVisibility(View.VISIBLE);
				if (isConnectedWithMe) {
					if (mQliqUser != null) {
						AvatarLetterUtils.setQliqUserAvatar(mContactAvatar, mQliqUser);
					}
				}
			} else {
				mContactAvatar.setVisibility(View.VISIBLE);
				mContactAvatar.setImageResource(R.drawable.contact_default_avatar);
				// address book contact ids are stored with an offset of 45000
				Bitmap bitmap = MediaUtils.loadContactPhoto(ContactDetailsActivity.this, contactDetail.contactId - 45000L);
				if (bitmap != null) {
					mContactAvatar.setImageBitmap(bitmap);
				}
			}
		} else if(contactDetail.contactType == Contact.QliqContactType.QliqContactTypeFhirPatient) {
			// Patients get a patient info title, no favourite star, an avatar from avatarData or
			// from letters of the name, and a hidden header.
			BaseActivityUtils.setTitleText(this, getString(R.string.patient_info));
			findViewById(R.id.contact_favorities_button).setVisibility(View.GONE);
			if(TextUtils.isEmpty(contactDetail.avatarData)) {
				AvatarLetterUtils.setQliqUserAvatar(mContactAvatar, null, contactDetail.getDisplayName());
			} else {
				mContactAvatar.setImageBitmap(ChatMessageAttachment.getThumbnailBitmap(contactDetail.avatarData));
			}
			mHeaderView.setVisibility(View.GONE);
		}

		TextView contactName = (TextView) findViewById(R.id.contact_name_head);
		contactName.setText(contactDetail.getDisplayName());

		TextView emailTxt = (TextView) findViewById(R.id.contact_email_head);
		emailTxt.setText(contactDetail.email);
		registerForContextMenu(emailTxt);

		TextView contactStatus = (TextView) findViewById(R.id.contact_status_head);
		ImageView contactStatusIcon = (ImageView) findViewById(R.id.icon_status);
		TextView contactQliqIDText = (TextView) mHeaderView.findViewById(R.id.contact_qliq_id);
		TextView contactProfessionText = (TextView) mHeaderView.findViewById(R.id.contact_qliq_profession);
		TextView contactPhoneText = (TextView) mHeaderView.findViewById(R.id.contact_qliq_phone);
		TextView contactMobileText = (TextView) mHeaderView.findViewById(R.id.contact_qliq_mobile);
		// Without a user, the status and video call controls are hidden; non-patients also get a
		// grey name and blank id and profession.
		if (mQliqUser == null) {
			if (!isFhirPatient()) {
				contactName.setTextColor(Color.GRAY);
				contactStatus.setVisibility(View.GONE);
				contactStatusIcon.setVisibility(View.INVISIBLE);
				contactQliqIDText.setText("");
				contactProfessionText.setText("");
			} else {
				contactStatusIcon.setVisibility(View.INVISIBLE);
				contactStatus.setVisibility(View.GONE);
			}
			UIUtils.setGone(findViewById(R.id.contact_videocall_button));
		} else {
			// The name is blue only for status "active"; any other status, or none, shows it grey.
			if (mQliqUser.status != null) {
				if (mQliqUser.status.equals("active")) {
					contactName.setTextColor(ContextCompat.getColor(this, R.color.text_color_blue));
				} else {
					contactName.setTextColor(Color.GRAY);
				}
			} else {
				contactName.setTextColor(Color.GRAY);
			}

			contactStatus.setVisibility(View.VISIBLE);

			StatusUtils.setActionForStatusText(contactStatus, mQliqUser, this);
			StatusUtils.setActionForStatusImage(contactStatusIcon, mQliqUser);

			contactQliqIDText.setText(mQliqUser.qliqId);
			// Patients show participantRole in the profession field.
			contactProfessionText.setText(!isFhirPatient() ? mQliqUser.profession : mQliqUser.participantRole);

			UserFeatureInfo usf = UserFeatureInfo.load(this);
			// With video calls enabled, the button is shown outside invite mode. A tap needs an
			// internet connection and ONLINE presence, and then starts VideoCallActivity as the
			// caller.
			if (usf.video_calls) {
				View callButton = findViewById(R.id.contact_videocall_button);
				if (!mInviteMode) {
					UIUtils.setVisible(callButton);
				}
				callButton.setOnClickListener(v -> {
					if (NetworkUtils.hasInternetConnection(this)) {
						if (mQliqUser.establishedPresenceStatus != QliqUser.EstablishedPresenceStatus.ONLINE) {
							UIUtils.showMessage(this, null,getString(R.string.userIsNotOnline));
							return;
						}

						Intent intent = new Intent(ContactDetailsActivity.this, VideoCallActivity.class);
						intent.putExtra("qliqId", mQliqUser.qliqId);
						intent.putExtra("isCaller", true);
						startActivity(intent);
					} else {
						UIUtils.showMessage(this, null, getString(R.string.unable_call_no_internet));
					}
				});

			}
		}
		if (!isFhirPatient()) {
			// Each phone row, with its divider, shows only when the number is non-empty, and its
			// button calls that number under the display name.
			if ((contactDetail != null) && !TextUtils.isEmpty(contactDetail.phone)) {
				contactPhoneText.setText(contactDetail.phone);
				mHeaderView.findViewById(R.id.layout_qliq_phone).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.view_qliq_phone).setVisibility(View.VISIBLE);

				View phoneButton = mHeaderView.findViewById(R.id.contact_phone_button);

				phoneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						PhoneUtils.onCallPressed(ContactDetailsActivity.this,
								contactDetail.getDisplayName(),
								contactDetail.phone);
					}
				});
			} else {
				mHeaderView.findViewById(R.id.layout_qliq_phone).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.view_qliq_phone).setVisibility(View.GONE);
			}

			if ((contactDetail != null) && !TextUtils.isEmpty(contactDetail.mobile)) {
				contactMobileText.setText(contactDetail.mobile);
				mHeaderView.findViewById(R.id.layout_qliq_mobile).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.view_qliq_mobile).setVisibility(View.VISIBLE);

				View mobileButton = mHeaderView.findViewById(R.id.contact_mobile_button);

				mobileButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						PhoneUtils.onCallPressed(ContactDetailsActivity.this,
								contactDetail.getDisplayName(),
								contactDetail.mobile);
					}
				});
			} else {
				mHeaderView.findViewById(R.id.layout_qliq_mobile).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.view_qliq_mobile).setVisibility(View.GONE);
			}

			// The first child is kept and every later row is removed, so repeated calls rebuild
			// the group list instead of stacking rows.
			View v = mOrgGroups.getChildAt(0);
			mOrgGroups.removeAllViews();
			mOrgGroups.addView(v);
			if (mQliqUser != null) {
				List<QliqGroup> groups = QliqGroupDAO.getGroupsOfUser(mQliqUser.qliqId);
				for (QliqGroup group : groups) {
					View groupView = View.inflate(this, R.layout.group_list_row, null);
					TextView contactGroup = (TextView) groupView.findViewById(R.id.name);
					contactGroup.setText(group.name);
					mOrgGroups.addView(groupView);
				}
			}
		}
		// Invitation area, favourite star and local lists are refreshed before the first page of
		// up to 200 conversations is requested.
		showButtonsInvitationArea();
		updateUI();
		setLocalLists();

		loadConversationList(200, 0);
	}
	@Override
	protected void setToolbar() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
			if (toolbar != null) {
				setToolBar(toolbar);
				Drawable logo = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
				if(logo != null) {
					logo.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
				}
				toolbar.setNavigationIcon(logo);
				toolbar.setNavigationOnClickListener(v -> onBackPressed());
				int titleId = mInviteMode? R.string.SentInvitations : R.string.contact_info;
				BaseActivityUtils.setTitleText(this, getString(titleId));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new QliqUser from the contact's name, email and mobile, adds the qliqId of the
	 * linked database user when one exists, and sends it with the signed-in user, passing whether
	 * the device has telephony.
	 */
	private void sendConnectInvitation(final Contact contact) {
		QliqUser qliqUser = new QliqUser();
		qliqUser.firstName = contact.firstName;
		qliqUser.middleName = contact.middleName;
		qliqUser.lastName = contact.lastName;
		qliqUser.email = contact.email;
		qliqUser.mobile = contact.mobile;

		QliqUser dbUser = QliqUserDAO.getUserWithContactId(contact.contactId);
		if (dbUser != null) {
			qliqUser.qliqId = dbUser.qliqId;
		}
		SendInvitationTask task = new SendInvitationTask(this, QliqUserDAO.getMyUser(), qliqUser, true,
				getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
		task.execute(null, null, null);
	}

	/**
	 * Opens the email/mobile input screen with the contact, for non-users.
	 */
	private void sendInviteInvitation(final Contact contact) {
		Intent emailMobileAct = new Intent(this, InviteInputEmailMobileActivity.class);
		emailMobileAct.putExtra("invitation_contact", contact);
		startActivity(emailMobileAct);
	}

	/**
	 * Rows are rebuilt from scratch each time. The "add this contact to a list" prompt shows only
	 * when the contact is in no list, and both it and the lists area open LocalListsActivity with
	 * the contact id.
	 */
	private void setLocalLists() {
		if(contactDetail != null) {
			// Rows are cleared and the new rows are added through post, back on the UI thread,
			// after the async load.
			AsyncManager.getInstance().diskIO().execute(() -> {
				List<ContactGroup> result = LocalListDAO.getLocalListsForContact(contactDetail.contactId);
				mMyListGroups.post(() -> {
					if(isFinishing()) return;
					mMyListGroups.removeAllViews();
					for(ContactGroup group : result) {
						View view = View.inflate(this, R.layout.group_list_row, null);
						TextView contactGroup =  view.findViewById(R.id.name);
						contactGroup.setText(group.name);
						mMyListGroups.addView(view);
					}

					if (result.size()!=0){
						mAddThisContactList.setVisibility(View.GONE);
					} else {
						mAddThisContactList.setVisibility(View.VISIBLE);
					}

					View.OnClickListener listener = v -> {
						Bundle b = new Bundle();
						b.putLong("contact_id", contactDetail.contactId);
						Intent intent = new Intent(ContactDetailsActivity.this, LocalListsActivity.class);
						intent.putExtras(b);
						startActivity(intent);
					};
					mMyGroups.setOnClickListener(listener);
					mAddThisContactList.setOnClickListener(listener);
				});
			});
		}
	}

	/**
	 * Hides the new-conversation button, then shows it and routes its tap to onTextBtPressed only
	 * when bSend is true; the last call wins.
	 */
	private void showMenu(final boolean bSend) {
		FloatingActionButton fab = findViewById(R.id.fab_new_conversation);
		fab.hide(false);
		if (bSend) {
			fab.show(false);
			fab.setOnClickListener(this::onTextBtPressed);
		}
	}

	/**
	 * Patients are skipped because their star button is hidden in setContactDetailsImpl.
	 */
	private void updateUI() {
		try {
			if(contactDetail.contactType != Contact.QliqContactType.QliqContactTypeFhirPatient) {
				boolean isFavoriteContact = ContactDAO.isFavoriteContact(contactDetail);
				ImageView favoritiesButton = (ImageView) findViewById(R.id.contact_favorities_button);
				favoritiesButton.setImageResource(isFavoriteContact ? R.drawable.ic_star_24dp : R.drawable.ic_star_border_24dp);
			}
		} catch (Throwable t) {
			Log.e(TAG, "updateUI error: " + t.toString());
		}
	}

	/**
	 * Starts from hidden panels, a visible new-conversation button and all details shown. A
	 * connected user looks for an invitation: in invite mode the panel shows with accept/decline
	 * or remind/cancel and the delete button is hidden, and the button stays only outside invite
	 * mode. Other cases go by type: patients lose the button, user-type contacts get a connect
	 * prompt, and address book or local contacts get connect or invite with details hidden.
	 */
	public void showButtonsInvitationArea() {
		mInviteButtonPanel.setVisibility(View.GONE);
		mManageInvitationPanel.setVisibility(View.GONE);
		showMenu(true);
		showOrHideControls(false);
		if (contactDetail instanceof QliqUser && ContactDAO.isConnectedToMe(contactDetail)) {
			mInvitation = InvitationDAO.getInvitationForContact(contactDetail);
			// That lookup finds sent invitations only; one from this contact is among the received.
			for (Invitation received : InvitationDAO.getReceivedInvitations()) {
				// The mInvitation == null test keeps the first match, so a sent invitation takes
				// precedence over any received one.
				if (mInvitation == null && received.qliqId.equals(((QliqUser) contactDetail).qliqId)) {
					mInvitation = received;
				}
			}
			if (mInvitation != null) {
				if (mInviteMode) {
					mManageInvitationPanel.setVisibility(View.VISIBLE);
					mDeletePersonalContactButton.setVisibility(View.GONE);
					// A received invitation is answered here: accept or decline.
					boolean received = mInvitation.operation == Invitation.InvitationOperation.received;
					mRemindInvitation.setText(received ? R.string.invitation_accept : R.string.invitation_remind);
					mCancelInvitation.setText(received ? R.string.decline : R.string.invitation_cancel);
				}
				showMenu(!mInviteMode);
			}
		} else {
			if (contactDetail.contactType == Contact.QliqContactType.QliqContactTypeFhirPatient) {
				showMenu(false);
				mInviteButtonPanel.setVisibility(View.GONE);
				showOrHideControls(false);
			} else if (contactDetail.contactType == Contact.QliqContactType.QliqContactTypeQliqUser) {
				mInviteButtonPanel.setVisibility(View.VISIBLE);
				mInvitationText.setText(R.string.connect_to_contact_text);
				mInviteConnectButton.setText(R.string.invitations_connect);
				showMenu(false);
			} else if (contactDetail.contactType == Contact.QliqContactType.QliqContactTypeAddressBookContact ||
					contactDetail.contactType == Contact.QliqContactType.QliqContactTypeLocalContact) {
				mInviteButtonPanel.setVisibility(View.VISIBLE);
				showOrHideControls(true);
				if (contactDetail.isQliqUsers) {
					mInvitationText.setText(R.string.connect_to_contact_text);
					mInviteConnectButton.setText(R.string.invitations_connect);
				} else {
					mInvitationText.setText(R.string.not_qliq_user);
					mInviteConnectButton.setText(R.string.invitations_invite);
				}
			}
		}
	}

	/**
	 * bInvite hides the id row, the profession row with both dividers, and the body. Invite mode
	 * alone hides the id divider, the profession row and the body, but keeps the id row and the
	 * profession divider.
	 */
	public void showOrHideControls(final boolean bInvite) {


		boolean mInviteMode = this.mInviteMode;

		((LinearLayout)mHeaderView.findViewById(R.id.layout_qliq_id)).setVisibility(bInvite ? View.GONE : View.VISIBLE);
		mHeaderView.findViewById(R.id.view_qliq_id).setVisibility(bInvite||mInviteMode ? View.GONE : View.VISIBLE);

		((LinearLayout)mHeaderView.findViewById(R.id.layout_qliq_profession)).setVisibility(bInvite||mInviteMode ? View.GONE : View.VISIBLE);
		mHeaderView.findViewById(R.id.view_qliq_profession).setVisibility(bInvite ? View.GONE : View.VISIBLE);

		((LinearLayout)mHeaderView.findViewById(R.id.body_layout)).setVisibility(bInvite||mInviteMode ? View.GONE : View.VISIBLE);
	}
}
