/*
 * Reports this device's state to the server: lock and wipe state, whether the app is in the
 * background or terminated, whether push is enabled, and push notifications received but not yet
 * reported. setDeviceLockStatus is the entry point for lock changes. It stores the new states in
 * preferences and then calls the main method. That method always reads lock and wipe state back
 * from preferences, so the other overloads resend whatever was stored last. The JSON request is
 * schema-checked before it is posted.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.QliqPreferences;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.models.common.ReceivedPushNotification;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.ReceivedPushNotificationDao;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.Log;
import com.bravilin.utils.ThreadUtil;
import com.bravilin.utils.UserNotifications;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetDeviceStatusService extends BaseService implements QliqJsonSchemaHeader {
    private static final String TAG = SetDeviceStatusService.class.getSimpleName();

    private static final String INTENT_EXTRA_WIPE_STATE = "wipe_state";
    private static final String INTENT_EXTRA_LOCK_STATE = "lock_state";
    private static final String INTENT_EXTRA_GCM_STATE = "push_notifications_enabled";

    public SetDeviceStatusService(Context context) {
        super();
        mContext = context;
    }

    /**
     * Reads saved credentials inside the runnable and does nothing when either is empty.
     * Exceptions are logged, not rethrown. The wipe state is always reset to "none".
     */
    public static void setDeviceLockStatus(final Context context, final boolean isLocked) {
        ThreadUtil.executeNowOrAsyncIfUiThread(new Runnable() {
            @Override
            public void run() {
                String login = QliqPreferences.getUserName();
                String base64pwd = QliqPreferences.getPassword();

                if (TextUtils.isEmpty(login) || TextUtils.isEmpty(base64pwd))
                    return;

                try {
                    new SetDeviceStatusService(context)
                            .setDeviceStatus(
                                    login,
                                    base64pwd,
                                    (isLocked ? "locked" : "unlocked"),
                                    ("none"));

                } catch (Exception ex) {
                    com.bravilin.utils.Log.e(TAG, "Cannot set device status: "+ex.getClass().getCanonicalName()+": "+ex.getMessage());
                }
            }
        });
    }

    /**
     * Preferences are written before the request is built, because the three-argument overload
     * takes lock and wipe state only from preferences.
     */
    private boolean setDeviceStatus(String login, String base64pwd, String lockState, String wipeState) throws Exception {
        QliqPreferences.setLockState(lockState);
        QliqPreferences.setWipeState(wipeState);
        return setDeviceStatus(login, base64pwd, false);
    }

    public boolean setDeviceStatus(String login, String base64pwd) throws Exception {
        return setDeviceStatus(login, base64pwd, false);
    }

    /**
     * Returns false without any network call when the device uuid is empty or the request fails
     * schema validation.
     */
    public boolean setDeviceStatus(String login, String base64pwd, boolean isAppTerminated) throws Exception {
        boolean isAppInBackground = ! Session.getInstance().isRunningInForeground();

        String deviceUuid = Device.getUuid(mContext);
        if (TextUtils.isEmpty(deviceUuid))
            return false;

        com.bravilin.utils.Log.i(TAG, "Set device status for " + deviceUuid);
        JSONObject contentDict = new JSONObject();
        contentDict.put("password", base64pwd);
        contentDict.put("username", login);
        contentDict.put("device_uuid", deviceUuid);

        String lockState = QliqPreferences.getLockState();
        String wipeState = QliqPreferences.getWipeState();

        // Missing stored states fall back to "unlocked" and "none".
        if (TextUtils.isEmpty(lockState))
            lockState = "unlocked";
        if (TextUtils.isEmpty(wipeState))
            wipeState = "none";

        contentDict.put(INTENT_EXTRA_LOCK_STATE, lockState);
        contentDict.put(INTENT_EXTRA_WIPE_STATE, wipeState);
        // Only one of app_terminated and app_in_background is sent. The background flag is taken
        // from Session before the request is built.
        if (isAppTerminated) {
            contentDict.put("app_terminated", true);
        } else {
            contentDict.put("app_in_background", isAppInBackground);
        }

        contentDict.put(INTENT_EXTRA_GCM_STATE, !UserNotifications.isNonGcmMode(mContext));
        contentDict.put("app_flavor", "gplay");

        // Unreported push notifications are listed by call_id and receipt time. The key is omitted
        // when the list is empty.
        List<ReceivedPushNotification> notifications = ReceivedPushNotificationDao.selectNotSentToServer();
        if (notifications.size() > 0) {
            JSONArray jsonPushNotifications = new JSONArray();
            for (ReceivedPushNotification pushNotification: notifications) {
                JSONObject jsonPushNotification = new JSONObject();
                jsonPushNotification.put("call_id", pushNotification.callId);
                jsonPushNotification.put("received_at", pushNotification.receivedAt);
                jsonPushNotifications.put(jsonPushNotification);
            }

            contentDict.put("received_push_notifies", jsonPushNotifications);
        }

        JSONObject data = new JSONObject();
        data.put("Data", contentDict);

        JSONObject requestDict = new JSONObject();
        requestDict.put("Message", data);

        logJson(requestDict, base64pwd);

        if (!JSONSchemaValidator.validate(requestDict.toString(), "set_device_status_request.schema", mContext)) {
            Log.e(TAG, "Invalid JSON set_device_status_request");
            return false;
        }

        RestClient rest = new RestClient(ServerApi.setDeviceStatusUrl(login));
        String req = requestDict.toString();
        String resp = rest.execute(req);

        if (!TextUtils.isEmpty(resp)) {
            JSONObject jObj = new JSONObject(resp);
            JSONObject message = jObj.getJSONObject("Message");

            // An Error in the body returns false no matter what the HTTP status is.
            if (message.has("Error")) {
                Log.e(TAG, " Error Message: " + resp);
                return false;
            } else {
                // Notifications are marked as sent only after a non-empty, error-free reply. After
                // an empty reply they are sent again next time.
                for (ReceivedPushNotification pushNotification: notifications) {
                    ReceivedPushNotificationDao.saveAsSentToServer(pushNotification.callId);
                }
            }
        }

        // Integer division keeps the status class. For example, 204 / 100 = 2 returns true, while
        // 404 / 100 = 4 returns false.
        int statusCode = rest.getResponseCode() / 100;
        return !(statusCode != 2);
    }
}
