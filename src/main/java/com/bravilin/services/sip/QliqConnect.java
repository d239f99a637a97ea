package com.bravilin.services.sip;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.core.app.AlarmManagerCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bravilin.MainActivity;
import com.bravilin.QliqAlarmReceiver;
import com.bravilin.QliqAlarmWorker;
import com.bravilin.QliqApplication;
import com.bravilin.QliqFailMessageAlarmReceiver;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.json.JsonUtil;
import com.bravilin.models.common.JsonMessage;
import com.bravilin.models.common.ReceivedPushNotification;
import com.bravilin.models.qliqconnect.BroadcastType;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.models.qliqconnect.MessageStatusLog;
import com.bravilin.models.qliqconnect.MetaData;
import com.bravilin.models.qliqconnect.MultiParty;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.models.qliqconnect.SoundNotificationProfile;
import com.bravilin.models.qliqconnect.SoundSetting;
import com.bravilin.models.qliqconnect.StructuredAttachment;
import com.bravilin.models.sip.SipContact;
import com.bravilin.network.OnProgressListener;
import com.bravilin.network.qliqstor.QliqStorClient;
import com.bravilin.pjsip.Sip;
import com.bravilin.pjsip.SipMessage;
import com.bravilin.pjsip.SipMessageStatusListener;
import com.bravilin.qx.web.CareChannelDao;
import com.bravilin.qx.web.FhirProcessor;
import com.bravilin.qx.web.UploadToQliqStorTask;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.DownloadContactsService;
import com.bravilin.services.db.ChatMessageAttachmentDAO;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.EncryptedSipMessageDAO;
import com.bravilin.services.db.IDbAdapter;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.MessageQliqStorStatusDao;
import com.bravilin.services.db.MessageStatusLogDAO;
import com.bravilin.services.db.MultiPartyDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.ReceivedPushNotificationDao;
import com.bravilin.services.db.SipContactDAO;
import com.bravilin.services.db.SoundSettingsDAO;
import com.bravilin.services.media.AttachmentDownloadTask;
import com.bravilin.services.media.AttachmentDownloadWorker;
import com.bravilin.services.media.AttachmentUpload;
import com.bravilin.services.media.FileProvider;
import com.bravilin.services.qliqconnect.ChatEventHelper;
import com.bravilin.services.qliqconnect.PushMessageToQliqStorHelper;
import com.bravilin.services.qliqconnect.VideoChatEventHandler;
import com.bravilin.services.web.BaseService;
import com.bravilin.services.web.CreateMultiPartyService;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.services.web.LoginService;
import com.bravilin.services.web.ModifyConversationStatusService;
import com.bravilin.services.web.QuickMessagesService;
import com.bravilin.services.web.SendMessageToNonqliqUserService;
import com.bravilin.services.web.UserConfigService;
import com.bravilin.sip.SipService;
import com.bravilin.sip.api.SipProfile;
import com.bravilin.sip.service.Credentials;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.QliqAlertFullScreen;
import com.bravilin.ui.qliqconnect.QliqAppWidgetProvider;
import com.bravilin.ui.qliqconnect.QliqTranslucentAlert;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.KeychainUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.NotificationHelper;
import com.bravilin.utils.QliqAlertWakeLock;
import com.bravilin.utils.UnixTimestamp;
import com.bravilin.utils.UriPathUtils;
import com.bravilin.utils.UserNotifications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces: JSON messages arriving over SIP, status changes for SIP
 * messages sent with this object as listener, and the result of fetching a SIP contact that was
 * missing for an incoming message, which feeds that message back into processChatMessage.
 */
public class QliqConnect implements JsonMessageListener, SipMessageStatusListener, GetAnySipContactOrPrivateKeyHelper.Listener {
    private static final String TAG = "QliqConnect";
    /**
     * Action strings of the local broadcasts sent through QliqApplication; the extras differ per
     * action and are set where each broadcast is built, for example uuid and conversationuuid for
     * a received message, uuid and toUserId for an ack.
     */
    public static final String ACTION_CHAT_ACK_RECEIVED = "com.bravilin.qliqconnect.CHAT_ACK_RECEIVED";
    public static final String ACTION_CHAT_MESSAGE_RECEIVED = "com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED";
    public static final String ACTION_CHAT_MESSAGE_SENT = "com.bravilin.qliqconnect.CHAT_MESSAGE_SENT";
    public static final String ACTION_CHAT_MESSAGE_READ = "com.bravilin.qliqconnect.CHAT_MESSAGE_READ";
    public static final String ACTION_CHAT_MESSAGE_RECALLED = "com.bravilin.qliqconnect.CHAT_MESSAGE_RECALLED";
    public static final String ACTION_CHAT_MESSAGE_STATUS_CHANGED = "com.bravilin.qliqconnect.CHAT_MESSAGE_STATUS_CHANGED";
    public static final String ACTION_CONVERSATION_MUTED = "com.bravilin.ACTION_CONVERSATION_MUTED";
    public static final String ACTION_CONVERSATION_ARCHIVED = "com.bravilin.ACTION_CONVERSATION_ARCHIVED";
    public static final String ACTION_CONVERSATION_RESTORED = "com.bravilin.ACTION_CONVERSATION_RESTORED";
    public static final String ACTION_CONVERSATION_REMOVED = "com.bravilin.ACTION_CONVERSATION_REMOVED";
    public static final String ACTION_MULTIPARTY_CHAT_CHANGED = "com.bravilin.ACTION_MULTIPARTY_CHAT_CHANGED";
    public static final String ACTION_INVITATION_ACCEPTED = "com.bravilin.ACTION_INVITATION_ACCEPTED";
    public static final String ACTION_INVITATION_DECLINED = "com.bravilin.ACTION_INVITATION_DECLINED";
    public static final String ACTION_CONTACT_GROUP_CHANGED = "com.bravilin.ACTION_CONTACT_GROUP_CHANGED";
    public static final String ACTION_LOCAL_CONTACT_GROUP_CHANGED = "com.bravilin.ACTION_LOCAL_CONTACT_GROUP_CHANGED";
    public static final String ACTION_QLIQ_SERVICE_STARTED = "com.bravilin.ACTION_QLIQ_SERVICE_STARTED";
    public static final String ACTION_LOGOUT = "com.bravilin.ACTION_LOGOUT";
    public static final String ACTION_PRESENCE_CHANGED = "com.bravilin.ACTION_PRESENCE_CHANGED";
    public static final String ACTION_ATTACH_UPLOAD_PROGRESS_CHANGED = "com.bravilin.ACTION_ATTACH_UPLOAD_PROGRESS_CHANGED";
    public static final String ACTION_CONFIG_MODIFIED = "com.bravilin.qliqconnect.ACTION_CONFIG_MODIFIED";

    /**
     * failedAttempts must exceed this value, so the fourth failed callback for a message or ack,
     * before status 1002 is recorded and the alert text speaks of exceeded attempts.
     */
    private static final int MAXIMUM_SEND_RETRY_COUNT = 3;

    /**
     * Statuses treated as final for a recipient: they are passed as the excluded set to the
     * undelivered-message queries, and a failed callback whose status is in this set makes
     * processPermanentErrorMessageStatus stamp it on the recipient's other undelivered messages
     * and acks.
     */
    private static HashSet<Integer> mPermanentFailureStatusSet = new HashSet<>();
    static {
        mPermanentFailureStatusSet.add(404);
        mPermanentFailureStatusSet.add(1104);
        mPermanentFailureStatusSet.add(1105);
        mPermanentFailureStatusSet.add(1106);
        mPermanentFailureStatusSet.add(1002); // have tried to resend too many times
        mPermanentFailureStatusSet.add(703);
    }

    private boolean mIsQliqStorReset = false;
    private SipService mSip;
    private QliqStorClient mQliqStorClient;
    /**
     * Set only by handleSipRegistration and the receiver; a reg-info broadcast sets
     * mWasRegInfoReceived and counts as registered, while a loss of registration clears it.
     */
    private boolean mWasRegistered = false;
    private boolean mWasRegInfoReceived = false;
    /**
     * Messages handed to SIP and awaiting a status, keyed by metadata uuid.
     * processMessageStatusChanged only acts on a ChatMessage found here, sendAttachment looks the
     * message up here after an upload, and the resend loop skips any message id present here. A
     * concurrent map because entries are added and removed from the service handler, worker
     * threads and SIP callbacks.
     */
    private final Map<String, ChatMessage> mSentMessages = new ConcurrentHashMap<>();
    /**
     * Created and registered in the constructor, and set to null by destroy after unregistering,
     * so a second destroy does not unregister again.
     */
    private SipBroadcastReceiver mSipBroadcastReceiver;
    private Context mContext;
    /**
     * Wall-clock milliseconds of the last full qliqStor push started after a message dump; the
     * initial zero makes the first dump push.
     */
    private long mLastQliqStorPushTime = 0;
    /**
     * Supplies the qliqStor ids put into SIP destinations and recall messages, and runs the push
     * of message state to those stores.
     */
    private PushMessageToQliqStorHelper mQliqStorPusher;
    /**
     * Retention in seconds. Zero or less turns off both deleteOldMessages and the dropping of
     * over-age incoming messages; for example 604800 means 7 days.
     */
    private int mMessageRetentionPeriod = 0;
    private Runnable mDeleteOldMessagesRunnable;
    /**
     * One-slot semaphore held while an incoming chat message is processed and while
     * DeleteOldMessagesRunnable runs, so the two never touch conversations at the same time.
     */
    private BoundedSemaphore lockConversation = new BoundedSemaphore(1);
    /**
     * Receives change-notification, bulk-cn and pl-request traffic; it is told the session has
     * started as the last step of construction.
     */
    private ChangeNotificationProcessor mChangeNotificationProcessor;
    /**
     * Never reassigned in this class, so every path that checks it takes the
     * startPushing-on-success branch.
     */
    private boolean qliqStorNotifyImplementation = true;
    /**
     * Id of the message, ack or status resent by resendOneUndeliveredMessage; while non-zero no
     * other resend starts. For opened, deleted and recalled statuses mResendingMessageStatusUuid
     * is also set, because their callbacks can arrive without a ChatMessage and are matched by
     * call id instead.
     */
    private long mResendingMessageId = 0;
    private String mResendingMessageStatusUuid;
    /**
     * Cleared on each registration change and set by the first non-sender-sync message saved after
     * it.
     */
    private boolean mDidReceiveMessageAfterRegistration;
    /**
     * Handler that status work from broadcasts, the chime task, the no-connection sound and the
     * daily cleanup are posted to, so they run one after another on its looper.
     */
    private Handler mServiceHandler;
    /**
     * Fetches SIP contacts that are missing for incoming messages or for conversations; results
     * for messages return through onGetSipContactFinished.
     */
    private GetAnySipContactOrPrivateKeyHelper mGetAnySipContactHelper;


    /**
     * Acks handed to SIP and awaiting status, keyed by the acked message's uuid; the SIP call id
     * is that uuid with the prefix ac-.
     */
    private final Map<String, ChatMessage> mSentAcks = new ConcurrentHashMap<>();

    /**
     * Builds both handler runnables first, because reScheduleChime below may post the chime task,
     * then stores the collaborators and wires the SIP listeners and the local receiver. When no
     * qliqStor client is passed one is built on the same SIP service. Messages left in sending
     * state get marked timed out through the DAO, since their in-memory entries no longer exist,
     * and this needs a stored user because getMyUser() is dereferenced.
     */
    public QliqConnect(Context context, Handler serviceHandler, SipService sip, QliqStorClient qliqStorClient, GetAnySipContactOrPrivateKeyHelper getAnySipContactOrPrivateKeyHelper) {
        // Reminder chime, run on the service handler by scheduleChime or triggerChime. It plays
        // only when unread messages exist, a sound profile is set and the user is ONLINE; a
        // missing user counts as ONLINE. With the screen locked and full-screen push enabled it
        // also re-posts a notification for the latest unread message and, below Android Q, starts
        // the alert activity. It then schedules itself again, so the chime repeats until the
        // unread count is zero or presence changes.
        mUnreadMsgSoundAlertTask = () -> {
            Log.i(TAG, "mUnreadMsgSoundAlertTask [in]");
            try {
                QliqUser user = QliqUserDAO.getMyUser();
                QliqUser.EstablishedPresenceStatus status = (user != null) ? user.getPresenceStatus() : QliqUser.EstablishedPresenceStatus.ONLINE;
                int unreadMessagesCount = ChatMessageDAO.getUnreadAllMessagesCount();
                if(unreadMessagesCount > 0) {
                    SoundNotificationProfile soundProfile = UserNotifications.getActualSoundProfile();
                    if(soundProfile != null) {
                        if(status == QliqUser.EstablishedPresenceStatus.ONLINE) {
                            UserNotifications.playSoundNotification(mContext, soundProfile);
                            if (Session.getInstance().isServiceRunning()) {
                                KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                                boolean keyguardRestrictedInputMode = myKM.inKeyguardRestrictedInputMode();
                                boolean fullScreenPush = KeychainUtils.getBooleanValue("USE_FULL_SCREEN_PUSH", true);
                                if(keyguardRestrictedInputMode && fullScreenPush) {
                                    ChatMessage msg = ChatMessageDAO.getLatestUnreadMsg(true);
                                    if (msg != null) {
                                        // Request code 0 with FLAG_CANCEL_CURRENT replaces any
                                        // earlier pending intent from here, so the notification
                                        // opens the chat of the newest unread message.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, makeMessageIntentStack(msg), PendingIntent.FLAG_CANCEL_CURRENT);
                                        NotificationHelper.createNotificationForChatMessage(mContext, msg, pendingIntent);
                                    }
                                    try {
                                        // From Android Q on only the notification above is posted;
                                        // the alert activity is started only on older releases,
                                        // and any failure to start it is printed and ignored.
                                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                                            Intent intent = QliqConnect.getAlertIntent(mContext, null);
                                            mContext.startActivity(intent);
                                        }
                                    }
                                    catch(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            } else {
                                Log.e(TAG, "[sound reminder] isServiceRunning false");
                            }
                            // The interval is in minutes, as scheduleChime multiplies it by 60000;
                            // for example 5 re-posts this task after 300000 ms.
                            if(soundProfile.getReminderInterval() > 0) {
                                Log.i(TAG, "Schedule sound reminder in " + soundProfile.getReminderInterval() + " s");
                                scheduleChime(soundProfile.getReminderInterval());
                            }
                        } else {
                            Log.e(TAG, "mUnreadMsgSoundAlertTask status!= ONLINE");
                        }
                    } else{
                        Log.e(TAG, "mUnreadMsgSoundAlertTask soundProfile = null");
                    }
                } else {
                    Log.e(TAG, "mUnreadMsgSoundAlertTask getUnreadMessagesCount = 0");
                }
            }
            catch(Throwable throwable){
                Log.e(TAG, throwable.toString());
            }
            Log.i(TAG, "mUnreadMsgSoundAlertTask [out]");
        };

        // Posted 120 s after registration is lost in non-GCM mode; handleSipRegistration removes
        // it on every registration change, so it plays only if no change arrives within those two
        // minutes and the service is still running.
        mNoConnectionRunnable = () -> {
            try {
                if (Session.getInstance().isServiceRunning()) {
                    UserNotifications.playSoundNoConnection(mContext);
                }
            } catch (Throwable throwable) {
                Log.e(TAG, throwable.toString());
            }
        };

        Log.i(TAG, "new QliqConnect");
        mContext = context;
        mSip = sip;
        mQliqStorClient = qliqStorClient;
        mGetAnySipContactHelper = getAnySipContactOrPrivateKeyHelper;
        mServiceHandler = serviceHandler;
        // The qliqStor pusher below is built on whichever client ends up here.
        if(mQliqStorClient == null) {
            mQliqStorClient = new QliqStorClient(mSip);
        }
        mQliqStorPusher = new PushMessageToQliqStorHelper(mQliqStorClient);
        mDeleteOldMessagesRunnable = new DeleteOldMessagesRunnable();

        mChangeNotificationProcessor = new ChangeNotificationProcessor(context, this, serviceHandler, AsyncManager.getInstance().qxlibIO());
        // All subjects of change-notification and bulk-cn go straight to the processor; pl-request
        // reaches onJsonMessageReceived and is then forwarded to the same processor.
        sip.addJsonMessageListener("a2a", "change-notification", "*", mChangeNotificationProcessor);
        sip.addJsonMessageListener("a2a", "bulk-cn", "*", mChangeNotificationProcessor);
        sip.addJsonMessageListener("a2a", "pl-request", "*", this);

        // These registrations pair with the type, command and subject tests in
        // onJsonMessageReceived, so a new subscription needs a matching branch there to have any
        // effect.
        sip.addJsonMessageListener("u2u", "extended-im", "text", this);
        sip.addJsonMessageListener("u2u", "im-acknowledgement", "text", this);
        sip.addJsonMessageListener("a2a", "change-notification", "invitation-response", this);
        sip.addJsonMessageListener("a2a", "event", "video-chat", this);

        // Actions dispatched by SipBroadcastReceiver.onReceive; an action without a branch there
        // is only logged.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravilin.sip.service.PENDING_MESSAGE_STATUS_CHANGED");
        intentFilter.addAction("com.bravilin.sip.service.ACTION_SIP_MESSAGE_OPENED");
        intentFilter.addAction("com.bravilin.sip.service.ACTION_SIP_MESSAGE_ACKED");
        intentFilter.addAction("com.bravilin.sip.service.ACTION_SIP_MESSAGE_DELETED");
        intentFilter.addAction("com.bravilin.sip.service.ACTION_SIP_MESSAGE_RECALLED");
        intentFilter.addAction("com.bravilin.sip.service.REGISTRATION_CHANGED");
        intentFilter.addAction("com.bravilin.sip.service.ACTION_SIP_REGINFO_RECEIVED");
        intentFilter.addAction("com.bravilin.sip.service.ACTION_SIP_MESSAGES_DOWNLOADED");
        intentFilter.addAction("com.bravilin.sip.service.ACTION_SIP_RECIPIENT_STATUS");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mSipBroadcastReceiver = new SipBroadcastReceiver();
        QliqApplication.registerLocalReceiver(mSipBroadcastReceiver, intentFilter);

        Log.i(TAG, "reScheduleChime from onCreate");
        // Re-arms the reminder chime after a restart when unread messages remain, and cancels any
        // stale alarm when none do.
        boolean hasUnreadMessages = ChatMessageDAO.getUnreadAllMessagesCount() > 0;
        reScheduleChime(hasUnreadMessages);

        ChatMessageDAO.markAllSendingMessagesAsTimedOutForUser(QliqUserDAO.getMyUser().qliqId);
        mChangeNotificationProcessor.onSessionStarted();
    }

    /**
     * Only structured attachments of type fhir/json are handed to FhirProcessor; other types are
     * logged and skipped. The results are ORed, so the method returns true if any FHIR attachment
     * asked for a chime, and false for an empty list.
     */
    public static boolean processStructuredAttachments(List<StructuredAttachment> structuredAttachments) {
        boolean playChime = false;
        for (StructuredAttachment sa: structuredAttachments) {
            String type = sa.type;
            if (!TextUtils.equals(type, "fhir/json")) {
                Log.e(TAG, "Received message with structured attachment of unsupported type: " + type);
                continue;
            }

            Log.i(TAG, "Received message with structured attachment of type: " + type);
            playChime |= processFhirAttachment(sa.data);
        }
        return playChime;
    }

    /**
     * FhirProcessor takes the attachment as a JSON string, so the object is serialised first.
     */
    private static boolean processFhirAttachment(JSONObject data) {
        String fhirJson = data.toString();
        return FhirProcessor.processFhirAttachment(fhirJson);
    }

    /**
     * Records the new registration state and restarts the no-connection warning: any pending
     * warning is removed, and when registration is lost in non-GCM mode a sound is queued for 120
     * s later. Losing registration also clears mWasRegInfoReceived, and every change clears
     * mDidReceiveMessageAfterRegistration.
     */
    private void handleSipRegistration(boolean registered) {
        if(!registered) {
            mWasRegInfoReceived = false;
        }
        mWasRegistered = registered;
        mDidReceiveMessageAfterRegistration = false;
        mServiceHandler.removeCallbacks(mNoConnectionRunnable);
        Log.i(TAG, "Registration changed: " + registered);
        if(!registered && UserNotifications.isNonGcmMode(mContext)) {
            Log.i(TAG, "Scheduled mNoConnectionRunnable");
            mServiceHandler.postDelayed(mNoConnectionRunnable, 120000);
        }
    }

    /**
     * Runs when the SIP layer reports that the message dump has finished. In battery-saving mode
     * while the app is in the background it calls setRegistered(false, false) and does nothing
     * else. Otherwise it starts one resend on a new thread and starts a full qliqStor push if a
     * whole day has passed since the last one.
     */
    private void handleMessageDumpFinished(boolean error) {
        if (UserNotifications.isBatterySavingModeEnabled(mContext) &&
                !Session.getInstance().isRunningInForeground()) {
            mSip.setRegistered(false, false);
        } else {
            new Thread() {
                public void run() {
                    resendOneUndeliveredMessage();
                }
            }.start();

            // Integer division gives whole days: 90000 s since the last push gives 25 hours and 1
            // day, so pushing starts; 80000 s gives 22 hours and 0 days, so nothing happens.
            Long currentTimestamp = System.currentTimeMillis();
            long secondsPast = (currentTimestamp - mLastQliqStorPushTime) / 1000;
            long hours = secondsPast / 3600;
            long days = hours / 24;
            if (days > 0) {
                mLastQliqStorPushTime = currentTimestamp;
                mQliqStorPusher.startPushing();
            }
        }
    }

    /**
     * Copies the status extras off the broadcast and moves the work to the service handler; an
     * intent without a call id is dropped. Missing int extras default to 0, and later code reads a
     * deliveredAt of 0 as "use now".
     */
    private void handleSipStatusChanged(final Intent intent) {
        final String callId = intent.getStringExtra("callId");
        if(TextUtils.isEmpty(callId)) {
            return;
        }
        final int status = intent.getIntExtra("status", 0);
        final String deliveredToQliqId = intent.getStringExtra("deliveredToQliqId");
        final int deliveredRecipientCount = intent.getIntExtra("deliveredToCount", 0);
        final int totalRecipientCount = intent.getIntExtra("totalRecipientCount", 0);
        final int deliveredAt = intent.getIntExtra("deliveredAt", 0);
        mServiceHandler.post(() -> {
            try {
                onPendingMessageStatusChanged(callId, status, deliveredToQliqId,
                        deliveredRecipientCount, totalRecipientCount, deliveredAt);
            }catch(final Throwable throwable){
                Log.e("handleSipStatus", throwable.toString());
                throwable.printStackTrace();
            }

        });
    }

    /**
     * Copies the per-recipient status extras and handles them on the service handler; a missing
     * serverSentAt stays 0 and is replaced by the current time in onMessageRecipientStatusNotify.
     */
    private void handleSipRecipientStatus(final Intent intent) {
        final String callId = intent.getStringExtra("callId");
        final int status = intent.getIntExtra("status", 0);
        final String statusText = intent.getStringExtra("statusText");
        final String recipientQliqId = intent.getStringExtra("recipientQliqId");
        final int serverSentAt = intent.getIntExtra("serverSentAt", 0);
        final int totalRecipientCount = intent.getIntExtra("totalRecipientCount", 0);
        mServiceHandler.post(() -> {
            try {
                onMessageRecipientStatusNotify(callId, recipientQliqId, status,
                        statusText, serverSentAt, totalRecipientCount);
            }catch(final Throwable throwable){
                Log.e("handleSipRecipient", throwable.toString());
                throwable.printStackTrace();
            }

        });
    }

    /**
     * The openedByQliqId extra is read once and passed as the opener, acker or recaller, depending
     * on the action checked on the handler.
     */
    private void handleSipMessageChanged(final Intent intent) {
        final String callId = intent.getStringExtra("callId");
        final String openedByQliqId = intent.getStringExtra("openedByQliqId");
        final int openedRecipientCount = intent.getIntExtra("openedRecipientCount", 0);
        final int totalRecipientCount = intent.getIntExtra("totalRecipientCount", 0);
        final int openedAt = intent.getIntExtra("openedAt", 0);
        final String action = intent.getAction();
        mServiceHandler.post(() -> {
            if("com.bravilin.sip.service.ACTION_SIP_MESSAGE_OPENED".equals(action)) {
                onMessageOpened(callId, openedByQliqId, openedRecipientCount, totalRecipientCount, openedAt);
            } else if("com.bravilin.sip.service.ACTION_SIP_MESSAGE_ACKED".equals(action)) {
                onMessageAcked(callId, openedByQliqId, openedRecipientCount, totalRecipientCount, openedAt);
            } else if("com.bravilin.sip.service.ACTION_SIP_MESSAGE_DELETED".equals(action)) {
                onMessageDeleted(callId);
            } else if("com.bravilin.sip.service.ACTION_SIP_MESSAGE_RECALLED".equals(action)) {
                onMessageRecalled(intent, callId, openedByQliqId, openedAt);
            }
        });
    }

    /**
     * Ack call ids carry an ac- prefix, which is stripped to find the acked message by uuid. If
     * this user sent the ack from another client, both ack-sent timestamps are set and status 8
     * logged. For another recipient a new ack count logs status 5 for that recipient and plays the
     * ack sound, and when every recipient has acked ackReceivedAt is set and the revision marked
     * dirty. The message is then saved and an ack broadcast sent.
     */
    private void onMessageAcked(String callId, String ackedByQliqId, int ackedRecipientCount, int totalRecipientCount, int ackedAt) {
        Log.i(TAG, "onMessageAcked: " + callId + ", ackedByQliqId=" + ackedByQliqId);
        ChatMessage message = ChatMessageDAO.getMessageWithUuid(callId.startsWith("ac-") ? callId.substring(3) : callId);
        if (message != null) {
            if (TextUtils.equals(ackedByQliqId, QliqUserDAO.getMyUser().qliqId)) {
                message.ackSentToServerAt = message.ackSentAt = new UnixTimestamp(ackedAt);
                MessageStatusLog status = new MessageStatusLog();
                status.messageId = message.messageId;
                status.msgTimestamp = message.ackSentAt;
                status.status = 8;
                MessageStatusLogDAO.saveMessageStatusLog(status);
            } else {
                // A repeated notice with an unchanged count returns before any save, sound or
                // broadcast.
                if(message.ackedRecipientCount == ackedRecipientCount) {
                    return;
                }
                message.ackedRecipientCount = ackedRecipientCount;
                message.totalRecipientCount = totalRecipientCount;

                MessageStatusLog status = new MessageStatusLog();
                status.messageId = message.messageId;
                status.msgTimestamp = new UnixTimestamp(ackedAt);
                status.status = 5;
                status.qliqId = ackedByQliqId;
                MessageStatusLogDAO.saveMessageStatusLog(status);

                if (message.ackedRecipientCount == message.totalRecipientCount && message.totalRecipientCount > 0) {
                    message.ackReceivedAt = new UnixTimestamp(ackedAt);
                    message.metadata.setRevisionDirty(true);

                    // For groups the same row object is saved a second time with qliqId null,
                    // adding a group-wide entry beside the per-recipient one; for example the
                    // third ack of 3 writes that recipient's row and then the aggregate.
                    if (message.totalRecipientCount > 1) {
                        status.qliqId = null;
                        MessageStatusLogDAO.saveMessageStatusLog(status);
                    }
                }

                SoundSetting soundSetting = SoundSettingsDAO.getSoundSetting(UserNotifications.SoundEvent.ACK);
                SoundNotificationProfile profile = soundSetting.getProfile();
                UserNotifications.playSoundNotification(mContext, profile);
            }

            ChatMessageDAO.saveMessage(message);
            broadcastChatAckReceived(message);
        }
    }

    /**
     * When the opener is this user on another client and readAt is 0 or 1, the message is marked
     * opened-sent and passed to saveMessageAsRead, which also updates the unread count, the chime
     * and the widget. For another recipient a new count is stored, status 298 is set once all
     * recipients have opened, and a status 6 row is logged for the opener.
     */
    private void onMessageOpened(String callId, String openedByQliqId, int openedRecipientCount, int totalRecipientCount, int openedAt) {
        Log.i(TAG, "Opened status notification for message: " + callId);
        ChatMessage message = ChatMessageDAO.getMessageWithUuid(callId);
        if (message != null) {
            if (TextUtils.equals(openedByQliqId, QliqUserDAO.getMyUser().qliqId)) {
                if (message.readAt.getUnixTimestamp() == 0 || message.readAt.getUnixTimestamp() == 1) {
                    message.isOpenedSent = true;
                    ChatMessageDAO.saveMessage(message);

                    saveMessageAsRead(message);
                }
            } else {
                if (message.openedRecipientCount == openedRecipientCount) {
                    return;
                }
                message.openedRecipientCount = openedRecipientCount;
                message.totalRecipientCount = totalRecipientCount;

                // Example: 2 of 2 opened sets status 298 and readAt at the notice time; 1 of 2
                // only updates the counts; a total of 0 never completes.
                if (openedRecipientCount == totalRecipientCount && totalRecipientCount > 0) {
                    if (message.getDeliveryStatus() != 298) {
                        message.setDeliveryStatus(298);
                        message.readAt = new UnixTimestamp(openedAt);
                    }
                }
                ChatMessageDAO.saveMessage(message);
                MessageStatusLog status = new MessageStatusLog();
                status.messageId = message.messageId;
                status.msgTimestamp = new UnixTimestamp(openedAt);
                status.status = 6;
                status.qliqId = openedByQliqId;
                MessageStatusLogDAO.saveMessageStatusLog(status);

                broadcastChatMessageStatusChanged(message);

                if (!qliqStorNotifyImplementation) {
                    mQliqStorPusher.setMessageUnpushedToAllQliqStors(message);

                    if (message.openedRecipientCount == message.totalRecipientCount && message.totalRecipientCount > 0) {
                        mQliqStorPusher.startPushing();
                    }
                }
            }
        }
    }

    /**
     * Applies a delete notice once. The attachments and their files are removed and the message is
     * marked DELETED_AND_SENT. If the conversation is then left with no latest message, it is
     * flagged deleted and a removal broadcast is sent. A repeat notice for a message already in
     * that state does nothing.
     */
    private void onMessageDeleted(String callId) {
        Log.i(TAG, "Deleted status notification for message: " + callId);
        ChatMessage message = ChatMessageDAO.getMessageWithUuid(callId);
        if (message != null) {
            if (message.deletedStatus != ChatMessage.DeletedStatus.DELETED_AND_SENT) {
                message.deletedStatus = ChatMessage.DeletedStatus.DELETED_AND_SENT;
                deleteAttachmentsOfMessageId(message.messageId);
                message.clearAttachments();

                ChatMessageDAO.saveMessage(message);

                Conversation conversation = ConversationDAO.getConversationWithId(message.conversationId);
                if (conversation != null && conversation.deleted == false) {
                    ChatMessage latestMessageInConversation = ChatMessageDAO.getLatestMsg(message.conversationId, conversation);
                    if (latestMessageInConversation == null) {
                        conversation.deleted = true;
                        ConversationDAO.updateConversation(conversation);
                        broadcastConversationRemoved(conversation.conversationId);
                    }
                }

                broadcastChatMessageStatusChanged(message);
            }
        } else {
            Log.e(TAG, "Cannot find message with uuid: " + callId);
        }
    }

    /**
     * Logs a status row for each recipient other than this user, with the server's text and send
     * time; notices about this user are ignored.
     */
    private void onMessageRecipientStatusNotify(String callId, String recipientQliqId, int status,
                                                String statusText, int serverSentAt, int totalRecipientCount) {
        ChatMessage message = ChatMessageDAO.getMessageWithUuid(callId);
        if (message != null) {
            if (!TextUtils.equals(recipientQliqId, QliqUserDAO.getMyUser().qliqId)) {
                if (serverSentAt == 0) {
                    serverSentAt = (int) (System.currentTimeMillis() / 1000);
                }
                MessageStatusLog statusLog = new MessageStatusLog();
                statusLog.messageId = message.messageId;
                statusLog.msgTimestamp = new UnixTimestamp(serverSentAt);
                statusLog.status = status;
                statusLog.statusTextFromServer = statusText;
                statusLog.qliqId = recipientQliqId;
                MessageStatusLogDAO.saveMessageStatusLog(statusLog);

                // Only a one-recipient message adopts the status as its delivery status; for
                // groups the per-recipient log row is the only record.
                if (totalRecipientCount == 1) {
                    message.setDeliveryStatus(status);
                    message.statusTextFromServer = statusText;

                    ChatMessageDAO.saveMessage(message);
                    broadcastChatMessageStatusChanged(message);
                }
            }
        }
    }

    /**
     * Applies a recall once and logs status 12. When another user recalled the message, its text
     * is replaced, ack and priority are reset and the attachments are deleted; when this user
     * recalled it from another client, only the flag and the log change. If the message is not
     * stored yet, the same intent is broadcast again after 30 s and comes back through
     * SipBroadcastReceiver, repeating until the message exists.
     */
    private void onMessageRecalled(Intent intent, String callId, String recalledByQliqId, int recalledAt) {
        Log.i(TAG, "Recalled status notification for message: " + callId);
        ChatMessage message = ChatMessageDAO.getMessageWithUuid(callId);
        if (message != null) {
            if (message.recalledStatus != ChatMessage.RecalledStatus.RECALLED_AND_SENT) {
                message.recalledStatus = ChatMessage.RecalledStatus.RECALLED_AND_SENT;

                MessageStatusLog msgStatusLog = new MessageStatusLog();
                msgStatusLog.messageId = message.messageId;
                msgStatusLog.msgTimestamp = new UnixTimestamp(recalledAt);
                msgStatusLog.status = 12;

                // The recaller's id is kept on the log row only when it is someone else; a recall
                // by this user leaves qliqId unset.
                if (!TextUtils.equals(QliqUserDAO.getMyUser().qliqId, recalledByQliqId)) {
                    msgStatusLog.qliqId = recalledByQliqId;
                    message.message = "Message recalled by Sender";
                    message.ackRequired = false;
                    message.priority = ChatMessage.Priority.NORMAL;

                    deleteAttachmentsOfMessageId(message.messageId);
                    message.clearAttachments();
                }

                ChatMessageDAO.saveMessage(message);
                MessageStatusLogDAO.saveMessageStatusLog(msgStatusLog);

                broadcastChatMessageStatusChanged(message);

                Intent result = new Intent(ACTION_CHAT_MESSAGE_RECALLED);
                result.putExtra("uuid", message.metadata.uuid);
                result.putExtra("id", Long.toString(message.conversationId));
                QliqApplication.sendLocalBroadcast(result);
            }
        } else {
            Log.e(TAG, "Cannot find message with uuid: " + callId + " , retry recall in 30s");
            mServiceHandler.postDelayed(() -> QliqApplication.sendLocalBroadcast(intent), 30000);
        }
    }

    /**
     * Finds the message for a status notice: an ac- call id whose remainder matches a stored uuid
     * is an ack, otherwise lookup is by stored callId and then by uuid. Messages already at 200
     * ignore later notices. The message is put back into mSentMessages or mSentAcks, because
     * processMessageStatusChanged acts only on entries found there, and is wrapped in a SipMessage
     * as userData.
     */
    private void onPendingMessageStatusChanged(String callId, int status, String deliveredToId, int deliveredRecipientCount, int totalRecipientCount, int deliveredAt) {
        ChatMessage msg = null;
        boolean isAck = false;
        if (callId.startsWith("ac-")) {
            msg = ChatMessageDAO.getMessageWithUuid(callId.substring(3));
            if (msg != null) {
                isAck = true;
            }
        }
        if (isAck == false) {
            msg = ChatMessageDAO.getMessageWithCallId(callId);
            if (msg == null) {
                msg = ChatMessageDAO.getMessageWithUuid(callId);
            }
        }

        if (msg != null) {
            if (isAck == false && msg.getDeliveryStatus() == 200) {
                Log.w(TAG, "Ignoring NOTIFY with status: " + status + " for already delivered message uuid: " + msg.metadata.uuid);
            } else {
                final Map<String, ChatMessage> sentPool = isAck ? mSentAcks : mSentMessages;
                // Remove then put replaces any older in-memory instance with the one just loaded
                // from the database.
                sentPool.remove(msg.metadata.uuid);
                sentPool.put(msg.metadata.uuid, msg);
                SipMessage sipMessage = new SipMessage();
                sipMessage.userData = msg;
                onSipMessageStatusChanged(sipMessage, callId, status, deliveredToId, deliveredRecipientCount, totalRecipientCount, deliveredAt);
            }
        }
    }

    /**
     * Synchronized so two runs cannot overlap. The cut-off is now minus the retention seconds, and
     * one transaction removes old media files (unless the preference turns that off), encrypted
     * SIP messages, push records and old messages not marked dirty, with their attachments, logs
     * and qliqStor rows. Conversations left empty are deleted, old dirty messages only marked
     * deleted, and conversations holding only deleted messages removed, each with a broadcast. A
     * throwable ends the transaction without success and is rethrown, so the next run is not
     * posted; otherwise old uploads are purged and the next run is set 24 hours later.
     */
    public synchronized void deleteOldMessages() {
        if (mMessageRetentionPeriod <= 0) {
            Log.i(TAG, "Not deleting old messages because retention period is disabled");
            return;
        }
        Log.i(TAG, "Deleting messages older then " + (mMessageRetentionPeriod / 86400) + " days");
        Long currentTimestamp = System.currentTimeMillis();
        Timestamp currentDate = new Timestamp(currentTimestamp);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentDate.getTime());
        // Example: a retention of 2592000 s moves the cut-off 30 days back from now.
        c.add(Calendar.SECOND, -mMessageRetentionPeriod);
        Timestamp oldestMessageTimestamp = new Timestamp(c.getTime().getTime());
        UnixTimestamp timestamp = new UnixTimestamp(oldestMessageTimestamp);

        IDbAdapter db = null;
        try {
            db = DbUtil.getWritableDatabase();
            db.beginTransaction();
            Log.i(TAG, "Message deletion transaction started");

            boolean deleteMediaLibraryItems = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("DeleteMediaUponExpiryKey", true);
            if (deleteMediaLibraryItems) {
                MediaFilesDAO.deleteMediaFilesOlderThan(timestamp.getUnixTimestamp());
            }

            EncryptedSipMessageDAO.deleteOlderThen(timestamp);
            ReceivedPushNotificationDao.deleteOlderThen(timestamp.getUnixTimestamp());

            // Each message is removed with its attachment files, status log rows and qliqStor
            // status rows before the message row itself.
            List<Long> idsToDelete = ChatMessageDAO.getMessageIdsOlderThenAndNotDirty(timestamp);
            for (Long messageId : idsToDelete) {
                deleteAttachmentsOfMessageId(messageId);
                MessageStatusLogDAO.delete(messageId);
                MessageQliqStorStatusDao.deleteRowsForMessageId(messageId);
                ChatMessageDAO.delete(messageId);
            }

            // Runs after the deletes above so conversations they emptied are found.
            List<Conversation> conversationsWithoutMessages = ConversationDAO.getConversationsWithoutMessages();
            for (Conversation c1 : conversationsWithoutMessages) {
                ConversationDAO.deleteFromDb(c1);
                broadcastConversationRemoved(c1.conversationId);
            }

            ChatMessageDAO.markAsDeletedMessagesOlderThenAndDirty(timestamp);

            List<Conversation> oldConversations = ConversationDAO.getConversationsWithOnlyDeletedMessages();
            ConversationDAO.deleteConversations(oldConversations);
            for (Conversation conv : oldConversations) {
                broadcastConversationRemoved(conv.conversationId);
            }

            Log.i(TAG, "Committing message deletion transaction");
            db.setTransactionSuccessful();
            Log.i(TAG, "Message deletion transaction committed");
        } catch (Throwable e) {
            Log.e(TAG, "Exception while deleting old messages", e);
            throw e;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        // Integer days for the upload purge; a retention of 100000 s gives 1.
        int daysPeriod = mMessageRetentionPeriod / 86400;
        Log.i(TAG, "Checking for uploads older then " + daysPeriod + " days");
        UploadToQliqStorTask.deleteOldUploads(daysPeriod);
        Log.i(TAG, "Deletion of old uploads finished");

        Log.v(TAG, "Scheduling next deleting of old messages in " + 86400 + " seconds");
        // Remove before posting so repeated calls keep just one pending run.
        mServiceHandler.removeCallbacks(mDeleteOldMessagesRunnable);
        mServiceHandler.postDelayed(mDeleteOldMessagesRunnable, 86400 * 1000);
    }

    private void broadcastChatMessageReceived(String uuid, String conversationuuid) {
        Intent intent = new Intent(ACTION_CHAT_MESSAGE_RECEIVED);
        intent.putExtra("uuid", uuid);
        intent.putExtra("conversationuuid", conversationuuid);
        QliqApplication.sendLocalBroadcast(intent);
    }

    private void broadcastChatAckReceived(ChatMessage msg) {
        Intent intent = new Intent(ACTION_CHAT_ACK_RECEIVED);
        intent.putExtra("uuid", msg.metadata.uuid);
        intent.putExtra("toUserId", msg.toUserId);
        QliqApplication.sendLocalBroadcast(intent);
    }

    /**
     * Extras carry the uuid, recipient, delivery status and the deleted and recalled values, so a
     * receiver can update one message by uuid.
     */
    private void broadcastChatMessageStatusChanged(ChatMessage msg) {
        Log.d(TAG, "Broadcasting status change: " + msg.getDeliveryStatus() + ", uuid=" + msg.metadata.uuid);
        Intent intent = new Intent(ACTION_CHAT_MESSAGE_STATUS_CHANGED);
        intent.putExtra("uuid", msg.metadata.uuid);
        intent.putExtra("toUserId", msg.toUserId);
        intent.putExtra("status", msg.getDeliveryStatus());
        intent.putExtra("deletedStatus", msg.deletedStatus.getValue());
        intent.putExtra("recalledStatus", msg.recalledStatus.getValue());
        QliqApplication.sendLocalBroadcast(intent);
    }

    private void broadcastConversationRemoved(int id) {
        Intent intent = new Intent(ACTION_CONVERSATION_REMOVED);
        intent.putExtra("id", Integer.toString(id));
        QliqApplication.sendLocalBroadcast(intent);
    }

    /**
     * A payload with sender_info is an invitation from another user and is stored as received.
     * Otherwise connection_state decides: accepted refreshes the contact from the server on a new
     * thread, marks the invitation accepted and the user active; declined removes the user with
     * the contact, favorite, SIP contact, group memberships and messages on the calling thread.
     * Both branches act only when the user row exists, and both raise new_invite_count and
     * broadcast. A missing key throws JSONException, which is only printed.
     */
    private void processInvitation(JSONObject data) {
        try {
            String invitationGuid = data.getString("invitation_guid");
            // An invitation from another user's sendInvitation carries its sender.
            if (data.has("sender_info")) {
                storeReceivedInvitation(invitationGuid, data.getJSONObject("sender_info").getString("qliq_id"));
                return;
            }
            String connectionState = data.getString("connection_state");
            final String qliqId = data.getString("qliq_id");
            if(connectionState.equals("accepted")) {
                Thread workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                // Fetched before the local user row is read so the row reflects
                                // the server's data; a failure is printed and the stored row is
                                // used as it is.
                                GetContactInfoService contactInfoGetter = new GetContactInfoService(mContext);
                                contactInfoGetter.getContactById(qliqId);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            QliqUser user = QliqUserDAO.getUserWithId(qliqId);
                            Invitation invitation = InvitationDAO.getInvitationById(invitationGuid);
                            if (invitation != null) {
                                invitation.status = Invitation.InvitationStatus.InvitationStatusAccepted;
                                InvitationDAO.updateInvitation(invitation);
                            }
                            if(user != null) {
                                user.status = "active";
                                user.contactStatus = Contact.QliqContactStatus.QliqContactStatusNew;
                                user.contactType = Contact.QliqContactType.QliqContactTypeQliqUser;
                                QliqUserDAO.saveUser(user, false);
                                user.getDisplayName();

                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                                // commit writes the raised count synchronously, before the
                                // accepted broadcast goes out.
                                int inviteCount = pref.getInt("new_invite_count", 0);
                                inviteCount++;
                                SharedPreferences.Editor prefEditor = pref.edit();
                                prefEditor.putInt("new_invite_count", inviteCount);
                                prefEditor.commit();

                                Intent intent = new Intent(QliqConnect.ACTION_INVITATION_ACCEPTED);
                                intent.putExtra("invitation_guid", invitationGuid);
                                QliqApplication.sendLocalBroadcast(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                workerThread.start();
            }
            else if(connectionState.equals("declined")) {
                // Runs on the calling thread, unlike the accepted branch, and deletes the contact
                // rows before the user and the messages.
                QliqUser user = QliqUserDAO.getUserWithId(qliqId);
                if(user != null) {
                    ContactDAO.deleteContact(user.contactId);
                    QliqUserDAO.deleteUser(user.qliqId);
                    ContactDAO.removeFavoriteContactById(user.contactId);
                    SipContactDAO.deleteSipContactByUserId(qliqId);
                    QliqGroupDAO.deleteUserFromAllGroups(qliqId);
                    ChatMessageDAO.deleteMessagesAndAttachmentsForUser(qliqId);
                    Invitation invitation = InvitationDAO.getInvitationById(invitationGuid);
                    if (invitation != null) {
                        invitation.status = Invitation.InvitationStatus.InvitationStatusDeclined;
                        InvitationDAO.updateInvitation(invitation);
                    }
                    user.getDisplayName();

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    int inviteCount = pref.getInt("new_invite_count", 0);
                    inviteCount++;
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putInt("new_invite_count", inviteCount);
                    prefEditor.commit();

                    Intent intent = new Intent(QliqConnect.ACTION_INVITATION_DECLINED);
                    intent.putExtra("invitation_guid", invitationGuid);
                    QliqApplication.sendLocalBroadcast(intent);
                }
            }
        }
        catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static so other classes can announce that a conversation now points at a multiparty id.
     */
    public static void broadcastMultipartyChange(Context context, String qliqId, int conversationId) {
        Intent intent = new Intent(ACTION_MULTIPARTY_CHAT_CHANGED);
        intent.putExtra("qliqId", qliqId);
        intent.putExtra("conversationId", conversationId);
        QliqApplication.sendLocalBroadcast(intent);
    }

    /**
     * Conversations with a negative id are never care channels; otherwise the conversation's uuid
     * must exist in CareChannelDao.
     */
    private static boolean isCareChannel(Conversation conv) {
        if((conv != null) && (conv.conversationId >= 0) && CareChannelDao.existsWithUuid(conv.uuid)) {
            return true;
        }
        return false;
    }

    /**
     * Blocks the calling thread for a full resync: login, user config, a SIP account switch if the
     * server changed, the contact download, quick messages and then repair of conversations
     * lacking contacts. Any failure is logged as a warning and skips the remaining steps.
     */
    protected void syncContactsOnCurrentThread() {
        try{
            String user = getCredentials().getEmail();
            String pwd = getCredentials().getPasswordBase64();

            LoginService loginService = new LoginService(mContext);
            loginService.login(user, pwd);

            // Only a changed SIP server config rebuilds the account from the stored user and
            // applies it to the running SIP service.
            boolean sipServerChanged = new UserConfigService(mContext).getUserConfig(user, pwd, false, false).sipServerConfigChanged;
            if(sipServerChanged) {
                SipProfile sipAccount = new SipProfile(mContext, QliqUserDAO.getMyUser());
                QliqService.getInstance().getSip().changeAccount(sipAccount);
            }

            DownloadContactsService.startDownLoad(user, pwd, true, QliqUserDAO.getMyUser().qliqId, 0L);

            QuickMessagesService quickMessagesService = new QuickMessagesService(mContext);
            quickMessagesService.getQuickMessages(user, pwd);

            fixConversationsWithMissingContacts();
        } catch (Throwable e) {
            Log.w(TAG, "Unable to sync contacts", e);
        }
    }

    /**
     * Asks the helper to fetch each missing contact as a multiparty, with no listener or user
     * data, so nothing in this class is called back for these.
     */
    public void fixConversationsWithMissingContacts() {
        List<Conversation> conversationsWithMissingContacts = ConversationDAO.getConversationsWithMissingContacts();
        for(Conversation conv : conversationsWithMissingContacts) {
            mGetAnySipContactHelper.getContact(conv.contactQliqId, GetAnySipContactOrPrivateKeyHelper.ProbableContactType.MULTIPARTY,
                    null, null, null);
        }
    }

    /**
     * Called once a contact missing for an incoming message has been fetched; with error 0 the
     * JsonMessage passed as user data is processed again with the headers saved on it, while any
     * error leaves the message unprocessed.
     */
    @Override
    public void onGetSipContactFinished(String qliqId, int errorId, Object userData) {
        if(errorId == 0) {
            JsonMessage jsonMessage = (JsonMessage) userData;
            processChatMessage(jsonMessage, jsonMessage.extraHeaders);
        }
    }

    @Override
    public void onGetPrivateKeyFinished(String qliqId, int errorId, Object userData, String privateKey) {
    }

    /**
     * Routes by type, command and subject; unmatched messages are ignored. Processing does
     * database and network work, so a call on the main thread is logged as an error but still
     * handled.
     */
    @Override
    public void onJsonMessageReceived(JsonMessage msg, Map extraHeaders) {
        Log.i(TAG, "onJsonMessageReceived: " + msg.command + " subject: " + msg.subject);
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.e(TAG, "onJsonMessageReceived on UI thread!!!");
        }
        if(msg.type.equals("u2u") && msg.command.equals("extended-im") && msg.subject.equals("text")) {
            processChatMessage(msg, extraHeaders);
        } else if(msg.type.equals("a2a") && msg.command.equals("change-notification") && msg.subject.equals("invitation-response")) {
            processInvitation(msg.data);
        } else if(msg.type.equals("a2a") && msg.command.equals("pl-request")) {
            mChangeNotificationProcessor.processPlRequest(msg.data);
        } else if (msg.type.equals("a2a") && msg.command.equals("event") && msg.subject.equals("video-chat")) {
            VideoChatEventHandler handler = new VideoChatEventHandler(mContext);
            handler.onReceive(msg, extraHeaders);
        }
    }

    /**
     * Delivers to an inactive user through a web service instead of SIP, passing the attachments
     * array taken from the message JSON. The outcome is fed to processMessageStatusChanged as if
     * SIP had reported it, with one recipient and the current time. On the main thread the request
     * runs on a new thread, otherwise inline.
     */
    private void sendMessageToNonQliqUser(ChatMessage msg, Conversation conv, QliqUser nonQliqUser, SipMessage message) throws Exception {
        final JSONArray attachment = msg.hasAttachment
                ? msg.toJson().getJSONObject("Message").getJSONObject("Data").getJSONArray("attachments") : null;

        Credentials credentials = Session.getInstance().getCredentials();
        String authEmail = credentials.getEmail();
        String authPasswordBase64 = credentials.getPasswordBase64();

        final SendMessageToNonqliqUserService service = new SendMessageToNonqliqUserService(mContext, authEmail, authPasswordBase64);
        service.setRequestValues(nonQliqUser.email, nonQliqUser.mobile, msg.subject, msg.message,
                conv.uuid, msg.getUuid(), attachment);
        final String nonQliqUserQliqId = nonQliqUser.qliqId;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Sending message to NonQliq user by QliqConnect: " + nonQliqUser.qliqId);
                    // Success reports 703, which processMessageStatusChanged turns into
                    // self-delivered 202; an error reports 491.
                    int status = service.send().isError() ? 491 : 703;
                    processMessageStatusChanged(message, msg.callId, status, nonQliqUserQliqId,
                            0, 1, (int) UnixTimestamp.now().getUnixTimestamp());
                } catch (Exception e) {
                    Log.e(TAG, "Exception while calling SendMessageToNonqliqUserService", e);
                }
            }

        };

        // Running the service call on the main thread is avoided by moving it to a thread of its
        // own.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    /**
     * Finds the conversation by id, falling back to uuid, and stores the muted flag only when it
     * differs. The server is told only when a callback is passed; processChatMessage passes null,
     * so a muted header changes local state alone.
     */
    public static void setConversationMuted(long conversationId, String conversationUuid, final boolean isMuted, Credentials credentials, final BaseService.ResultCallback resultCallback) {
        Log.i(TAG, "Set conversation with id: " + conversationId + " muted: " + isMuted);
        Conversation conversation = null;
        if(conversationId > 0) {
            conversation = ConversationDAO.getConversationWithId(conversationId);
        }
        if((conversation == null) && (!TextUtils.isEmpty(conversationUuid))) {
            conversation = ConversationDAO.getConversationWithUuid(conversationUuid);
        }
        if(conversation != null) {
            if (conversation.isMuted != isMuted) {
                ConversationDAO.updateMuted(conversation.conversationId, isMuted);
                if (resultCallback != null) {
                    String authEmail = credentials.getEmail();
                    String authPasswordBase64 = credentials.getPasswordBase64();

                    Log.i(TAG, "ModifyConversationStatusService for uuid: " + conversation.uuid + " muted: " + isMuted);
                    ModifyConversationStatusService modifyConversationService = new ModifyConversationStatusService(QliqApplication.getApp());
                    modifyConversationService.enqueue(authEmail, authPasswordBase64, conversation.uuid, isMuted, resultCallback);
                }
            }
        }
        else {
            Log.e(TAG, "Cannot get conversation to mute with either id: " + conversationId + " or uuid: " + conversationUuid);
        }
    }

    /**
     * Deletes locally first: the flag becomes DELETED_AND_NOT_SENT, attachments and their files
     * go, and a conversation left with no latest message is flagged deleted. Then SIP is asked to
     * send the deleted status; the 220 branch of processMessageStatusChanged later sets
     * DELETED_AND_SENT. The resend loop calls this again while the flag is not yet sent.
     */
    public void sendDeletedStatus(ChatMessage msg) {
        if (msg.deletedStatus != ChatMessage.DeletedStatus.DELETED_AND_SENT) {
            msg.deletedStatus = ChatMessage.DeletedStatus.DELETED_AND_NOT_SENT;
            deleteAttachmentsOfMessageId(msg.messageId);

            msg.clearAttachments();
            ChatMessageDAO.saveMessage(msg);
            broadcastChatMessageStatusChanged(msg);

            Conversation conversation = ConversationDAO.getConversationWithId(msg.conversationId);
            if (conversation != null && conversation.deleted == false) {
                ChatMessage latestMessageInConversation = ChatMessageDAO.getLatestMsg(msg.conversationId, conversation);
                if (latestMessageInConversation == null) {
                    conversation.deleted = true;
                    ConversationDAO.updateConversation(conversation);
                    broadcastConversationRemoved(conversation.conversationId);
                }
            }

            broadcastChatMessageStatusChanged(msg);

            String qliqStorId = msg.serverContext;
            // A received message passes its server context as the qliqStor to exclude; a message
            // sent by this user excludes none.
            String excludedQliqStorId = msg.isSentByUser() ? null : qliqStorId;
            mSip.sendDeletedStatus(msg.metadata.uuid, excludedQliqStorId, this);
        }
    }

    /**
     * Marks the message RECALLED_AND_NOT_SENT and logs status 12 only the first time; a retry
     * while the flag is still not sent skips that step and only sends again. The recall goes to
     * the recipient with the server context and the message's qliqStor ids.
     */
    public void sendRecalledStatus(ChatMessage msg) {
        if (msg.recalledStatus != ChatMessage.RecalledStatus.RECALLED_AND_SENT) {
            if (msg.recalledStatus != ChatMessage.RecalledStatus.RECALLED_AND_NOT_SENT) {
                msg.recalledStatus = ChatMessage.RecalledStatus.RECALLED_AND_NOT_SENT;

                ChatMessageDAO.saveMessage(msg);
                broadcastChatMessageStatusChanged(msg);

                MessageStatusLog msgStatusLog = new MessageStatusLog();
                msgStatusLog.messageId = msg.messageId;
                msgStatusLog.msgTimestamp = msg.timestamp;
                msgStatusLog.status = 12;
                MessageStatusLogDAO.saveMessageStatusLog(msgStatusLog);
            }

            String qliqStorIds = "";
            if (mQliqStorPusher != null) {
                Set<QliqUser> qliqStors = mQliqStorPusher.qliqStorsForMessage(msg);
                if (qliqStors != null) {
                    for (QliqUser qliqStor : qliqStors) {
                        if (qliqStor != null) {
                            // Ids are joined with a trailing semicolon each, so stores a and b
                            // give a;b;, and no stores give an empty string.
                            qliqStorIds += qliqStor.qliqId + ";";
                        }
                    }
                }
            }
            mSip.sendRecalledStatus(msg.toUserId, msg.metadata.uuid, msg.serverContext, qliqStorIds, this);
        }
    }

    /**
     * Keeps characters 32 to 127 as they are and writes every other UTF-16 unit as backslash, u
     * and four lowercase hex digits; for example é becomes the escape with hex 00e9 and a tab the
     * one with 0009. A character above the basic plane is two units and becomes two escapes. The
     * builder is sized for the worst case of six output characters per input.
     */
    public static String escapeUnicode(String input) {
        StringBuilder b = new StringBuilder(input.length()*6);
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (31<ch && ch<128)
                b.append(ch);
            else
                b.append("\\u").append(String.format("%04x", (int) ch));
        }
        return b.toString();
    }

    /**
     * Builds and sends the SIP message for a chat message. While self-delivery is not yet 2xx, the
     * message goes to this user's own qliq id, and processMessageStatusChanged sends it to the
     * real recipient once that succeeds. The conversation gets a uuid if it has none, a redirect
     * id replaces the recipient, and inactive users go through the web service instead. The
     * message is put in mSentMessages before handing off and removed again if anything throws.
     */
    private void sipSendMessage(ChatMessage msg) {
        Log.i(TAG, "Sending message using sip: " + msg.metadata.uuid);
        String sendToQliqId = null;
        try {
            sendToQliqId = msg.toUserId;
            if (TextUtils.isEmpty(sendToQliqId)) {
                Log.e(TAG, "Trying to send message to null qliq id: " + msg.toUserId);
                return;
            }

            // Example: selfDeliveryStatus 0 gives 0 / 100 = 0, so the own-id copy is sent; 202 or
            // 299 give 2 and the real recipient is used.
            boolean sendingSelfDelivery = msg.selfDeliveryStatus / 100 != 2;
            if(sendingSelfDelivery) {
                QliqUser myUser = QliqUserDAO.getMyUser();
                sendToQliqId = myUser.qliqId;
            }
            // Reset to 0 and broadcast before sending, except status 702, which must stay until
            // self-delivery succeeds; processMessageStatusChanged then changes it to 202 without
            // sending to the recipient.
            boolean isStatusOfflineMessage = msg.getDeliveryStatus() == 702;
            if (msg.getDeliveryStatus() != 0 && !isStatusOfflineMessage) {
                msg.setDeliveryStatus(0);
                broadcastChatMessageStatusChanged(msg);
            }

            Conversation conversation = ConversationDAO.getConversationWithId(msg.conversationId);
            if(conversation == null) {
                Log.e(TAG, "BUG: Cannot get conversation with id: " + msg.conversationId);
                return;
            }
            // The conversation uuid is copied onto the message and passed to SIP, so a missing one
            // is generated and stored first.
            if(TextUtils.isEmpty(conversation.uuid)) {
                conversation.uuid = MetaData.generateUuid();
                ConversationDAO.updateConversation(conversation);
            }
            msg.conversationUuid = conversation.uuid;

            // A redirect applies only to the real send, not to the own-id copy.
            if(!sendingSelfDelivery && !TextUtils.isEmpty(conversation.redirectQliqId)) {
                sendToQliqId = conversation.redirectQliqId;
                if(TextUtils.isEmpty(sendToQliqId)) {
                    Log.e(TAG, "Error conversation has empty qliq id: " + conversation.redirectQliqId);
                    return;
                }
            }

            // The JSON carries the network-adjusted timestamp, while the stored message keeps its
            // original one.
            UnixTimestamp originalTimestamp = msg.timestamp;
            msg.timestamp = mSip.adjustTimeForNetwork(msg.timestamp);
            String json = escapeUnicode(msg.toJson().toString());
            msg.timestamp = originalTimestamp;
            Log.i(TAG, "Trying to send a message, size: " + json.length() + ", json: " + json);

            QliqUser nonQliqUser = null;
            // A User contact whose status is inactive takes the web-service path, and that also
            // turns off the own-id copy for this send.
            SipContact.SipContactType contactType = SipContactDAO.getTypeForQliqId(msg.toUserId);
            if(contactType == SipContact.SipContactType.User) {
                QliqUser user = QliqUserDAO.getUserWithId(msg.toUserId);
                if(TextUtils.equals(user.status, "inactive")) { // non-qliq user case
                    nonQliqUser = user;
                    Log.i(TAG, "User is inactive: " + msg.toUserId);
                    sendingSelfDelivery = false;
                }
            }
            String qliqStorDestination = "";
            // Only a real send logs status 2 and picks qliqStor destinations, and the web-service
            // path does not use destinations or mark qliqStors unpushed.
            if (!sendingSelfDelivery) {
                MessageStatusLog status = new MessageStatusLog();
                status.messageId = msg.messageId;
                status.msgTimestamp = msg.lastSentAt;
                status.status = 2; // sending
                MessageStatusLogDAO.saveMessageStatusLog(status);

                if (nonQliqUser == null) {
                    Set<QliqUser> qliqStors = mQliqStorPusher.qliqStorsForMessage(msg);
                    if (qliqStors != null) {
                        for (QliqUser user : qliqStors) {
                            // Destinations are joined with trailing semicolons, so stores a and b
                            // give a;b;.
                            qliqStorDestination += user.qliqId + ";";
                        }
                    }
                    mQliqStorPusher.setMessageUnpushedToAllQliqStors(msg);
                }
            }

            msg.lastSentAt = UnixTimestamp.now();
            // Put in the map before the send so a status callback that arrives at once finds it.
            mSentMessages.put(msg.metadata.uuid, msg);
            SipMessage sipMessage = mSip.toSipMessage(sendToQliqId, json, true, !sendingSelfDelivery, msg.metadata.uuid,
                    msg.priority, qliqStorDestination, null, null, msg.timestamp.getUnixTimestamp(),
                    msg.conversationUuid, this, msg);

            if(conversation.isSentBroadcast()) {
                sipMessage.isBroadcast = true;
            }
            if(nonQliqUser != null) {
                sendMessageToNonQliqUser(msg, conversation, nonQliqUser, sipMessage);
            }
            else {
                // Looked up again because sendToQliqId may now be this user or a redirect id
                // instead of msg.toUserId.
                contactType = SipContactDAO.getTypeForQliqId(sendToQliqId);
                if(!sendingSelfDelivery && (contactType == SipContact.SipContactType.User)) {
                    QliqUser user = QliqUserDAO.getUserWithId(sendToQliqId);
                    if (user.isPagerUser) {
                        sipMessage.pagerInfo = user.pagerInfo;
                    }
                }
                // Conversations of the plain-text broadcast type go through the plain-text sender;
                // all others use sendMessage.
                if(conversation.broadcastType == BroadcastType.PlainTextBroadcastType) {
                    mSip.sendPlainTextMessage(sipMessage);
                }
                else {
                    mSip.sendMessage(sipMessage);
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
            Log.e(TAG, "sipSendMessage error: " + android.util.Log.getStackTraceString(e));
            mSentMessages.remove(msg.metadata.uuid);
        }
    }

    /**
     * Handles an incoming chat message while holding the conversation lock. It works out the other
     * side of the conversation, drops messages already past retention, defers messages whose
     * sender or recipient contact is missing, and accepts a stored uuid only if the content
     * matches. A new message gets a conversation that is restored, updated or created, is saved
     * with its attachments queued for download, gets status rows from the X- headers, and may
     * trigger a notification, widget update and sound. The lock is released in finally on every
     * path.
     */
    private void processChatMessage(final JsonMessage jsonMessage, Map extraHeaders) {
        final String fromQliqId = jsonMessage.fromQliqId;
        String toQliqId = jsonMessage.toQliqId;
        final JSONObject json = jsonMessage.data;
        jsonMessage.extraHeaders = extraHeaders;
        try {
            // Taken before the try, so finally never releases a lock that was not acquired.
            lockConversations();
        } catch(InterruptedException e) {
            Log.e(TAG, "Couldn't lock conversations", e);
            return;
        }
        try {
            ChatMessage msg = ChatMessage.parseJsonData(json);
            if(msg.type == ChatMessage.Type.UNKNOWN) {
                Log.e(TAG, "Unsupported chat message type: " + json.getString("type") + " from: " + fromQliqId);
                return;
            }

            // For a group broadcast the recipient is taken to be this user rather than the group
            // id in the envelope.
            String isGroupBroadcast = (String)extraHeaders.get("X-group-broadcast");
            if(TextUtils.equals(isGroupBroadcast, "yes")) {
                QliqUser myUser = QliqUserDAO.getMyUser();
                toQliqId = myUser.qliqId;
            }

            QliqUser myUser = QliqUserDAO.getMyUser();
            boolean senderSync = false;
            // qliq id of the other side of the conversation
            String conversationQliqId = toQliqId;

            // Sender sync: from and to are both this user, so the real recipient comes from the
            // message body. Example: this user writes to B from another client; the copy arrives
            // with from and to equal to this user, toQliqId becomes B and the conversation is with
            // B. When only to is this user, the sender is the other side.
            if(myUser != null) {
                if (myUser.qliqId.equals(toQliqId)) {
                    if (myUser.qliqId.equals(fromQliqId)) { // messsage sent by this user from another client application
                        toQliqId = msg.toUserId;
                        senderSync = true;
                        extraHeaders.put("X-sender-sync", "yes");
                        if(TextUtils.isEmpty(toQliqId)) {
                            Log.e(TAG, "Bug: toUserId is empty, from: " + fromQliqId + ", to: " + toQliqId + ", uuid: " + msg.metadata.uuid);
                            return;
                        }
                        conversationQliqId = toQliqId;
                    } else { // message sent by another user to this account
                        toQliqId = myUser.qliqId;
                        conversationQliqId = fromQliqId;
                    }
                }
            }

            // Prevent adding messages that are sent older than retention period we just changed
            Pair<Boolean, UnixTimestamp> createdDateExtracted = parseAtTimeFromExtraHeader(extraHeaders, "X-created");
            // The header holds at=<seconds>; a message created before now minus the retention
            // period is dropped before anything is stored. Example: with 604800 s of retention, a
            // message created eight days ago is discarded.
            if (createdDateExtracted.first) {
                if (mMessageRetentionPeriod > 0) {
                    Long currentTimestamp = System.currentTimeMillis();
                    Timestamp currentDate = new Timestamp(currentTimestamp);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(currentDate.getTime());
                    c.add(Calendar.SECOND, -mMessageRetentionPeriod);
                    Timestamp oldestMessageTimestamp = new Timestamp(c.getTime().getTime());
                    UnixTimestamp threshold = new UnixTimestamp(oldestMessageTimestamp);
                    if (createdDateExtracted.second.before(threshold)) {
                        Log.e(TAG, "Just received message " + msg.metadata.uuid + "is already beyond retention period. Dropping it");
                        return;
                    }
                }
            }

            // A missing contact defers the whole message: the helper fetches it and
            // onGetSipContactFinished processes the same JsonMessage again with its saved headers,
            // while finally releases the lock meanwhile.
            boolean fromContactMissing = SipContactDAO.getTypeForQliqId(fromQliqId) == SipContact.SipContactType.Unknown;
            if (fromContactMissing) {
                Log.e(TAG, "Cannot find SIP contact for 'from qliq id': " + fromQliqId);
                GetAnySipContactOrPrivateKeyHelper.ProbableContactType probableContactType = GetAnySipContactOrPrivateKeyHelper.ProbableContactType.USER;
                mGetAnySipContactHelper.getContact(fromQliqId, probableContactType, extraHeaders,
                        this, jsonMessage);
                return;
            }
            boolean toContactMissing = SipContactDAO.getTypeForQliqId(toQliqId) == SipContact.SipContactType.Unknown;
            if (toContactMissing) {
                Log.e(TAG, "Cannot find SIP contact for 'to qliq id': " + toQliqId);

                GetAnySipContactOrPrivateKeyHelper.ProbableContactType probableContactType = GetAnySipContactOrPrivateKeyHelper.ProbableContactType.UNKNOWN;
                // recipientType chooses which kind of contact to fetch; any other value leaves
                // UNKNOWN.
                if(TextUtils.equals(msg.recipientType, "user")) {
                    probableContactType = GetAnySipContactOrPrivateKeyHelper.ProbableContactType.USER;
                } else if(TextUtils.equals(msg.recipientType, "group")) {
                    probableContactType = GetAnySipContactOrPrivateKeyHelper.ProbableContactType.GROUP;
                }
                if(TextUtils.equals(msg.recipientType, "mp")) {
                    probableContactType = GetAnySipContactOrPrivateKeyHelper.ProbableContactType.MULTIPARTY;
                }
                mGetAnySipContactHelper.getContact(toQliqId, probableContactType, extraHeaders,
                        this, jsonMessage);
                return;
            }

            // X-no-sender-sync set to yes on a message from this user is also handled as sender
            // sync.
            if(fromQliqId.equals(myUser.qliqId)) {
                if(TextUtils.equals((String) extraHeaders.get("X-no-sender-sync"), "yes")) {
                    senderSync = true;
                }
            }
            // A stored message with the same uuid, sender, subject and text is a repeat delivery
            // and is accepted with no further work; different content under the same uuid is
            // logged and dropped.
            ChatMessage existingMessage = ChatMessageDAO.getMessageWithUuid(msg.metadata.uuid);
            if(existingMessage != null) {
                boolean expected = TextUtils.equals(existingMessage.fromUserId, fromQliqId) && TextUtils.equals(existingMessage.subject, msg.subject)
                        && TextUtils.equals(existingMessage.message, msg.message);
                if (!expected) {
                    Log.e(TAG, "Received a different message with an existing uuid: " + msg.metadata.uuid + ", new from: " + fromQliqId + ", existing from: " + existingMessage.fromUserId );
                    return;
                }
            } else {
                long conversationId = 0;
                // A conversation uuid not found locally gives -1, which skips the lookup by
                // contact and subject and makes a new conversation below.
                if (!TextUtils.isEmpty(msg.conversationUuid)) {
                    conversationId = ConversationDAO.getConversationIdWithUuid(msg.conversationUuid);
                    if (conversationId == 0) { // non-existing uuid indicates it has been hidden at this account
                        conversationId = -1;
                    }
                }
                if (conversationId == 0) {
                    conversationId = ConversationDAO.getConversationId(conversationQliqId, msg.subject);
                }

                // A group broadcast from another user is ReceivedBroadcastType; this user's own
                // broadcast synced from another client is PlainText or Encrypted according to its
                // Content-Type.
                BroadcastType broadcastType = BroadcastType.NotBroadcastType;
                if(TextUtils.equals(isGroupBroadcast, "yes")) {
                    toQliqId = QliqUserDAO.getMyUser().qliqId;
                    if(senderSync) {
                        String contentType = (String)extraHeaders.get("Content-Type");
                        if(TextUtils.equals(contentType, "text/plain")) {
                            broadcastType = BroadcastType.PlainTextBroadcastType;
                        }
                        else {
                            broadcastType = BroadcastType.EncryptedBroadcastType;
                        }
                    }
                    else {
                        broadcastType = BroadcastType.ReceivedBroadcastType;
                    }
                }

                if (conversationId > 0) {
                    Conversation conversation = ConversationDAO.getConversationWithId(conversationId);
                    // A deleted conversation that receives a message is restored and unarchived,
                    // with a restored broadcast.
                    if(conversation.deleted == true) {
                        List<Conversation> conversations = new ArrayList<Conversation>();
                        conversations.add(conversation);
                        ConversationDAO.restoreConversations(conversations);
                        conversation.deleted = false;
                        conversation.archived = false;

                        Intent intent = new Intent(ACTION_CONVERSATION_RESTORED);
                        intent.putExtra("id", Long.toString(conversation.conversationId));
                        QliqApplication.sendLocalBroadcast(intent);
                    }
                    // Group conversations take the new broadcast type and group id when either
                    // changed, except that a broadcast conversation is not changed to
                    // NotBroadcastType.
                    if((conversation.broadcastType != broadcastType) || (jsonMessage.toQliqId != null && !jsonMessage.toQliqId.equals(conversation.groupQliqId))) {
                        if(TextUtils.equals(msg.recipientType, "group")) {
                            if ((!conversation.isBroadcast()) || (broadcastType != BroadcastType.NotBroadcastType)) {
                                ConversationDAO.updateConversationBroadcast(conversationId, broadcastType, jsonMessage.toQliqId);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(msg.conversationUuid)) {
                        // A sender-sync message gives its conversation uuid to a local
                        // conversation that has none.
                        if(senderSync && (TextUtils.isEmpty(conversation.uuid))) {
                            conversation.uuid = msg.conversationUuid;
                            ConversationDAO.updateConversation(conversation);
                        }
                        // If the conversation is with a User but the message is addressed to a
                        // multiparty id, the conversation switches to that multiparty and a change
                        // broadcast is sent.
                        if(!toQliqId.equals(myUser.qliqId)) {
                            SipContact.SipContactType type = SipContactDAO.getTypeForQliqId(conversation.contactQliqId);
                            if (type == SipContact.SipContactType.User) {
                                type = SipContactDAO.getTypeForQliqId(toQliqId);
                                if(type == SipContact.SipContactType.MultiPartyChat) {
                                    conversation.contactQliqId = toQliqId;
                                    ConversationDAO.updateConversation(conversation);
                                    broadcastMultipartyChange(mContext, conversation.contactQliqId, conversation.conversationId);
                                }
                            }
                        }
                    }
                }
                else { // new conversation
                    // A new conversation stores the X-redirect header and, for group messages, the
                    // group id from the envelope.
                    String redirectId = (String)extraHeaders.get("X-redirect");
                    String groupId = null;
                    if(TextUtils.equals(msg.recipientType, "group")) {
                        groupId = jsonMessage.toQliqId;
                    }
                    conversationId = ConversationDAO.addConversation(conversationQliqId, msg.subject, broadcastType, msg.conversationUuid, redirectId, groupId);
                    Intent intent = new Intent(ACTION_CONVERSATION_RESTORED);
                    intent.putExtra("id", conversationId);
                    QliqApplication.sendLocalBroadcast(intent);
                }

                // X-conversation-muted set to yes mutes the conversation locally; without it the
                // conversation is unmuted, because setConversationMuted writes whenever the flag
                // differs.
                boolean isMutedHeaderPresent = TextUtils.equals((String) extraHeaders.get("X-conversation-muted"), "yes");
                setConversationMuted(conversationId, null, isMutedHeaderPresent, getCredentials(), null);

                boolean isCareChannel = isCareChannel(conversationId);

                // The local receipt time becomes the message timestamp; the sender's creation time
                // from X-created is stored as lastSentAt further down.
                msg.conversationId = conversationId;
                msg.fromUserId = fromQliqId;
                msg.toUserId = toQliqId;
                msg.receivedAt = UnixTimestamp.now();
                msg.timestamp = msg.receivedAt;

                String serverContext = (String) extraHeaders.get("X-server-context");
                if (!TextUtils.isEmpty(serverContext)) {
                    msg.serverContext = serverContext;
                }

                boolean keyguardRestrictedInputMode = isKeyguardLocked(mContext);
                QliqUser.EstablishedPresenceStatus status = myUser.getPresenceStatus();
                // Non-NORMAL types and messages sent by this user count as read on arrival.
                if (msg.type != ChatMessage.Type.NORMAL) { // all types except NORMAL are treated as read
                    msg.readAt = msg.receivedAt;
                } else if (myUser.qliqId.equals(fromQliqId)) {
                    if (msg.isRead() == false) { // messages sent by this user are read, if sent to other clients
                        msg.readAt = msg.receivedAt;
                    }
                }
                // Sender-sync copies are read at once and get 299 for both delivery statuses; any
                // other message marks that something arrived since registration.
                if(senderSync) {
                    msg.readAt = msg.receivedAt;
                    msg.selfDeliveryStatus = 299;
                    msg.setDeliveryStatus(299);
                } else {
                    mDidReceiveMessageAfterRegistration = true;
                }
                // Saved before the attachments and status rows, which refer to msg.messageId.
                ChatMessageDAO.saveMessage(msg);
                ConversationDAO.updateConversationLastUpdated(msg.conversationId);

                if (msg.hasAttachment) {
                    String attachmentsDirectory = getAttachmentsDirectory(mContext);
                    for (ChatMessageAttachment attachment : msg.getAttachments()) {
                        // Each attachment gets a unique encrypted path in the attachments
                        // directory, such as <dir>/<random uuid>_scan.pdf, plus a MediaFile row
                        // and status 5, and is then queued for background download.
                        if (TextUtils.isEmpty(attachment.encryptedPath)) {
                            if (attachmentsDirectory != null) {
                                attachment.encryptedPath = attachmentsDirectory + File.separator + UUID.randomUUID().toString() + "_" + fileNameForPath(attachment.fileName);
                            }
                        }

                        MediaFile mediaFile = new MediaFile();
                        mediaFile.filePath = attachment.encryptedPath;
                        mediaFile.mimeType = attachment.mime;
                        mediaFile.encryptionKey = attachment.key;

                        MediaFilesDAO.saveMediaFile(mediaFile);

                        attachment.messageUuid = msg.metadata.uuid;
                        attachment.status = 5;
                        attachment.mediaFile = mediaFile;
                        ChatMessageAttachmentDAO.insertAttachment(attachment);

                        downloadAttachmentAsync(attachment);
                    }
                }

                // saveMsg records whether header times changed the message after the first save,
                // so it is saved once more at most.
                boolean saveMsg = false;
                Pair<Boolean, UnixTimestamp> parseAtTimeResult = parseAtTimeFromExtraHeader(extraHeaders, "X-created");
                if (parseAtTimeResult.first) {
                    msg.lastSentAt = parseAtTimeResult.second;
                    saveMsg = true;
                }

                // All header-based rows reuse this one object and overwrite its fields between
                // saves, so each save must set what it depends on. Order written: created 1, sent
                // 10, one 14 per push notice, push received 13, then 299 for sender sync or 11/3
                // and opened 6.
                MessageStatusLog status1 = new MessageStatusLog();
                status1.messageId = msg.messageId;
                status1.msgTimestamp = msg.lastSentAt;
                status1.status = 1; // created
                MessageStatusLogDAO.saveMessageStatusLog(status1);

                parseAtTimeResult = parseAtTimeFromExtraHeader(extraHeaders, "X-sent");
                if (parseAtTimeResult.first) {
                    status1.msgTimestamp = parseAtTimeResult.second;
                    status1.status = 10; // sent
                    MessageStatusLogDAO.saveMessageStatusLog(status1);
                }

                // The header is a semicolon list of Unix seconds; for example 100; 200 gives two
                // status-14 rows after the network time adjustment. Zero entries are skipped, and
                // a non-number throws and ends processing at the outer catch.
                String sentAtListArrayStr = (String) extraHeaders.get("X-pushnotifies-sent-at");
                if (!TextUtils.isEmpty(sentAtListArrayStr)) {
                    String[] sentSeconds = sentAtListArrayStr.replace(" ", "").split(";");
                    for (String second : sentSeconds) {
                        UnixTimestamp at = new UnixTimestamp(Integer.parseInt(second));
                        if (at.getUnixTimestamp() > 0) {
                            status1.msgTimestamp = mSip.adjustedTimeFromNetwork(at);
                            status1.status = 14;
                            status1.qliqId = null;
                            MessageStatusLogDAO.saveMessageStatusLog(status1);
                        }
                    }
                }

                // If push notification was received then the registration to qliqStors has happened
                // so the msg is known to have been sent to the qliqStors that send push notifications
                ReceivedPushNotification pushNotification = ReceivedPushNotificationDao.selectWithCallId(msg.metadata.uuid);
                // The push record is deleted only once it has been sent to the server; otherwise
                // it stays for that to happen.
                if (pushNotification != null) {
                    status1.messageId = msg.messageId;
                    status1.msgTimestamp = new UnixTimestamp(pushNotification.receivedAt);
                    status1.status = 13;
                    status1.qliqId = null;
                    MessageStatusLogDAO.saveMessageStatusLog(status1);
                    if (pushNotification.isSentToServer) {
                        // it is now recorded that push notification was sent to server,
                        // so no need to keep the record in push notification DB
                        ReceivedPushNotificationDao.delete(pushNotification.callId);
                    }
                }

                boolean markAsRead = false;
                if (senderSync) {
                    status1.messageId = msg.messageId;
                    status1.msgTimestamp = msg.receivedAt;
                    status1.status = 299;
                    MessageStatusLogDAO.saveMessageStatusLog(status1);
                } else {
                    // With X-received, a status-11 row at that time is followed later by a
                    // status-3 row at the local receipt time; receivedAt takes the header time
                    // only when X-opened is also present.
                    Pair<Boolean, UnixTimestamp> receivedResult = parseAtTimeFromExtraHeader(extraHeaders, "X-received");
                    if (receivedResult.first) {
                        parseAtTimeResult = parseAtTimeFromExtraHeader(extraHeaders, "X-opened");
                        if (parseAtTimeResult.first) {
                            msg.receivedAt = receivedResult.second;
                        }

                        saveMsg = true;
                        status1.msgTimestamp = receivedResult.second;
                        status1.status = 11;

                        markAsRead = true;
                    } else {
                        status1.status = 3;
                        status1.msgTimestamp = msg.receivedAt;
                    }
                    status1.messageId = msg.messageId;
                    MessageStatusLogDAO.saveMessageStatusLog(status1);

                    parseAtTimeResult = parseAtTimeFromExtraHeader(extraHeaders, "X-opened");
                    if (parseAtTimeResult.first) {
                        msg.readAt = parseAtTimeResult.second;
                        msg.isOpenedSent = true;
                        saveMsg = true;
                        status1.messageId = msg.messageId;
                        status1.msgTimestamp = msg.readAt;
                        status1.status = 6;
                        MessageStatusLogDAO.saveMessageStatusLog(status1);
                    }
                }

                if (markAsRead) {
                    status1.msgTimestamp = msg.timestamp;
                    status1.status = 3;
                    MessageStatusLogDAO.saveMessageStatusLog(status1);
                }

                if(saveMsg) {
                    ChatMessageDAO.saveMessage(msg);
                }

                if (msg.hasStructuredAttachments()) {
                    Log.i(TAG, "Processing structured attachments of message uuid: " + msg.metadata.uuid + " in conversation uuid: " + msg.conversationUuid);
                    processStructuredAttachments(msg.structuredAttachments);
                }

                // X-nosound set to yes suppresses the notification and sound, and sender-sync
                // copies are always silent.
                boolean skipNotifications = TextUtils.equals((String) extraHeaders.get("X-nosound"), "yes");

                if ((!senderSync) && (!mDidReceiveMessageAfterRegistration)) {
                    if (skipNotifications) {
                        skipNotifications = false;
                    }
                }

                if (senderSync) {
                    skipNotifications = true;
                }

                // The reminder chime is re-armed only for an unread NORMAL message that is neither
                // silenced nor muted.
                boolean shouldPlayReminderChime = msg.type == ChatMessage.Type.NORMAL &&
                        !skipNotifications && !isMutedHeaderPresent && !msg.isRead();

                if (shouldPlayReminderChime) {
                    reScheduleChime(true);
                }

                broadcastChatMessageReceived(msg.metadata.uuid, msg.conversationUuid);

                // No notification for read or silenced messages. With the screen locked or the app
                // in the background, presence ONLINE and full-screen push enabled, a notification
                // is posted and, for NORMAL messages below Android Q, the CPU is woken and the
                // alert activity started. Otherwise a notification appears unless the app is in
                // the foreground with this conversation open.
                if (msg.isRead() || skipNotifications) {
                    // Do not show a notification.
                } else if ((keyguardRestrictedInputMode || !Session.getInstance().isRunningInForeground())
                        && (QliqUser.EstablishedPresenceStatus.ONLINE == status) && !senderSync && KeychainUtils.getBooleanValue("USE_FULL_SCREEN_PUSH", true)) {
                    Log.i(TAG, "keyguardRestrictedInputMode && QliqUser.EstablishedPresenceStatus.ONLINE");
                    if (msg.type == ChatMessage.Type.NORMAL) {
                        QliqUser user = QliqUserDAO.getUserWithId(fromQliqId);
                        StringBuilder messageTextBuilder = new StringBuilder(mContext.getResources().getString(R.string.new_message_received_from)).append(" ").append(user.getDisplayName());

                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, makeMessageIntentStack(msg), PendingIntent.FLAG_CANCEL_CURRENT);
                        NotificationHelper.createNotificationForChatMessage(mContext, msg, pendingIntent);
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                            QliqAlertWakeLock.acquireCpuWakeLock(mContext);
                            Intent intent = QliqConnect.getAlertIntent(mContext, messageTextBuilder.toString());
                            mContext.startActivity(intent);
                        }
                    } else {
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, makeMessageIntentStack(msg), PendingIntent.FLAG_CANCEL_CURRENT);
                        NotificationHelper.createNotificationForChatMessage(mContext, msg, pendingIntent);
                    }
                } else if ((!Session.getInstance().isRunningInForeground())
                        || !Session.getInstance().isConversationOpened(msg.conversationId)) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, makeMessageIntentStack(msg), PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationHelper.createNotificationForChatMessage(mContext, msg, pendingIntent);
                }

                // A muted conversation still gets the notification above but no sound below.
                if (skipNotifications == false && isMutedHeaderPresent == true) {
                    skipNotifications = true;
                }

                // The unread count and widget are refreshed for every unread NORMAL message from
                // someone else, even a muted one.
                if ((senderSync == false) && (msg.type == ChatMessage.Type.NORMAL)
                        && (msg.isRead() == false)) {
                    int unreadMessagesCount = ChatMessageDAO.getUnreadAllMessagesCount();
                    updateUnreadWidget(unreadMessagesCount);

                    Log.i(TAG, "message: " + "isMuted:" + isMutedHeaderPresent + ", noSound=" + skipNotifications + ", X-nosound=" + extraHeaders.get("X-nosound") + ", uuid: "  + msg.getUuid());
                    if (!skipNotifications) {
                        playSoundNotification(status, msg, isCareChannel);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while procesing chat message: " + e.getClass().getCanonicalName() + ": " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns inside the try.
            try {
                unlockConversations();
            } catch (InterruptedException e) {
                Log.e(TAG, "Couldn't lock conversations", e);
            }
        }
    }

    /**
     * Care-channel conversations use their own sound event, the setting is chosen by event and
     * message priority, and only ONLINE presence plays it.
     */
    private void playSoundNotification(QliqUser.EstablishedPresenceStatus status, ChatMessage msg, boolean isCareChannel) {
        UserNotifications.SoundEvent soundEvent = isCareChannel
                ? UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL : UserNotifications.SoundEvent.INCOMING;
        SoundNotificationProfile profile = SoundSettingsDAO.getSoundSetting(soundEvent, msg.priority).getProfile();
        Log.i(TAG, "playSoundNotification for message with priority: " + msg.priority + "; status=" + status.name() + ", uuid: " + msg.getUuid());
        if (status == QliqUser.EstablishedPresenceStatus.ONLINE) {
            UserNotifications.playSoundNotification(mContext, profile);
        }
    }

    /**
     * Reads the number between at= and the next semicolon, so at=1000; gives 1000; a value without
     * the closing semicolon does not match. Empty input or no match returns (false, null), and a
     * non-numeric value throws NumberFormatException. No network time adjustment is applied here.
     */
    public static Pair<Boolean, UnixTimestamp> parseAtTimeFromHeaderValue(String headerValue) {
        Pair<Boolean, UnixTimestamp> result = new Pair<>(false, null);
        if (!TextUtils.isEmpty(headerValue)) {
            Pattern pattern = Pattern.compile("at=(.+?);");
            Matcher atMatcher = pattern.matcher(headerValue);
            if (atMatcher.find()) {
                int atUnixtimestamp = Integer.parseInt(atMatcher.group(1));
                UnixTimestamp unixTimestamp = new UnixTimestamp(atUnixtimestamp);
                result = new Pair<>(true, unixTimestamp);
            }
        }
        return result;
    }

    /**
     * Same parsing for a header from the map, with the result passed through
     * mSip.adjustedTimeFromNetwork.
     */
    private Pair<Boolean, UnixTimestamp> parseAtTimeFromExtraHeader(Map extraHeaders, String headerFieldName) {
        Pair<Boolean, UnixTimestamp> result = new Pair<>(false, null);
        String extraHeaderValue = (String) extraHeaders.get(headerFieldName);
        if (!TextUtils.isEmpty(extraHeaderValue)) {
            Pattern pattern = Pattern.compile("at=(.+?);");
            Matcher atMatcher = pattern.matcher(extraHeaderValue);
            if (atMatcher.find()) {
                int atUnixtimestamp = Integer.parseInt(atMatcher.group(1));
                UnixTimestamp unixTimestamp = new UnixTimestamp(atUnixtimestamp);
                unixTimestamp = mSip.adjustedTimeFromNetwork(unixTimestamp);

                result = new Pair<>(true, unixTimestamp);
            }
        }
        return result;
    }

    private boolean isCareChannel(long conversationId) {
        Conversation conv = ConversationDAO.getConversationWithId(conversationId);
        return isCareChannel(conv);
    }

    /**
     * Status callback for SIP sends made with this listener. Chat messages and acks, whose
     * userData is a ChatMessage, and 220 replies go to processMessageStatusChanged; other
     * callbacks only release a resend marker matched by call id. Statuses 401, 407, 408 and 503
     * re-register, and 171051 rebuilds the SIP account from the stored user, re-registers and
     * restarts sending when the internet is reachable.
     */
    @Override
    public void onSipMessageStatusChanged(SipMessage msg, String callId, int status, String deliveredToQliqId, int deliveredRecipientCount, int totalRecipientCount, int deliveredAt) {
        Log.i(TAG, "onSipMessageStatusChanged status: " + status + ", callId: " + callId + " status: " + status + ", deliveredToQliqId: " + deliveredToQliqId + ", deliveredRecipientCount: " + deliveredRecipientCount + ", totalRecipientCount:" + totalRecipientCount);
        if ((status == 220) || (msg.userData instanceof ChatMessage)) {
            processMessageStatusChanged(msg, callId, status, deliveredToQliqId, deliveredRecipientCount, totalRecipientCount, deliveredAt);
        } else {
            clearResendingMarker(callId);
        }
        // 408 first reports connectivity as online to the SIP service, then all four statuses ask
        // for registration again.
        if (status == 401 || status == 407 || status == 408 || status == 503) {
            if (status == 408) {
                mSip.onConnectivityOnline();
            }
            Log.i(TAG, "Trying to re-register in response to message status: " + status);
            mSip.setRegistered(true, false);
        }
        if (status == 171051) {
            Log.i(TAG, "Trying to SIP restart in response to message status: " + status);
            QliqUser user = QliqUserDAO.getMyUser();
            if (user != null) {
                SipProfile sipAccount = new SipProfile(mContext, user);
                QliqService.getInstance().getSip().changeAccount(sipAccount);
                mSip.setRegistered(true, false);
                if (NetworkUtils.hasInternetConnection(mContext)) {
                    AsyncManager.getInstance().execute(this::startSending);
                }
            }
        }
    }

    /**
     * Counting semaphore with an upper bound: take waits while signals equals the bound, release
     * waits while signals is zero, and each change wakes one waiter. With a bound of 1 it acts as
     * a lock that any thread may release, unlike synchronized.
     */
    class BoundedSemaphore {
        private int signals = 0;
        private int bound = 0;

        public BoundedSemaphore(int upperBound) {
            this.bound = upperBound;
        }

        public synchronized void release() throws InterruptedException {
            while (this.signals == 0) wait();
            this.signals--;
            notify();
        }

        public synchronized void take() throws InterruptedException {
            while (this.signals == this.bound) wait();
            this.signals++;
            notify();
        }
    }

    /**
     * Blocks until the single slot is free; pair every call with unlockConversations in a finally
     * block.
     */
    public void lockConversations() throws InterruptedException {
        lockConversation.take();
    }

    /**
     * Must follow a successful lockConversations, because release waits while no slot is taken.
     */
    public void unlockConversations() throws InterruptedException {
        lockConversation.release();
    }

    private void updateUnreadWidget(int unreadAllMessagesCount) {
        try {
            QliqAppWidgetProvider.updateUnreadCount(mContext, unreadAllMessagesCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getMessageRetentionPeriod() {
        return mMessageRetentionPeriod;
    }

    /**
     * Seconds; zero or less disables retention in deleteOldMessages and in processChatMessage.
     */
    public void setMessageRetentionPeriod(int messageRetentionPeriod) {
        mMessageRetentionPeriod = messageRetentionPeriod;
    }

    /**
     * Creates and stores an outgoing message without sending it. A conversationId below 1 creates
     * a conversation for the recipient, with a null subject turned into an empty one, and to must
     * then be non-null. The message is timestamped now, counted as read and opened-sent, added to
     * mSentMessages, saved and logged as created; an attachment path becomes a pending status-1
     * attachment row.
     */
    public ChatMessage createMessage(String fromQliqId, final SipContact to, String subject, String text, boolean ackRequired,
                                     ChatMessage.Priority priority, ChatMessage.Type type, String attachmentUri, String attachmentMime,
                                     BroadcastType isBroadcast, String uuid, long conversationId, Bitmap thumbnail) {
        if (conversationId < 1) {
            if (subject == null) {
                subject = "";
            }
            Log.i(TAG, "addConversation");
            conversationId = ConversationDAO.addConversation(to.getQliqId(), subject, isBroadcast);
        }

        ChatMessage chatMessage = ChatMessage.getInstance(uuid);
        chatMessage.messageId = 0;
        chatMessage.conversationId = conversationId;
        chatMessage.fromUserId = fromQliqId;
        chatMessage.toUserId = to != null ? to.getQliqId() : "";
        chatMessage.message = text;
        chatMessage.subject = subject;
        chatMessage.ackRequired = ackRequired;
        chatMessage.priority = priority;
        chatMessage.type = type;
        UnixTimestamp now = UnixTimestamp.now();
        chatMessage.timestamp = now;
        chatMessage.readAt = now;
        chatMessage.lastSentAt = now;
        chatMessage.isOpenedSent = true;

        if (TextUtils.isEmpty(attachmentUri) == false) {
            ChatMessageAttachment attachment = createAttachment(attachmentUri, chatMessage.metadata.uuid, attachmentMime, thumbnail);
            chatMessage.addAttachment(attachment);
        }

        QliqUser myUser = QliqUserDAO.getMyUser();
        chatMessage.fromUserDisplayName = myUser.getDisplayName();
        // Added to the in-flight map at once, so the resend loop, which skips messages found
        // there, does not pick it up before sendMessage runs.
        mSentMessages.put(chatMessage.metadata.uuid, chatMessage);

        ChatMessageDAO.saveMessage(chatMessage);
        ConversationDAO.updateConversationLastUpdated(chatMessage.conversationId);

        MessageStatusLog status = new MessageStatusLog();
        status.messageId = chatMessage.messageId;
        status.msgTimestamp = chatMessage.timestamp;
        status.status = 1; // created
        MessageStatusLogDAO.saveMessageStatusLog(status);

        return chatMessage;
    }

    /**
     * Sends a message built by createMessage. A conversation without a SIP contact first gets a
     * multiparty created on the server from the recipients, and null is returned if that fails. A
     * message with an attachment is sent by sendAttachment once the upload ends; one without goes
     * straight to sipSendMessage. A message-sent broadcast follows in every case that returns the
     * message.
     */
    public ChatMessage sendMessage(ChatMessage message, long conversationId, String subject, List<IRecipient> recipients,
                                   boolean personalGroup, Uri attachmentUri, boolean deleteFileInMediaCacheAfterSending) {
        Log.i(TAG, String.format("sendMessage with conversationId ID=%d", conversationId));
        Conversation conversation = ConversationDAO.getConversationWithId(conversationId);

        // Recipients must be non-null here, since they are iterated to build the multiparty.
        if (conversation.getSipContact() == null) {
            ArrayList<String> qliqIds = new ArrayList<>();
            for (IRecipient recipient : recipients) {
                qliqIds.add(recipient.getQliqId());
            }

            Credentials authCredentials = Session.getInstance().getCredentials();
            CreateMultiPartyService createMultiPartyService = new CreateMultiPartyService(mContext);
            try {
                String multiPartyQliqId = createMultiPartyService.createMultiParty(authCredentials.getEmail(), authCredentials.getPasswordBase64(), subject, qliqIds, personalGroup);
                conversation.contactQliqId = multiPartyQliqId;
                ConversationDAO.updateConversation(conversation);
                message.toUserId = conversation.getSipContact().getQliqId();
                ChatMessageDAO.updateChatMessage(message);
            } catch (Exception e) {
                Log.e(TAG, "Cannot create multiparty chat: " + e.getClass().getName() + ": " + e.getMessage());
                return null;
            }
        }

        // A status-1 attachment is encrypted first, added to the media library unless it came from
        // a decrypted copy, and uploaded unless already at status 4.
        if (message.hasAttachment) {
            ChatMessageAttachment attachment = message.getFirstAttachment();
            if (attachment.status == 1) {
                attachment = encryptAttachment(message, attachment, attachmentUri, deleteFileInMediaCacheAfterSending);
            }

            if (attachment != null) {
                if (attachmentUri != null) {
                    String pathString = attachmentUri.toString();
                    if (!pathString.contains(MediaUtils.DECRYPTED)) {
                        saveMessageAttachmentsToMediaLibrary(message);
                    }
                }

                if (attachment.status != 4) {
                    sendAttachment(attachment, message.toUserId, message);
                }
            }
        }

        // Messages with attachments are sent from sendAttachment after the upload, not here.
        if (message.hasAttachment == false) {
            sipSendMessage(message);
        }

        Intent intent = new Intent(ACTION_CHAT_MESSAGE_SENT);
        intent.putExtra("conversationuuid", conversation.uuid);
        QliqApplication.sendLocalBroadcast(intent);

        return message;
    }

    /**
     * Creates a MediaFile row for each attachment's encrypted file and links it to the attachment
     * in the database.
     */
    private void saveMessageAttachmentsToMediaLibrary(ChatMessage message) {
        if (message == null)
            return;

        for (ChatMessageAttachment attachment : message.getAttachments()) {
            MediaFile mediaFile = new MediaFile();
            mediaFile.filePath = attachment.encryptedPath;
            mediaFile.mimeType = attachment.mime;
            mediaFile.encryptionKey = attachment.key;

            MediaFilesDAO.saveMediaFile(mediaFile);

            attachment.mediaFile = mediaFile;
            ChatMessageAttachmentDAO.updateAttachment(attachment);
        }
    }

    /**
     * Entry point for the one-at-a-time resend loop, also used after a SIP account restart.
     */
    public void startSending() {
        resendOneUndeliveredMessage();
    }

    /**
     * Screen on gives the translucent alert, screen off the full-screen one with
     * FLAG_ACTIVITY_NO_USER_ACTION; a non-empty message is put in the alarm extra.
     */
    public static Intent getAlertIntent(Context context, String message) {
        Intent intent;
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            intent = new Intent(context, QliqTranslucentAlert.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(context, QliqAlertFullScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }

        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("com.bravilin.ui.qliqconnect.extra.alarm", message);
        }

        return intent;
    }

    public static String getAttachmentsDirectory(Context context) {
        return MediaFilesManager.INSTANCE.getAttachmentsDirectory(context);
    }

    /**
     * Opens the chat of the message, or the main screen when msg is null, in a cleared task.
     */
    private PendingIntent getPendingIntent(ChatMessage msg) {
        Intent intent;
        if (msg != null) {
            intent = new Intent(mContext, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("MESSAGE_RECEIVER_QLIQ_ID", msg.toUserId);
            intent.putExtra("SUBJECT", msg.subject);
            intent.putExtra("CONVERSATION_ID", msg.conversationId);
        } else {
            intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Intent for a message's chat that reuses the activity on top, with extras naming the
     * recipient, conversation, subject and message.
     */
    private Intent makeMessageIntentStack(ChatMessage msg) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MESSAGE_RECEIVER_QLIQ_ID", msg.toUserId);
        intent.putExtra("CONVERSATION_ID", msg.conversationId);
        intent.putExtra("SUBJECT", msg.subject);
        intent.putExtra("MESSAGE_ID", msg.messageId);
        return intent;
    }

    /**
     * Deletes the user's keys, password and pin, clears the pin-login and first-login flags and
     * the last network login time, stores the reason to show after logout, then logs out.
     */
    public static void logoutAndEraseSavedCredentials(Context context, String displayReason, String reason) {
        Log.i(TAG, reason);
        String userName = QliqPreferences.getUserName();
        Crypto.getInstance().deleteKeysForUser(userName);
        QliqPreferences.removePasswordAndPin(userName);
        String qliqId = QliqPreferences.getQliqId();
        QliqPreferences.setPinLogin(qliqId, false);
        QliqPreferences.setFirstLogin(qliqId, false);
        QliqPreferences.setLastLoginNetworkTime(0L);
        Log.i(TAG, "[logOut] logoutAndEraseSavedCredentials");
        QliqApplication.getApp().mAfterLogoutShowMessage = displayReason;
        QliqApplication.getApp().doLogout(true, null);
    }

    public Credentials getCredentials() {
        return mSip.getCredentials();
    }

    public SipService getSipService() {
        return mSip;
    }

    /**
     * Cancels pending reminders and runs the chime at once on the handler; the task schedules the
     * next one itself when needed.
     */
    public void triggerChime() {
        clearChimeSchedule();
        mServiceHandler.post(mUnreadMsgSoundAlertTask);
    }

    /**
     * Only for received messages whose opened status has not been sent; the 220 branch of
     * processMessageStatusChanged later sets isOpenedSent.
     */
    public void sendOpenedStatus(ChatMessage message) {
        if (!message.isOpenedSent && !message.isSentByUser()) {
            mSip.sendOpenedStatus(message.fromUserId, message.metadata.uuid, message.serverContext, this);
        }
    }

    /**
     * Stops SIP first, then cancels the chime and unregisters the receiver; those two steps are
     * guarded so a failure is only printed.
     */
    public void destroy() {
        Log.i(TAG, "Stopping qliqconnect service...");
        if (mSip != null) {
            mSip.destroy();
        }

        try {
            clearChimeSchedule();

            if (mSipBroadcastReceiver != null && mContext != null) {
                QliqApplication.unregisterLocalReceiver(mSipBroadcastReceiver);
                mSipBroadcastReceiver = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds and inserts a status-1 attachment for a local file path. The MIME type comes from the
     * extension when none is given, with application/octet-stream as the fallback. Thumbnails are
     * made only for file names that qualify, preferring a supplied bitmap over reading the file.
     */
    private ChatMessageAttachment createAttachment(String attachmentUri, String uuid, String attachmentMime, Bitmap image) {
        String mime = TextUtils.isEmpty(attachmentMime) ? mimeTypeForPath(attachmentUri) : attachmentMime;

        File file = new File(attachmentUri);
        ChatMessageAttachment attachment = new ChatMessageAttachment();

        attachment.messageUuid = uuid;
        attachment.status = 1;
        attachment.mime = mime;
        String fileDisplayName = file.getName();
        // A name containing the DECRYPTED marker keeps only what follows its first underscore, so
        // <prefix>_<name> becomes <name>; with no underscore the marker is removed.
        if (fileDisplayName.contains(MediaUtils.DECRYPTED)) {
            int index = fileDisplayName.indexOf("_");
            if (index != -1) {
                fileDisplayName = fileDisplayName.substring(index + 1);
            } else {
                fileDisplayName = fileDisplayName.replace(MediaUtils.DECRYPTED, "");
            }
        }

        attachment.fileName = fileDisplayName;
        attachment.originalPath = attachmentUri;
        attachment.encryptionMethod = 1;

        if (MediaUtils.shouldSendThumbnailForFileName(fileDisplayName)) {
            if (image != null) {
                attachment.thumbnail = MediaUtils.getStringThumbnail(image);
            } else {
                attachment.thumbnail = MediaUtils.getStringThumbnail(mContext, file, attachment.mime);
            }
        }
        ChatMessageAttachmentDAO.insertAttachment(attachment);

        return attachment;
    }

    /**
     * For each attachment of the message, deletes the decrypted and encrypted files, the media
     * library row and the attachment row.
     */
    private void deleteAttachmentsOfMessageId(Long messageId) {
        for (ChatMessageAttachment attachment : ChatMessageAttachmentDAO.getAttachmentsForMessageId(messageId)) {
            if (attachment.decryptedPath != null) {
                FileUtils.deleteFile(attachment.decryptedPath);
            }
            if (attachment.encryptedPath != null) {
                FileUtils.deleteFile(attachment.encryptedPath);
            }
            if (attachment.mediaFile != null) {
                MediaFilesDAO.delete(attachment.mediaFile);
            }
            ChatMessageAttachmentDAO.delete(attachment);
        }
    }

    /**
     * Starts at most one resend per call and returns; the status callback clears the marker and
     * starts the next run, so sends go one at a time. Order: undelivered messages, then
     * undelivered acks, then opened, deleted and recalled statuses. Synchronized with
     * clearResendingMarker so the marker is read and set together, and any call returns early
     * while a marker is set.
     */
    private synchronized void resendOneUndeliveredMessage() {
        if (mResendingMessageId != 0) {
            Log.i(TAG, "Skipping resendOneUndeliveredMessage, Already waiting for status change for a previous resent message");
            return;
        }

        {
            ChatMessage message = null;
            int offset = 0;
            // Reads one row at a time by offset, skipping rows already in flight; if the first two
            // rows are in mSentMessages, offsets 0 and 1 are skipped and the row at offset 2 is
            // resent.
            for (; ; ) {
                List<ChatMessage> result = ChatMessageDAO.getUndeliveredMessagesWithStatusNotIn(mPermanentFailureStatusSet, null, 1, offset);
                if (result.isEmpty()) {
                    break;
                }
                message = result.get(0);
                boolean skip = false;
                for (ChatMessage alreadySent : mSentMessages.values()) {
                    if (message != null && alreadySent.messageId == message.messageId) {
                        skip = true;
                        Log.v(TAG, "Skipping undelivered message because it is already being sent (" + message.messageId + ", " + message.metadata.uuid + ")");
                        break;
                    }
                }
                if (skip) {
                    message = null;
                    offset++;
                } else if (message != null) {
                    Log.v(TAG, "Resending message to: " + message.toUserId + ", id: " + message.messageId + ", call-id: " + message.metadata.uuid);
                    mResendingMessageId = message.messageId;
                    mResendingMessageStatusUuid = null;
                    resendMessage(message);
                    break;
                }
            }
            if (mResendingMessageId != 0) {
                return;
            }
        }

        { // resend acks
            ChatMessage ack = null;
            int offset = 0;
            for (; ; ) {
                List<ChatMessage> result = ChatMessageDAO.getUndeliveredAcksToQliqId(null, 1, offset);
                if (result.isEmpty()) {
                    break;
                }
                ack = result.get(0);
                boolean skip = false;
                for (ChatMessage sentAck : mSentAcks.values()) {
                    if (ack != null && sentAck.messageId == ack.messageId) {
                        skip = true;
                        Log.v(TAG, "Skipping undelivered ack because it is already being sent (" + ack.messageId + ", ac-" + ack.metadata.uuid + ")");
                        break;
                    }
                }
                if (skip) {
                    ack = null;
                    offset++;
                } else if(ack != null) {
                    Log.v(TAG, "Resending ack to: " + ack.fromUserId + ", id: " + ack.messageId + ", call-id: ac-" + ack.metadata.uuid);
                    mResendingMessageId = ack.messageId;
                    mResendingMessageStatusUuid = null;
                    // When sendAck fails the marker is cleared and the next ack is tried.
                    if(sendAck(ack)) {
                        break;
                    }
                    mResendingMessageId = 0;
                    offset++;
                }
            }
            if (mResendingMessageId != 0) {
                return;
            }
        }

        { // resend opened statuses
            // Status resends also set the status uuid, because their callbacks can arrive without
            // a ChatMessage and are matched by call id.
            ChatMessage message = null;
            int offset = 0;
            for(;;) {
                List<ChatMessage> result = ChatMessageDAO.getUndeliveredOpenedStatus(1, offset);
                if(result.isEmpty()) {
                    break;
                }
                message = result.get(0);
                if(message != null) {
                    Log.v(TAG, "Resending opened status call-id: " + message.metadata.uuid);
                    mResendingMessageId = message.messageId;
                    mResendingMessageStatusUuid = message.metadata.uuid;
                    sendOpenedStatus(message);
                    break;
                }
            }
            if (mResendingMessageId != 0) {
                return;
            }
        }

        { // resend deleted statuses
            ChatMessage message = null;
            int offset = 0;
            for(;;) {
                List<ChatMessage> result = ChatMessageDAO.getUndeliveredDeletedStatus(1, offset);
                if(result.isEmpty()) {
                    break;
                }
                message = result.get(0);
                if(message != null) {
                    Log.v(TAG, "Resending deleted status call-id: " + message.metadata.uuid);
                    mResendingMessageId = message.messageId;
                    mResendingMessageStatusUuid = message.metadata.uuid;
                    sendDeletedStatus(message);
                    break;
                }
            }
            if (mResendingMessageId != 0) {
                return;
            }
        }

        { // resend recalled statuses
            ChatMessage message = null;
            int offset = 0;
            for(;;) {
                List<ChatMessage> result = ChatMessageDAO.getUndeliveredRecalledStatus(1, offset);
                if(result.isEmpty()) {
                    break;
                }
                message = result.get(0);
                if(message != null) {
                    Log.v(TAG, "Resending recall status call-id: " + message.metadata.uuid);
                    mResendingMessageId = message.messageId;
                    mResendingMessageStatusUuid = message.metadata.uuid;
                    sendRecalledStatus(message);

                    break;
                }
            }
        }
    }

    /**
     * Sends acks owed to the user, capped by limit when it is above 0; does nothing for this
     * user's own id.
     */
    private void resendUndeliveredAcksForUserId(String userId, int limit) {
        if (TextUtils.equals(userId, QliqUserDAO.getMyUser().qliqId)) {
            return;
        }
        ArrayList<Long> messageIds = ChatMessageDAO.getUndeliveredAckMessageIdsForUserId(userId, limit);
        int count = messageIds.size();
        if (limit > 0) {
            count = Math.min(count, limit);
        }
        for (int i = 0; i < count; i++) {
            ChatMessage message = ChatMessageDAO.getMessage(messageIds.get(i).longValue());
            if (message != null) {
                sendAck(message);
            }
        }
    }

    /**
     * Resends one message to the user, or one ack when no message was resent; does nothing for
     * this user's own id.
     */
    private void resendUndeliveredMessagesAndAcksForUserId(String userId) {
        if (!userId.equals(QliqUserDAO.getMyUser().qliqId) && resendUndeliveredMessagesForUserId(userId, 1) == 0) {
            resendUndeliveredAcksForUserId(userId, 1);
        }
    }

    /**
     * Collects in-flight messages to the user whose status is not 0 and stored undelivered ones
     * not in flight, sorts them by timestamp and sends the first limit of them, or all when limit
     * is 0 or less. Returns how many were sent, and 0 for this user's own id.
     */
    private int resendUndeliveredMessagesForUserId(String userId, int limit) {
        if (TextUtils.equals(userId, QliqUserDAO.getMyUser().qliqId)) {
            return 0;
        }
        List<ChatMessage> messages = new ArrayList<>();
        Set<Long> sentMessageIds = new HashSet<>();
        for (ChatMessage message : mSentMessages.values()) {
            if (TextUtils.equals(message.toUserId, userId)) {
                sentMessageIds.add(message.messageId);
                if (message.getDeliveryStatus() != 0) {
                    messages.add(message);
                }
            }
        }
        for (Long messageId : ChatMessageDAO.getUndeliveredMessageIdsForUserId(userId, limit)) {
            if (!sentMessageIds.contains(messageId)) {
                ChatMessage message = ChatMessageDAO.getMessage(messageId);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        sentMessageIds.clear();
        // oldest first
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage a, ChatMessage b) {
                return (int) (a.timestamp.getUnixTimestamp() - b.timestamp.getUnixTimestamp());
            }
        });
        int count = messages.size();
        if (limit > 0) {
            count = Math.min(count, limit);
        }
        for (int i = 0; i < count; i++) {
            sipSendMessage(messages.get(i));
        }
        return count;
    }

    /**
     * Uploads every attachment not yet at status 4, and sendAttachment then sends the SIP message
     * once its upload ends. When all attachments are uploaded, the message is sent at once;
     * otherwise its delivery status is reset to 0 and broadcast.
     */
    public void resendMessage(ChatMessage msg) {
        boolean sendNow = true;
        if (msg.hasAttachment) {
            for (ChatMessageAttachment attachment : msg.getAttachments()) {
                if (attachment.status != 4) {
                    // sendAttachment finds the message in this map after the upload; without the
                    // entry the SIP send would not follow.
                    mSentMessages.put(msg.metadata.uuid, msg);
                    sendAttachment(attachment, msg.toUserId, msg);
                    sendNow = false;
                }
            }
        }
        if (sendNow) {
            sipSendMessage(msg);
        } else if (msg.getDeliveryStatus() != 0) {
            msg.setDeliveryStatus(0);
            broadcastChatMessageStatusChanged(msg);
        }
    }

    /**
     * Last path segment of the name, or null for null.
     */
    private static String fileNameForPath(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }

    /**
     * MIME type from the file extension, with application/octet-stream when the extension is
     * unknown.
     */
    private static String mimeTypeForPath(String attachmentUri) {
        String extension = UriPathUtils.getExtension(attachmentUri);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) mime = "application/octet-stream";
        return mime;
    }

    /**
     * One recipient becomes the conversation's contact; several leave it null, and sendMessage
     * then creates a multiparty from the recipients.
     */
    public Conversation createConversation(String subject, List<IRecipient> recipients, BroadcastType isBroadcast,
                                           boolean personalGroup, String conversationUuid) {
        String toUserId = null;
        if (recipients.size() == 1) {
            toUserId = recipients.get(0).getQliqId();
        }
        long convId = ConversationDAO.addConversation(toUserId, subject, isBroadcast, conversationUuid, null, null);
        Conversation conv = ConversationDAO.getConversationWithId(convId);
        return conv;
    }

    /**
     * Status 8 and 7 attachments are skipped; others get a WorkManager job that runs only when a
     * network is connected, with the attachment id and the login credentials as input.
     */
    private void downloadAttachmentAsync(final ChatMessageAttachment attachment) {
        if (attachment.status == 8 || attachment.status == 7) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data inputData = new Data.Builder()
                .putLong("attachmentId", attachment.id)
                .putString("username", getCredentials().getEmail())
                .putString("password", getCredentials().getPasswordBase64())
                .build();

        OneTimeWorkRequest attachmentTask = new OneTimeWorkRequest.Builder(AttachmentDownloadWorker.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag("AttachmentDownloadWorker")
                .build();

        WorkManager.getInstance().enqueue(attachmentTask);
    }

    /**
     * Status 8 reports success to the listener and returns null; any other status is reset to 5
     * and downloaded now.
     */
    public AsyncTask<?, ?, ?> downloadAttachment(ChatMessageAttachment attachment, AttachmentTransferListener listener) {
        if (attachment.status != 8) {
            attachment.status = 5;
            return actuallyDownloadAttachment(attachment, listener);
        }

        if (listener != null) {
            listener.onAttachmentTransferFinished(attachment, true);
        }
        return null;
    }

    /**
     * Accepts status 5 or 7, sets 6, gives the attachment an encrypted path if it has none and
     * starts an AttachmentDownloadTask; other statuses return null.
     */
    private AttachmentDownloadTask actuallyDownloadAttachment(ChatMessageAttachment attachment, AttachmentTransferListener listener) {
        boolean failed = attachment.status != 5 && attachment.status != 7;

        if (failed) {
            Log.e(TAG, "Not downloading attachment, it has wrong status: " + attachment.status);
            return null;
        }
        attachment.status = 6;

        String directory = getAttachmentsDirectory(mContext);
        if (TextUtils.isEmpty(attachment.encryptedPath) && directory != null) {
            attachment.encryptedPath = directory + File.separator + UUID.randomUUID().toString() + "_" + fileNameForPath(attachment.fileName);
        }

        AttachmentDownloadTask task = new AttachmentDownloadTask(mContext);
        task.execute(getCredentials().getEmail(), getCredentials().getPasswordBase64(), attachment, listener);
        return task;
    }

    /**
     * Marks a message read only while QliqService runs and the stored copy is still unread. It
     * stamps readAt now, saves through the DAO, whose result is returned, and logs status 6. With
     * a running connect instance it then removes notifications when nothing is unread, reschedules
     * the chime and updates the widget. Returns false when nothing changed.
     */
    public static boolean saveMessageAsRead(ChatMessage message) {
        boolean soundNotificationNeeded = false;
        if(message.isRead() == false && QliqService.isRunning()) {
            ChatMessage messageInDB = ChatMessageDAO.getMessage(message.messageId);
            // Checked against the stored copy because the passed object may be out of date.
            if(messageInDB.isRead()) {
                return false;
            }
            Log.i(TAG, "saveMessageAsRead uuid=" + message.getUuid());
            message.readAt = UnixTimestamp.now();
            soundNotificationNeeded = ChatMessageDAO.saveMessageAsRead(message.messageId, message.conversationId, message.readAt);

            MessageStatusLog status = new MessageStatusLog();
            status.messageId = message.messageId;
            status.msgTimestamp = message.readAt;
            status.status = 6; // opened
            MessageStatusLogDAO.saveMessageStatusLog(status);

            QliqService service = QliqService.getInstance();
            QliqConnect qliqConnect = (service != null) ? service.getConnect() : null;
            if(qliqConnect != null) {
                boolean hasUnreadMessages = true;
                int unreadMsgCount = ChatMessageDAO.getUnreadAllMessagesCount();
                if(unreadMsgCount == 0) {
                    NotificationHelper.removeNotifications();
                    hasUnreadMessages = false;
                }
                Log.i(TAG, "reScheduleChime from saveMessageAsRead");
                qliqConnect.reScheduleChime(hasUnreadMessages);
                QliqAppWidgetProvider.updateUnreadCount(QliqApplication.getApp(), unreadMsgCount);
            }
        }
        return soundNotificationNeeded;
    }

    /**
     * Encrypts originalPath into a temporary file in the cache directory, then moves it into the
     * attachments directory named checksum plus the original name, e.g. checksum abc and photo.jpg
     * give abcphoto.jpg, copying when a rename fails. The attachment takes the new path, size,
     * key, checksum and display name, loses originalPath and is updated in the database. Any
     * exception sets the message to 1006, saves and broadcasts it, and the attachment is returned
     * as it stands.
     */
    private ChatMessageAttachment encryptAttachment(ChatMessage msg, ChatMessageAttachment attachment, Uri attachmentUri, boolean deleteFileInMediaCacheAfterSending) {
        File tempFile = null;
        File cacheDir = mContext.getCacheDir();
        try {
            tempFile = File.createTempFile("attachment", ".tmp", cacheDir);
            File inputFile = new File(attachment.originalPath);
            if (!inputFile.exists()) {
                throw new IOException("Input file not found");
            }

            Pair<String, String> result;
            try (FileInputStream inputFileStream = new FileInputStream(inputFile);
                 FileOutputStream out = new FileOutputStream(tempFile)) {
                result = Crypto.getInstance().aesEncrypt(inputFileStream, out);
                out.flush();
            }
            if (result != null) {
                // Rename the file
                File encryptedFile = new File(getAttachmentsDirectory(mContext), result.second + inputFile.getName());
                if (tempFile.exists() && !tempFile.renameTo(encryptedFile)) {
                    // Copy the file when it cannot be renamed,
                    // e.g. target file is on another SD card
                    FileProvider.copyFile(tempFile, encryptedFile);
                }

                tempFile.delete();

                String fileDisplayName = inputFile.getName();
                if (fileDisplayName.contains(MediaUtils.DECRYPTED)) {
                    int index = fileDisplayName.indexOf("_");
                    if (index != -1) {
                        fileDisplayName = fileDisplayName.substring(index + 1);
                    } else {
                        fileDisplayName = fileDisplayName.replace(MediaUtils.DECRYPTED, "");
                    }
                }

                attachment.fileName = fileDisplayName;
                attachment.size = encryptedFile.length();
                attachment.encryptedPath = encryptedFile.getPath();
                attachment.originalPath = null;
                attachment.key = result.first;
                attachment.encryptionMethod = 1;
                attachment.checksum = result.second;
                if (attachment.thumbnail == null && MediaUtils.shouldSendThumbnailForFileName(fileDisplayName)) {
                    attachment.thumbnail = MediaUtils.getStringThumbnail(mContext, inputFile, attachment.mime);
                }

                ChatMessageAttachmentDAO.updateAttachment(attachment);

                // The source file is deleted when the caller asks for it, or else when its path
                // contains the DECRYPTED marker.
                if (deleteFileInMediaCacheAfterSending && attachmentUri != null) {
                    FileUtils.deleteFile(UriPathUtils.getFile(mContext, attachmentUri));
                } else if (attachmentUri != null && attachmentUri.toString().contains(MediaUtils.DECRYPTED)) {
                    if (!new File(attachmentUri.toString()).delete()) {
                        Log.v(TAG, mContext.getString(R.string.can_not_delete_file));
                    }
                }
            } else {
                Log.w(TAG, "Attachment file was removed");
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to encrypt attachment", e);
            msg.setDeliveryStatus(1006);
            ChatMessageDAO.saveMessage(msg);
            broadcastChatMessageStatusChanged(msg);
        }

        return attachment;
    }

    /**
     * Uploads an attachment at status 1 or 3 on a background executor while the service is kept in
     * the foreground. Status is 2 during the upload and 4 with a URL or 3 without one afterwards.
     * The message is then taken from mSentMessages and either sent over SIP or set to 1006, saved,
     * removed and broadcast; a message not in the map is left alone. Progress broadcasts carry the
     * percentage, and -1 when done.
     */
    private void sendAttachment(final ChatMessageAttachment attachment, final String toUserId, final ChatMessage msg) {
        if (attachment == null) {
            Log.e(TAG, "Not sending attachment, null supplied");
            return;
        }

        boolean failed = attachment.status != 1 && attachment.status != 3;

        if (failed) {
            Log.e(TAG, "Not sending attachment, it has wrong status: " + attachment.status);
            return;
        }

        final Intent intent = new Intent(ACTION_ATTACH_UPLOAD_PROGRESS_CHANGED);
        intent.putExtra("attachmentId", attachment.id);
        intent.putExtra("messageUuid", attachment.messageUuid);

        OnProgressListener listener = new OnProgressListener() {
            int oldProgress = -1;

            @Override
            public void transferred(long num) {
                // Percentage of the encrypted size: 512000 of 2048000 bytes gives 25. Only changes
                // are broadcast, so at most one intent per percent.
                attachment.progress = (int) ((num / (float) attachment.size) * 100);
                if (attachment.progress != oldProgress) {
                    intent.putExtra("progress", attachment.progress);
                    QliqApplication.sendLocalBroadcast(intent);
                }
                oldProgress = attachment.progress;
            }
        };

        QliqService.getInstance().setUpAsForegroundIfNeed();

        AsyncManager.getInstance().execute(() -> {
            try {
                // An attachment that has an originalPath but no encrypted file yet is encrypted
                // here before uploading.
                if (TextUtils.isEmpty(attachment.encryptedPath) && !TextUtils.isEmpty(attachment.originalPath)) {
                    Uri uri = Uri.parse(attachment.originalPath);
                    ChatMessageAttachment encryptedAttach = encryptAttachment(msg, attachment, uri, false);
                    // copy data of new attachment to the old one
                    attachment.fileName = encryptedAttach.fileName;
                    attachment.size = encryptedAttach.size;
                    attachment.encryptedPath = encryptedAttach.encryptedPath;
                    attachment.originalPath = encryptedAttach.originalPath;
                    attachment.key = encryptedAttach.key;
                    attachment.encryptionMethod = encryptedAttach.encryptionMethod;
                    attachment.checksum = encryptedAttach.checksum;
                    attachment.thumbnail = encryptedAttach.thumbnail;
                }

                attachment.status = 2;
                attachment.url = null;

                // The SIP service's credentials are used first, with the session's as the
                // fallback.
                Credentials credentials = getCredentials();
                if (credentials == null) {
                    credentials = Session.getInstance().getCredentials();
                }

                attachment.url = new AttachmentUpload().putFile(mContext, credentials.getEmail(), credentials.getPasswordBase64(),
                        toUserId, attachment, listener);
            } catch (Throwable e) {
                attachment.url = null;
                Log.e(TAG, "Fail to send attach: " + e.toString());
            }

            try {
                // A non-empty URL is the only sign of a successful upload.
                attachment.status = !TextUtils.isEmpty(attachment.url) ? 4 : 3;

                ChatMessageAttachmentDAO.updateAttachment(attachment);

                intent.putExtra("progress", -1);
                QliqApplication.sendLocalBroadcast(intent);

                ChatMessage savedMessage = mSentMessages.get(attachment.messageUuid);
                if (savedMessage != null) {
                    if (attachment.status != 4) {
                        savedMessage.setDeliveryStatus(1006);
                        ChatMessageDAO.saveMessage(savedMessage);
                        mSentMessages.remove(attachment.messageUuid);
                        broadcastChatMessageStatusChanged(savedMessage);
                    } else {
                        sipSendMessage(savedMessage);
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, t.toString());
            }
            QliqService.getInstance().stopForegroundIfNeed();
        });
    }

    /**
     * Sends the ack for a received message with call id ac-<uuid> and returns true once it is
     * handed to SIP. With no conversation or sender it gives up at once: ackSentAt is now,
     * ackSentToServerAt -1, rows 4 and 1002 are logged and false is returned. A JSONException also
     * returns false.
     */
    public boolean sendAck(ChatMessage message) {
        boolean result = false;
        Conversation conversation = ConversationDAO.getConversationWithId(message.conversationId);
        String sendToQliqId = null;
        boolean noFromUser = false;
        boolean sendingSelfDelivery = false;
        if(conversation == null) {
            Log.e(TAG, "Cannot send ack for message: " + message.metadata.uuid + ": cannot get conversation with id: " + message.conversationId);
            noFromUser = true;
        }
        else {
            sendToQliqId = message.fromUserId;
            if(TextUtils.isEmpty(sendToQliqId)) {
                Log.e(TAG, "BUG: conversation has empty qliq id: " + conversation.contactQliqId);
                noFromUser = true;
            }

            // Same own-id-first rule as messages: until self-delivery is 2xx the ack goes to this
            // user's id, and processMessageStatusChanged sends the real ack after it succeeds.
            sendingSelfDelivery = message.selfDeliveryStatus / 100 != 2;
            if(sendingSelfDelivery) {
                QliqUser myUser = QliqUserDAO.getMyUser();
                sendToQliqId = myUser.qliqId;
            }
        }

        // This path saves and logs the ack but never registers it in mSentAcks.
        if(noFromUser) {
            message.ackSentAt = UnixTimestamp.now();
            message.ackSentToServerAt = new UnixTimestamp(-1L);
            ChatMessageDAO.saveMessage(message);
            MessageStatusLog status1 = new MessageStatusLog();
            status1.messageId = message.messageId;
            status1.msgTimestamp = message.ackSentAt;
            status1.status = 4; // sending
            MessageStatusLogDAO.saveMessageStatusLog(status1);

            status1.status = 1002; // permanent error
            MessageStatusLogDAO.saveMessageStatusLog(status1);

            return result;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("messageId", message.metadata.uuid);

            String ack = JsonUtil.formatMessage("u2u", "im-acknowledgement", "text", json);
            message.ackSentAt = UnixTimestamp.now();
            ChatMessageDAO.saveMessage(message);

            if(sendingSelfDelivery) {
                MessageStatusLog status1 = new MessageStatusLog();
                status1.messageId = message.messageId;
                status1.msgTimestamp = message.ackSentAt;
                status1.status = 4; // sending
                MessageStatusLogDAO.saveMessageStatusLog(status1);
            }

            String qliqStorDestination = "";
            String preferredQliqStor = null;
            String state = null;
            if(!sendingSelfDelivery) {
                // The real ack targets the sender's qliqStors, joined as a;b;, with the message's
                // server context as preferred store and state acked.
                Set<QliqUser> qliqStors = PushMessageToQliqStorHelper.qliqStorsForQliqId(message.fromUserId);
                for (QliqUser user : qliqStors) {
                    qliqStorDestination += user.qliqId + ";";
                }

                preferredQliqStor = message.serverContext;
                state = "acked";
            }

            // Registered before the send so the status callback finds it.
            mSentAcks.put(message.metadata.uuid, message);
            String messageCallId = "ac-" + message.metadata.uuid;
            mSip.sendMessage(sendToQliqId, ack, true, false, messageCallId, ChatMessage.Priority.UNKNOWN,
                    qliqStorDestination, preferredQliqStor, state, 0L, null,
                    this, message);

            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends an a2a video-chat event carrying this user's id; with no ChatMessage as user data, its
     * status callback updates no message.
     */
    public void sendVideoChatEvent(String toQliqId, VideoChatEvent.Type type, String sessionId, String reason) {
        VideoChatEvent videoChatEvent = new VideoChatEvent();
        videoChatEvent.type = type;
        videoChatEvent.sessionId = sessionId;
        videoChatEvent.qliqId = QliqUserDAO.getMyUser().qliqId;
        videoChatEvent.reason = reason;
        try {
            JSONObject videoChatEventJson = videoChatEvent.toJson();

            String message = JsonUtil.formatMessage("a2a", "event", "video-chat", videoChatEventJson);

            mSip.sendMessage(toQliqId, message, false, false, null, ChatMessage.Priority.UNKNOWN,
                    null, null, null, 0L, null,
                    this, null);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores an invitation received from senderQliqId, with the sender's details fetched from the
     * server (on a new thread, like an accepted invitation), for the invitations list to answer.
     */
    private void storeReceivedInvitation(final String invitationGuid, final String senderQliqId) {
        new Thread(() -> {
            try {
                // Fails, and saves nothing, if the lookup throws or yields no sender; the
                // exception is only printed.
                QliqUser sender = new GetContactInfoService(mContext).getContactById(senderQliqId);
                Invitation invitation = new Invitation();
                invitation.uuid = invitationGuid;
                invitation.qliqId = senderQliqId;
                invitation.contact = sender;
                invitation.name = sender.getDisplayName();
                invitation.email = sender.email;
                invitation.mobile = sender.mobile;
                invitation.operation = Invitation.InvitationOperation.received;
                invitation.status = Invitation.InvitationStatus.InvitationStatusNew;
                invitation.invitedAt = Calendar.getInstance();
                InvitationDAO.saveInvitation(invitation);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                // Raises new_invite_count and broadcasts ACTION_CONTACT_GROUP_CHANGED after the
                // invitation is saved.
                pref.edit().putInt("new_invite_count", pref.getInt("new_invite_count", 0) + 1).commit();
                QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Sends an invitation-response change notification with the guid and this user's JSON as
     * sender_info; processInvitation stores any payload with sender_info as a received invitation.
     * The guid is the user data, so the status callback only clears a resend marker.
     */
    public void sendInvitation(String invitationGuid, String qliqId) {
        try {
            JSONObject json = new JSONObject();
            json.put("invitation_guid", invitationGuid);
            QliqUser myUser = QliqUserDAO.getMyUser();
            json.put("sender_info", myUser.toJson());
            String invitation = JsonUtil.formatMessage("a2a", "change-notification", "invitation-response", json);
            mSip.sendMessage(qliqId, invitation, true, false, null, ChatMessage.Priority.UNKNOWN,
                    null, null, null, 0L, null,
                    this, invitationGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an EVENT message describing added and removed participants, sends it to the
     * multiparty with no recipient list, and broadcasts it as received.
     */
    public void sendParticipantsChangedEventMessage(String toQliqId, String subject, List<String> addedParticipants,
                                                    List<String> removedParticipants, String beforeQliqId, String afterQliqId) {
        MultiParty multiParty = MultiPartyDAO.getMultiParty(toQliqId);
        long conversationId = ConversationDAO.getConversationId(toQliqId, subject);
        String changeData = ChatEventHelper.formatParticipantsChangedEvent(addedParticipants, removedParticipants, beforeQliqId, afterQliqId);
        String escapedChangeData = escapeUnicode(changeData);
        ChatMessage message = createMessage(QliqUserDAO.getMyUser().qliqId, multiParty, subject, escapedChangeData, false, ChatMessage.Priority.NORMAL, ChatMessage.Type.EVENT, null, null, BroadcastType.NotBroadcastType, null, conversationId, null);
        if (message != null) {
            message = sendMessage(message, conversationId, subject, null, false, null, false);
        }

        if (message != null) {
            broadcastChatMessageReceived(message.metadata.uuid, message.conversationUuid);
        }
    }

    /**
     * Applies a SIP status to a sent message, ack or status-only send. For a message in
     * mSentMessages, a pending own-id copy is handled first; then 2xx records delivery and other
     * statuses count a failure, with 1002 after the fourth one. Acks in mSentAcks follow the same
     * pattern with log statuses 8 and 7. A 220 without user data completes a deleted, recalled or
     * opened status. Any success starts the next resend on a new thread.
     */
    public void processMessageStatusChanged(SipMessage sipMsg, String callId, int status, String deliveredToId, int deliveredRecipientCount, int totalRecipientCount, int deliveredAt) {
        UnixTimestamp at = UnixTimestamp.now();
        // Only a 200 with a timestamp uses it: 200 with deliveredAt 1000 logs at 1000, while 202
        // with deliveredAt 1000 uses now.
        if((status == 200) && (deliveredAt != 0)) {
            at = new UnixTimestamp(deliveredAt);
        }
        boolean success = false;

        if (sipMsg.userData instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) sipMsg.userData;
            if (mSentMessages.containsKey(msg.metadata.uuid)) {
                clearResendingMarker(msg.messageId);

                // 703 comes from the web-service send to an inactive user and counts as a
                // self-delivered 202, so the code below records a normal delivery.
                if (status == 703) {
                    msg.selfDeliveryStatus = 202;
                    status = 202;
                }

                // While the own-id copy is pending the status belongs to it: it becomes
                // selfDeliveryStatus, and a 2xx starts the real send, or for a 702 message just
                // sets 202. A failed copy falls through and is counted as an ordinary failure.
                boolean sendingSelfDelivery = (msg.selfDeliveryStatus / 100) != 2;
                if (sendingSelfDelivery) {
                    msg.selfDeliveryStatus = status;
                    ChatMessageDAO.saveSelfDeliveryStatus(msg.messageId, status);
                    mSentMessages.remove(msg.metadata.uuid);
                    if ((status / 100) == 2) {
                        if (msg.deliveryStatus == 702) {
                            msg.setDeliveryStatus(202);
                            ChatMessageDAO.saveDeliveryStatus(msg.messageId, msg.deliveryStatus);
                        } else {
                            sipSendMessage(msg);
                        }
                        return;
                    }
                }

                if ((status / 100) == 2) {
                    msg.receivedAt = at;

                    if (status == 202 && !TextUtils.isEmpty(callId)) {
                        msg.callId = callId;
                    }
                    if (totalRecipientCount > 0) {
                        msg.deliveredRecipientCount = deliveredRecipientCount;
                        msg.totalRecipientCount = totalRecipientCount;
                    }
                    success = true;
                } else {
                    msg.failedAttempts++;
                    success = false;
                }
                MessageStatusLog status1 = new MessageStatusLog();
                status1.messageId = msg.messageId;
                status1.msgTimestamp = at;
                status1.status = status;
                status1.qliqId = deliveredToId;
                MessageStatusLogDAO.saveMessageStatusLog(status1);

                if (!success) {
                    // Example: the fourth failed callback makes failedAttempts 4, above 3, so 1002
                    // is logged and becomes the delivery status.
                    if (msg.failedAttempts > MAXIMUM_SEND_RETRY_COUNT) {
                        status = 1002;

                        status1.status = status;
                        MessageStatusLogDAO.saveMessageStatusLog(status1);
                    }
                }

                // For groups a 200 sets the status only when all recipients are delivered, adding
                // an aggregate row without a qliq id; a partial 200 on a message at 299 drops it
                // to 202. Example: 2 of 3 keeps the current status unless it was 299.
                if (status == 200) {
                    if ((msg.totalRecipientCount > 1)) {
                        if (deliveredRecipientCount == totalRecipientCount) {
                            msg.setDeliveryStatus(status);
                            if (!TextUtils.isEmpty(deliveredToId)) {
                                status1.qliqId = null;
                                MessageStatusLogDAO.saveMessageStatusLog(status1);
                            }

                        } else if (msg.getDeliveryStatus() == 299) {
                            msg.setDeliveryStatus(202);
                        }
                    } else {
                        msg.setDeliveryStatus(status);
                    }
                } else {
                    msg.setDeliveryStatus(status);
                }

                int selfDeliveryStatus = msg.selfDeliveryStatus;
                if (selfDeliveryStatus != 299 && qliqStorNotifyImplementation == false) {
                    msg.metadata.setRevisionDirty(true);
                    mQliqStorPusher.setMessageUnpushedToAllQliqStors(msg);
                }

                ChatMessageDAO.saveMessage(msg);

                if (success) {
                    if (qliqStorNotifyImplementation == false) {
                        if ((status != 202) &&
                                (msg.selfDeliveryStatus != 299)) {
                            mQliqStorPusher.startPushing();
                        }
                    } else {
                        mQliqStorPusher.startPushing();
                    }

                    NotificationHelper.cancelFailMessageNotification(mContext, (int) msg.messageId);
                }

                // Removed here, so a later callback for this uuid fails the map check unless
                // onPendingMessageStatusChanged puts it back.
                mSentMessages.remove(msg.metadata.uuid);

                Log.i(TAG, "onSipMessageStatusChanged broadcasting msg change, status: " + status + ", selfDeliveryStatus: " + msg.selfDeliveryStatus);
                broadcastChatMessageStatusChanged(msg);

                // resendMessage puts the message back into the map before sending again.
                if (Sip.sipStatusCodeRequiresResending(status)) {
                    Log.i(TAG, "sipStatusCodeRequiresResending");
                    resendMessage(msg);
                }

                // && binds tighter than ||, so a network error status shows the alert on any
                // attempt, while other failures alert only after the retry limit.
                if ((!success) && (msg.failedAttempts > MAXIMUM_SEND_RETRY_COUNT) ||
                        Sip.isNetworkErrorCode(msg.getDeliveryStatus())) {
                    showSendingFailureAlert(msg);
                }
            } else if (mSentAcks.containsKey(msg.metadata.uuid)) { // message acks
                clearResendingMarker(msg.messageId);

                // A status-4 row shows the ack's own-id copy was sent; only then is this status
                // taken as the copy's result.
                boolean msgExists = false;
                List<MessageStatusLog> statusLogs = MessageStatusLogDAO.getMessageStatusLogs(msg.messageId);
                for (MessageStatusLog status1 : statusLogs) {
                    if (status1.status == 4) {
                        msgExists = true;
                        break;
                    }
                }

                boolean sendingSelfDelivery = (msg.selfDeliveryStatus / 100) != 2;
                if (msgExists && sendingSelfDelivery) {
                    msg.selfDeliveryStatus = status;
                    ChatMessageDAO.saveMessage(msg);
                    mSentAcks.remove(msg.metadata.uuid);
                    if ((status / 100) == 2) {
                        sendAck(msg);
                    }
                    return;
                }

                // Acks log 8 for 202 or 220 and 7 for 200, and the raw status otherwise;
                // ackSentToServerAt takes the delivery time when still unset.
                int logStatus = status;
                if ((status / 100) == 2) {
                    if ((status == 202) || (status == 220)) {
                        msg.ackSentToServerAt = UnixTimestamp.now();
                        logStatus = 8;
                    } else if (status == 200) {
                        msg.ackReceivedAt = at;
                        if (msg.ackSentToServerAt == null || msg.ackSentToServerAt.getUnixTimestamp() == 0)
                            msg.ackSentToServerAt = msg.ackReceivedAt;
                        logStatus = 7;
                    }
                    success = true;
                } else {
                    msg.failedAttempts++;
                    success = false;
                }

                MessageStatusLog status1 = new MessageStatusLog();
                status1.messageId = msg.messageId;
                status1.msgTimestamp = at;
                status1.status = logStatus;
                MessageStatusLogDAO.saveMessageStatusLog(status1);

                // After the fourth failure ackSentToServerAt becomes -1, the same value sendAck
                // uses when an ack cannot be sent at all.
                if ((!success) && (msg.failedAttempts > MAXIMUM_SEND_RETRY_COUNT)) {
                    msg.ackSentToServerAt = new UnixTimestamp(-1L);
                    logStatus = 1002;
                    status1.status = 1002; // permanent error
                    MessageStatusLogDAO.saveMessageStatusLog(status1);
                }

                ChatMessageDAO.saveMessage(msg);

                if (success || logStatus == 1002) {
                    broadcastChatMessageStatusChanged(msg);
                }

                mSentAcks.remove(msg.metadata.uuid);
                if(status == Sip.undecipherableMessageStatus()) {
                    sendAck(msg); // send failure ack to sender's qliqStor
                }
            } else {
                success = false;
                Log.e(TAG, "onSipMessageStatusChanged sent messages set doesn't contain msg");
            }

            // A failure in the permanent set is stamped on the same recipient's other undelivered
            // messages and acks; unless it is 1002 the resend loop then runs at once.
            if ((false == success) && mPermanentFailureStatusSet.contains(status)) {
                processPermanentErrorMessageStatus(status, msg.toUserId);
                if (status != 1002) {
                    resendOneUndeliveredMessage();
                }
            }
        } else if((status == 220) && (sipMsg.userData == null)) {
            // Status-only sends finish here in this order of precedence: a pending delete, else a
            // pending recall, else the opened flag.
            ChatMessage msg = ChatMessageDAO.getMessageWithUuid(callId);
            if(msg != null) {
                clearResendingMarker(msg.messageId);
                if(msg.deletedStatus == ChatMessage.DeletedStatus.DELETED_AND_NOT_SENT) {
                    msg.deletedStatus = ChatMessage.DeletedStatus.DELETED_AND_SENT;
                }
                else {
                    if(msg.recalledStatus == ChatMessage.RecalledStatus.RECALLED_AND_NOT_SENT) {
                        msg.recalledStatus = ChatMessage.RecalledStatus.RECALLED_AND_SENT;
                    }
                    else {
                        msg.isOpenedSent = true;
                    }
                }

                ChatMessageDAO.saveMessage(msg);
                broadcastChatMessageStatusChanged(msg);
            }
            success = true;
        }
        else {
            Log.e(TAG, "onSipMessageStatusChanged msg.userData isnt ChatMessage");
        }

        // The next resend runs on a new thread because this may be called on the service handler
        // or a SIP callback thread.
        if (success) {
            Log.v(TAG, "message delivered, callId=" + callId + ", will resend other");
            new Thread() {
                public void run() {
                    resendOneUndeliveredMessage();
                }
            }.start();
        }
    }

    /**
     * Releases the resend gate only when the callback is for the item being resent, so unrelated
     * callbacks do not start a second resend.
     */
    private synchronized void clearResendingMarker(long messageId) {
        if (mResendingMessageId == messageId) {
            mResendingMessageId = 0;
            mResendingMessageStatusUuid = null;
        }
    }

    /**
     * Same release matched by the uuid of a resent opened, deleted or recalled status.
     */
    private synchronized void clearResendingMarker(String statusUuid) {
        if (TextUtils.equals(statusUuid, mResendingMessageStatusUuid)) {
            mResendingMessageId = 0;
            mResendingMessageStatusUuid = null;
        }
    }

    /**
     * Posts a failure notification keyed by message id and sets a wake-up alarm 45 s later with
     * the same title, text and pending intent. The alarm pending intent has request code 0 and one
     * receiver, so only one is pending at a time, for the latest failure. The text differs once
     * attempts exceed the limit.
     */
    private void showSendingFailureAlert(final ChatMessage message) {
        int notificationId = (int) message.messageId;
        String title = "Sending failed";
        Conversation conversation = ConversationDAO.getConversationWithId(message.conversationId);

        String text;

        if (message.failedAttempts > MAXIMUM_SEND_RETRY_COUNT) {
            text = "Exceeded 3 attempts to send message to " + conversation.getContactName() + ".\n" +
                    "Please check your network connection and resend the message.";
        } else {
            text = "Failed to send a message to " + conversation.getContactName() + ".\n" +
                    "Please check your network connection.";
        }

        Log.i(TAG, title + ". " + text);
        Intent intent = makeMessageIntentStack(message);

        // don't need receiver id, before open activity
        intent.removeExtra("MESSAGE_RECEIVER_QLIQ_ID");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationHelper.createNotificationForFailMessage(mContext, notificationId, title, text, pendingIntent);

        Intent alarmIntent = new Intent(mContext, QliqFailMessageAlarmReceiver.class);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("text", text);
        alarmIntent.putExtra("notificationId", notificationId);
        alarmIntent.putExtra("intent", pendingIntent);
        // FLAG_UPDATE_CURRENT puts this failure's extras into the one shared pending intent.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmPendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 45000, alarmPendingIntent);
    }

    /**
     * Stamps the permanent status on up to 10000 of the recipient's undelivered messages, marks
     * them dirty and removes them from the in-flight map; the recipient's undelivered acks get
     * ackSentToServerAt -1 and leave mSentAcks. One log object is reused, and only messageId
     * changes between rows.
     */
    private void processPermanentErrorMessageStatus(int status, String toUserId) {
        MessageStatusLog msgLog = new MessageStatusLog();
        msgLog.msgTimestamp = UnixTimestamp.now();
        msgLog.status = status;
        List<ChatMessage> messagesFailedToDeliver = ChatMessageDAO.getUndeliveredMessagesWithStatusNotIn(mPermanentFailureStatusSet, toUserId, 10000, 0);
        for (ChatMessage msg : messagesFailedToDeliver) {
            msgLog.messageId = msg.messageId;
            MessageStatusLogDAO.saveMessageStatusLog(msgLog);

            msg.setDeliveryStatus(status);
            msg.metadata.setRevisionDirty(true);
            ChatMessageDAO.saveMessage(msg);

            if (qliqStorNotifyImplementation == false) {
                mQliqStorPusher.setMessageUnpushedToAllQliqStors(msg);
            }

            mSentMessages.remove(msg.metadata.uuid);
            broadcastChatMessageStatusChanged(msg);
        }

        List<ChatMessage> undeliveredAcks = ChatMessageDAO.getUndeliveredAcksToQliqId(toUserId, 10000, 0);
        for (ChatMessage msg : undeliveredAcks) {
            msgLog.messageId = msg.messageId;
            MessageStatusLogDAO.saveMessageStatusLog(msgLog);

            msg.ackSentToServerAt = new UnixTimestamp(-1L);
            ChatMessageDAO.saveMessage(msg);

            mSentAcks.remove(msg.metadata.uuid);
            broadcastChatMessageStatusChanged(msg);
        }
    }

    /**
     * Daily job: under the conversation lock it repairs conversations lacking contacts and then
     * deletes old messages; deleteOldMessages posts the next run.
     */
    private class DeleteOldMessagesRunnable implements Runnable {
        @Override
        public void run() {
            try {
                lockConversations();
                try {
                    fixConversationsWithMissingContacts();
                    deleteOldMessages();
                } finally {
                    unlockConversations();
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Dispatches SIP-layer broadcasts. Status, recipient and message-change handlers post their
     * work to the service handler, while registration and dump handling run here. A reg-info
     * broadcast also counts as registration. Any throwable is logged so it does not leave
     * onReceive.
     */
    private class SipBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String extras = intent.getExtras() != null ? intent.getExtras().toString() : "null";
                Log.i("Sip", "SipBroadcastReceiver receive " + intent.getAction() + "; extras: " + extras);
                if ("com.bravilin.sip.service.PENDING_MESSAGE_STATUS_CHANGED".equals(intent.getAction())) {
                    handleSipStatusChanged(intent);
                } else if ("com.bravilin.sip.service.ACTION_SIP_RECIPIENT_STATUS".equals(intent.getAction())) {
                    handleSipRecipientStatus(intent);
                } else if ("com.bravilin.sip.service.ACTION_SIP_MESSAGE_OPENED".equals(intent.getAction()) ||
                        "com.bravilin.sip.service.ACTION_SIP_MESSAGE_ACKED".equals(intent.getAction()) ||
                        "com.bravilin.sip.service.ACTION_SIP_MESSAGE_DELETED".equals(intent.getAction()) ||
                        "com.bravilin.sip.service.ACTION_SIP_MESSAGE_RECALLED".equals(intent.getAction())) {
                    handleSipMessageChanged(intent);
                } else if ("com.bravilin.sip.service.REGISTRATION_CHANGED".equals(intent.getAction())) {
                    boolean registered = intent.getBooleanExtra("registered", false);
                    Log.v(TAG, "Registration changed: " + registered);
                    handleSipRegistration(registered);
                } else if("com.bravilin.sip.service.ACTION_SIP_REGINFO_RECEIVED".equals(intent.getAction())) {
                    mWasRegInfoReceived = true;
                    handleSipRegistration(true);
                }
                else if ("com.bravilin.sip.service.ACTION_SIP_MESSAGES_DOWNLOADED".equals(intent.getAction())) {
                    boolean error = intent.getBooleanExtra("error", false);
                    handleMessageDumpFinished(error);
                }
            }
            catch(Throwable throwable){
                Log.e("SipBroadcastReceiver", throwable.toString());
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Runs the cleanup on a new thread so callers are not blocked by file deletion.
     */
    public void removeDecryptedAttachmentsFromPreviousSessionInBackground() {
        new Thread(new Runnable() {
            public void run() {
                removeDecryptedAttachmentsFromPreviousSession();
            }
        }).start();
    }

    /**
     * Deletes decrypted copies left from earlier sessions and clears decryptedPath when the file
     * is gone or was deleted; a file that cannot be deleted keeps its path for the next run.
     * Errors for one attachment are ignored and the loop goes on.
     */
    private void removeDecryptedAttachmentsFromPreviousSession() {
        List<ChatMessageAttachment> attachmentsWithDecryptedPath = ChatMessageAttachmentDAO.getAttachmentsWithDecryptedPath();
        for (ChatMessageAttachment attachment : attachmentsWithDecryptedPath) {
            try {
                File file = new File(attachment.decryptedPath);
                boolean fileCouldNotBeDeleted = file.exists();
                if (fileCouldNotBeDeleted) {
                    Log.e(TAG, "Deleting decrypted attachment: " + attachment.decryptedPath);
                    fileCouldNotBeDeleted = !file.delete();
                }
                if (!fileCouldNotBeDeleted) {
                    attachment.decryptedPath = null;
                    ChatMessageAttachmentDAO.updateAttachment(attachment);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Assigned in the constructor because they capture this; the chime task is posted by
     * scheduleChime and triggerChime and removed by clearChimeSchedule.
     */
    private Runnable mUnreadMsgSoundAlertTask;
    private Runnable mNoConnectionRunnable;

    /**
     * Cancels any pending chime and, with unread messages, schedules the next from the general
     * sound profile's reminder interval. Without a profile it falls back to the setting for the
     * latest unread message's event, incoming or care channel, and priority. No interval above 0
     * means no chime.
     */
    private void reScheduleChime(boolean hasUnreadMessages) {
        Log.i(TAG, "reScheduleChime, has unread messages: " + hasUnreadMessages);
        clearChimeSchedule();
        if (hasUnreadMessages) {
            SoundNotificationProfile soundProfile = UserNotifications.getActualSoundProfile();
            if ((soundProfile != null) && (soundProfile.getReminderInterval() > 0)) {
                scheduleChime(soundProfile.getReminderInterval());
            } else {
                Log.i(TAG, "reScheduleChime, soundProfile: " + soundProfile);
                if (soundProfile == null) {
                    ChatMessage latestUnreadMsg = ChatMessageDAO.getLatestUnreadMsg(true);
                    if (latestUnreadMsg != null) {
                        UserNotifications.SoundEvent soundEvent;
                        boolean isCareChannel = isCareChannel(latestUnreadMsg.conversationId);
                        if (isCareChannel) {
                            soundEvent = UserNotifications.SoundEvent.INCOMING_CARE_CHANNEL;
                        } else {
                            soundEvent = UserNotifications.SoundEvent.INCOMING;
                        }
                        SoundSetting soundSetting = SoundSettingsDAO.getSoundSetting(soundEvent, latestUnreadMsg.priority);
                        if (soundSetting != null) {
                            SoundNotificationProfile profile = soundSetting.getProfile();
                            if ((profile != null) && (profile.getReminderInterval() > 0)) {
                                scheduleChime(profile.getReminderInterval());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the handler post and its backup: on Android M devices of one manufacturer, matched
     * by name, a unique WorkManager job, elsewhere an AlarmManager alarm.
     */
    private void clearChimeSchedule() {
        mServiceHandler.removeCallbacks(mUnreadMsgSoundAlertTask);
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M && android.os.Build.MANUFACTURER.contains("LGE")) {
            WorkManager.getInstance().cancelUniqueWork("QliqAlarmWorker");
        } else {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(getAlarmIntent(mContext));
            }
        }
    }

    /**
     * Request code 1 with the same receiver always yields the same pending intent, so cancel
     * matches what scheduleChime set.
     */
    private static PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 1, new Intent(context, QliqAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets two triggers: the handler post after the interval in minutes and a wake-up alarm or
     * WorkManager job 500 ms after that. Example: 5 posts after 300000 ms and sets the alarm for
     * now plus 300500 ms.
     */
    private void scheduleChime(int reminderIntervalMinutes) {
        Log.i(TAG, "reScheduleChime, Schedule sound reminder in " + reminderIntervalMinutes + " m");
        clearChimeSchedule();
        mServiceHandler.postDelayed(mUnreadMsgSoundAlertTask, reminderIntervalMinutes * 60 * 1000);
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M && android.os.Build.MANUFACTURER.contains("LGE")) {
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(QliqAlarmWorker.class)
                    .setInitialDelay(reminderIntervalMinutes * 60 * 1000 + 500, TimeUnit.MILLISECONDS)
                    .addTag("QliqAlarmWorker")
                    .build();
            WorkManager.getInstance()
                    .beginUniqueWork("QliqAlarmWorker", ExistingWorkPolicy.REPLACE, workRequest)
                    .enqueue();
        } else {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent alarmIntent = getAlarmIntent(mContext);
                AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(reminderIntervalMinutes) + 500,
                        alarmIntent);
            }
        }
    }

    /**
     * Re-arms the chime from the current unread count.
     */
    public void reInit() {
        Log.i(TAG, "reInit");
        reScheduleChime(ChatMessageDAO.getUnreadAllMessagesCount() > 0);
    }

    /**
     * True if the keyguard restricts input or, on Jelly Bean and later, reports itself locked; an
     * error from the newer call is ignored.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                isLocked = myKM.isKeyguardLocked();
            }
        } catch (Throwable t) {
        }

        return myKM.inKeyguardRestrictedInputMode() || isLocked;
    }

    /**
     * Erases local chat data: it resets the last network login time, sets the flag for the wipe
     * splash screen, deletes messages, status logs, conversations, attachments, media rows,
     * encrypted SIP messages and uploads, and then clears the media cache directory.
     */
    public static void wipeData(String selfUserQliqId, Context context) {
        QliqPreferences.setLastLoginNetworkTime(0l);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("wipe_device_splash_screen", true).apply();

        ChatMessageDAO.deleteAll();
        MessageStatusLogDAO.deleteAll();
        ConversationDAO.deleteAll();
        ChatMessageAttachmentDAO.deleteAll();
        MediaFilesDAO.deleteAll();
        EncryptedSipMessageDAO.deleteAll();
        UploadToQliqStorTask.deleteAllUploads();

        MediaFilesManager.INSTANCE.clearMediaCacheDir(context);
    }
}
