/*
 * Takes change notifications from the wrapped com.bravilin.qx.web.ChangeNotificationProcessor and
 * sends each one to a handler for its subject. The handlers refresh local data through web
 * services, update preferences, send local broadcasts, or log the user out. SIP JSON messages are
 * rebuilt into a Type/Command/Subject/Data object and posted on the service handler to that
 * processor, which later calls onChangeNotificationReceived with a database id, subject, qliq id
 * and data JSON. Each handler reports back through an onProcessingFinished overload, which reaches
 * the processor directly only on the thread recorded by onSessionStarted. Blocking service calls
 * run on the executor, and enqueue-style services report through callbacks.
 */
package com.bravilin.services.sip;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.JsonMessage;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.qx.web.ChangeNotificationListener;
import com.bravilin.qx.web.UploadToQliqStorTask;
import com.bravilin.services.UpdateService;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.BaseService;
import com.bravilin.services.web.GetAllOnCallGroupsService;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.services.web.GetDeviceStatusService;
import com.bravilin.services.web.GetMultiPartyService;
import com.bravilin.services.web.GetOnCallGroupService;
import com.bravilin.services.web.GetPresenceStatusService;
import com.bravilin.services.web.GetSecuritySettingsService;
import com.bravilin.services.web.QuickMessagesService;
import com.bravilin.services.web.ReportIncidentService;
import com.bravilin.services.web.UserConfigService;
import com.bravilin.sip.api.SipProfile;
import com.bravilin.sip.service.Credentials;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.ISO8601DateParser;
import com.bravilin.utils.Log;
import com.bravilin.utils.MD5;
import com.bravilin.utils.NetworkActiviyIndicator;
import com.bravilin.utils.NotificationHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A modules that implements {@link ChangeNotificationListener} interface that acts as the wrapper
 * around {@link com.bravilin.qx.web.ChangeNotificationProcessor} for implementing platform-specific logic without
 * any dependency on Android in the {@link com.bravilin.qx.web.ChangeNotificationProcessor} class.
 *
 * Currently this module also implements {@link JsonMessageListener} thus receiving SIP messages and
 * passing them to {@link com.bravilin.qx.web.ChangeNotificationProcessor} to keep
 * on the same thread everything related to change notifications.
 */
public class ChangeNotificationProcessor extends com.bravilin.qx.web.ChangeNotificationListener
        implements JsonMessageListener {
    private static final String TAG = "CNProcessor";

    /**
     * Default-preferences key that processApplication sets to true once AppInfo reports an update
     * is available.
     */
    public static final String APP_UPDATE_NOTIFICATION_RECEIVED = "app_update_notification_recieved";
    /**
     * Local broadcast action that processApplication sends instead of a system notification when
     * the session is running in the foreground.
     */
    public static final String ACTION_APP_UPDATE_AVAILABLE = "com.bravilin.qliqconnect.APP_UPDATE_AVAILABLE";

    private final Context mContext;
    private final QliqConnect mQliqConnect;
    /**
     * Carries completion reports from other threads back toward the processor's thread, and
     * delivers rebuilt SIP messages to the processor.
     */
    private final Handler mServiceHandler;
    /**
     * Runs the blocking web-service calls off the calling thread; each submitted task reports its
     * own completion, success or failure.
     */
    private final Executor mExecutor;

    /**
     * Wrapped processor built with this device's UUID; it receives SIP messages and completion
     * reports and calls back into this listener.
     */
    private final com.bravilin.qx.web.ChangeNotificationProcessor cppProcessor;

    /**
     * Set only by onSessionStarted and null before that, so no thread matches it until then and
     * every completion report is posted to the handler.
     */
    private Thread mCppProcessorThread;

    /**
     * Registers this object as the processor's listener, so notifications it extracts flow back
     * through onChangeNotificationReceived.
     */
    ChangeNotificationProcessor(Context context, QliqConnect qliqConnect, Handler serviceHandler, Executor executor) {
        mContext = context;
        mQliqConnect = qliqConnect;
        mServiceHandler = serviceHandler;
        mExecutor = executor;

        String uuid = Device.getUuid(context);
        cppProcessor = new com.bravilin.qx.web.ChangeNotificationProcessor(uuid);
        cppProcessor.setListener(this);
    }

    /**
     * These helpers read QliqConnect's current credentials; the presence, quick-message and
     * security-settings handlers read Session credentials instead.
     */
    private String getPasswordBase64() {
        return mQliqConnect.getCredentials().getPasswordBase64();
    }
    private String getUsername() {
        return mQliqConnect.getCredentials().getEmail();
    }

    /**
     * Gives the processor the final status for a notification id. Off the recorded thread it posts
     * a call to this same method, which runs the thread check again when the handler executes.
     * Handlers here pass 0 for success; the other overloads pass -1 or a result's network error or
     * HTTP status.
     */
    private void onProcessingFinished(int databaseId, int httpCode) {
        if (Thread.currentThread() == mCppProcessorThread)
            cppProcessor.onProcessingFinished(databaseId, httpCode);
        else
            mServiceHandler.post(() -> onProcessingFinished(databaseId, httpCode));
    }

    /**
     * Stores the announced version, then asks AppInfo whether an update is available. If so, it
     * sets the flag and either shows a notification (app in background) or broadcasts
     * ACTION_APP_UPDATE_AVAILABLE (app in foreground). Completion is reported with 0 whether or
     * not an update exists.
     */
    private void processApplication(int databaseId, int newVersionNumber) {
        Context context = mContext;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("current_version",  newVersionNumber);
        // commit writes synchronously, so the new version is saved before the availability check
        // below runs.
        editor.commit();

        AppInfo appInfo = AppInfo.getInstance();
        if (appInfo.isUpdateAvailable(context)) {
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
            sp.putBoolean(APP_UPDATE_NOTIFICATION_RECEIVED, true);
            sp.commit();

            if (!Session.getInstance().isRunningInForeground()) {
                // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent with
                // the same code, so the notification, posted with id 1, opens the current app-page
                // intent.
                PendingIntent intent = PendingIntent.getActivity(context, 0,
                        UpdateService.getAppPageIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationHelper.createPushNotification(context, mContext.getString(R.string.update_is_available),
                        mContext.getString(R.string.update_is_available), 1,
                        intent);
            } else {
                Intent i = new Intent(ACTION_APP_UPDATE_AVAILABLE);
                QliqApplication.sendLocalBroadcast(i);
            }
        }
        onProcessingFinished(databaseId, 0);
    }

    /**
     * Applies the payload's muted flag to the payload's conversation UUID. A missing "payload"
     * object makes getJSONObject throw, which is reported as -1. Missing fields fall back to the
     * opt defaults: an empty UUID and muted false.
     */
    private void processConversation(int databaseId, JSONObject json) {
        try {
            JSONObject payload = json.getJSONObject("payload");
            QliqConnect.setConversationMuted(0L,
                    payload.optString("conversation_uuid"),
                    payload.optBoolean("muted"),
                    mQliqConnect.getCredentials(),
                    null);
            onProcessingFinished(databaseId, 0);
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            onProcessingFinished(databaseId, e);
        }
    }

    /**
     * Notifications naming another device UUID finish at once with 0. For this device the status
     * is fetched on the executor. Success is reported before any wipe. A wipe erases the current
     * user's data and logs out. A DEVICE_STATUS_CHANGED broadcast then carries the wipe and lock
     * flags in every case that gets that far.
     */
    @SuppressLint("CheckResult")
    private void processDevice(final int databaseId, final String deviceUuid) {
        String myUuid = Device.getUuid(mContext);
        if (!TextUtils.equals(myUuid, deviceUuid)) {
            onProcessingFinished(databaseId, 0);
            return;
        }

        try {
            // The outer catch covers the executor refusing the task; the inner catch covers the
            // status request, the wipe and the broadcast.
            mExecutor.execute(() -> {
                try {
                    GetDeviceStatusService.DeviceStatus status = new GetDeviceStatusService(mContext)
                            .getDeviceStatus(getUsername(), getPasswordBase64());
                    onProcessingFinished(databaseId, 0);
                    if (status.wipe) {
                        Log.i(TAG, "Wipe data because device is wiped remotely");
                        QliqConnect.wipeData(QliqUserDAO.getMyUser().qliqId, mContext);
                        Log.i(TAG, "Initiating logout because device is wiped remotely");
                        QliqApplication.getApp().doLogout(false, null);
                    }

                    Intent intent = new Intent("com.bravilin.services.web.DEVICE_STATUS_CHANGED");
                    Bundle extras = new Bundle();
                    extras.putBoolean("force_wipe", status.wipe);
                    extras.putBoolean("force_lock", status.lock);
                    intent.putExtras(extras);
                    QliqApplication.sendLocalBroadcast(intent);
                } catch (Throwable e) {
                    onProcessingFinished(databaseId, e);
                }
            });
        } catch (Throwable t) {
            onProcessingFinished(databaseId, t);
        }
    }

    /**
     * Refreshes the user configuration through an enqueued request. The callback's result supplies
     * the completion status, and an exception while enqueueing is reported as -1.
     */
    private void processGroup(final int databaseId, final String qliqId, String operation) {
        try {
            new UserConfigService(mContext).enqueue(getUsername(),
                            getPasswordBase64(),
                            true, false,
                            new UserConfigService.ResultCallback() {
                                @Override
                                public void onResponse(UserConfigService.Result result) {
                                    onProcessingFinished(databaseId, result);
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
            onProcessingFinished(databaseId, e);
        }
    }

    /**
     * Checks a credentials notification against the loaded user and logs out when the email or the
     * public-key hash differs. For example, with the same email, a different key hash and reason
     * "x", the user is logged out with TextAutoLoggedOutBecause. With a changed email, reason is
     * cleared, so the message is TextAutoLoggedOutBecausePasswordOrEmailChanged.
     */
    private void processLoginCredentials(int databaseId,
                                         String qliqId,
                                         String email,
                                         String pubKeyMd5,
                                         String reason) {
        // if the CN is about current user and public key or email
        // is changed then initiate 'logout'.
        boolean logoutNeeded = false;
        // The check passes when no user is loaded or when the notification targets the current
        // user. Notifications for other users only report success.
        if (QliqUserDAO.getMyUser() == null || QliqUserDAO.getMyUser().qliqId.equals(qliqId)) {
            Log.i(TAG, "Received login credentials change notification");

            QliqUser myUser = QliqUserDAO.getMyUser();
            if (myUser != null) {
                if (TextUtils.equals(qliqId, myUser.qliqId)) {
                    if (!TextUtils.equals(email, myUser.email)) {
                        Log.i(TAG, "User's email changed, need to logout");
                        logoutNeeded = true;
                        reason = null; // will be replaced with 'TextAutoLoggedOutBecausePasswordOrEmailChanged'
                    } else if (!MD5.equals(pubKeyMd5, MD5.md5(Crypto.getInstance().publicKeyString()))) {
                        Log.i(TAG, "User's public key changed, need to logout");
                        logoutNeeded = true;
                    }

                    // A non-empty reason from the notification selects the generic
                    // TextAutoLoggedOutBecause text; an empty or cleared one selects the
                    // password-or-email message.
                    if (!TextUtils.isEmpty(reason))
                        reason = mContext.getString(R.string.TextAutoLoggedOutBecause);
                    else
                        reason = mContext.getString(R.string.TextAutoLoggedOutBecausePasswordOrEmailChanged);
                }
            } else {
                Log.e(TAG, "Cannot get my user");
            }
        }

        // Success is reported before the logout starts, so the processor gets its status even
        // though the session is torn down next.
        onProcessingFinished(databaseId, 0);

        if (logoutNeeded) {
            QliqConnect.logoutAndEraseSavedCredentials(mContext, reason, null);
        }
    }

    /**
     * Reports success first, then logs out with the flag true, unlike the device-wipe path, which
     * passes false.
     */
    private void processLogout(int databaseId) {
        Log.i(TAG, "Logging out due to 'logout' CN");
        onProcessingFinished(databaseId, 0);
        QliqApplication.getApp().doLogout(true, null);
    }

    /**
     * An empty qliq id finishes with 0 and sends no request. Otherwise the enqueued multiparty
     * fetch supplies the status through its callback.
     */
    private void processMultiparty(final int databaseId, final String qliqId) {
        if (TextUtils.isEmpty(qliqId)) {
            Log.e(TAG, "Bug: qliqId is empty");
            onProcessingFinished(databaseId, 0);
            return;
        }

        try {
            new GetMultiPartyService(mContext).enqueue(getUsername(),
                    getPasswordBase64(),
                    qliqId,
                    result -> onProcessingFinished(databaseId, result));
        } catch (Throwable e) {
            Log.e(TAG, "Cannot get multiparty with qliq id: " + qliqId + ": " + e.getMessage());
            onProcessingFinished(databaseId, e);
        }
    }

    /**
     * Fetches one on-call group with the change-notification request reason, using the application
     * context. The callback result becomes the completion status.
     */
    private void processOnCallGroup(final int databaseId, final String qliqId) {
        Log.i(TAG, "change notification 'oncall_group' received for " + qliqId);

        try {
            GetOnCallGroupService service = new GetOnCallGroupService(mContext.getApplicationContext());
            service.enqueue(getUsername(),
                    getPasswordBase64(),
                    qliqId,
                    GetOnCallGroupService.OnCallGroupRequestReason.ChangeNotificationRequestReason,
                    result -> onProcessingFinished(databaseId, result));
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            onProcessingFinished(databaseId, e);
        }
    }

    /**
     * Runs entirely on the executor. When the notification carries a "payload" object it is stored
     * directly without a request; otherwise presence is fetched for the qliq id with Session
     * credentials. Any exception in either branch is reported as -1.
     */
    private void processPresence(final int databaseId, final String qliqId, final JSONObject json) {
        mExecutor.execute(() -> {
            GetPresenceStatusService service = new GetPresenceStatusService(mContext);
            JSONObject payload = json.optJSONObject("payload");
            try {
                if (payload != null) {
                    service.storePresenceStatusData(payload);
                } else {
                    Credentials credentials = Session.getInstance().getCredentials();
                    service.getPresenceStatus(
                            credentials.getEmail(), credentials.getPasswordBase64(), qliqId);
                }
                onProcessingFinished(databaseId, 0);
            } catch (Exception e) {
                Log.e(TAG, "Cannot get presence status for qliq id: " + qliqId + ": " + e.getMessage());
                onProcessingFinished(databaseId, e);
            }
        });
    }

    /**
     * Passes the subject and the payload as a JSON string to UploadToQliqStorTask. A missing
     * payload is only logged, and success is reported in both cases.
     */
    private void processQliqStorUploadStatus(int databaseId,
                                             String subject, JSONObject json) {
        JSONObject payload = json.optJSONObject("payload");
        if (payload != null)
            UploadToQliqStorTask.processChangeNotification(subject, payload.toString());
        else
            Log.e(TAG, subject + " CN has no 'payload' JSON object");

        onProcessingFinished(databaseId, 0);
    }

    /**
     * Fetches quick messages on the executor with Session credentials. The qliq id is used only in
     * the error log, and any exception is reported as -1.
     */
    private void processQuickMessages(final int databaseId, final String qliqId) {
        mExecutor.execute(() -> {
            try {
                Credentials credentials = Session.getInstance().getCredentials();
                new QuickMessagesService(mContext).getQuickMessages(
                        credentials.getEmail(), credentials.getPasswordBase64());
                onProcessingFinished(databaseId, 0);
            } catch (Exception e) {
                Log.e(TAG, "Cannot get quick messages for qliqid : " + qliqId + ": " + e.getMessage());
                onProcessingFinished(databaseId, e);
            }
        });
    }

    /**
     * Fetches security settings on the executor. Credentials are read before the try, so only
     * failures of the service call itself reach the catch and are reported as -1.
     */
    private void processSecuritySettings(final int databaseId) {
        mExecutor.execute(() -> {
            Credentials credentials = Session.getInstance().getCredentials();
            try {
                new GetSecuritySettingsService(mContext).getSecuritySettings(
                        credentials.getEmail(),
                        credentials.getPasswordBase64());
                onProcessingFinished(databaseId, 0);
            } catch (Exception e) {
                Log.e(TAG, "Cannot get security settings for userid : " + credentials.getEmail()
                        + ": " + e.getMessage());
                onProcessingFinished(databaseId, e);
            }
        });
    }

    /**
     * Success is reported before the contact sync is even submitted, so the sync's outcome never
     * reaches the processor.
     */
    private void processSyncContacts(int databaseId) {
        Log.i(TAG, "change notification 'sync_contacts' received");
        onProcessingFinished(databaseId, 0);
        mExecutor.execute(() -> mQliqConnect.syncContactsOnCurrentThread());
    }

    /**
     * Runs on the calling thread. It repairs conversations with missing contacts, then sets SIP
     * registration off and back on. Success is reported only after both steps return.
     */
    private void processSyncConversations(int databaseId) {
        mQliqConnect.fixConversationsWithMissingContacts();
        mQliqConnect.getSipService().setRegistered(false, false);
        mQliqConnect.getSipService().setRegistered(true, false);
        onProcessingFinished(databaseId, 0);
    }

    /**
     * Fetches all on-call groups on the executor. Both the task failure and the executor refusing
     * the task are logged and reported as -1.
     */
    private void processSyncOnCallGroups(final int databaseId) {
        Log.i(TAG, "change notification 'sync_oncall_groups' received");
        try {
            mExecutor.execute(() -> {
                try {
                    new GetAllOnCallGroupsService(mContext.getApplicationContext())
                            .get(getUsername() ,getPasswordBase64(), true);
                    onProcessingFinished(databaseId, 0);
                } catch (Throwable e) {
                    Log.e(TAG, e.toString());
                    onProcessingFinished(databaseId, e);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            onProcessingFinished(databaseId, e);
        }
    }

    /**
     * If the notification is about the current user, the configuration is reloaded; otherwise that
     * contact's info is fetched. A null current user makes the qliq id comparison throw, which the
     * outer catch reports as -1.
     */
    private void processUser(final int databaseId, final String qliqId) {
        try {
            if (QliqUserDAO.getMyUser().qliqId.equals(qliqId)) {
                Log.i(TAG, "Received 'user' CN, calling get_user_config");
                new UserConfigService(mContext).enqueue(getUsername(),
                        getPasswordBase64(),
                        true,
                        false,
                        result -> {
                            // Completion is reported before the result is acted on, so a logout or
                            // account change below does not delay the processor.
                            onProcessingFinished(databaseId, result);

                            // 100: the user's email has changed
                            if (result.errorCode == 100) {
                                Log.i(TAG, "User's email changed, need to logout");
                                String reason = mContext.getString(
                                        R.string.TextAutoLoggedOutBecausePasswordOrEmailChanged);
                                QliqConnect.logoutAndEraseSavedCredentials(mContext, reason, null);
                            } else if (result.sipServerConfigChanged) {
                                // Rebuilds the SIP profile from the stored current user and hands
                                // it to the running SIP stack when the server configuration
                                // changed.
                                SipProfile sipProfile = new SipProfile(mContext, QliqUserDAO.getMyUser());
                                QliqService.getInstance().getSip().changeAccount(sipProfile);
                            }
                        });
            } else {
                Log.i(TAG, "Received 'user' CN, calling get_contact_info");
                new GetContactInfoService(mContext).enqueue(getUsername(),
                        getPasswordBase64(),
                        qliqId,
                        true,
                        result -> {
                            // The contact-changed broadcast, carrying the qliq id, is sent before
                            // completion is reported, whatever the result.
                            Intent i = new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
                            i.putExtra("qliqId", qliqId);
                            QliqApplication.sendLocalBroadcast(i);
                            onProcessingFinished(databaseId, result);
                        });
            }
        } catch (Throwable t) {
            Log.e(TAG, "processUserChangeNotification error: " + t.toString());
            onProcessingFinished(databaseId, t);
        }
    }

    /**
     * Parses dataJson and dispatches on the subject string. Returns false for unparsable JSON or
     * an unknown subject, and true once a handler has started. That handler reports completion
     * later, possibly from another thread, through onProcessingFinished.
     */
    @Override
    public boolean onChangeNotificationReceived(final int databaseId,
                                                String subject, final String qliqId, String dataJson) {
        Log.i(TAG, "Change notification received, subject: " + subject + " qliq id: " + qliqId);
        NetworkActiviyIndicator.getInstance().registerChangeNotification();

        JSONObject json;
        try {
            json = new JSONObject(dataJson);
        } catch (JSONException e) {
            Log.e(TAG, "Cannot parse CN JSON", e);
            return false;
        }

        if (subject.equals("user")) {
            processUser(databaseId, qliqId);
        } else if (subject.equals("group")) {
            String operation = json.optString("operation");
            processGroup(databaseId, qliqId, operation);
        } else if (subject.equals("device")) {
            String deviceUuid = json.optString("device_uuid");
            processDevice(databaseId, deviceUuid);
        } else if (subject.equals("presence")) {
            processPresence(databaseId, qliqId, json);
        } else if (subject.equals("application")) {
            String version = json.optString("version_number");
            // For example, version_number "42" becomes 42 before processApplication stores it as
            // current_version.
            int newVersionNumber = Integer.parseInt(version);
            processApplication(databaseId, newVersionNumber);
        } else if (subject.equals("login_credentials")) {
            String email = json.optString("email");
            String pubKeyMd5 = json.optString("pubkey_md5");
            String reason = json.optString("reason");
            processLoginCredentials(databaseId, qliqId, email, pubKeyMd5, reason);
        } else if (subject.equals("logout")) {
            processLogout(databaseId);
        } else if (subject.equals("multiparty")) {
            processMultiparty(databaseId, qliqId);
        } else if (subject.equals("security_settings")) {
            processSecuritySettings(databaseId);
        } else if (subject.equals("quick_messages")) {
            processQuickMessages(databaseId, qliqId);
        } else if (subject.equals("sync_contacts")) {
            processSyncContacts(databaseId);
        } else if (subject.equals("sync_conversations")) {
            processSyncConversations(databaseId);
        } else if (subject.equals("oncall_group")) {
            processOnCallGroup(databaseId, qliqId);
        } else if (subject.equals("sync_oncall_groups")) {
            processSyncOnCallGroups(databaseId);
        } else if (subject.equals("conversation")) {
            processConversation(databaseId, json);
        } else if (subject.equals("qliqstor-upload-status")) {
            processQliqStorUploadStatus(databaseId, subject, json);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the message as a JSON object with Type, Command, Subject and Data keys. A data
     * object takes precedence over dataArray, and Data is left out when both are null. The string
     * is posted to the service handler so the processor receives it there; serialization errors
     * are only logged.
     */
    @Override
    public void onJsonMessageReceived(JsonMessage message, Map headers) {
        try {
            final JSONObject json = new JSONObject();
            json.put("Type", message.type);
            json.put("Command", message.command);
            json.put("Subject", message.subject);
            if (message.data != null) {
                json.put("Data", message.data);
            } else if (message.dataArray != null) {
                json.put("Data", message.dataArray);
            }

            final String jsonStr = json.toString();
            mServiceHandler.post(() -> cppProcessor.onSipMessage(jsonStr));
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "Error while serializing message to JSON", e);
        }
    }

    /**
     * The thread is recorded before the processor's session starts, so any completion reported
     * during cppProcessor.onSessionStarted already matches it.
     */
    void onSessionStarted() {
        // Remember the current thread so that the processor is only called
        // on this thread
        mCppProcessorThread = Thread.currentThread();

        cppProcessor.onSessionStarted();
    }

    /**
     * Accepts a pl-request with no device_uuid or one equal to this device's UUID, and drops it
     * when valid_until is earlier than now. An unparsable valid_until is logged and the request
     * still proceeds. The error report uses stored preference credentials, optionally attaches the
     * database, and is sent on the executor.
     */
    void processPlRequest(JSONObject data) {
        String myUuid = Device.getUuid(mContext);

        String uuid = data.optString("device_uuid");
        if (!TextUtils.isEmpty(uuid) && !TextUtils.equals(uuid, myUuid)) {
            Log.w(TAG, "Received pl-request for another device");
            return;
        }

        Log.i(TAG, "Received pl-request");

        final boolean attachDatabase = data.optBoolean("attach_database", false);

        String validUntilStr = data.optString("valid_until");
        if (!TextUtils.isEmpty(validUntilStr)) {
            try {
                Date d = ISO8601DateParser.parse(validUntilStr);
                Date now = new Date();
                if (now.after(d)) {
                    Log.e(TAG, "The pl-request has expired 'valid_until':" + validUntilStr + ", now:"
                            + now);
                    return;
                }
            } catch (ParseException e) {
                Log.e(TAG, "Cannot parse pl-request 'valid_until' as date", e);
            }
        }

        mExecutor.execute(() -> {
            ReportIncidentService service = new ReportIncidentService(mContext);
            String username = QliqPreferences.getUserName();
            String password = QliqPreferences.getPassword();
            try {
                String reportNumber = service.sendErrorReportWithDefaultAttachments(mContext,
                        username,
                        password,
                        myUuid,
                        "Pulled Logs (Android)",
                        "automatic (no comments)",
                        null,
                        attachDatabase,
                        false);
                Log.i(TAG, "Sent error report number " + reportNumber);
            } catch (Throwable e) {
                Log.e("processPlRequest", e.toString());
            }
        });
    }

    /**
     * Forwards the result's networkErrorOrHttpStatus. When posting, it goes through the int
     * overload, which checks the thread again once the handler runs.
     */
    private void onProcessingFinished(int databaseId, BaseService.Result result) {
        // The processor is only called on its own thread; from any other
        // thread the result is posted to the service handler.
        if (Thread.currentThread() == mCppProcessorThread)
            cppProcessor.onProcessingFinished(databaseId, result.networkErrorOrHttpStatus);
        else
            mServiceHandler.post(() -> onProcessingFinished(databaseId, result.networkErrorOrHttpStatus));
    }

    /**
     * Every throwable maps to status -1; the exception itself is not passed to the processor.
     */
    private void onProcessingFinished(int databaseId, Throwable e) {
        // The processor is only called on its own thread; from any other
        // thread the result is posted to the service handler.
        if (Thread.currentThread() == mCppProcessorThread)
            cppProcessor.onProcessingFinished(databaseId, -1);
        else
            mServiceHandler.post(() -> onProcessingFinished(databaseId, -1));
    }
}
