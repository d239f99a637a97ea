/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. The data map is first checked
 * against the stored qliqId. Its call_id is recorded through ReceivedPushNotificationDao when the
 * user's database is ready. The push then goes to the running SIP service, or it triggers an
 * auto-login that restarts the service. Session flags decide which branch runs and block
 * overlapping restarts. A local alert is shown only when the push carries a count and str, the
 * message is not already stored or delivered, and the app is in the background.
 */
package com.bravilin.services.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.DbUtil;
import com.bravilin.services.db.ReceivedPushNotificationDao;
import com.bravilin.services.gcm.GcmMessagingUtil;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.services.web.GetQliqMessageForPushService;
import com.bravilin.sip.SipService;
import com.bravilin.sip.service.QliqService;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.utils.KeychainUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.NotificationHelper;

import java.util.Map;

public class QliqFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "QliqFCM";

    /**
     * Builds the tap target: SplashActivity with the count extra and CLEAR_TOP. A count of 1 uses
     * the singular strings; any other count, for example 3, uses the new_msgs strings. Request
     * code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent from this method.
     */
    private void showPushAlert(Context ctx, int count) {
        String tickerText;
        String text;
        Intent intent = new Intent(ctx, SplashActivity.class);
        intent.putExtra("count", count);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (count == 1) {
            text = getString(R.string.push_notification_new_msg_text);
            tickerText = getString(R.string.push_notification_new_msg_ticker);
        } else {
            text = getString(R.string.push_notification_new_msgs_text);
            tickerText = getString(R.string.push_notification_new_msgs_ticker);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        showPushAlert(ctx, tickerText, text, count, pendingIntent);

    }

    /**
     * Returns 0 when "count" is missing, empty or not an integer. For example, "5" gives 5, while
     * "abc" throws in parseInt, skips the log line and gives 0.
     */
    protected int extractCount(Map<String, String> data) {
        int res = 0;
        try {
            String count = data.get("count");
            if (!TextUtils.isEmpty(count)) {
                res = Integer.parseInt(count);
            }
            Log.d(TAG, "C2DM count: " + res);
        } catch (NumberFormatException e) {
            //do nothing just assume no count available
        }
        return res;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            return;
        }
        Log.d(TAG, data);

        String str = data.get("str");

        String callId = data.get("call_id");

        int count = extractCount(data);

        String currentUser = QliqPreferences.getQliqId();
        Log.i(TAG, "Received PUSH (Call-ID: " + callId + "), " +
                "isServiceRunning: " + Session.getInstance().isServiceRunning() + ", " +
                "isUserLoggedIn: " + Session.getInstance().isSessionStarted() + ", " +
                "DbUtil.isInitializedForUserSession(" + currentUser + "): " + DbUtil.isInitializedForUserSession(currentUser));

        String receiver = data.get("ruser");
        // Drops pushes addressed to any other qliqId. TextUtils.equals treats two nulls as equal,
        // so a push without ruser passes when no current user is stored.
        if (!TextUtils.equals(receiver, currentUser)){
            Log.e(TAG, "Notification with message is not for current user: " +
                    ("ruser: " + receiver) + " " +
                    ("current user: " + currentUser));
            return;
        }
        //Save to DB
        boolean dbNeedUpdate = false;
        if (DbUtil.isInitializedForUserSession(currentUser)) {
            try {
                ReceivedPushNotificationDao.insert(callId);
                dbNeedUpdate = (ChatMessageDAO.getMessageWithUuid(callId) == null);
            } catch (Throwable ex) {
                Log.e(TAG, "Cannot save received PUSH notification in database", ex);
                dbNeedUpdate = true;
            }
        }else{
            dbNeedUpdate = true;
        }

        // All three checks must hold for live delivery. Otherwise the restart path below runs, and
        // if the service is running but the session or database is not ready, nothing is
        // restarted.
        if (Session.getInstance().isServiceRunning() && Session.getInstance().isSessionStarted()
                && DbUtil.isInitializedForUserSession(currentUser)) {
            Log.i(TAG, "Received push notification while the app is running, recreating connection");
            final SipService sip = QliqService.getInstance().getSip();
            if (sip == null) {
                Log.e(TAG, "Cannot recreating connection because the SIP instance is null");
            } else {
                // A push carrying a msg payload is handed to SIP directly and never raises an
                // alert. Without one, GetQliqMessageForPushService fetches the message, and the
                // alert still depends on dbNeedUpdate.
                boolean includesMsg = !TextUtils.isEmpty(data.get("msg"));
                if (includesMsg) {
                    sip.processRemoteNotificationWithQliqMessage(data);
                    dbNeedUpdate = false;

                } else {
                    // it means we don't have message in push
                    GetQliqMessageForPushService service = new GetQliqMessageForPushService(this);
                    service.enqueue(data);
                }
            }
        } else {
            Context appCtx = getApplicationContext();
            if (!Session.getInstance().isServiceRunning()) {
                // start the service only if no start is already in progress
                if (!Session.getInstance().isServiceStartInProgress()) {
                    // Set before autoLogin so that a second push arriving meanwhile takes the else
                    // branch. It is cleared here only on failure or exception; on success it stays
                    // set.
                    Session.getInstance().setIsServiceStartInProgress(true);
                    Log.i(TAG, "Restarting Qliq service ...");

                    try {
                        // Auto-login is not attempted when no qliqId is stored, which counts as a
                        // failure.
                        if (!TextUtils.isEmpty(currentUser) && LoginActivity.autoLogin(appCtx, callId)) {
                            Log.i(TAG, "qliq service started");
                        } else {
                            Log.e(TAG, "qliq service - auto login failed");
                            Session.getInstance().setIsServiceStartInProgress(false);
                        }
                    } catch (Throwable ex) {
                        Session.getInstance().setIsServiceStartInProgress(false);
                        ex.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "Service start is still in progress from the previous PUSH, ignoring this one");
                }
            }


        }
        // The alert needs a positive count, a non-empty str and dbNeedUpdate still true after the
        // branches above.
        if (count > 0 && !TextUtils.isEmpty(str) && dbNeedUpdate){
            if(!Session.getInstance().isRunningInForeground()){
                //we only show alerts if app in background
                showPushAlert(this, count);
            }

        }
    }

    /**
     * The refreshed token is stored as the registration id through GcmMessagingUtil.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "Refreshed token");
        // Save new token as registration id
        GcmMessagingUtil.storeRegistrationId(this, token);
    }


    /**
     * Posts the notification first. Below Android 10 it also starts the alert activity when the
     * USE_FULL_SCREEN_PUSH keychain value is true, which is the default when the value is unset.
     * Failures to start the activity are printed and ignored.
     */
    private void showPushAlert(Context ctx, String tickerText, String text, int count, PendingIntent intent) {
        NotificationHelper.createPushNotification(ctx, tickerText, text, count, intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){// before Android 10, open the alert screen directly
            if(KeychainUtils.getBooleanValue("USE_FULL_SCREEN_PUSH", true)){
                try {
                    Intent confScreenIntent = QliqConnect.getAlertIntent(ctx, null);
                    ctx.startActivity(confScreenIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
