/*
 * Runs one chat screen in two states: composing a new conversation, with the recipient editor
 * fragment shown, or viewing a stored one, with the message list fragment shown. The Send action
 * goes through validation and confirmation dialogs into ChatListFragment.sendMessage. Static
 * factory methods pack extras into an Intent, and onCreate and onNewIntent hand that Intent to
 * handleIntent, which fills mRecipients, the subject, the priority flags and the pending
 * attachment. The pending attachment lives in mAttachmentUri, mAttachmentMedia, mUriMime and
 * mDeleteUri; activity results or a background decryption set it, and onHandleMessageSendResult or
 * removeAttachment clear it. Pager-only mode, worked out by checkConversationForPagerOnlyUsers,
 * hides attachments, caps the text length and puts a flashing warning in place of the
 * acknowledgement panel.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bravilin.MainActivity;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.BroadcastType;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.models.sip.SipContact;
import com.bravilin.qx.web.CareChannelDao;
import com.bravilin.qx.web.Encounter;
import com.bravilin.qx.web.EncounterDao;
import com.bravilin.qx.web.Patient;
import com.bravilin.services.db.ChatMessageAttachmentDAO;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.services.sip.AttachmentTransferListener;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.services.web.CreateMultiPartyService;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.services.web.GetMultiPartyService;
import com.bravilin.services.web.GetPresenceStatusService;
import com.bravilin.services.web.ModifyMultiPartyService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.adapters.CareChannelsAdapter;
import com.bravilin.ui.qliqconnect.fragments.ChatListFragment;
import com.bravilin.ui.qliqconnect.fragments.ChatToListFragment;
import com.bravilin.ui.qliqconnect.media.AllMediaActivity;
import com.bravilin.ui.qliqconnect.media.AudioRecordActivity;
import com.bravilin.ui.qliqconnect.misc.LengthFilter;
import com.bravilin.ui.qliqconnect.videocall.VideoCallActivity;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.DiskUtils;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.ImportFilesManager;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.LockerUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.PhoneUtils;
import com.bravilin.utils.SipContactHelper;
import com.bravilin.utils.StringUtils;
import com.bravilin.utils.UIUtils;
import com.bravilin.utils.UriPathUtils;
import com.bravilin.widget.EditTextBspace;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Implements the recipient editor callbacks (recipient added or removed, conversation edited), the
 * attachment download callbacks and popup menu clicks. The two fragments bound in initMembersViews
 * share mRecipients with this activity through these callbacks.
 */
public class ChatActivity extends BaseActivity implements DialogInterface.OnCancelListener, ChatToListFragment.ChatToListActionListener, AttachmentTransferListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Boolean priority and acknowledgement extras. handleIntent applies them to the checkboxes
     * only when EXTRA_SENDPRESSED is true, which fillParamsStartActivity sets.
     */
    public static final String EXTRA_FYI = "FYI";
    public static final String EXTRA_ASAP = "ASAP";
    public static final String EXTRA_URGENT = "URGENT";
    public static final String EXTRA_ACK = "ACK";
    public static final String EXTRA_SENDPRESSED = "SENDPRESSED";

    /**
     * The presence of this key matters as well as its value: handleIntent and checkConversation
     * test containsKey to learn that the caller already chose between broadcast and group chat.
     */
    public static final String EXTRA_BROADCAST = "BROADCAST";
    public static final String EXTRA_PERSONAL_GROUP = "EXTRA_PERSONAL_GROUP";

    /**
     * Keys for onSaveInstanceState. KEY_RECIPIENTS has the same value as EXTRA_RECIPIENTS, so
     * onCreate can push restored recipients back into the Intent under the extra that handleIntent
     * reads.
     */
    private static final String KEY_RECIPIENTS = "mRecipients";
    /**
     * KEY_EDIT_MODE also serves as an Intent extra: the factory methods put MODE_NEW under it, and
     * handleIntent copies it into mEditMode when present.
     */
    private static final String KEY_EDIT_MODE = "mEditMode";
    private static final String KEY_PHOTO_FILE_URI_HOLDER = "photoFileUriHolder";
    private static final String KEY_URI_MIME = "mUriMime";
    private static final String KEY_ATTACHMENT_URI = "mAttachmentUri";
    private static final String KEY_DELETE_URI = "mDeleteUri";

    /**
     * List of attachment ids as strings. handleIntent attaches only the first id.
     */
    public static final String EXTRA_ATTACHMENTS_ID = "ATTACHMENTS_ID";

    public static final String EXTRA_CONVERSATION_ID = "CONVERSATION_ID";

    public static final String EXTRA_CONVERSATION_UUID = "CONVERSATION_UUID";

    public static final String EXTRA_MESSAGE_UUID = "MESSAGE_UUID";

    public static final String EXTRA_QLIQ_ID = "MESSAGE_RECEIVER_QLIQ_ID";

    public static final String EXTRA_CONVERSATION_RECIPIENT_ID = "RECIPIENT_ID";

    public static final String EXTRA_SUBJECT = "SUBJECT";

    public static final String EXTRA_MESSAGE_TEXT = "MESSAGE_TEXT";

    public static final String EXTRA_FORWARDED = "FORWARDED";

    public static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";

    public static final String EXTRA_MEDIA_ID = "MEDIA_ID";

    public static final String EXTRA_RECIPIENTS = "mRecipients";

    public static final String EXTRA_ATTACHMENT_URI = "ATTACHMENTS_URI";

    public static final String EXTRA_ATTACHMENT_MIME = "EXTRA_ATTACHMENT_MIME";

    public static final String EXTRA_ATTACHMENT_DELETE = "EXTRA_ATTACHMENT_DELETE";

    /**
     * Values of mEditMode. VIEW shows the message list. EDIT shows the recipient editor for a
     * stored conversation with the send panel hidden. NEW shows the recipient editor with the send
     * panel visible, for composing.
     */
    public static final int MODE_VIEW = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_NEW = 2;

    /**
     * Preference key written by saveMessageFieldFocus. When a quick message comes back it is read
     * with a default of true.
     */
    public static final String MESSAGE_FIELD_HAS_FOCUS_KEY = "MESSAGE_FIELD_HAS_FOCUS";

    /**
     * onSendPressed rejects trimmed text longer than 4096 characters. MAX_PAGER_MESSAGE is the
     * input cap in pager mode and the base of the remaining-characters counter: with 30 characters
     * typed the counter shows 210.
     */
    private static final int MAX_MESSAGE_LEN = 4096;
    private static final int MAX_PAGER_MESSAGE = 240;

    public static final int BIG_GROUP_MEMBER_COUNT_THRESHOLD = 0;

    public static final String EXTRA_ATTACH_DELETE = "attach_delete";

    /**
     * Operation codes for runOperation. Any other value leaves the conversation untouched.
     */
    public static final int CONVERSATION_DELETE = 0, CONVERSATION_ARCHIVE = 1, CONVERSATION_RESTORE = 2;

    /**
     * True once the user ticks acknowledgement themselves. ASAP and FYI only untick an
     * acknowledgement the Urgent box forced, and onHandleMessageSendResult resets the flag after
     * each send.
     */
    private boolean mAckCheckedByUser;
    private EditTextBspace mMessage;

    private AutoCompleteTextView mRegarding;
    private EditText mBuddyToText;
    private CheckBox mAkcReq, mAsap, mUrgent, mFyi;

    private View mSendButton;
    private View mChatSendPanel;
    private View mChatAttachPanel;

    private View akcReqPanel;
    private View flagPanel;
    private View pagerOnlyPanel;

    private TextView pagerOnlyWarning; // warning inside of panel

    private ProgressDialog mDialog;

    /**
     * Local flag for the away and forwarding alert, used while no conversation object exists. Once
     * one exists, setForwardingWarningShown keeps the flag in the application-wide
     * mConversationWarningsArray keyed by conversation id.
     */
    private boolean isForwardingWarningShown = false;

    private ChatListFragment mChatListFragment;
    private ChatToListFragment mChatToListFragment;

    /**
     * Mime type of the pending attachment, or null when none was given.
     */
    private String mUriMime;
    /**
     * UUIDs taken from the Intent and passed unchanged to the send task. The message uuid is
     * cleared after each send.
     */
    private String mConversationUuid;
    private String mMessageUuid;

    /**
     * Last bitmap produced by updateNewMessageThumbnail. It is sent with the next message and is
     * null when loading failed or nothing is attached.
     */
    private Bitmap uriThumb;

    /**
     * Set only by checkConversationForPagerOnlyUsers. The panel visibility code and
     * displayVideoCallView read it.
     */
    private boolean mIsPagerMode;

    private TextView mPagerOnlyRemain;

    private boolean mPersonalGroup;

    /**
     * Current recipient list. handleIntent can replace the list object with the one from the
     * Intent, so no code should hold on to an older instance.
     */
    private List<IRecipient> mRecipients = new ArrayList<>();

    /**
     * True when the Intent carried no conversation id above 0. It gates the broadcast question,
     * the group rights check and the call buttons, and turns false after a successful send.
     */
    boolean newChat = false;

    /**
     * Decides pager-only mode and updates the attach button, the pager panel, the length filter
     * and the pager number label. With no stored conversation it uses the recipients; otherwise it
     * uses the conversation's contact type. Example: a new chat to one user whose isPagerUser is
     * true turns pager mode on and shows that user's pager number; with two users the number stays
     * null.
     */
    private void checkConversationForPagerOnlyUsers() {

        boolean isPagerOnly = false;
        String pagerInfo = null;
        Conversation c = mChatListFragment.getConversation();

        // A null conversation, or a negative conversationId, means nothing is stored yet, so there
        // is no saved contact type to use.
        if (c == null || c.conversationId < 0) {// conversation does not exist yet, check recipient list
            if (mRecipients.size() > 0) {
                boolean hasGroup = false;
                QliqGroup group = null;
                // Only the first group among the recipients is considered.
                for (IRecipient r : mRecipients) { //find group if exists
                    if (r.getSipContactType() == SipContact.SipContactType.Group) {
                        group = (QliqGroup)r;
                        hasGroup = true;
                        break;
                    }
                }
                if (hasGroup) { //group exists, find pager only users inside group
                    isPagerOnly = QliqGroupDAO.isPagerUsersContainsInGroup(group.qliqId);
                    // A group chat that is not a broadcast and has pager members is refused. The
                    // activity finishes, and pager mode is reset so the rest of this method
                    // restores the normal panels.
                    if (isPagerOnly && mBroadcast == BroadcastType.NotBroadcastType) {
                        //group chat with pager users not allowed
                        Toast.makeText(this, R.string.group_messages_for_pager_users, Toast.LENGTH_LONG).show();
                        finish();
                        isPagerOnly = false;
                    }
                } else {
                    //no group, here find is single user a pager user
                    for (IRecipient r : mRecipients) {
                        // The assignment inside the condition stores each user's flag. The loop
                        // stops at the first pager user, so isPagerOnly ends true only if one was
                        // found. The pager number is shown only when there is a single recipient.
                        if(r instanceof  QliqUser && (isPagerOnly = ((QliqUser)r).isPagerUser)) {
                            if (mRecipients.size() == 1) {
                                pagerInfo = getPagerNumber(((QliqUser) r).pagerInfo);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // For a stored conversation, the contact type decides which rule applies.
            final SipContact.SipContactType t = SipContactDAO.getTypeForQliqId(c.contactQliqId);
            if (t == SipContact.SipContactType.MultiPartyChat) {
                for (IRecipient r : mRecipients) {  //for multiparty chats search for pager only users
                    if(r instanceof  QliqUser && (isPagerOnly = ((QliqUser)r).isPagerUser)) {
                        QliqUser recipient = (QliqUser) r;
                        pagerInfo = getPagerNumber(recipient.pagerInfo);
                        break;
                    }
                }
            } else if (t == SipContact.SipContactType.Group) { //for single groups, check if they do not allow pager users
                // A plain-text broadcast counts as pager mode even when the group has no pager
                // members.
                isPagerOnly = c.broadcastType == BroadcastType.PlainTextBroadcastType || QliqGroupDAO.isPagerUsersContainsInGroup(c.contactQliqId);
            } else if (t == SipContact.SipContactType.User) { // for simple 1 to 1 chats check users's pager status
                QliqUser recipient = QliqUserDAO.getUserWithId(c.contactQliqId);
                if (recipient != null) {
                    isPagerOnly = recipient.isPagerUser;
                    pagerInfo = getPagerNumber(recipient.pagerInfo);
                }
            }
        }
        mIsPagerMode = isPagerOnly;

        findViewById(R.id.new_attach).setVisibility(isPagerOnly ? View.GONE : View.VISIBLE);
        findViewById(R.id.pager_only_panel).setVisibility(isPagerOnly ? View.VISIBLE : View.GONE);

        // Only pager mode sets a filter here; the non-pager path leaves any existing filter as it
        // is.
        if (isPagerOnly) {
            mMessage.setFilters(new InputFilter[] {new LengthFilter(MAX_PAGER_MESSAGE)});
            ((TextView)findViewById(R.id.pager_only_info)).setText(pagerInfo);
        }

        // Passing true hides the flashing panel and shows the pager icon until the composer area
        // is opened again.
        showPagerOnlyPanel(true);
    }

    /**
     * Opens a blank new conversation with every optional field left unset.
     */
    public static Intent createChatActivityIntent(Context context) {
        Intent intent = createChatActivityIntent(context, null, null, null, null);
        return intent;
    }

    /**
     * Create ChatActivity in EDIT mode with media id attached
     */
    public static Intent createChatActivityWithMedia(Context context, ArrayList<String> mediaIds) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_MEDIA_ID, mediaIds);
        intent.putExtra(KEY_EDIT_MODE, MODE_NEW);
        return intent;
    }

    /**
     * Every argument is optional. Empty strings and null lists stay out of the Intent, so
     * handleIntent falls back to its defaults.
     */
    public static Intent createChatActivityIntent(Context context, String message, String subject, ArrayList recipients, ArrayList<String> attachIds) {
        Intent intent = new Intent(context, ChatActivity.class);
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(EXTRA_MESSAGE_TEXT, message);
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(EXTRA_SUBJECT, subject);
        }
        if (recipients != null) {
            intent.putExtra(EXTRA_RECIPIENTS, recipients);
        }
        if (attachIds != null) {
            intent.putExtra(ChatActivity.EXTRA_ATTACHMENTS_ID, attachIds);
        }
        intent.putExtra(KEY_EDIT_MODE, MODE_NEW);
        return intent;
    }

    public static Intent createChatActivityIntent(Context context, ArrayList recipients) {
        return createChatActivityIntent(context, recipients, null);
    }

    /**
     * Broadcast is stored as a boolean. handleIntent turns true into encrypted broadcast and false
     * into plain group chat, and that choice removes the question checkConversation would
     * otherwise ask.
     */
    public static Intent createChatActivityIntent(Context context, ArrayList recipients, boolean broadcast, boolean isPersonal) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_RECIPIENTS, recipients);
        intent.putExtra(EXTRA_BROADCAST, broadcast);
        intent.putExtra(EXTRA_PERSONAL_GROUP, isPersonal);

        intent.putExtra(KEY_EDIT_MODE, MODE_NEW);
        return intent;
    }

    public static Intent createChatActivityIntent(Context context, ArrayList recipients, ArrayList<String> attachIds) {
        Intent intent = createChatActivityIntent(context, null, null, recipients, attachIds);
        return intent;
    }

    /**
     * Wraps a local path as a file Uri. The mime type is added only when it is not empty;
     * otherwise it stays unset.
     */
    public static Intent createChatActivityIntent(Context context, String filePath, String mime) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_ATTACHMENT_URI, Uri.fromFile(new File(filePath)));
        intent.putExtra(KEY_EDIT_MODE, MODE_NEW);
        if (!TextUtils.isEmpty(mime)) {
            intent.putExtra(EXTRA_ATTACHMENT_MIME, mime);
        }
        return intent;
    }

    /**
     * Prefills a composed message, its flags and an attachment. The EXTRA_SENDPRESSED flag set by
     * fillParamsStartActivity makes handleIntent apply the checkbox and delete-after-send extras.
     */
    public static Intent createStartActivityIntent(Context context, String text, String subject, ArrayList recipients, Uri attachmentUri,
                                                   boolean bUrgent, boolean bAsap, boolean bFyi, boolean bAck, String uriMime, boolean deleteUri) {
        Intent intent = fillParamsStartActivity(context, text, subject, recipients, attachmentUri, bUrgent, bAsap, bFyi, bAck, uriMime, deleteUri);
        return intent;
    }

    public static Intent createStartActivityIntent(Context context, String text, String subject, ArrayList recipients, Uri attachmentUri,
                                                   boolean bUrgent, boolean bAsap, boolean bFyi, boolean broadcast, boolean isPersonal, boolean bAck, String uriMime, boolean deleteUri) {
        Intent intent = fillParamsStartActivity(context, text, subject, recipients, attachmentUri, bUrgent, bAsap, bFyi, bAck, uriMime, deleteUri);
        intent.putExtra(EXTRA_BROADCAST, broadcast);
        intent.putExtra(EXTRA_PERSONAL_GROUP, isPersonal);
        return intent;
    }

    /**
     * Carries the conversation and message UUIDs, which onSendPressed passes to the send task. No
     * attachment or flags are set.
     */
    public static Intent createStartActivityIntent(Context context, String text, String subject, ArrayList recipients, String conversationUuid,
                                                   String messageUuid) {
        Intent intent = fillParamsStartActivity(context, text, subject, recipients, null, false, false, false, false, (String)null, false);
        intent.putExtra(EXTRA_CONVERSATION_UUID, conversationUuid);
        intent.putExtra(EXTRA_MESSAGE_UUID, messageUuid);
        return intent;
    }

    /**
     * Unlike createChatActivityIntent, this writes every extra even when its value is null. It
     * does not set KEY_EDIT_MODE, so mEditMode keeps its current value. With no conversation id,
     * handleIntent treats the Intent as a new conversation.
     */
    private static Intent fillParamsStartActivity(Context context, String text, String subject, ArrayList recipients, Uri attachmentUri,
                                                   boolean bUrgent, boolean bAsap, boolean bFyi, boolean bAck, String uriMime, boolean deleteUri) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_MESSAGE_TEXT, text);
        intent.putExtra(EXTRA_URGENT, bUrgent);
        intent.putExtra(EXTRA_ASAP, bAsap);
        intent.putExtra(EXTRA_FYI, bFyi);
        intent.putExtra(EXTRA_ACK, bAck);
        intent.putExtra(EXTRA_RECIPIENTS, recipients);
        intent.putExtra(EXTRA_SENDPRESSED, true);
        intent.putExtra(EXTRA_ATTACHMENT_URI, attachmentUri);
        intent.putExtra(EXTRA_ATTACHMENT_MIME, uriMime);
        intent.putExtra(EXTRA_ATTACHMENT_DELETE, deleteUri);
        return intent;
    }

    /**
     * Leaves recipient editing: it swaps back to the message list, restores the send panel and
     * header buttons, and sets MODE_VIEW. commitNowAllowingStateLoss applies the swap
     * synchronously, so callers such as newConversation continue with the list fragment already
     * shown.
     */
    private void finishEditConversation() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mChatToListFragment);
        ft.show(mChatListFragment);
        findViewById(R.id.chat_regarging_panel).setVisibility(View.GONE);
        mMessage.requestFocus();
        mChatSendPanel.setVisibility(View.VISIBLE);
        setEditButtonVisible(true);
        setDoneButtonVisible(false);
        mEditMode = MODE_VIEW;
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Progress updates are not displayed.
     */
    @Override
    public void onAttachmentTransferProgress(ChatMessageAttachment attachment, int percentage) {
    }

    /**
     * After a successful download the file is decrypted for preview. A failed download leaves the
     * pending attachment as it was.
     */
    @Override
    public void onAttachmentTransferFinished(ChatMessageAttachment attachment, boolean succeeded) {
        if (succeeded) { // temporary decrypt media after download if possible
            new TemporaryDecryptMediaTask().execute(attachment.mediaFile);
        }
    }

    /**
     * Decrypts a stored media file into a temporary copy off the UI thread, with a progress dialog
     * shown meanwhile. It points mAttachmentUri and mUriMime at the copy, so the file is sent like
     * any picked file.
     */
    @SuppressLint("StaticFieldLeak")
    private class TemporaryDecryptMediaTask extends AsyncTask<MediaFile, Void, MediaFile> {

        /**
         * Checked only after a decryption error, so a full disk can be told apart from other
         * failures.
         */
        boolean hasFreeSpace = true;

        @Override
        protected void onPreExecute() {
            showDecryptionProgress();
        }

        @Override
        protected MediaFile doInBackground(MediaFile... params) {
            if (params.length != 0) {
                MediaFile media = params[0];
                try {
                    File file = new File(media.filePath);
                    // The decrypted name is MediaUtils.DECRYPTED followed by the encrypted file's
                    // name. With an empty path only the prefix is used.
                    StringBuilder originalName = new StringBuilder(MediaUtils.DECRYPTED);
                    if (!TextUtils.isEmpty(media.filePath)) {
                        originalName.append(file.getName());
                    }
                    if (file.exists()) {
                        // These fields are written on the background thread. onPostExecute reads
                        // them on the UI thread after this method returns.
                        mAttachmentUri = Uri.fromFile(MediaUtils.decryptFile(ChatActivity.this, media.filePath, media.encryptionKey, originalName.toString()));
                        mUriMime = media.mimeType;
                    } else {
                        Log.e(TAG, "media file not exist: " + media.filePath + "; id=" + media.mediafileId);
                        // A null result makes onPostExecute build the preview from mAttachmentUri
                        // instead, if one is set.
                        media = null;
                    }
                } catch (Throwable e) {
                    Log.e(this.getClass().getSimpleName(), "media file decryption error", e);
                    hasFreeSpace = DiskUtils.hasFreeSpace(ChatActivity.this);
                    media = null;
                }
                return media;
            } else return null;
        }

        @Override
        protected void onPostExecute(MediaFile result) {
            // Hides the progress dialog and refreshes the preview. The storage hint appears only
            // when a decryption failure came with low free space.
            UIUtils.hideProgress(mDialog);
            updateNewMessageThumbnail(result);
            updateSendButton();
            if (!hasFreeSpace) {
                DiskUtils.showStorageHint(ChatActivity.this);
            }
        }
    }

    /**
     * Holds MODE_VIEW, MODE_EDIT or MODE_NEW. It starts as view and is overwritten from saved
     * state or from the Intent in onCreate.
     */
    private int mEditMode = MODE_VIEW;

    /**
     * Click handler that opens or closes the attach panel.
     */
    public void onAttachMediaPressed(View v) {
        toggleAttachPanel();
    }

    /**
     * Converts density-independent pixels using the screen metrics; for example, 12 dp is 24 px at
     * density 2.0.
     */
    public float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Closing through the toggle also refocuses the message field and brings the keyboard back.
     * Opening hides the keyboard.
     */
    protected void toggleAttachPanel() {
        if (mChatAttachPanel != null && mChatAttachPanel.getVisibility() == View.VISIBLE) {
            showAttachPanel(false, true);
        } else {
            showAttachPanel(true, false);
        }
    }

    /**
     * Swaps the attach button's icon and background, shows or hides the panel, and coordinates the
     * acknowledgement and flag panels, which share the space above the message field. Exceptions,
     * such as a missing view, are printed and otherwise ignored.
     */
    private void showAttachPanel(boolean show, boolean hideKeyboard) {
        try {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            ImageButton vAttachPanel = (ImageButton) findViewById(R.id.new_attach);
            if (show) {
                vAttachPanel.setImageResource(R.drawable.ic_chat_action_attach_white);
                vAttachPanel.setBackgroundResource(R.drawable.apptheme_list_pressed_holo_light);
                setAkcPanelVisibility(false);
                flagPanel.setVisibility(View.GONE);
            } else {
                vAttachPanel.setImageResource(R.drawable.ic_chat_action_attach);
                vAttachPanel.setBackgroundResource(R.drawable.selectable_background_qliq);
                // The acknowledgement panel comes back only if the flag panel is closed, so
                // closing the attach panel does not put both on screen.
                if (flagPanel.getVisibility() == View.GONE) {
                    setAkcPanelVisibility(true);
                }
            }
            // Padding is set after the background change, because setting a background drawable
            // replaces the view's padding with the drawable's own.
            int padding = (int) dpToPx(12);
            vAttachPanel.setPadding(padding, padding, padding, padding);
            if (show) {
                mChatAttachPanel.setVisibility(View.VISIBLE);
                if (inputMgr != null) {
                    inputMgr.hideSoftInputFromWindow(mMessage.getWindowToken(), 0);
                }
            } else {
                mChatAttachPanel.setVisibility(View.GONE);
                if (hideKeyboard) {
                    mMessage.requestFocus();
                    // The keyboard is requested 200 ms later, after focus has moved to the message
                    // field.
                    mMessage.postDelayed(() -> inputMgr.showSoftInput(mMessage, InputMethodManager.SHOW_IMPLICIT), 200);
                }
            }
            // When the keyboard is coming back, the pager panel may flash; otherwise it is
            // force-hidden.
            showPagerOnlyPanel(!hideKeyboard);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * The flag (priority) panel and the acknowledgement panel take each other's place.
     */
    private void showFlagPanel(boolean show) {
        try {
            if (show) {
                setAkcPanelVisibility(false);
                flagPanel.setVisibility(View.VISIBLE);
            } else {
                setAkcPanelVisibility(true);
                flagPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doTakePhoto(View v) {
        doTakePhoto();
    }

    public void doPickDocFromGallery(View v) {
        doPickDocFromGallery();
    }

    public void doRecordVideo(View v) {
        doRecordVideo();
    }

    /**
     * Request code 1008 is handled in onActivityResult through handleMediaData, which reads the
     * media id list from the result.
     */
    public void doPickMediaFromQliqGallery(View v) {
        try {
            Intent intent = new Intent(this, AllMediaActivity.class);
            intent.putExtra("BACK_BUTTON_TEXT", getResources().getString(R.string.conversation));
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, 1008);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found", e);
        }
    }

    /**
     * The result for request code 102 carries the recording Uri, and its mime type under "mime".
     */
    public void doRecordAudio(View v) {
        try {
            Intent intent = new Intent(this, AudioRecordActivity.class);
            startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "doRecordAudio", e);
            Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result for request code 1 carries the chosen text under "MESSAGE", and onActivityResult
     * inserts it into the message field.
     */
    public void onQuickMessagePressed(View v) {
        startActivityForResult(new Intent(this, QuickMessageActivity.class), 1);
    }

    /**
     * With forceHide, the pager panel is hidden and the small pager icon replaces the
     * remaining-characters counter. Without it, the counter appears, and the panel is shown only
     * in pager mode.
     */
    private void showPagerOnlyPanel(boolean forceHide) {

        if (forceHide) {
            findViewById(R.id.pager_only_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.pager_only_remain).setVisibility(View.GONE);
            setPagerOnlyPanel(false);
        } else {
            findViewById(R.id.pager_only_icon).setVisibility(View.GONE);
            findViewById(R.id.pager_only_remain).setVisibility(View.VISIBLE);
        }

        if (mIsPagerMode && !forceHide) {
            setPagerOnlyPanel(true);
        }
    }

    /**
     * The flash animation starts only when the panel changes from hidden to visible, so repeated
     * calls do not restart it. Hiding the panel stops any running animation.
     */
    private void setPagerOnlyPanel(boolean isVisible) {
        if (isVisible) {
            final int visibility = pagerOnlyPanel.getVisibility();

            pagerOnlyPanel.setVisibility(View.VISIBLE);

            if (visibility != View.VISIBLE) {
                setPagerOnlyFlashAnimation();
            }
        } else {
            pagerOnlyPanel.setVisibility(View.GONE);
            pagerOnlyWarning.clearAnimation();
        }
    }

    /**
     * Builds the composer preview in the background. For media, a stored thumbnail from the
     * attachment table comes first, then an image, audio or type icon; without media, a thumbnail
     * is made from mAttachmentUri. With null media and no Uri the result is null and the preview
     * is hidden without a toast, which is how callers clear it.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateNewMessageThumbnail(final MediaFile media) {
        final ImageView imgView = (ImageView) findViewById(R.id.new_message_thumbnail_image);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    Bitmap thumbnail = null;
                    if (media != null) {
                        ChatMessageAttachment attachment = ChatMessageAttachmentDAO.getAttachmentsByPath(media.filePath);
                        if (attachment != null && !TextUtils.isEmpty(attachment.thumbnail)) {
                            thumbnail = attachment.getThumbnailBitmap();
                        } else {
                            if (MediaUtils.isImage(media.mimeType)) {
                                thumbnail = MediaUtils.getThumbnail(ChatActivity.this, media);
                            } else if (MediaUtils.isAudio(media.mimeType)) {
                                thumbnail = MediaUtils.getThumbnail(ChatActivity.this, media.filePath, media.filePath, mUriMime);
                            } else {
                                thumbnail = MediaUtils.getThumbnailFromResources(ChatActivity.this, media.mimeType, media.name, true);
                            }
                        }
                    } else if (mAttachmentUri != null) {
                        thumbnail = MediaUtils.getThumbnail(ChatActivity.this, mAttachmentUri, mUriMime);
                    }
                    return thumbnail;
                } catch (Throwable e) {
                    Log.e(TAG, e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The bitmap is kept in uriThumb for the next send even when the activity is
                // finishing.
                uriThumb = bitmap;
                if (!isFinishing()) {
                    if (bitmap != null) {
                        imgView.setImageBitmap(bitmap);
                        imgView.setVisibility(View.VISIBLE);
                    } else {
                        if (media != null) {
                            Log.e(TAG, "updateNewMessageThumbnail error loading media file: " + media.filePath + "| id=" + media.mediafileId);
                            Toast.makeText(ChatActivity.this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        } else if (mAttachmentUri != null) {
                            Log.e(TAG, "updateNewMessageThumbnail error loading attachment file: " + mAttachmentUri);
                            Toast.makeText(ChatActivity.this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                        imgView.setBackgroundDrawable(null);
                        imgView.setVisibility(View.GONE);
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Loops while the panel is visible. The warning slides in over 200 ms, waits 1.5 s, slides out
     * over 200 ms, switches between its two texts, and starts again. Once the panel is hidden the
     * chain stops and the text goes back to the not_include_phi string.
     */
    private void setPagerOnlyFlashAnimation() {
        // Starts one text-height below its place and moves up into it.
        Animation animation = new TranslateAnimation(0, 0, pagerOnlyWarning.getHeight(), 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {

            }

            @Override
            public void onAnimationEnd(Animation a) {

                pagerOnlyPanel.postDelayed(() -> {
                    // Checked again after the delay, because the panel may have been hidden in the
                    // meantime.
                    if (pagerOnlyPanel.getVisibility() == View.VISIBLE) {

                        Animation animation = new TranslateAnimation(0,0,0,-pagerOnlyWarning.getHeight());

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation a) {

                            }

                            @Override
                            public void onAnimationEnd(Animation a) {
                                if (pagerOnlyPanel.getVisibility() == View.VISIBLE) {
                                    if(pagerOnlyWarning.getText().toString().equals(getString(R.string.pager_user))){
                                        pagerOnlyWarning.setText(getString(R.string.not_include_phi));
                                    }else pagerOnlyWarning.setText(getString(R.string.pager_user));
                                    // Posting starts the next cycle after this callback returns
                                    // rather than from inside it.
                                    pagerOnlyWarning.post(() -> setPagerOnlyFlashAnimation());
                                } else {
                                    pagerOnlyWarning.setText(getString(R.string.not_include_phi));
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation a) {

                            }

                        });
                        animation.setDuration(200);
                        pagerOnlyWarning.startAnimation(animation);
                    }
                }, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation a) {

            }

        });
        // Drops any animation still attached to the warning view before starting.
        pagerOnlyWarning.clearAnimation();
        pagerOnlyWarning.startAnimation(animation);
    }

    /**
     * Installs a text watcher that re-enables sending, updates the pager counter and resets the
     * lock timer on each edit. handleIntent calls this method, so each handled Intent adds one
     * more watcher.
     */
    private void setSendButtonActivator() {
        if (mMessage != null) {
            mMessage.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSendButton();

                    if (mPagerOnlyRemain != null) {
                        // The counter shows characters left, e.g. 240 minus 30 typed gives 210.
                        mPagerOnlyRemain.setText(String.valueOf(MAX_PAGER_MESSAGE - s.length()));
                    }
                    // Typing counts as activity: the lock timer restarts unless a lock is already
                    // due.
                    if (!LockerUtils.Locker.isNeedLock(ChatActivity.this)) LockerUtils.resetLock();
                }
            });
        } else {
            Log.e(TAG, "mMessage is null");
            finish();
        }
        if (mEditMode == MODE_NEW) updateSendButton();
    }

    /**
     * Enables send unconditionally. onSendPressed does the emptiness and length checks instead.
     */
    private void updateSendButton() {
        mSendButton.setEnabled(true);
    }

    /**
     * Final gate before sending; returning false stops the send. It checks modify access and that
     * recipients exist, then may open one of three dialogs: broadcast or group chat, recipient
     * away, or group size warning. Each dialog answer sets a flag so the same question is skipped
     * next time, and then calls onSendPressed again. Returning true means the message may go out
     * now.
     */
    protected boolean checkConversation() {
        String failReason = hasModifyAccess(true, true);
        if (failReason != null) {
            UIUtils.showMessage(this, getString(R.string.cannot_send_a_message), failReason);
            return false;
        }
        // must have at least one recipient
        if (mRecipients.isEmpty()) {
            UIUtils.showMessage(this, null, getString(R.string.please_enter_recipient_name));
            return false;
        }

        QliqGroup group = null;

        for (IRecipient r : mRecipients) {
            if (r.getSipContactType() == SipContact.SipContactType.Group) {
                group = (QliqGroup) r;
                break;
            }
        }

        // The group rules apply only while creating a conversation; a stored group chat goes
        // straight to the warning check further down.
        if (group != null) {
            boolean isReceivedBroadcast = false;
            if (newChat) {
                // Any EXTRA_BROADCAST key in the Intent means the caller already chose the type,
                // so no question is asked.
                if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_BROADCAST)) {
                    isReceivedBroadcast = true;
                }
                if (group.canBroadcast) {
                    if (group.canMessage) { // If can messaging and can broadcasting.
                        // Asked once per activity instance. The mBroadcast value set by the answer
                        // is kept for the repeated send.
                        if (!isReceivedBroadcast && !mWasGroupChatTypeQuestionShown) {
                            mWasGroupChatTypeQuestionShown = true; // do not show alert again

                            AlertDialog.Builder alert = new AlertDialog.Builder(ChatActivity.this);
                            alert.setTitle(R.string.choose_conversation_type_title);
                            alert.setMessage(R.string.choose_conversation_type_message);
                            alert.setPositiveButton(R.string.broadcast_button, (dialog, which) -> {
                                mBroadcast = BroadcastType.EncryptedBroadcastType;
                                Log.i(TAG, "onSendPressed from choose alert - Broadcast");
                                onSendPressed(null);
                            });
                            alert.setNegativeButton(R.string.group_chat_button, (dialog, which) -> {
                                mBroadcast = BroadcastType.NotBroadcastType;
                                Log.i(TAG, "onSendPressed from choose alert - Group Chat");
                                onSendPressed(null);
                            });
                            showDialog(alert);
                            return false;//no more checks than must be alerted at once
                        }
                    } else if (!isReceivedBroadcast) {// If can broadcast, but can't sending messages.
                        mBroadcast = BroadcastType.EncryptedBroadcastType;
                    }
                } else if (!group.canMessage) { // If can't broadcast and can't sending messages.
                    UIUtils.showMessage(this,
                            getString(R.string.chat_msg_forbidden),
                            getString(R.string.chat_msg_not_allow_send_msg_group));
                    return false; // sending messages is forbidden
                }
            }
        } else {
            // Any earlier broadcast choice is cleared when no group is among the recipients.
            mBroadcast = BroadcastType.NotBroadcastType;

            // The away check runs only for exactly one user recipient, and only until
            // isForwardingWarningShown() reports that it was answered.
            boolean onlyOneRecipient = mRecipients.size() == 1 && mRecipients.get(0).getSipContactType() == SipContact.SipContactType.User;
            if (onlyOneRecipient && !isForwardingWarningShown()) {
                String qliqId = mRecipients.get(0).getQliqId();
                QliqUser user = QliqUserDAO.getUserWithId(qliqId);
                if (user != null) {
                    if (user.getPresenceStatus() == QliqUser.EstablishedPresenceStatus.AWAY) {
                        // The alert appears only when the away user forwards to someone other than
                        // the current user.
                        if (!TextUtils.isEmpty(user.establishedForwardingQliqId) && !TextUtils.equals(user.establishedForwardingQliqId, QliqUserDAO.getMyUser().qliqId)) {
                            QliqUser user2 = QliqUserDAO.getUserWithId(user.establishedForwardingQliqId);
                            String user2Name;
                            if (user2 != null) {
                                user2Name = user2.getDisplayName();
                            } else {
                                // When the forwarding user is not stored locally, a placeholder
                                // name is shown and the contact is fetched on a background thread.
                                user2Name = getString(R.string.unknown_contact, user.establishedForwardingQliqId);
                                Log.e(TAG, "Cannot find user for forwarding qliq id: " + user.establishedForwardingQliqId);
                                new Thread(() -> {
                                    try {
                                        GetContactInfoService svc = new GetContactInfoService(getBaseContext());
                                        svc.getContactById(user.establishedForwardingQliqId);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }).start();
                            }
                            String displayName = user.getDisplayName();
                            String message = getString(R.string.recipient_is_away_message, displayName, user2Name, user2Name);
                            AlertDialog.Builder bld = new AlertDialog.Builder(this);
                            bld.setTitle(R.string.recipient_is_away_title);
                            bld.setMessage(message);
                            // recipient is null when the forwarding user is unknown; Yes then only
                            // sets the flag and does not send.
                            final QliqUser recipient = user2;
                            bld.setPositiveButton(getString(R.string.alert_dialog_yes), (dialog, whichButton) -> {
                                setForwardingWarningShown(true);
                                if (recipient != null) {
                                    ArrayList<IRecipient> selectedRecipients = new ArrayList<IRecipient>();
                                    selectedRecipients.add(recipient);
                                    // create a new conversation for the forwarding recipient:
                                    Conversation conv = mChatListFragment.getConversation();
                                    // The new conversation's subject is "FWD: " plus the current
                                    // conversation's subject, or the subject field's text when no
                                    // conversation exists.
                                    String subj = "FWD: " + (conv != null ? conv.subject : mRegarding.getText().toString());
                                    newConversation(selectedRecipients, subj);
                                    mRecipients.clear();
                                    mRecipients.add(recipient);
                                    mRegarding.setText(subj);
                                    setEditButtonVisible(true);
                                    // Clears the flag again so the repeated send checks the new
                                    // recipient's presence.
                                    setForwardingWarningShown(false);
                                    // Resend the current message to the forwarding recipient:
                                    Log.i(TAG, "onSendPressed from away alert - forwarding");
                                    onSendPressed(null);
                                }
                            });
                            // No keeps the original recipient and sends anyway.
                            bld.setNegativeButton(getString(R.string.alert_dialog_no), (dialog, whichButton) -> {
                                setForwardingWarningShown(true);
                                Log.i(TAG, "onSendPressed from away alert");
                                onSendPressed(null);
                            });
                            bld.create().show();
                            return false; // It will be re-checked after question answered.
                        }
                    }
                }
            }
        }

        // For an unsaved conversation the editor gives way to the message list before sending, and
        // the group warning counts as shown, so a new conversation gets no member-count warning.
        Conversation conversation = mChatListFragment.getConversation();

        if (conversation == null) { // conversation is not yet created
            // hide fragment with edit view and show fragment with chats view
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(mChatToListFragment);
            ft.show(mChatListFragment);
            ft.commit();
            findViewById(R.id.chat_regarging_panel).setVisibility(View.GONE);
            mWasGroupWarningShown = true;
        } else {
            // A group chat that already has a sent message skips the member-count warning.
            if (!mWasGroupWarningShown && group != null && mChatListFragment != null) { // ignore warning if there is sent message in group chat
                if (mChatListFragment.hasSentMessage()) {
                    mWasGroupWarningShown = true;
                }
            }
            // Received broadcasts skip the warning. The count is read for the first recipient's
            // id, and a count of 0 also skips the dialog.
            if (!mWasGroupWarningShown && group != null && !(conversation.isBroadcast() && conversation.isReceivedBroadcast())) {
                int memberCount = QliqGroupDAO.getMemberCountForQliqId(mRecipients.get(0).getQliqId());
                if (memberCount > 0) {
                    UIUtils.showMessage(this, getString(R.string.warning),
                                        getString(R.string.send_message_to_group, Integer.toString(memberCount)),
                                        R.string.alert_dialog_yes, R.string.alert_dialog_no, (dialog, which) -> {

                                            mWasGroupWarningShown = true; // do not show alert again
                                            Log.i(TAG, "onSendPressed from group alert");
                                            onSendPressed(null);
                                        });
                    return false; // It will be re-checked after question answered.
                }
            }
        }

        return true;
    }

    /**
     * Opens the pending attachment for preview. A stored media file opens by its id. Otherwise
     * ImportFilesManager resolves the Uri to a path for AttachmentViewerActivity, with a fallback
     * to any app that handles ACTION_VIEW for the Uri.
     */
    public void onAttachmentPressed(View view) {
        try {
            Intent intent = new Intent();
            if (mAttachmentMedia != null) {
                intent.putExtra(EXTRA_MEDIA_ID, mAttachmentMedia.mediafileId);
                intent.setClass(ChatActivity.this, AttachmentViewerActivity.class);
                startActivity(intent);
            } else {
                ImportFilesManager.INSTANCE.getFile(ChatActivity.this, mAttachmentUri, path -> {
                    try {
                        // An empty path means the Uri could not be resolved, so nothing opens.
                        if (TextUtils.isEmpty(path)) {
                            return Unit.INSTANCE;
                        }
                        String ext = UriPathUtils.getExtension(path);
                        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        intent.putExtra("EXTRA_ANDROID_MEDIA_PATH", path);
                        intent.setClass(ChatActivity.this, AttachmentViewerActivity.class);
                        intent.setType(mimeTypeFromExtension);
                        startActivity(intent);
                    } catch (Throwable e) {
                        Log.e(TAG, "Cannot determine attachment's path from URI: " + mAttachmentUri);
                        try {
                            intent.setAction(Intent.ACTION_VIEW);
                            String ext = UriPathUtils.getExtension(path);
                            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                            intent.setDataAndType(mAttachmentUri, mimeTypeFromExtension);
                            startActivity(intent);
                        } catch (Throwable ex) {
                            Log.w(TAG, "Cannot show attachment", ex);
                            UIUtils.showMessage(ChatActivity.this, getString(R.string.cannot_show_attachment), getString(R.string.application_not_found));
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
        } catch (Throwable e) {
            Log.w(TAG, "Cannot show attachment", e);
            UIUtils.showMessage(ChatActivity.this, getString(R.string.cannot_show_attachment), getString(R.string.application_not_found));
        }
    }

    /**
     * Back from the view-based handler: closes the attach panel, records that the message field
     * lost focus and returns to MainActivity.
     */
    @Override
    public void onBackPressed(View view) {
        if (mChatAttachPanel != null && mChatAttachPanel.getVisibility() == View.VISIBLE) {
            showAttachPanel(false, false);
        }
        saveMessageFieldFocus(false);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Stored in the default shared preferences. When a quick message comes back, the value decides
     * whether to refocus the field and toggle the keyboard.
     */
    private void saveMessageFieldFocus(boolean hasFocus) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(MESSAGE_FIELD_HAS_FOCUS_KEY, hasFocus);
        editor.apply();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        UIUtils.hideProgress(mDialog);
    }

    /**
     * Switches to composing a new conversation: shows the recipient editor and subject row with
     * the send panel visible, focuses the To field and sets MODE_NEW. The transaction is committed
     * after the view changes, allowing state loss.
     */
    @Override
    public void onAddPressed(View v) {
        super.onAddPressed(v); // edit mode for chat toList

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(mChatToListFragment);
        mChatToListFragment.setRecipients(mRecipients, true);
        findViewById(R.id.chat_regarging_panel).setVisibility(View.VISIBLE);
        showAttachPanel(false, false);
        mChatSendPanel.setVisibility(View.VISIBLE);
        setEditButtonVisible(false);
        setDoneButtonVisible(false);
        mEditMode = MODE_NEW;
        mBuddyToText.requestFocus();
        KeyboardListener.showVirtualKeyboard(this);
        ft.commitAllowingStateLoss();
        setAkcPanelVisibility(true);
        mChatSendPanel.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_edit)).setText(R.string.new_message_caption);
    }

    /**
     * The overflow button and title content show together, and the edit title takes their place
     * when they are hidden. The call buttons are recalculated on each call.
     */
    @Override
    public void setEditButtonVisible(boolean isVisible) {
        findViewById(R.id.overflow_button).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.title_panel_content).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.title_edit).setVisibility(isVisible ? View.GONE : View.VISIBLE);

        displayVideoCallView();
    }

    /**
     * Focusability has to be enabled before requestFocus can take effect.
     */
    public void setEditTextFocus(EditText editText, boolean isFocused) {
        editText.setCursorVisible(isFocused);
        editText.setFocusable(isFocused);
        editText.setFocusableInTouchMode(isFocused);

        if (isFocused) {
            editText.requestFocus();
        }
    }

    /**
     * Showing the cancel button also hides the overflow button and title, through
     * setEditButtonVisible(false).
     */
    public void setDoneButtonVisible(boolean isVisible) {
        View view = findViewById(R.id.title_cancel_button);
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                setEditButtonVisible(false);
            }
        }
    }

    /**
     * Removes the recipient by equals; the send button stays enabled either way.
     */
    @Override
    public void onChatToRecipientRemoved(IRecipient unselected) {
        if (unselected != null) {
            mRecipients.remove(unselected);
            updateSendButton();
        }
    }

    @Override
    public void onMessageFieldFocusRequested() {
        mMessage.requestFocus();
        KeyboardListener.showSoftInput(this, mMessage);
    }

    /**
     * Adds without a duplicate check, then refreshes the call buttons and the presence line. The
     * presence line shows a status only when exactly one recipient remains.
     */
    @Override
    public void onChatToRecipientSelected(IRecipient selected) {
        if (selected != null) {
            mRecipients.add(selected);
            displayVideoCallView();
            updateSendButton();
            BaseActivityUtils.updateChatMembersStatus(this,
                    SipContactHelper.getDisplayUserStatus(mRecipients.size() == 1 ? mRecipients.get(0).getQliqId() : null));
        }
    }

    /**
     * Sets up the toolbar's back, call, video call, cancel and overflow actions. The overflow
     * popup is inflated on each tap from either the care channel menu or the chat menu. Its
     * archive/restore and mute/unmute items are toggled from the stored conversation.
     */
    @Override
    protected void setToolbar() {
        try {
            Toolbar toolBar = findViewById(R.id.toolbar);
            if (toolBar != null) {
                setToolBar(toolBar);
                Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (backIcon != null) {
                    backIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                }
                toolBar.setNavigationIcon(backIcon);
                toolBar.setNavigationOnClickListener(v -> onBackPressed());

                toolBar.findViewById(R.id.call_button).setOnClickListener(v -> onCallPressed());
                // When the feature is off, the video button is hidden, but its click listener is
                // still attached.
                if (!UserFeatureInfo.load(ChatActivity.this).video_calls) {
                    UIUtils.setGone(toolBar.findViewById(R.id.video_call_button));
                }
                toolBar.findViewById(R.id.video_call_button).setOnClickListener(v -> onVideoCallPressed());

                toolBar.findViewById(R.id.title_cancel_button).setOnClickListener(ChatActivity.this::onEditModePressed);
                toolBar.findViewById(R.id.overflow_button).setOnClickListener(v -> {
                    PopupMenu popup = new PopupMenu(ChatActivity.this, v);

                    popup.setOnMenuItemClickListener(ChatActivity.this);
                    popup.getMenuInflater().inflate(isCareChannel() ? R.menu.care_channel_actions : R.menu.chat_actions, popup.getMenu());
                    setIconEnable(popup.getMenu());
                    popup.show();

                    boolean archived = false, muted = false;
                    // The conversation id comes from the Intent. onHandleMessageSendResult writes
                    // it there after the first send, so a new chat gains these options once sent.
                    final long cId = getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1);
                    if (cId > 0) {
                        Conversation c = ConversationDAO.getConversationWithId(cId);

                        if (c != null) {
                            archived = c.archived;
                            muted = c.isMuted;
                        }
                    }

                    popup.getMenu().findItem(R.id.conversations_list_row_archive).setVisible(!archived);
                    popup.getMenu().findItem(R.id.conversations_list_row_restore).setVisible(archived);

                    popup.getMenu().findItem(R.id.conversations_list_row_mute).setVisible(!muted);
                    popup.getMenu().findItem(R.id.conversations_list_row_unmute).setVisible(muted);

                    // Adding participants is hidden for SOS and group conversations;
                    // isSosConversation also returns true when no conversation is stored.
                    popup.getMenu().findItem(R.id.add_p_conversation).setVisible(!isSosConversation() && !isGroupConversation());
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the menu's hidden setOptionalIconsVisible by reflection so popup items show their
     * icons. If the method is absent, the exception is ignored and the icons stay hidden.
     */
    private static void setIconEnable(Menu menu) {
        try {
            Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            m.invoke(menu, true);
        } catch (Exception e){}
    }

    @Override
    public void setEditButtonText(String text) {

    }

    /**
     * Dispatches popup actions, each using the conversation id from the Intent; delete also closes
     * the screen. Unknown ids return false so the menu framework can handle them.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.conversations_list_row_archive) {
            runOperation(getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1), CONVERSATION_ARCHIVE);
            return true;
        }
        else if (id == R.id.conversations_list_row_restore) {
            runOperation(getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1), CONVERSATION_RESTORE);
            return true;
        }
        else if (id == R.id.conversations_list_row_delete) {
            runOperation(getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1), CONVERSATION_DELETE);
            finish();
            return true;
        }
        else if (id == R.id.conversations_list_row_mute) {
            muteConversation(getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1), true);
            return true;
        }
        else if (id == R.id.conversations_list_row_unmute) {
            muteConversation(getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1), false);
            return true;
        }
        else if (id == R.id.add_p_conversation) {
            // The subject for the participant picker comes from the stored conversation, or from
            // the Intent before one exists.
            final String subject = mChatListFragment.getConversation() != null ? mChatListFragment.getConversation().subject : getIntent().getStringExtra(ChatActivity.EXTRA_SUBJECT);
            runSelectContacts(6, mRecipients, subject);
            return true;
        }
        else if (id == R.id.conversations_list_row_upload) {
            if (!UserFeatureInfo.load(this).emr_integration) {
                UIUtils.showMessage(this, null, getString(R.string.emr_not_activated));
            } else {
                Conversation conversation = mChatListFragment.getConversation();
                if (conversation != null) {
                    startActivity(UploadToEmrActivity.createIntent(this, conversation.uuid));
                }
            }
            return true;
        }
        else if (id == R.id.patient_info) {
            //open patient info screen
            Conversation conversation = mChatListFragment.getConversation();
            if (conversation != null) {
                // For care channels the encounter shares the conversation's uuid. Its patient is
                // turned into a Contact for the details screen, with the photo parsed from the raw
                // encounter JSON.
                Encounter encounter = EncounterDao.selectOneByUuid(conversation.uuid);
                Contact patient = getContactForFhirPatient(this, encounter.getPatient());
                patient.avatarData = CareChannelsAdapter.parsePatientPhoto(encounter.getRawJson());
                Intent intentPatient = ContactDetailsActivity.createStartActivityIntent(this, patient, getString(R.string.care_channel));
                startActivity(intentPatient);
            }
            return true;

        }
        else {
            return false;
        }
    }

    /**
     * Static so other screens can archive, restore or delete a conversation by id. Ids of 0 or
     * less are ignored, and the stored conversation is passed to the DAO as a one-element list.
     */
    public static void runOperation(long conversationId, int operation) {
        if (conversationId > 0) {
            List<Conversation> conversations = new ArrayList<>();
            conversations.add(ConversationDAO.getConversationWithId(conversationId));
            if (operation == CONVERSATION_DELETE) {
                ConversationDAO.deleteConversations(conversations);
            } else if (operation == CONVERSATION_ARCHIVE) {
                ConversationDAO.archiveConversations(conversations);
            } else if (operation == CONVERSATION_RESTORE) {
                ConversationDAO.restoreConversations(conversations);
            }
        }
    }

    /**
     * Does nothing unless the service and its connection are running. Otherwise it shows progress
     * until the callback, which runs on the UI thread and shows the server's message for an error
     * code above 0.
     */
    public void muteConversation(long conversationId, boolean mute) {
        if ((QliqService.getInstance() != null) && (QliqService.getInstance().getConnect() != null)) {
            showProgress();
            QliqConnect.setConversationMuted(conversationId, null, mute, Session.getInstance().getCredentials(), result ->
                    runOnUiThread(() -> {
                        UIUtils.hideProgress(mDialog);
                        if (result.errorCode > 0) {
                            UIUtils.showMessage(this, null, result.errorMessage);
                        }
                    }));
        }
    }

    /**
     * Applies recipients and subject coming from the editor or the picker. recipientsMatch is true
     * when the lists differ, and subjectMatch is true when the stored subject differs from the new
     * one. With neither, editing just ends. Otherwise the user may get a choice between a new
     * conversation and updating the current one, or only the new-conversation option, or a new
     * conversation starts at once.
     */
    @Override
    public void onConversationEdited(List<IRecipient> oldSelected, final List<IRecipient> newSelected, final String newRegarding) {
        // An empty selection leaves mRecipients unchanged.
        if (!newSelected.isEmpty()) {
            mRecipients.clear();
            mRecipients.addAll(newSelected);
            displayVideoCallView(); // update video button...
        }

        Conversation conversation = mChatListFragment.getConversation();
        boolean recipientsMatch = !newSelected.equals(oldSelected);
        boolean subjectMatch = conversation != null && !conversation.subject.equals(newRegarding);

        if (!recipientsMatch && !subjectMatch) { // user does not edit data or modification results in no change
            finishEditConversation();
        } else { // subject & users changed
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            SipContact.SipContactType type = SipContact.SipContactType.Unknown;
            if (conversation != null && !TextUtils.isEmpty(conversation.contactQliqId)) {
                type = SipContactDAO.getTypeForQliqId(conversation.contactQliqId);
            }
            // Updating is offered only when the subject is unchanged and the conversation is not a
            // group. Care channels update without asking.
            if (!subjectMatch && type != SipContact.SipContactType.Group) {
                if (isCareChannel()) {
                    modifyConversation(conversation, true, false, oldSelected, newSelected, newRegarding);
                } else {
                    String items[] = {getString(R.string.chat_new_conversation), getString(R.string.chat_update_conversation)};
                    builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.simple_list_item_1, items), -1, ((dialog, which) -> {
                        dialog.dismiss();
                        if (which == 0) { // Create new conversation
                            newConversation(newSelected, newRegarding);
                        } else if (which == 1) { // update conversation
                            modifyConversation(conversation, true, false, oldSelected, newSelected, newRegarding);
                        }
                    }));
                    builder.setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                        Conversation conv = mChatListFragment.getConversation();
                        // Cancel reloads recipients from the stored conversation, undoing the
                        // replacement made at the top of this method.
                        if (conv != null) {                                 // user abort editing - revert recipients
                            getRecipientsFromConversation(conv);
                        }
                        dialog.dismiss();
                    });
                    showDialog(builder).setCancelable(false);
                }
            }
            else if (type == SipContact.SipContactType.MultiPartyChat || newSelected.size() >= 2 || type == SipContact.SipContactType.Group) {
                String items[] = {getString(R.string.chat_new_conversation)};
                builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.simple_list_item_1, items), -1, ((dialog, which) -> {
                    dialog.dismiss();
                    if (which == 0) { // Create new conversation
                        newConversation(newSelected, newRegarding);
                    }
                }));
                builder.setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
                showDialog(builder);
            } else { // otherwise create a new conversation without user interaction
                newConversation(newSelected, newRegarding);
            }
        }
    }

    /**
     * Updates the current conversation on the server in the background, by contact type. A
     * multiparty chat gets add and remove operations; a 1-to-1 chat becomes a new multiparty chat;
     * any other type is pointed at the first new recipient. On success the row is saved, and in
     * the 1-to-1 case participants get a change event. Afterwards recipients, titles and the
     * message list are reloaded.
     */
    @SuppressLint("StaticFieldLeak")
    private void modifyConversation(final Conversation currentConversation, final boolean isRecipientsModified,
                                    final boolean isRegardingModified, final List<IRecipient> oldSelectedRecipients,
                                    final List<IRecipient> newSelectedRecipients, final String newRegarding) {
        Log.i(TAG, "[modifyConversation] isRecipientsModified" + isRecipientsModified);
        finishEditConversation();
        if (isRegardingModified) {
            currentConversation.subject = newRegarding;
            BaseActivityUtils.setSubtitleText(this, getSubjectLine(this, currentConversation));
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;
                try {
                    // The subject is written before any server call, so the requests below carry
                    // it.
                    currentConversation.subject = newRegarding;
                    Credentials credentials = Session.getInstance().getCredentials();
                    SipContact.SipContactType type = SipContactDAO.getTypeForQliqId(currentConversation.contactQliqId);
                    ArrayList<String> addedIds = new ArrayList<>();
                    ArrayList<String> removedIds = new ArrayList<>();
                    boolean notifyParticipants = true;
                    if (type == SipContact.SipContactType.MultiPartyChat) {
                        ModifyMultiPartyService service = new ModifyMultiPartyService(ChatActivity.this.getApplicationContext());
                        List<ModifyMultiPartyService.Operation> operations = new ArrayList<>();
                        if (isRecipientsModified) {
                            List<String> oldIds = new ArrayList<>();
                            List<String> newIds = new ArrayList<>();
                            for (IRecipient r : oldSelectedRecipients) {
                                oldIds.add(r.getQliqId());
                            }
                            for (IRecipient r : newSelectedRecipients) {
                                newIds.add(r.getQliqId());
                            }
                            operations.addAll(service.getMultipartyOperations(oldIds, newIds));
                        }
                        try {
                            success = service.modifyMultiParty(credentials.getEmail(), credentials.getPasswordBase64(),
                                    mChatListFragment.getConversation().contactQliqId,
                                    mChatListFragment.getConversation().subject, operations);
                        } catch (Throwable e) {
                            Log.e(TAG, "Error modifying multiparty", e);
                            success = false;
                        }
                        // The multiparty path sends no separate participant change event.
                        notifyParticipants = false;
                    } else if (type == SipContact.SipContactType.User) {
                        // a 1-to-1 chat becomes a multiparty chat
                        List<String> participantIds = new ArrayList<>();
                        for (IRecipient r : newSelectedRecipients) {
                            participantIds.add(r.getQliqId());
                            // Recipients not in the old list are recorded as added for the change
                            // event; removedIds stays empty in this path.
                            if (!oldSelectedRecipients.contains(r)) {
                                addedIds.add(r.getQliqId());
                            }
                        }
                        CreateMultiPartyService service = new CreateMultiPartyService(ChatActivity.this);
                        try {
                            String multiPartyId = service.createMultiParty(credentials.getEmail(), credentials.getPasswordBase64(),
                                    mChatListFragment.getConversation().subject, participantIds, false);
                            // A null id leaves success false, and the conversation keeps its old
                            // contact.
                            if (multiPartyId != null) {
                                currentConversation.contactQliqId = multiPartyId;
                                success = true;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Cannot create multiparty chat: " + e.getClass().getName() + ": " + e.getMessage());
                            notifyParticipants = false;
                        }
                    } else {
                        for (IRecipient r : newSelectedRecipients) {
                            if (!oldSelectedRecipients.contains(r)) {
                                addedIds.add(r.getQliqId());
                            }
                        }
                        // The old contact id is recorded as removed, the conversation moves to the
                        // first new recipient (so the list must not be empty), and no event is
                        // sent.
                        removedIds.add(currentConversation.contactQliqId);
                        currentConversation.contactQliqId = newSelectedRecipients.get(0).getQliqId();
                        success = true;
                        notifyParticipants = false;
                    }
                    if (success) {
                        ConversationDAO.updateConversation(currentConversation);
                        if (notifyParticipants) {
                            new CreateMultiPartyService(ChatActivity.this).sendParticipantsChangedEventMessage(
                                    currentConversation.contactQliqId, mChatListFragment.getConversation().subject,
                                    addedIds, removedIds);
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.toString(), e);
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Every failure is reported with the no-internet text.
                if (!result) {
                    String message = getString(R.string.cannot_change_conversation) + ": " + getString(R.string.no_internet);
                    UIUtils.showMessage(ChatActivity.this, null, message, true);
                } else {
                    // Recipients are reloaded from the stored conversation, while the title uses
                    // the selection that was passed in.
                    List<QliqUser> users = ConversationDAO.getUsers(currentConversation);
                    mRecipients.clear();
                    mRecipients.addAll(users);
                    displayVideoCallView();
                }
                String participantsNames = getParticipantsNames(newSelectedRecipients);
                if (isCareChannel()) {
                    BaseActivityUtils.setSubtitleText(ChatActivity.this, participantsNames);
                } else {
                    BaseActivityUtils.setTitleText(ChatActivity.this, participantsNames);
                }
                BaseActivityUtils.updateChatMembersStatus(ChatActivity.this,
                        SipContactHelper.getDisplayUserStatus(newSelectedRecipients.size() == 1 ? newSelectedRecipients.get(0).getQliqId() : null));
                if (mChatListFragment != null) {
                    // The list is cleared and reloaded because the conversation's contact may have
                    // changed.
                    mChatListFragment.getChatListAdapter().clear();
                    mChatListFragment.updateChat(true, false);
                }
                onUpdateSendPanelVisibility(true);
            }
        }.execute(null, null, null);
    }

    /**
     * Resets the screen to compose a conversation with the given recipients and subject. It
     * updates the titles, writes the subject back into the Intent, detaches the list fragment with
     * id -1, and lets onAddPressed switch to MODE_NEW. The broadcast type copied from the current
     * conversation is used only for the subtitle.
     */
    private void newConversation(final List<IRecipient> newSelectedRecipients, final String newRegarding) {
        finishEditConversation();
        BaseActivityUtils.setTitleText(this, getParticipantsNames(newSelectedRecipients));
        Conversation conversation = new Conversation();
        conversation.subject = newRegarding;
        if (mChatListFragment.getConversation() != null) {
            conversation.broadcastType = mChatListFragment.getConversation().broadcastType;
        } else {
            conversation.broadcastType = BroadcastType.NotBroadcastType;
        }
        getIntent().putExtra(EXTRA_SUBJECT, newRegarding);
        BaseActivityUtils.setSubtitleText(this, getSubjectLine(this, conversation));
        BaseActivityUtils.updateChatMembersStatus(this,
                SipContactHelper.getDisplayUserStatus(newSelectedRecipients.size() == 1 ? newSelectedRecipients.get(0).getQliqId() : null));
        setEditButtonVisible(true);
        mChatListFragment.setConversationId(-1L);
        if (newRegarding != null) {
            mRegarding.setText(newRegarding);
        } else {
            mRegarding.setText("");
        }
        onAddPressed(null);
    }

    /**
     * Care channels show the contact's display name. Otherwise an empty subject gives an empty
     * line or the broadcast label, and a non-empty subject gives the short broadcast form or the
     * Re form. Example: subject "Lab" in a normal chat formats R.string.subject_re with "Lab".
     */
    public static String getSubjectLine(Context ctx, Conversation conv) {
        return isCareChannel(conv) ? SipContactHelper.getDisplayName(conv.contactQliqId) : TextUtils.isEmpty(conv.subject) ? conv.isBroadcast() ? ctx.getString(R.string.subject_broadcast, "") : "" : conv.isBroadcast() ? ctx.getString(R.string.subject_broadcast_short, conv.subject) : ctx.getString(R.string.subject_re, conv.subject);
    }

    /**
     * Also acts as the done button. If the editor is open, it asks the fragment to report the
     * edit, which comes back through onConversationEdited. Otherwise it opens the editor with the
     * current recipients and subject in MODE_EDIT and hides the send panel.
     */
    @Override
    public void onEditModePressed(View v) {

        String failReason = hasModifyAccess(false, true);
        if (failReason != null) {
            UIUtils.showMessage(this, getString(R.string.cannot_modify_conversation), failReason);
            return;
        }

        super.onEditModePressed(v); // edit mode for chat toList

        if (mChatToListFragment.isVisible()) {
            mChatToListFragment.onConversationEdited();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(mChatListFragment);
            ft.show(mChatToListFragment);
            mChatToListFragment.setRecipients(mRecipients, true);
            mChatToListFragment.setRegarding(mChatListFragment.getConversation() != null ? mChatListFragment.getConversation().subject : "");
            findViewById(R.id.chat_regarging_panel).setVisibility(View.VISIBLE);
            showAttachPanel(false, false);
            mChatSendPanel.setVisibility(View.GONE);
            setEditButtonVisible(false);
            setDoneButtonVisible(true);
            mEditMode = MODE_EDIT;

            mBuddyToText.requestFocus();
            KeyboardListener.showVirtualKeyboard(this);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Marks a configuration change so this instance's onDestroy keeps a temporary attachment file
     * that the recreated activity still uses.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        mConfigChanged = true;
        return null;
    }

    /**
     * Handles results by request code. The blocks are separate ifs rather than else branches, but
     * each code matches only one block.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Participant picker from the overflow menu. The old list is copied before
        // onConversationEdited replaces mRecipients, and a subject returned by the picker
        // overrides the stored one.
        if (requestCode == 6) {
            mParticipantSelectionStarted = false;
            if (RESULT_OK == resultCode && data != null) {
                List<IRecipient> items = BaseActivityUtils.getRecipientsFromIntent(data, "ItemsSelected");
                if (items.size() > 0) { //otherwise list sent empty

                    Conversation conversation = mChatListFragment.getConversation();
                    List<IRecipient> oldSelected = new ArrayList<>();
                    for (IRecipient sipContact : mRecipients) {
                        oldSelected.add(sipContact);
                    }

                    String oldRegarding = conversation != null ? conversation.subject : "";

                    onConversationEdited(oldSelected, items, !TextUtils.isEmpty(data.getStringExtra(EXTRA_SUBJECT)) ? data.getStringExtra(EXTRA_SUBJECT) : oldRegarding);

                }
            }
            // These refreshes also run when the picker was cancelled.
            mChatToListFragment.setRecipients(mRecipients, false); // update listView
            checkConversationForPagerOnlyUsers();
            displayVideoCallView();
        }

        // Request code 7 replaces the recipient list only in MODE_NEW; in other modes only the
        // editor fragment is updated.
        if (requestCode == 7) {
            mParticipantSelectionStarted = false;
            if (RESULT_OK == resultCode && data != null) {
                final List<IRecipient> items = BaseActivityUtils.getRecipientsFromIntent(data, "ItemsSelected");
                if (items.size() > 0) {

                    mChatToListFragment.setRecipients(mRecipients, items, true);
                }
                if (mEditMode == MODE_NEW) { // replace recipient list, do not allow to send old recipients
                    mRecipients.clear();
                    mRecipients.addAll(items);
                    updateSendButton();
                    checkConversationForPagerOnlyUsers();
                    displayVideoCallView();
                }
            }

        }
        // A quick message becomes the whole text when the field is empty; otherwise it replaces
        // the current selection, preceded by a newline. Example: with "hello" and the cursor at 5,
        // the result is "hello", a newline, then the quick message.
        if (requestCode == 1) {
            if (RESULT_OK == resultCode) {
                if (data != null && mMessage != null) {
                    mMessage.clearFocus();

                    String messageText = data.getStringExtra("MESSAGE");
                    boolean hasFocus = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(MESSAGE_FIELD_HAS_FOCUS_KEY, true);

                    if (hasFocus) {
                        setEditTextFocus(mMessage, true);
                        KeyboardListener.toggleSoftInput(this);
                    }

                    if (TextUtils.isEmpty(mMessage.getText())) {
                        mMessage.setText(messageText);
                        mMessage.setSelection(messageText.length());
                    } else {
                        int start = mMessage.getSelectionStart();
                        int end = mMessage.getSelectionEnd();

                        String text = "\n" + messageText;
                        // min and max handle a selection made backwards.
                        mMessage.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
                    }
                    supportInvalidateOptionsMenu();
                    updateSendButton();
                }
            }
        }
        // Media picked from the in-app gallery.
        if (requestCode == 1008) {
            try {
                if (!isFinishing() && RESULT_OK == resultCode) {
                    handleMediaData(data);
                    updateSendButton();
                    showAttachPanel(false, true);
                }
            } catch (Throwable e) {
                Log.e(TAG, e.toString());
            }
        }
        // The Uri comes from the result or, when absent, from photoFileUriHolder, which
        // onSaveInstanceState keeps across recreation. Code 2 marks the file for deletion after
        // sending and clears the mime.
        if (requestCode == 1012 || requestCode == 2) {
            if (RESULT_OK == resultCode) {
                try {
                    if (data != null) {
                        mAttachmentUri = data.getData();
                    } else {
                        mAttachmentUri = null;
                    }
                    if (mAttachmentUri == null) {
                        mAttachmentUri = photoFileUriHolder;
                    }
                    mAttachmentMedia = null;

                    if (requestCode == 2) {
                        mDeleteUri = true;
                        mUriMime = null;
                    }
                    if (!isFinishing() && mSendButton != null) {
                        updateNewMessageThumbnail(null);
                        updateSendButton();
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        // Recorded audio (102) and code 101 use the result Uri as is and mark it for deletion
        // after sending. Only 102 sets the mime, defaulting to audio/mp4 when there is no data.
        if (requestCode == 102 || requestCode == 101) {
            if (RESULT_OK == resultCode) {
                try {
                    mAttachmentUri = data != null ? data.getData() : null;
                    mAttachmentMedia = null;
                    mDeleteUri = true;
                    if (102 == requestCode) {
                        if (data != null) {
                            mUriMime = data.getStringExtra("mime");
                        } else mUriMime = "audio/mp4"; //default
                    }
                    if (!isFinishing()) {
                        updateNewMessageThumbnail(null);
                        if (mRecipients.size() > 0 && mAttachmentUri != null && mSendButton != null) {
                            updateSendButton();
                        }
                        showAttachPanel(false, true);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Sorted display names joined with a comma and a space, skipping null entries; for example,
     * "b" and "a" give "a, b".
     */
    public String getParticipantsNames(final List<IRecipient> participants) {
        List<String> displayNames = new ArrayList<>();

        if (participants != null) {
            for (IRecipient p : participants) {
                if (p != null) {
                    displayNames.add(p.getDisplayName());
                }
            }

            Collections.sort(displayNames);
        }

        return StringUtils.join(displayNames, ", ");
    }

    /**
     * Order matters. Views and fragments are bound in initMembersViews before handleIntent uses
     * them. Saved recipients are copied into the Intent and saved fields restored before
     * handleIntent runs, so it sees them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "chat - onCreate");

        // Skips setup if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.chat_activity);
        setToolbar();

        pagerOnlyPanel = findViewById(R.id.pager_only_toolbar);
        pagerOnlyWarning = (TextView) findViewById(R.id.pager_only_warning);

        mChatAttachPanel = findViewById(R.id.chat_attach_panel);
        mChatAttachPanel.setVisibility(View.GONE);

        akcReqPanel = findViewById(R.id.chat_quick_message_panel);

        flagPanel = findViewById(R.id.chat_flag_message_panel);
        flagPanel.setVisibility(View.GONE);

        // Tapping a label toggles its checkbox; initMembersViews sets the same listeners again.
        findViewById(R.id.tvFyi).setOnClickListener(v -> findViewById(R.id.cbFyi).performClick());
        findViewById(R.id.tvAsap).setOnClickListener(v -> findViewById(R.id.cbAsap).performClick());
        findViewById(R.id.tvUrgent).setOnClickListener(v -> findViewById(R.id.cbUrgent).performClick());
        findViewById(R.id.flagText_btn).setOnClickListener(v -> {
            if (flagPanel != null) {
                showFlagPanel(true);
                showAttachPanel(false, false);
            }
        });
        findViewById(R.id.flagText).setOnClickListener(v -> {
            if (flagPanel != null) {
                showFlagPanel(false);
            }
        });

        BaseActivityUtils.setSubtitleText(this, "");
        BaseActivityUtils.setLogoVisible(this, false);

        initMembersViews();

        // Local receivers for attachment removal, contact changes and multiparty chat changes;
        // onDestroy unregisters all three.
        QliqApplication.registerLocalReceiver(mAttachUpdateReceiver, new IntentFilter("qliq.action.refresh.media"));

        IntentFilter filter = new IntentFilter("USER_MODIFIED_BROADCAST");
        QliqApplication.registerLocalReceiver(mContactUpdateReceiver, filter);

        filter = new IntentFilter("com.bravilin.ACTION_MULTIPARTY_CHAT_CHANGED");
        QliqApplication.registerLocalReceiver(mChatUpdateReceiver, filter);

        if (savedInstanceState != null) {
            ArrayList list = (ArrayList) savedInstanceState.get(KEY_RECIPIENTS);
            if (list != null) {
                getIntent().putExtra(EXTRA_RECIPIENTS, list);
            }
            mEditMode = savedInstanceState.getInt(KEY_EDIT_MODE, MODE_VIEW);
            mUriMime = savedInstanceState.getString(KEY_URI_MIME);
            mAttachmentUri = savedInstanceState.getParcelable(KEY_ATTACHMENT_URI);
            photoFileUriHolder = savedInstanceState.getParcelable(KEY_PHOTO_FILE_URI_HOLDER);
            mDeleteUri = savedInstanceState.getBoolean(KEY_DELETE_URI, false);
        }

        handleIntent(getIntent());

        // Once the Intent is handled, the mode opens the matching editor.
        if (mEditMode == MODE_NEW) {
            onAddPressed(null);
        } else if (mEditMode == MODE_EDIT) {
            onEditModePressed(null);
        }
        // Intents with EXTRA_SENDPRESSED skip this preview here.
        if (!getIntent().getBooleanExtra(EXTRA_SENDPRESSED, false)) { //open attachment thumbnail if has attachment
            if (mAttachmentUri != null || mAttachmentMedia != null) {
                updateNewMessageThumbnail(mAttachmentMedia);
            }
        }
        mConfigChanged = false;
    }

    /**
     * Binds views and fragments and wires the priority checkboxes so that checking one of Urgent,
     * ASAP and FYI unchecks the other two. Urgent forces and locks acknowledgement; ASAP and FYI
     * release an acknowledgement the user did not choose.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initMembersViews() {
        mBuddyToText = (EditText) findViewById(R.id.chat_to_edit);
        mRegarding = (AutoCompleteTextView) findViewById(R.id.chat_regarading_edit);
        mMessage = (EditTextBspace) findViewById(R.id.new_message);
        mAkcReq = (CheckBox) findViewById(R.id.akcReq);
        mSendButton = findViewById(R.id.send);
        mChatSendPanel = findViewById(R.id.chat_send_panel);
        mAkcReq.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mAckCheckedByUser = true;
            }
        });
        mAsap = (CheckBox) findViewById(R.id.cbAsap);
        findViewById(R.id.tvAsap).setOnClickListener(v -> mAsap.performClick());
        mAsap.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mUrgent.setChecked(false);
                mFyi.setChecked(false);
                if (mAkcReq.isChecked() && !mAckCheckedByUser) {
                    mAkcReq.setChecked(false);
                }
            }
        });
        mUrgent = (CheckBox) findViewById(R.id.cbUrgent);
        findViewById(R.id.tvUrgent).setOnClickListener(v -> mUrgent.performClick());
        mUrgent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mFyi.setChecked(false);
                mAsap.setChecked(false);
                // urgent forces ack; that must not count as the user's own choice
                boolean ackCheckedByUser = mAckCheckedByUser;
                mAkcReq.setChecked(true);
                mAkcReq.setEnabled(false);
                mAckCheckedByUser = ackCheckedByUser;
            } else {
                mAkcReq.setEnabled(true);
            }
        });
        mFyi = (CheckBox) findViewById(R.id.cbFyi);
        findViewById(R.id.tvFyi).setOnClickListener(v -> mFyi.performClick());
        mFyi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mUrgent.setChecked(false);
                mAsap.setChecked(false);
                if (mAkcReq.isChecked() && !mAckCheckedByUser) {
                    mAkcReq.setChecked(false);
                }
            }
        });
        // One progress dialog instance is reused for both the decryption and the please-wait
        // messages.
        mDialog = new ProgressDialog(this);
        mMessage.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                saveMessageFieldFocus(true);
            }
        });
        // Callbacks from the custom message field for back, focus changes and attachment removal.
        // Each ignores landscape orientation and, in MODE_NEW, closes or follows whichever panel
        // is currently shown.
        mMessage.setOnRemoveAttachmentListener(new EditTextBspace.OnRemoveAttachmentListener() {
            @Override
            public void onBackPressed() {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    if (mEditMode != MODE_NEW) {
                        setAkcPanelVisibility(false);
                    } else if (akcReqPanel.isShown()) {
                        setAkcPanelVisibility(false);
                    } else if (flagPanel.isShown()) {
                        flagPanel.setVisibility(View.GONE);
                    } else {
                        mChatAttachPanel.setVisibility(View.GONE);
                    }
                    showPagerOnlyPanel(true);
                }
            }

            @Override
            public void onFocused(boolean focused) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    if (mEditMode != MODE_NEW) {
                        if (focused) {
                            showFlagPanel(false);
                        }
                        setAkcPanelVisibility(focused);
                    } else if (akcReqPanel.isShown()) {
                        setAkcPanelVisibility(focused);
                        mChatAttachPanel.setVisibility(View.GONE);
                        flagPanel.setVisibility(View.GONE);
                    } else if (flagPanel.isShown()) {
                        setAkcPanelVisibility(false);
                        mChatAttachPanel.setVisibility(View.GONE);
                        flagPanel.setVisibility(focused ? View.VISIBLE : View.GONE);
                    } else if (mChatAttachPanel.isShown()) {
                        setAkcPanelVisibility(false);
                        flagPanel.setVisibility(View.GONE);
                        mChatAttachPanel.setVisibility(focused ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void onRemoveAttachment() {
                removeAttachment();
            }
        });
        // The Done and Send keyboard actions send the message; other actions fall through to
        // default handling.
        mMessage.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_SEND) {
                return false;
            }
            Log.i(TAG, "onSendPressed from onEditorAction");
            onSendPressed(null);
            LockerUtils.resetLock();
            return true;
        });
        mMessage.setClickable(true);
        mMessage.setOnClickListener(v -> {
            showFlagPanel(false);
            setAkcPanelVisibility(true);
            showAttachPanel(false, true);
        });
        mRegarding.setOnTouchListener((v, event) -> {
            setAkcPanelVisibility(true);
            showAttachPanel(false, true);
            return false;
        });
        // The fragments come from the layout, so they exist once setContentView has run.
        mChatListFragment = (ChatListFragment) getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
        mChatToListFragment = (ChatToListFragment) getSupportFragmentManager().findFragmentById(R.id.chat_to_list_fragment);
        mBuddyToText.setOnTouchListener((v, event) -> {
            showAttachPanel(false, false);
            return false;
        });
        mRegarding.setOnTouchListener((v, event) -> {
            showAttachPanel(false, false);
            return false;
        });
        findViewById(R.id.new_message_lay).setOnClickListener(v -> {
            mMessage.requestFocus();
            showFlagPanel(false);
            setAkcPanelVisibility(true);
            KeyboardListener.showSoftInput(this, mMessage);
            if (mChatAttachPanel != null && mChatAttachPanel.getVisibility() == View.VISIBLE) {
                showAttachPanel(false, false);
            }
        });
        mPagerOnlyRemain = (TextView) findViewById(R.id.pager_only_remain);
    }

    /**
     * Deletes a temporary attachment unless the activity is only being recreated, and saves the
     * draft text per conversation so handleIntent can restore it later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        QliqApplication.unregisterLocalReceiver(mAttachUpdateReceiver);
        QliqApplication.unregisterLocalReceiver(mContactUpdateReceiver);
        QliqApplication.unregisterLocalReceiver(mChatUpdateReceiver);

        // remove share attachment
        if (!mConfigChanged && mDeleteUri && mAttachmentUri != null) {
            FileUtils.deleteFile(UriPathUtils.getFile(this, mAttachmentUri));
        }

        if (mChatListFragment != null) {
            int cId = mChatListFragment.getConversationId();
            // Drafts are stored only for ids of 0 or above.
            if (cId >= 0 && mMessage != null && mMessage.getText() != null) {
                QliqPreferences.setLastTextForConversation(cId, mMessage.getText().toString());
            }
        }

        // reset conversation open state after leaving chat activity
        Session.getInstance().setConversationOpened(-1L);
    }

    /**
     * Checks Urgent, then ASAP, then FYI; with none checked the priority is normal.
     */
    private ChatMessage.Priority getPriority() {
        if (mUrgent.isChecked()) return ChatMessage.Priority.URGENT;
        else if (mAsap.isChecked()) return ChatMessage.Priority.AS_SOON_AS_POSSIBLE;
        else if (mFyi.isChecked()) return ChatMessage.Priority.FOR_YOUR_INFORMATION;
        else return ChatMessage.Priority.NORMAL;
    }

    /**
     * Applies an Intent to the screen in one of three cases: a single recipient id, a stored
     * conversation id, or a new conversation that may carry recipients, subject, flags and an
     * attachment. After that it applies the message text, the first attachment id, media ids,
     * pager mode, a multiparty refresh and the send panel state. Both onCreate and onNewIntent
     * call it.
     */
    protected void handleIntent(Intent intent) {
        Log.i(TAG, "chat - handleIntent");
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_MESSAGE_ID)) { //removes notification if opened from notification
            // Notification ids are ints, so the long id is narrowed; ids of 0 or less are ignored.
            int mId = (int) intent.getLongExtra(EXTRA_MESSAGE_ID, 0);
            if (mId > 0) NotificationManagerCompat.from(this).cancel(mId);
        }

        if (intent.hasExtra(KEY_EDIT_MODE)) {
            mEditMode = intent.getIntExtra(KEY_EDIT_MODE, MODE_VIEW);
        }

        // The watcher is added after the mode is read, so a MODE_NEW Intent enables send at once.
        setSendButtonActivator();

        boolean isForwarded = intent.getBooleanExtra(EXTRA_FORWARDED, false);
        if (isForwarded) {
            setEditButtonVisible(false);
        }
        mChatListFragment.setIsForwardedMsg(isForwarded);

        long conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, -1);

        // Ids below 1 mean a new chat, matching the greater-than-zero checks elsewhere.
        newChat = conversationId < 1;
        String recipientId = intent.getStringExtra(EXTRA_CONVERSATION_RECIPIENT_ID);
        String subject = intent.getStringExtra(EXTRA_SUBJECT);

        if (recipientId != null) {
            if (SipContactDAO.getTypeForQliqId(recipientId) == SipContact.SipContactType.Group) {
                QliqGroup group = QliqGroupDAO.getGroupWithQliqId(recipientId);
                onChatToRecipientSelected(group);
            } else {
                QliqUser user = QliqUserDAO.getUserWithId(recipientId);
                onChatToRecipientSelected(user);
            }

            BaseActivityUtils.setSubtitleText(this, SipContactHelper.getDisplayName(recipientId));

            // select first fragment with 'To'
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The editor is shown with its To panel hidden, because the recipient is already
            // fixed. A known subject hides the subject row too.
            ft.show(mChatToListFragment);
            ft.commit();

            findViewById(R.id.chat_to_panel).setVisibility(View.GONE);
            if (subject != null) {
                mRegarding.setText(subject);
                findViewById(R.id.chat_regarging_panel).setVisibility(View.GONE);
                ft.hide(mChatToListFragment);
            } else {
                findViewById(R.id.chat_regarging_panel).setVisibility(View.VISIBLE);
            }
        } else {
            if (conversationId > 0) {
                mChatListFragment.setConversationId(conversationId);
                Conversation conversation = mChatListFragment.getConversation();
                if (conversation != null) {
                    updateTitle(conversation);
                    getRecipientsFromConversation(conversation);
                    mBroadcast = conversation.broadcastType;

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.hide(mChatToListFragment);
                    ft.show(mChatListFragment);
                    ft.commitAllowingStateLoss();
                    findViewById(R.id.chat_regarging_panel).setVisibility(View.GONE);
                    setEditButtonVisible(true);
                    // A stored conversation's type is already fixed, so the broadcast question
                    // counts as asked.
                    mWasGroupChatTypeQuestionShown = true;
                    // Restores the draft that onDestroy saved for this conversation.
                    mMessage.setText(QliqPreferences.getLastTextForConversation(conversation.conversationId));
                }
            } else { // it is a new conversation
                setEditButtonVisible(false);
                mChatListFragment.setConversationId(-1);
                mRecipients.clear();
                mChatToListFragment.setRecipients(mRecipients, true); // refresh ChatToListFragment
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.hide(mChatListFragment);
                ft.show(mChatToListFragment);
                ft.commit();
                // Runs the pending show and hide now, so the To field's visibility check below
                // sees the editor.
                getSupportFragmentManager().executePendingTransactions(); // execute ft immediately
                findViewById(R.id.chat_to_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.chat_regarging_panel).setVisibility(View.VISIBLE);
                if (subject != null) {
                    mRegarding.setText(subject);
                } else {
                    mRegarding.setText("");
                }
                updateSendButton();

                BaseActivityUtils.setSubtitleText(this, "");
                BaseActivityUtils.setTitleText(this, "");
                BaseActivityUtils.updateChatMembersStatus(this, null);

                if (mBuddyToText.getVisibility() == View.VISIBLE) {
                    mBuddyToText.requestFocus();
                    KeyboardListener.showSoftInput(this, mBuddyToText);
                }
                if (getIntent().getBooleanExtra(ChatActivity.EXTRA_SENDPRESSED, false)) {
                    mAkcReq.setChecked(intent.getBooleanExtra(ChatActivity.EXTRA_ACK, false));
                    mUrgent.setChecked(intent.getBooleanExtra(ChatActivity.EXTRA_URGENT, false));
                    mFyi.setChecked(intent.getBooleanExtra(ChatActivity.EXTRA_FYI, false));
                    mAsap.setChecked(intent.getBooleanExtra(ChatActivity.EXTRA_ASAP, false));
                    mUriMime = intent.getStringExtra(EXTRA_ATTACHMENT_MIME);
                    mDeleteUri = intent.getBooleanExtra(EXTRA_ATTACHMENT_DELETE, false);
                }
                // The attachment and mime extras apply whether or not EXTRA_SENDPRESSED is set.
                mAttachmentUri = intent.getParcelableExtra(EXTRA_ATTACHMENT_URI);
                if (intent.hasExtra(EXTRA_ATTACHMENT_MIME)) {
                    mUriMime = intent.getStringExtra(EXTRA_ATTACHMENT_MIME);
                }
                if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_BROADCAST)) {
                    // Only the key's presence decides whether to set the type; its value picks
                    // encrypted broadcast or plain chat.
                    mBroadcast = getIntent().getBooleanExtra(EXTRA_BROADCAST, false) ? BroadcastType.EncryptedBroadcastType : BroadcastType.NotBroadcastType;
                }
                mPersonalGroup = getIntent().getBooleanExtra(EXTRA_PERSONAL_GROUP, false);
                mConversationUuid = getIntent().getStringExtra(ChatActivity.EXTRA_CONVERSATION_UUID);
                mMessageUuid = getIntent().getStringExtra(ChatActivity.EXTRA_MESSAGE_UUID);
            }

            // set recipients passed with the intent
            ArrayList<IRecipient> recipients = (ArrayList) intent.getSerializableExtra(ChatActivity.EXTRA_RECIPIENTS);
            if (recipients != null) {
                mRecipients = recipients;
                mChatToListFragment.setRecipients(recipients, true);
            }
        }

        // Text from the Intent replaces any restored draft.
        String text = intent.getStringExtra(EXTRA_MESSAGE_TEXT);
        if (text != null) {
            mMessage.setText(text);
            mSendButton.setEnabled(true);
        }

        // attach the first of the passed attachments
        ArrayList<String> attachmentsIds = intent.getStringArrayListExtra(EXTRA_ATTACHMENTS_ID);
        if ((attachmentsIds != null) && (attachmentsIds.size() > 0)) {
            // The media file is found through the attachment's media id, or by its encrypted path,
            // and is then decrypted for preview.
            ChatMessageAttachment qAttachment = ChatMessageAttachmentDAO.getAttachmentsWithId(Long.valueOf(attachmentsIds.get(0)));
            if(qAttachment != null){
                if((qAttachment.mediaFile != null )){
                    mAttachmentMedia = MediaFilesDAO.getMediaFileWithId(Long.valueOf(qAttachment.mediaFile.mediafileId));
                }
                if(mAttachmentMedia == null) mAttachmentMedia = MediaFilesDAO.getMediaFileWithPath(qAttachment.encryptedPath);
            }
            if (mAttachmentMedia != null) {
                TemporaryDecryptMediaTask decryptionTask = new TemporaryDecryptMediaTask();
                decryptionTask.execute(mAttachmentMedia);
            }
        }

        handleMediaData(intent);

        // Pager mode is checked after the recipients are final.
        checkConversationForPagerOnlyUsers();
        refreshMultiparty();

        // false skips the deleted-contact check meant for local calls.
        onUpdateSendPanelVisibility(false);
    }

    /**
     * Attaches the first media id from the Intent. A file already on disk is decrypted for
     * preview. Otherwise its first chat attachment is downloaded, and onAttachmentTransferFinished
     * decrypts it later. Without a running service connection the download is skipped and only
     * logged.
     */
    protected void handleMediaData(Intent data) {
        ArrayList<String> mediaIds = data.getStringArrayListExtra(EXTRA_MEDIA_ID);
        if ((mediaIds != null) && (mediaIds.size() > 0)) {
            mAttachmentMedia = MediaFilesDAO.getMediaFileWithId(Long.valueOf(mediaIds.get(0)));
            if (mAttachmentMedia != null) {
                File file = new File(mAttachmentMedia.filePath);
                if (file.exists()) { //decrypt quick saved file
                    TemporaryDecryptMediaTask decryptionTask = new TemporaryDecryptMediaTask();
                    decryptionTask.execute(mAttachmentMedia);
                } else { //file not yet downloaded, get media attachment and download it
                    List<ChatMessageAttachment> chatMessageAttachments = ChatMessageAttachmentDAO.getAttachmentsForMediaFileId(mAttachmentMedia.mediafileId);
                    QliqService service = QliqService.getInstance();
                    QliqConnect conn = null;
                    if (service != null) {
                        conn = service.getConnect();
                    } else {
                        Log.e(TAG, "QliqService service is null, cannot download file");
                    }

                    if (conn == null) {
                        Log.e(TAG, "QliqConnect is null, cannot download file");
                        return;//skip further actions;
                    }
                    if (chatMessageAttachments.size() > 0) {
                        chatMessageAttachments.get(0).mediaFile = mAttachmentMedia;
                        conn.downloadAttachment(chatMessageAttachments.get(0), this);
                    } else {
                        Log.e(TAG, "chatMessageAttachments size = 0, cannot find chatMessageAttachment");
                    }
                }
            }
        }
    }

    /**
     * With no conversation, only the local flag counts. With one, the local flag or a positive
     * entry for its id in the application-wide array counts.
     */
    private boolean isForwardingWarningShown() {
        if (mChatListFragment.getConversation() == null) return isForwardingWarningShown;
        return isForwardingWarningShown || mChatListFragment.getConversation() != null && QliqApplication.getApp().mConversationWarningsArray.get(mChatListFragment.getConversation().conversationId) > 0;
    }

    /**
     * Stores into the application-wide array when a conversation exists, so the answer outlives
     * this activity; deleting the entry clears it.
     */
    private void setForwardingWarningShown(boolean isForwardingWarningShown) {
        if (mChatListFragment.getConversation() != null) {
            if (isForwardingWarningShown) QliqApplication.getApp().mConversationWarningsArray.put(mChatListFragment.getConversation().conversationId, 1);
            else QliqApplication.getApp().mConversationWarningsArray.delete(mChatListFragment.getConversation().conversationId);
        } else {
            this.isForwardingWarningShown = isForwardingWarningShown;
        }
    }

    /**
     * Compares the subject with the literal "SOS!!!". A missing or unsaved conversation also
     * returns true.
     */
    private boolean isSosConversation() {
        Conversation c = mChatListFragment.getConversation();
        if (c != null && c.conversationId >= 0) {
            return TextUtils.equals(c.subject, "SOS!!!");
        }
        return true;
    }

    /**
     * Uses the Intent's conversation id rather than the fragment's conversation, so a new chat
     * relies on the id that onHandleMessageSendResult writes back.
     */
    private boolean isCareChannel() {
        Conversation c = ConversationDAO.getConversationWithId(getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1));
        return isCareChannel(c);
    }

    /**
     * A conversation is a care channel when it is stored and a care channel row exists with its
     * uuid.
     */
    private static boolean isCareChannel(Conversation c) {
        return c != null && c.conversationId >= 0 && CareChannelDao.existsWithUuid(c.uuid);
    }

    private boolean isGroupConversation() {
        Conversation c = mChatListFragment.getConversation();
        if (c != null) {
            return c.isGroupChat();
        }
        return false;
    }

    /**
     * If the newest stored message matches the adapter's item 0, only a redraw is requested;
     * otherwise the whole chat is reloaded. The adapter is also told whether this is a care
     * channel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "chat - onResume");
        try {
            if (mChatListFragment != null) {
                Conversation c = mChatListFragment.getConversation();
                if (c != null && c.conversationId >= 0) {

                    ChatMessage msg = ChatMessageDAO.getLatestMsg(c.conversationId, c);
                    if (msg != null && mChatListFragment.getChatListAdapter() != null && mChatListFragment.getChatListAdapter().getItemCount() > 0) {
                        ChatMessage lastMessage = mChatListFragment.getChatListAdapter().getItem(0);
                        if (lastMessage != null && lastMessage.messageId == msg.messageId) {
                            mChatListFragment.getChatListAdapter().notifyDataSetChanged();
                        } else mChatListFragment.updateChat(true, false);
                    }
                    if (mChatListFragment.getChatListAdapter() != null) mChatListFragment.getChatListAdapter().isCareChannel = isCareChannel(c);
                }
            }
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    private boolean mConfigChanged = false;
    /**
     * The pending attachment as a Uri and, when it came from stored media, as the media record.
     * onSendPressed sends the Uri.
     */
    private Uri mAttachmentUri;
    private MediaFile mAttachmentMedia;

    /**
     * Broadcast type for the next send, set from the conversation, the Intent or the answer to
     * checkConversation's question.
     */
    private BroadcastType mBroadcast = BroadcastType.NotBroadcastType;

    /**
     * Returns a reason string when the user may not send to or change the current conversation, or
     * null when access is allowed or no conversation is stored. Multiparty chats need messaging
     * rights and a non-deleted participant. Groups must exist and not be deleted. An unknown
     * contact type fails.
     */
    protected String hasModifyAccess(boolean sending, boolean localCall) {

        Conversation c = mChatListFragment.getConversation();
        if (c != null && c.conversationId >= 0) {
            final SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(c.contactQliqId);
            if (contactType == SipContact.SipContactType.MultiPartyChat) {
                MultiParty mp = MultiPartyDAO.getMultiParty(c.contactQliqId);
                if (mp != null) {
                    if (!mp.canMessage || !MultiPartyDAO.hasNonDeletedParticipants(c.contactQliqId)) {
                        return getString(R.string.not_mp_member);
                    }
                }
            } else if (contactType == SipContact.SipContactType.Group) {
                QliqGroup g = QliqGroupDAO.getGroupWithQliqId(c.contactQliqId);
                // A missing or deleted group blocks every action.
                if (g == null || g.isDeleted) return getString(R.string.no_group_access);
                // When sending in an existing group chat this rights check is skipped; new chats
                // and other actions need broadcast or messaging rights.
                if ((newChat || !sending) && !g.canBroadcast && !g.canMessage) {
                    return getString(R.string.no_group_access);
                }
            } else if (contactType == SipContact.SipContactType.User) {
                final QliqUser user = QliqUserDAO.getUserWithId(c.contactQliqId);
                // With localCall false, a deleted user does not block.
                if (localCall && user != null && "deleted".equals(user.status)) {
                    Log.e(TAG, "The recipient is no longer a contact; user already deleted: " + c.contactQliqId);
                    return getString(R.string.user_no_longer_a_contact, user.getDisplayName());
                }
                // Also refreshes the contact from the server; error codes 103 or 104 in the reply
                // re-run the send panel check.
                requestContactDetails(user);
            } else if (contactType == SipContact.SipContactType.Unknown) {
                Log.e(TAG, "The recipient is no longer a contact; Unknown SipContactType for userId: " + c.contactQliqId);
                return getString(R.string.no_longer_a_contact);
            }
        }
        return null;
    }

    /**
     * Null users are ignored. Credentials come from stored preferences, and the reply callback
     * posts its UI work to the UI thread.
     */
    public void requestContactDetails(final QliqUser user) {
        if (user == null) {
            return;
        }
        String userId = QliqPreferences.getUserName();
        String password = QliqPreferences.getPassword();
        GetContactInfoService svc = new GetContactInfoService(this);
        svc.enqueue(userId, password, user.qliqId, true, result -> {
            if (result.errorCode == 103
                    || result.errorCode == 104) {
                runOnUiThread(() -> onUpdateSendPanelVisibility(true));
            }
        });
    }

    /**
     * Replaces the send container with an error line giving the access failure reason, or restores
     * it, then recalculates the call buttons.
     */
    @SuppressLint("SetTextI18n")
    private void onUpdateSendPanelVisibility(boolean useLocalCall) {
        String failReason = hasModifyAccess(false, useLocalCall);
        if (failReason != null) {
            UIUtils.setGone(findViewById(R.id.chat_send_container));
            TextView errorPanel = (TextView) findViewById(R.id.text_err_panel);
            UIUtils.setVisible(errorPanel);
            errorPanel.setText(getString(R.string.cannot_send_a_message) + ": " + failReason);
        } else {
            UIUtils.setVisible(findViewById(R.id.chat_send_container));
            UIUtils.setGone(findViewById(R.id.text_err_panel));
        }
        displayVideoCallView();
    }

    /**
     * Resets the delivery status to 0 and clears receivedAt, then hands the message to the list
     * fragment's send path.
     */
    public void resendMessage(ChatMessage msg) {
        if (msg != null) {
            Log.i(TAG, "resendMessage: " + msg.callId + " text: " + msg.message);
            msg.setDeliveryStatus(0);
            msg.receivedAt = null;
            ChatListFragment.SendMessageTaskParameter parameter = new ChatListFragment.SendMessageTaskParameter();
            parameter.resendMessage = msg;
            mChatListFragment.sendMessage(parameter);
        }
    }

    /**
     * Entry point for sending, also called again from dialogs with a null view. It checks
     * recipients, text and length, disables the button, runs checkConversation, and if that passes
     * packs the composer state into a send parameter for ChatListFragment. A failed check
     * re-enables the button.
     */
    public void onSendPressed(View v) {
        // Without a current user record the screen closes.
        if (QliqUserDAO.getMyUser() == null) {
            finish();
            return;
        }

        if (mSendButton.isEnabled()) {
            String text = mMessage.getText().toString().trim();
            // Recipient chips typed in the editor count even before they reach mRecipients.
            if ((mRecipients == null || mRecipients.isEmpty()) && mChatToListFragment.mSpans.isEmpty()) {
                UIUtils.showMessage(this, null, getString(R.string.please_enter_recipient_name));
                updateSendButton();
            } else if (text.length() == 0 && mAttachmentUri == null) {
                UIUtils.showMessage(this, null, getString(R.string.please_enter_message));
                updateSendButton();

                mMessage.requestFocus();
            } else if (text.length() > MAX_MESSAGE_LEN) {
                UIUtils.showMessage(this, null, getString(R.string.message_too_long));
                updateSendButton();
                mMessage.requestFocus();
            } else {
                Log.i(TAG, "onSendPressed with text: " + text + " ;attach: " + (mAttachmentUri != null));

                // The button is disabled before checkConversation, which re-enables it through
                // updateSendButton when it stops, so a dialog answer can call this method again.
                mSendButton.setEnabled(false);

                if (checkConversation()) {

                    // The field is cleared as soon as the checks pass, before the send finishes.
                    mMessage.setText("");

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.hide(mChatToListFragment);
                    ft.commit();
                    ChatListFragment.SendMessageTaskParameter sendMessageTaskParameter = new ChatListFragment.SendMessageTaskParameter();
                    sendMessageTaskParameter.messageText = text;
                    sendMessageTaskParameter.ackRequired = mAkcReq.isChecked();
                    sendMessageTaskParameter.attachmentURI = mAttachmentUri;
                    sendMessageTaskParameter.uriMime = mUriMime;
                    sendMessageTaskParameter.subject = ((TextView) findViewById(R.id.chat_regarading_edit)).getText().toString();
                    sendMessageTaskParameter.participants = mRecipients;
                    sendMessageTaskParameter.priority = getPriority();
                    sendMessageTaskParameter.isBroadcast = mBroadcast;
                    sendMessageTaskParameter.isPersonalGroup = mPersonalGroup;
                    sendMessageTaskParameter.conversationUuid = mConversationUuid;
                    sendMessageTaskParameter.messageUuid = mMessageUuid;
                    sendMessageTaskParameter.deleteUri = mDeleteUri;
                    sendMessageTaskParameter.thumbnail = uriThumb;
                    mChatListFragment.sendMessage(sendMessageTaskParameter);
                    // The send task now owns deletion, so onDestroy will not remove the file.
                    mDeleteUri = false;
                } else {
                    updateSendButton();
                }
            }
        }
    }

    /**
     * Receives the send task's result. In both outcomes the composer's attachment, flags and
     * message uuid are cleared. On success the new conversation id goes into the Intent, MODE_VIEW
     * is set and newChat ends. On failure an alert is shown, or the user is logged out if the
     * service is gone.
     */
    public void onHandleMessageSendResult(ChatListFragment.SendMessageTaskResult sendResult) {
        mUriMime = null;
        mDeleteUri = false;
        mAttachmentUri = null;
        mAttachmentMedia = null;
        updateNewMessageThumbnail(null);
        mMessageUuid = null;
        mAkcReq.setChecked(false);
        mAckCheckedByUser = false;
        mAsap.setChecked(false);
        mUrgent.setChecked(false);
        mFyi.setChecked(false);
        updateSendButton();
        if (sendResult.resultCode != 0) {
            if (QliqService.getInstance() == null) {
                QliqApplication.getApp().doLogout(true, null);
                finish();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cannot send message");
            builder.setMessage(sendResult.errorMessage);
            builder.setNeutralButton("OK", null);
            showDialog(builder);
        } else {
            if (mMessage != null) {
                mMessage.setText("");
            }
            if (getIntent() != null) {
                if (sendResult.msg != null) {
                    // The extras are read, changed and put back, because getExtras returns a copy
                    // of the Intent's bundle.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        extras.putLong(EXTRA_CONVERSATION_ID, sendResult.msg.conversationId);
                        getIntent().putExtras(extras);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong(EXTRA_CONVERSATION_ID, sendResult.msg.conversationId);
                        getIntent().putExtras(bundle);
                    }
                }
                getIntent().putExtra(KEY_EDIT_MODE, MODE_VIEW);
            }
            if (newChat) {
                // On a first send, the local forwarding flag moves to the application-wide array
                // under the new conversation.
                setForwardingWarningShown(isForwardingWarningShown());
            }
            newChat = false;
            mEditMode = MODE_VIEW;
        }
        UIUtils.hideProgress(mDialog);
        setEditButtonVisible(true);
    }

    /**
     * Returns an empty string when there are no recipients.
     */
    public String getLastRecipientName() {
        int index = mRecipients.size() - 1;
        if (index >= 0) {
            IRecipient r = mRecipients.get(index);
            return r.getDisplayName();
        }
        return "";
    }

    /**
     * Replaces the stored Intent first, so code that reads getIntent sees the new extras, then
     * runs handleIntent again. In landscape the acknowledgement panel is shown first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.i(TAG, "chat - onNewIntent");
        if (isFinishing()) {
            return;
        }
        int config = getResources().getConfiguration().orientation;
        if (config == Configuration.ORIENTATION_LANDSCAPE) {
            setAkcPanelVisibility(true);
        }

        handleIntent(intent);
    }

    /**
     * Saves recipients, mode and the pending attachment; onCreate restores them before
     * handleIntent.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        BaseActivityUtils.putRecipientsToBundle(mRecipients, KEY_RECIPIENTS, savedInstanceState);

        savedInstanceState.putInt(KEY_EDIT_MODE, mEditMode);
        savedInstanceState.putParcelable(KEY_ATTACHMENT_URI, mAttachmentUri);
        savedInstanceState.putString(KEY_URI_MIME, mUriMime);
        savedInstanceState.putParcelable(KEY_PHOTO_FILE_URI_HOLDER, photoFileUriHolder);
        savedInstanceState.putBoolean(KEY_DELETE_URI, mDeleteUri);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * A progress dialog still showing when the screen stops is dismissed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Does nothing when the dialog is already showing, so the first message stays.
     */
    protected void showDecryptionProgress() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setMessage(getResources().getString(R.string.decrypting));
            mDialog.setIndeterminate(true);
            mDialog.show();
        }
    }

    protected void showProgress() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setMessage(getResources().getString(R.string.please_wait));
            mDialog.setIndeterminate(true);
            mDialog.show();
        }
    }

    /**
     * Clears the pending attachment, first deleting the file if mDeleteUri is set. A media-only
     * attachment with no Uri is dropped without refreshing the preview.
     */
    public void removeAttachment() {
        mAttachmentMedia = null;
        if (mAttachmentUri != null) {
            if (mDeleteUri) {
                File file = UriPathUtils.getFile(ChatActivity.this, mAttachmentUri);
                FileUtils.deleteFile(file);
            }
            mAttachmentUri = null;
            mUriMime = null;
            updateNewMessageThumbnail(null);
            mDeleteUri = false;
        }
    }

    /**
     * Per-instance flags: the group warning was shown, the broadcast-or-group question was asked,
     * and a participant picker is open, which blocks a second picker until its result arrives.
     */
    private boolean mWasGroupWarningShown = false;
    private boolean mWasGroupChatTypeQuestionShown = false;
    private boolean mParticipantSelectionStarted = false;

    /**
     * Removes the attachment only when the broadcast carries EXTRA_ATTACH_DELETE set to true.
     */
    private final BroadcastReceiver mAttachUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(ChatActivity.EXTRA_ATTACH_DELETE) && intent.getExtras().getBoolean(ChatActivity.EXTRA_ATTACH_DELETE)) {
                removeAttachment();
            }
        }
    };

    /**
     * On a contact change, refreshes the presence line if it is the conversation's contact, and
     * swaps a fresh copy into the recipient list for a matching user. Either case re-runs the
     * pager and call button checks.
     */
    private final BroadcastReceiver mContactUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mChatListFragment != null) {
                Conversation conversation = mChatListFragment.getConversation();
                if (conversation != null) {
                    boolean shouldUpdateViews = false;
                    String updatedUserId = "";
                    if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("qliqUserId")) {
                        updatedUserId = intent.getExtras().getString("qliqUserId");
                    }

                    if (updatedUserId != null && !TextUtils.isEmpty(conversation.contactQliqId) && updatedUserId.equals(conversation.contactQliqId)) {
                        shouldUpdateViews = true;
                        BaseActivityUtils.updateChatMembersStatus(ChatActivity.this, SipContactHelper.getDisplayUserStatus(conversation.contactQliqId));
                    }

                    if (updatedUserId != null && mRecipients != null) {
                        for (int i = 0; i < mRecipients.size(); i++) {
                            if (mRecipients.get(i) instanceof QliqUser && TextUtils.equals(((QliqUser)mRecipients.get(i)).qliqId, updatedUserId)) {
                                mRecipients.set(i, QliqUserDAO.getUserWithId(updatedUserId));
                                shouldUpdateViews = true;
                                break;
                            }
                        }
                    }

                    if (shouldUpdateViews) {
                        checkConversationForPagerOnlyUsers();
                        displayVideoCallView();
                    }
                }
            }
        }
    };

    /**
     * Reloads recipients and the access state when the broadcast names this conversation by
     * contact id or by a positive conversation id.
     */
    private final BroadcastReceiver mChatUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int convId = intent.getIntExtra("conversationId", 0);
                String qliqId = intent.getStringExtra("qliqId");

                Conversation conversation = mChatListFragment.getConversation();
                if (conversation != null && (conversation.contactQliqId.equals(qliqId) || convId > 0 && conversation.conversationId == convId)) {
                    conversation = ConversationDAO.getConversationWithId(conversation.conversationId);
                    getRecipientsFromConversation(conversation);
                    onUpdateSendPanelVisibility(false);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * In pager mode the acknowledgement panel stays hidden and the pager warning panel takes its
     * place. Otherwise the pager panel is hidden and show controls the acknowledgement panel.
     */
    private void setAkcPanelVisibility(boolean show) {
        if (mIsPagerMode) {
            akcReqPanel.setVisibility(View.GONE);
            setPagerOnlyPanel(show);
        } else {
            setPagerOnlyPanel(false);
            akcReqPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Participant picker with the add-participants hint and no filter.
     */
    private void runSelectContacts(int actionId, List<IRecipient> sipContacts, String subject) {
        runSelectContacts(actionId, sipContacts, R.string.select_add_participants, subject, "");
    }

    public void runSelectContacts(int actionId, List<IRecipient> sipContacts, int hintId, String sipListFilter) {
        runSelectContacts(actionId, sipContacts, hintId, "", sipListFilter);
    }

    /**
     * Refuses when modify access fails, and starts only one picker until onActivityResult clears
     * mParticipantSelectionStarted. Action 6 opens the care channel editor or the participant
     * preview list; other actions open the general contact picker.
     */
    private void runSelectContacts(int actionId, List<IRecipient> sipContacts, int hintId, String subject, String sipListFilter) {

        String failReason = hasModifyAccess(false, true);
        if (failReason != null) {
            UIUtils.showMessage(this, getString(R.string.cannot_modify_conversation), failReason);
            return;
        }
        if(!mParticipantSelectionStarted) {
            mParticipantSelectionStarted = true;
            if (6 == actionId) {
                KeyboardListener.hideSoftInput(this);
                if (isCareChannel()) {
                    Intent intent = CareChannelDetailActivity.createStartActivityIntent(this, ConversationDAO.getConversationWithId(getIntent().getLongExtra(EXTRA_CONVERSATION_ID, -1)).uuid, sipContacts, subject);
                    startActivityForResult(intent, actionId);
                } else {
                    Conversation c = mChatListFragment.getConversation();
                    Intent intent = ContactsPreviewSelectedListActivity.createStartActivityIntent(this, sipContacts, subject, c != null ? c.conversationId : 0, c.contactQliqId);
                    startActivityForResult(intent, actionId);
                }
            } else {
                Intent intent = ContactsSelectedListActivity.createStartActivityIntent(this, null, sipContacts, getString(hintId), getString(R.string.next_button_caption), sipListFilter);
                startActivityForResult(intent, actionId);
            }
        }
    }

    /**
     * In MODE_NEW, or when the editor is hidden, back leaves the screen, first opening
     * MainActivity if this activity is the task root. While a stored conversation is being edited,
     * back just closes the editor.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mEditMode == MODE_NEW || !mChatToListFragment.isVisible()) {
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                super.onBackPressed();
            } else {
                finishEditConversation();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Angle brackets are removed, the first five characters dropped and the part before the first
     * @ kept; for example, "<abcde555@x>" becomes "555". Strings of five characters or fewer only
     * lose their brackets, and null or empty input is returned unchanged.
     */
    private String getPagerNumber(String pagerInfo) {
        if(!TextUtils.isEmpty(pagerInfo)){
            pagerInfo = pagerInfo.replaceAll("<", "").replaceAll(">", "");

            if (pagerInfo.length() > 5) {
                pagerInfo = pagerInfo.substring(5);
                String[] contactData = pagerInfo.split("@");

                if (contactData.length > 0) {
                    pagerInfo = contactData[0];
                }

                if (pagerInfo.equals("@")) {
                    pagerInfo = "";
                }
            }
        }
        return pagerInfo;
    }

    /**
     * Maps a patient record to a Contact for the details screen. The email field holds a gender
     * and age line, and patientData gets one labelled pair for each non-empty field, in a fixed
     * order. Age 0 is treated as unknown, so a gender with age 0 yields only the gender text.
     */
    public static Contact getContactForFhirPatient(Context ctx, Patient patient) {
        Contact c = new Contact();
        c.contactType = Contact.QliqContactType.QliqContactTypeFhirPatient;
        c.uuid = patient.getUuid();
        c.firstName = patient.getFirstName();
        c.lastName = patient.getLastName();
        c.middleName = patient.getMiddleName();

        if (patient.getGender() != null && patient.age() != 0) {
            c.email = ctx.getString(R.string.patient_TitleGender, patient.getGender().toString(), patient.age());
        } else if (patient.getGender() != null) {
            c.email = patient.getGender().toString();
        } else if (patient.age() != 0) {
            c.email = ctx.getString(R.string.patient_TitleAge, patient.age());
        } else {
            c.email = "";
        }
        c.patientData = new ArrayList<>();
        if (!TextUtils.isEmpty(patient.getDateOfBirth())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleDateOfBirdth), patient.getDateOfBirth()));
        }
        // Deceased is added as a label with an empty value.
        if (patient.getDeceased()) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleDeceased), ""));
        }
        if (!TextUtils.isEmpty(patient.getDateOfDeath())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleDateOfDeath), patient.getDateOfDeath()));
        }
        if (!TextUtils.isEmpty(patient.getRace())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleRace), patient.getRace()));
        }
        if (!TextUtils.isEmpty(patient.getInsurance())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleInsurance), patient.getInsurance()));
        }
        if (!TextUtils.isEmpty(patient.getMasterPatientIndex())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleMasterPatientIndex), patient.getMasterPatientIndex()));
        }
        if (!TextUtils.isEmpty(patient.getMedicalRecordNumber())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleMedicalRecordNumber), patient.getMedicalRecordNumber()));
        }
        if (!TextUtils.isEmpty(patient.getPatientAccountNumber())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitlePatientAccountNumber), patient.getPatientAccountNumber()));
        }
        if (!TextUtils.isEmpty(patient.getSocialSecurityNumber())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleSocialSecurityNumber), patient.getSocialSecurityNumber()));
        }
        if (!TextUtils.isEmpty(patient.getDriversLicenseNumber())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleDriversLicenceNumber), patient.getDriversLicenseNumber()));
        }
        if (!TextUtils.isEmpty(patient.getUuid())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleFhirID), patient.getUuid()));
        }
        if (!TextUtils.isEmpty(patient.getPhoneHome())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitlePhoneHome), patient.getPhoneHome()));
        }
        if (!TextUtils.isEmpty(patient.getPhoneWork())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitlePhoneWork), patient.getPhoneWork()));
        }
        if (!TextUtils.isEmpty(patient.getEmail())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleEmail), patient.getEmail()));
        }
        if (!TextUtils.isEmpty(patient.getAddress())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleAddress), patient.getAddress()));
        }
        if (!TextUtils.isEmpty(patient.getNationality())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleNationality), patient.getNationality()));
        }
        if (!TextUtils.isEmpty(patient.getLanguage())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleLanguage), patient.getLanguage()));
        }
        if (!TextUtils.isEmpty(patient.getMaritalStatus())) {
            c.patientData.add(new Contact.Pair(ctx.getString(R.string.patient_TitleMaritalStatus), patient.getMaritalStatus()));
        }
        return c;
    }

    /**
     * Checks access, then requires a mobile number on each user recipient; the call goes to the
     * last user recipient. Groups and other recipient types are skipped.
     */
    private void onCallPressed() {
        String failReason = hasModifyAccess(false, true);
        if (failReason != null) {
            UIUtils.showMessage(this, getString(R.string.cannot_call), failReason);
            return;
        }
        Contact contact = null;
        for (IRecipient r : mRecipients) {
            if (r instanceof QliqUser) {
                contact = (Contact) r;
                if (TextUtils.isEmpty(contact.mobile)) {
                    UIUtils.showMessage(this, getString(R.string.no_phone_title), getString(R.string.no_phone_number));
                    return;
                }
            }
        }
        if (contact != null) {
            PhoneUtils.onCallPressed(this, contact.getDisplayName(), contact.mobile);
        }
    }

    /**
     * Requires the video feature, then modify access, then an internet connection, in that order.
     */
    private void onVideoCallPressed() {
        if (!UserFeatureInfo.load(this).video_calls) {
            UIUtils.showMessage(this, getString(R.string.TitleNotActivated), getString(R.string.videocall_integration));
            return;
        }
        String failReason = hasModifyAccess(false, true);
        if (failReason != null) {
            UIUtils.showMessage(this, getString(R.string.cannot_call), failReason);
            return;
        }
        if (NetworkUtils.hasInternetConnection(this)) {
            goToVideoCallActivity();
        } else {
            UIUtils.showMessage(this, null, getString(R.string.unable_call_no_internet));
        }
    }

    /**
     * Picks the callee: the conversation's own contact for 1-to-1 chats, otherwise the first
     * non-deleted user recipient. The call is blocked only when a user record exists and is not
     * online.
     */
    private void goToVideoCallActivity() {
        // Get contact according to conversation
        Conversation c = mChatListFragment.getConversation();
        String contactId = c.contactQliqId;

        QliqUser contact = null;
        SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(contactId);
        if (contactType == SipContact.SipContactType.User) {
            contact = QliqUserDAO.getUserWithId(contactId);
        } else {
            for (IRecipient r : mRecipients) {
                if (r instanceof QliqUser) {
                    QliqUser u = (QliqUser) r;
                    if (!"deleted".equals(u.status)) {
                        contact = u;
                        contactId = contact.getQliqId();
                        break;
                    }
                }
            }
        }

        // Check if call is possible
        if (contact == null) {
            contact = QliqUserDAO.getUserWithId(contactId);
        }

        if ((contact != null) && (contact.establishedPresenceStatus != QliqUser.EstablishedPresenceStatus.ONLINE)) {
            UIUtils.showMessage(this, null, getString(R.string.userIsNotOnline));
        } else {
            Intent intent = new Intent(this, VideoCallActivity.class);
            intent.putExtra("qliqId", contactId);
            intent.putExtra("isCaller", true);
            startActivity(intent);
        }
    }

    /**
     * A user counts when it is not deleted and not the current user, and the current user is not
     * deleted. With checkForNonQliqContact, pending or inactive users are excluded too. A null
     * user passes unless the current user is deleted.
     */
    private boolean isValidUser(QliqUser user, boolean checkForNonQliqContact) {
        QliqUser qliqMe = QliqUserDAO.getMyUser();
        boolean isValidUser = (qliqMe == null) || !"deleted".equals(qliqMe.status);
        isValidUser = (user != null && "deleted".equals(user.status)) ? false : isValidUser;
        isValidUser = qliqMe != null && (user != null && TextUtils.equals(user.qliqId, qliqMe.qliqId)) ? false : isValidUser;

        //Additionally check for statuses of contact; pending/inactive statuses mean is not qliq user
        if (checkForNonQliqContact && user != null) {
            isValidUser = !TextUtils.equals(user.status, "pending") ? isValidUser : false;
            isValidUser = !TextUtils.equals(user.status, "inactive") ? isValidUser : false;
        }
        return isValidUser;
    }

    /**
     * Counts the valid user recipients; groups and other types are not counted.
     */
    private int getVisibleRecipientsCount(boolean checkForNonQliqContact) {
        int count = 0;
        for (int i = 0; i < mRecipients.size(); i++) {
            IRecipient r = mRecipients.get(i);
            if (r instanceof QliqUser) {
                QliqUser user = (QliqUser) r;
                count = isValidUser(user, checkForNonQliqContact) ? count + 1 : count;
            }
        }
        return count;
    }

    /**
     * True for a stored conversation whose contact is a valid user, or whose only recipient is a
     * valid user. Unsaved conversations return false.
     */
    public boolean isSingleUserChat(boolean checkForNonQliqContact) {
        Conversation c = mChatListFragment.getConversation();
        if (c != null && c.conversationId >= 0) {
            SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(c.contactQliqId);
            if (contactType == SipContact.SipContactType.User) {
                QliqUser recipient = QliqUserDAO.getUserWithId(c.contactQliqId);
                return isValidUser(recipient, checkForNonQliqContact);
            } else {
                if ((mRecipients.size() == 1) && (getVisibleRecipientsCount(checkForNonQliqContact) == 1)) {
                    for (int i = 0; i < mRecipients.size(); i++) {
                        IRecipient r = mRecipients.get(i);
                        if (r instanceof QliqUser) {
                            QliqUser user = (QliqUser) r;
                            if (isValidUser(user, checkForNonQliqContact)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * When the stored multiparty chat is marked as unable to message, its details are fetched from
     * the server again; the result callback is empty.
     */
    private void refreshMultiparty(){
        Conversation c = mChatListFragment.getConversation();
        if (c != null && c.conversationId >= 0 && !TextUtils.isEmpty(c.contactQliqId)) {
            MultiParty multiParty = MultiPartyDAO.getMultiParty(c.contactQliqId);
            if (multiParty != null && !multiParty.canMessage) {
                String userName = QliqPreferences.getUserName();
                String password = QliqPreferences.getPassword();
                new GetMultiPartyService(this).enqueue(userName, password, c.contactQliqId, result -> {});
            }
        }
    }

    /**
     * Care channels get the patient's full name and encounter summary as the title; other
     * conversations get the contact's display name. The subject line is the subtitle in both
     * cases.
     */
    public void updateTitle(Conversation conversation) {
        BaseActivityUtils.setSubtitleText(this, getSubjectLine(this, conversation));

        if (isCareChannel(conversation)) {
            Encounter e = EncounterDao.selectOneByUuid(conversation.uuid);
            String title = e.getPatient().fullName() + " " + e.summaryTextForRecentsList();
            BaseActivityUtils.setTitleText(this, title);
        } else {
            BaseActivityUtils.setTitleText(this, SipContactHelper.getDisplayName(conversation.contactQliqId));
        }
    }

    /**
     * Rebuilds mRecipients from storage. A group conversation becomes the single group with no
     * presence line. Otherwise the conversation's users are loaded, presence is shown only when
     * there is exactly one, and statuses are refreshed from the server.
     */
    private void getRecipientsFromConversation(Conversation conversation) {
        mRecipients.clear();
        if (SipContactDAO.getTypeForQliqId(conversation.contactQliqId) == SipContact.SipContactType.Group) {
            QliqGroup group = QliqGroupDAO.getGroupWithQliqId(conversation.contactQliqId);
            mRecipients.add(group);
            BaseActivityUtils.updateChatMembersStatus(this, null);
        } else {
            List<QliqUser> users = ConversationDAO.getUsers(conversation);
            mRecipients.addAll(users);
            final String subtitleId = mRecipients.size() == 1 ? mRecipients.get(0).getQliqId() : null;
            BaseActivityUtils.updateChatMembersStatus(this, SipContactHelper.getDisplayUserStatus(subtitleId));
            updatePresenceStatus();
        }
        displayVideoCallView();
    }

    /**
     * Requests each user's presence on a plain background thread, one call per user; an error
     * stops the loop and is logged.
     */
    private void updatePresenceStatus() {
        new Thread(() -> {
            GetPresenceStatusService presenceStatusService = new GetPresenceStatusService(this);
            try {
                Credentials credentials = Session.getInstance().getCredentials();
                for (IRecipient r : mRecipients) {
                    if (r instanceof QliqUser) {
                        String userId = ((QliqUser)r).qliqId;
                        presenceStatusService.getPresenceStatus(credentials.getEmail(), credentials.getPasswordBase64(),
                                userId, "conversation view");
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "Cannot get presence status: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Both call buttons show only for a saved 1-to-1 chat with a valid user outside pager mode;
     * the video button also needs the feature flag. audioOn equals videoOn, so the call button
     * follows the same rule.
     */
    private void displayVideoCallView() {
        boolean videoOn = !newChat && !mIsPagerMode && isSingleUserChat(true);//hide it unless the only one primary qliq user
        boolean audioOn = videoOn;
        if (!videoOn) {
            UIUtils.setGone(getToolBar().findViewById(R.id.video_call_button),
                    getToolBar().findViewById(R.id.call_button));
        } else {
            if (UserFeatureInfo.load(ChatActivity.this).video_calls) {
                getToolBar().findViewById(R.id.video_call_button).setVisibility(View.VISIBLE);
            } else {
                getToolBar().findViewById(R.id.video_call_button).setVisibility(View.GONE);
            }
            getToolBar().findViewById(R.id.call_button).setVisibility(audioOn ? View.VISIBLE : View.GONE);
        }
    }
}
