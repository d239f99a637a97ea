/*
 * Shows the members of one contact group in a list fragment and lets the user start a group or
 * broadcast conversation with that group. The static factories pack the group, edit flags and
 * preselected recipients into the intent, and onCreate reads them back and hands them to one
 * tagged ContactsListFragment that is reused after rotation. onCreateOptionsMenu decides which
 * toolbar items and floating buttons appear from the group type and database lookups. The buttons
 * route through sendMessage, which opens ChatActivity directly for a user group or first loads a
 * local list's contacts on a background task. For on-call groups, onStart may start a refresh
 * whose outcome is shown in a toolbar banner.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.ContactGroupDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.BaseService;
import com.bravilin.services.web.GetAllOnCallGroupsService;
import com.bravilin.ui.qliqconnect.fragments.ContactsListFragment;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shown group in contactGroup; the title, menu, recent-messages and send paths check it
 * for null first, and most of their decisions branch on its type.
 */
public class ContactsListActivity extends AbstractContactDetailActivity {

    private static final String TAG = ContactsListActivity.class.getSimpleName();
    public static final String GROUP_ITEM_EXTRA = "ContactGroup";
    /**
     * Key under which the factories store the ContactGroup and onCreate reads it back.
     */
    private static final String ITEM_EXTRA = "ContactItem";
    public static final String BACK_BUTTON_TEXT_EXTRA = "BackButtonText";
    public static final String EDIT_MODE_EXTRA = "EditMode";
    public static final String EDIT_MODE_STEP_EXTRA = "ShowStepEdit";
    public static final String FILTER_TEXT_EXTRA = "FilterText";
    public static final String ITEMS_SELECTED_EXTRA = "ItemsSelected";
    public static final String SHOW_SELECT_TEXT_EXTRA = "ShowSelect";
    public static final String MULTI_SELECT_TEXT_EXTRA = "MultiSelect";
    public static final String TITLE_TEXT_EXTRA = "TitleText";
    /**
     * Fragment tag used to find an existing fragment after a configuration change, so only one
     * instance is ever added.
     */
    public static final String CONTACT_LIST_FRAGMENT = "ContactsListFragment";

    /**
     * Created by showLoading and cleared by hideLoading once the dialog has been dismissed.
     */
    ProgressDialog mProgress;
    ContactGroup contactGroup;

    ContactsListFragment contactsListFragment;

    private boolean editMode;
    /**
     * Starts as an empty list, which is what reaches the fragment when the intent carries no
     * extras.
     */
    private List<IRecipient> mOldSelectRecipients = new ArrayList<>();

    /**
     * Builds an intent that opens the list in edit mode with recipients preselected; they are
     * written under ITEMS_SELECTED_EXTRA by BaseActivityUtils and read back in onCreate by the
     * matching getRecipientsFromBundle call.
     */
    public static Intent createEditActivityIntent(Context context,
                                                  ContactGroup item,
                                                  final List<IRecipient> selectRecipients,
                                                  String backButtonText) {
        Intent intent = new Intent(context, ContactsListActivity.class);
        intent.putExtra(ITEM_EXTRA, item);
        intent.putExtra(EDIT_MODE_EXTRA, true);
        intent.putExtra(EDIT_MODE_STEP_EXTRA, true);
        intent.putExtra(ContactsListActivity.BACK_BUTTON_TEXT_EXTRA, backButtonText);
        BaseActivityUtils.putRecipientsToIntent(selectRecipients, ITEMS_SELECTED_EXTRA, intent);
        return intent;
    }

    public static Intent createStartActivityIntent(Context context, ContactGroup item, String backButtonText) {
        Intent intent = new Intent(context, ContactsListActivity.class);
        intent.putExtra(ITEM_EXTRA, item);
        intent.putExtra(ContactsListActivity.BACK_BUTTON_TEXT_EXTRA, backButtonText);
        return intent;
    }

    /**
     * Wraps a QliqGroup as a ContactGroup of type UserGroup, with qliqId as its id, so the
     * activity handles only ContactGroup; sendMessage later finds the QliqGroup again by name.
     */
    public static Intent createStartActivityIntent(Context context, QliqGroup item, String backButtonText) {
        Intent intent = new Intent(context, ContactsListActivity.class);
        ContactGroup contactGroup = new ContactGroup();
        contactGroup.name = item.name;
        contactGroup.id = item.qliqId;
        contactGroup.type = ContactGroup.ContactGroupType.UserGroup;
        intent.putExtra(ITEM_EXTRA, contactGroup);
        intent.putExtra(ContactsListActivity.BACK_BUTTON_TEXT_EXTRA, backButtonText);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, stop before reading extras or
        // inflating views.
        if (isFinishing()) {
            return;
        }
        Bundle bundle;
        // The bundle is assigned inside the condition; without extras contactGroup stays null and
        // editMode stays false.
        if (getIntent() != null && (bundle = getIntent().getExtras()) != null) {
            contactGroup = (ContactGroup) bundle.get(ITEM_EXTRA);
            editMode = bundle.getBoolean(EDIT_MODE_EXTRA);
            mOldSelectRecipients = BaseActivityUtils.getRecipientsFromBundle(bundle, ITEMS_SELECTED_EXTRA);
        }
        setContentView(R.layout.base_activity_list);

        handleTitle();

        // search for previous instance after rotation change
        contactsListFragment = (ContactsListFragment) getSupportFragmentManager().findFragmentByTag(CONTACT_LIST_FRAGMENT);
        // Only a fresh start creates and adds the fragment, passing the group, the preselected
        // recipients and the edit flag.
        if (contactsListFragment == null) {
            contactsListFragment = ContactsListFragment.newInstance(contactGroup, mOldSelectRecipients, editMode);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_content, contactsListFragment, CONTACT_LIST_FRAGMENT);
            fragmentTransaction.commit();
            // Runs the add at once, so the fragment is attached when onCreate returns instead of
            // at a later pass of the message loop.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only on-call groups refresh; the banner text and gray colour are reset on every start
        // but shown only when a reload is requested.
        if (contactGroup != null
                && contactGroup.type == ContactGroup.ContactGroupType.OnCallGroup) {
            TextView tv = findViewById(R.id.toolbar_banner);

            tv.setText(R.string.updating);
            tv.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray));

            // The flag is cleared before the request, so later starts send nothing until something
            // sets it again; the outcome arrives in handleOnCallUpdateResult.
            if (QliqPreferences.isReloadOnCallGroups()) {
                tv.setVisibility(View.VISIBLE);
                QliqPreferences.setReloadOnCallGroups(false);

                GetAllOnCallGroupsService svc = new GetAllOnCallGroupsService(getApplicationContext());
                svc.enqueue(this::handleOnCallUpdateResult);
            }
        }
    }

    /**
     * Configures the support action bar with an up arrow; when there is no action bar nothing is
     * changed.
     */
    private void handleTitle() {
        if (contactGroup != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.group_info_title_list));
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(0);
            actionBar.setDisplayOptions(18);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Besides the menu items, this sets up the floating action buttons in the activity layout, so
     * their state is rebuilt each time the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts_menu, menu);

        MenuItem addUserItem = menu.findItem(R.id.add_contact);
        if (addUserItem != null) {
            // Adding a contact is offered only for the all-contacts group.
            addUserItem.setVisible(contactGroup != null && contactGroup.type == ContactGroup.ContactGroupType.QliqAllContactsGroup);
        }

        MenuItem recentMsgItem = menu.findItem(R.id.bt_chat_recent_button);
        QliqGroup qliqGroup = null;
        if (contactGroup != null) {
            // The group is matched by name; no match means no recent-messages item and no group
            // conversation for a user group.
            qliqGroup = QliqGroupDAO.getGroupWithName(contactGroup.name);
        }

        if (recentMsgItem != null) {
            recentMsgItem.setVisible(qliqGroup != null && contactGroup.type != ContactGroup.ContactGroupType.OnCallGroup);
        }

        if (contactGroup != null) {
            FloatingActionButton broadcastBt = (FloatingActionButton) findViewById(R.id.fab_new_conversation);
            if (broadcastBt != null) {
                // The single new-conversation button is hidden whenever a group is shown; the
                // floating menu is used instead.
                broadcastBt.hide(false);
            }

            FloatingActionMenu fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu_conversation);
            if (fabMenu != null) {
                // The menu starts hidden, and on-call groups leave it that way.
                fabMenu.setVisibility(View.GONE);

                if (contactGroup.type != ContactGroup.ContactGroupType.OnCallGroup) {
                    fabMenu.setVisibility(View.VISIBLE);
                    fabMenu.showMenu(false);

                    // When a pager user is in the group, the group-conversation button is hidden
                    // further down.
                    boolean isPagerUserIn = qliqGroup != null && QliqGroupDAO.isPagerUsersContainsInGroup(qliqGroup.qliqId);

                    boolean hideBroadCast = false, hideGroup = false;
                    // A true hideBroadCast or hideGroup makes the matching button visible. For a
                    // user group, broadcast needs canBroadcast and group needs canMessage, and
                    // neither shows when the group is deleted.
                    if (contactGroup.type == ContactGroup.ContactGroupType.UserGroup) {
                        hideBroadCast = qliqGroup != null && qliqGroup.canBroadcast && !qliqGroup.isDeleted;
                        hideGroup = qliqGroup != null && qliqGroup.canMessage && !qliqGroup.isDeleted;
                    } else {
                        // Other types show both buttons only when the group has at least one
                        // member name; with zero names both stay hidden and the whole menu is
                        // hidden below.
                        String[] members = ContactGroupDAO.getNameOfMembers(contactGroup);
                        hideBroadCast = members != null && members.length > 0;
                        hideGroup = hideBroadCast;

                        // The pager check is redone against the contact group's own id, and only
                        // when it has members.
                        isPagerUserIn = false;
                        if (hideBroadCast) {
                            isPagerUserIn = ContactGroupDAO.isPagerUsersContainsInGroup(contactGroup.id);
                        }

                        if (hideBroadCast && (contactGroup.type == ContactGroup.ContactGroupType.LocalList)) {
                            //local group not used broadcast
                            hideBroadCast = false;
                        }
                    }

                    broadcastBt = (FloatingActionButton) findViewById(R.id.fab_new_broadcast_conversation);
                    broadcastBt.setVisibility(hideBroadCast ? View.VISIBLE : View.GONE);
                    broadcastBt.setOnClickListener(v -> {
                        // Passing -1 as the count makes sendMessage count the members itself.
                        sendMessage(true, contactGroup.type == ContactGroup.ContactGroupType.LocalList, -1);
                        fabMenu.close(false);
                    });

                    FloatingActionButton groupBt = (FloatingActionButton) findViewById(R.id.fab_new_group_conversation);
                    // The group button needs hideGroup to be true and no pager user in the group.
                    groupBt.setVisibility(hideGroup && !isPagerUserIn ? View.VISIBLE : View.GONE);
                    groupBt.setOnClickListener(v -> {
                        fabMenu.close(false);
                        // For a non-local group with members, a confirmation shows the count
                        // first; for example 12 members shows a warning with "12", and Yes calls
                        // sendMessage(false, false, 12), so the count is not queried again. With
                        // no match or zero members, control falls through to sendMessage with -1.
                        if (contactGroup.type != ContactGroup.ContactGroupType.LocalList) {
                            QliqGroup qliqGroup1 = QliqGroupDAO.getGroupWithName(contactGroup.name);
                            if (qliqGroup1 != null) {
                                int members = QliqGroupDAO.getMemberCountForQliqId(qliqGroup1.getQliqId());
                                if (members > 0) {
                                    UIUtils.showMessage(ContactsListActivity.this, getString(R.string.warning), getString(R.string.selected_group_with_some_members, String.valueOf(members)),
                                            R.string.alert_dialog_yes, R.string.alert_dialog_no,
                                            (dialog, which) -> sendMessage(false, contactGroup.type == ContactGroup.ContactGroupType.LocalList, members));
                                    return;
                                }
                            }
                        }

                        sendMessage(false, contactGroup.type == ContactGroup.ContactGroupType.LocalList, -1);
                    });

                    if (contactGroup.type == ContactGroup.ContactGroupType.LocalList) {
                        groupBt.setLabelText(getString(R.string.new_conversation_title));
                    }

                    // With both buttons gone there is nothing to open, so the whole menu is
                    // hidden.
                    if (broadcastBt.getVisibility() == View.GONE
                            && groupBt.getVisibility() == View.GONE) {
                        fabMenu.hideMenu(false);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.setting) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.home) {
            finish();
        } else if (id == R.id.bt_chat_recent_button) {
            onConversationRecentBtPressed(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConversationRecentBtPressed(View view) {
        boolean recentMsgItem = false;

        QliqGroup qliqGroup = null;
        if (contactGroup != null) {
            qliqGroup = QliqGroupDAO.getGroupWithName(contactGroup.name);
            if (qliqGroup != null) {
                startActivity(ContactDetailsConversationActivity.createStartActivityIntent(this, qliqGroup));
                recentMsgItem = true;
            }
        }

        if (!recentMsgItem) {
            Toast.makeText(this, R.string.no_recent_messages_for_this_contact, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The message names the conversation kind as "Broadcast" or "Group".
     */
    private void cannotStartConversationType(boolean isBroadcast) {
        UIUtils.showMessage(this,
                null, getString(R.string.CannotStartConversation, isBroadcast ? "Broadcast" : "Group"));
    }

    /**
     * Shows a blocking dialog, reads the local list's contacts by group id on a background thread,
     * then on the main thread hides the dialog and either opens ChatActivity with the local flag
     * set or shows the cannot-start message when nothing was loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private void sendMessageForLocalGroup(final boolean isBroadCast) {
        showLoading();

        AsyncTask<Void, Void, ArrayList<QliqUser>> task = new AsyncTask<Void, Void, ArrayList<QliqUser>>() {
            @Override
            protected ArrayList<QliqUser> doInBackground(Void... voids) {
                ArrayList<QliqUser> contacts = new ArrayList<>();
                try {
                    Cursor cursor = ContactGroupDAO.getLocalGroupContacts("", contactGroup.id, false);
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // Each cursor row becomes a full QliqUser.
                                contacts.add(QliqUserDAO.cursorToFullQliqUser(cursor, ""));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                } catch (Throwable ex) {
                    Log.e(TAG, ex.toString());
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(ArrayList aVoid) {
                hideLoading();
                ArrayList<IRecipient> recipients = new ArrayList<>();
                if (aVoid != null) {
                    int i = 0;
                    while (i < aVoid.size()) {
                        IRecipient tmp = (IRecipient) aVoid.get(i);
                        // Only QliqUser and QliqGroup entries are passed on as chat recipients.
                        if (tmp instanceof QliqUser || tmp instanceof QliqGroup) {
                            recipients.add(tmp);
                        }
                        i++;
                    }
                }

                if (aVoid == null || aVoid.size() == 0) {
                    cannotStartConversationType(isBroadCast);
                } else {
                    startActivity(ChatActivity.createChatActivityIntent(ContactsListActivity.this,
                            recipients, isBroadCast, true));
                }
            }
        };

        task.execute(null, null, null);
    }

    /**
     * Routes by group type. For a user group, -1 in membersCount means count the members now; zero
     * members gives the cannot-start message, and otherwise ChatActivity opens with the group as
     * its one recipient. A local list goes to the background loader. Any other type, or a user
     * group with no QliqGroup of that name, ends in the toast.
     */
    private void sendMessage(boolean isBroadCast, boolean isLocalGroup, int membersCount) {
        boolean createConversation = false;

        if (contactGroup != null && contactGroup.type == ContactGroup.ContactGroupType.UserGroup) {
            QliqGroup qliqGroup = QliqGroupDAO.getGroupWithName(contactGroup.name);
            if (qliqGroup != null) {
                createConversation = true;
                int members = membersCount == -1 ? QliqGroupDAO.getMemberCountForQliqId(qliqGroup.getQliqId()) : membersCount;
                // A user group with zero members still counts as handled, so the cannot-start
                // message appears without the toast.
                if (members == 0) {
                    cannotStartConversationType(isBroadCast);
                } else {
                    ArrayList<IRecipient> list = new ArrayList<>();
                    list.add(qliqGroup);
                    startActivity(ChatActivity.createChatActivityIntent(this, list, isBroadCast, isLocalGroup));
                }
            }

        } else if (contactGroup != null && contactGroup.type == ContactGroup.ContactGroupType.LocalList) {
            createConversation = true;
            sendMessageForLocalGroup(isBroadCast);
        }

        if (!createConversation) {
            Toast.makeText(this, R.string.cannot_send_text_message_to_this_group, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until hideLoading runs in onPostExecute.
     */
    private void showLoading() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getString(R.string.please_wait));
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**
     * Errors while dismissing are logged and not thrown, so onPostExecute goes on to start the
     * chat or show the message.
     */
    private void hideLoading() {
        try {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Throwable ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; if it handles it, the activity stays open.
        if (contactsListFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onTextBtPressed(View view) {
        // Always a group conversation; a local list still goes to the background loader, since
        // sendMessage routes by the group's own type.
        sendMessage(false, false, -1);
    }

    @Override
    public void onBackPressed(View view) {
        // Closes the activity directly, without asking the fragment first.
        this.finish();
    }


    /**
     * Posts to the main looper before touching views. On error the banner stays visible in red
     * with the failure text; on success it is hidden and its colour reset to gray.
     */
    private void handleOnCallUpdateResult(final BaseService.Result r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView tv = findViewById(R.id.toolbar_banner);

            if (r.isError()) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.updating_failed);
                tv.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.red));
            } else {
                tv.setVisibility(View.GONE);
                tv.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray));
            }
        });
    }


}
