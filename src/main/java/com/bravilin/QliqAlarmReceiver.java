/*
 * Broadcast receiver that, for a logged-in user, either starts QliqService or makes the running
 * connect object chime. The service counts as not running when there is no instance or when it has
 * no connect object. In that case the user is loaded and the service is started as a wakeful
 * service, with a SipProfile under the "SIP_PROFILE" extra. Unlike the workers, nothing is
 * rescheduled here and errors are not caught.
 */
package com.bravilin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.sip.api.SipProfile;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Log;
import com.bravilin.utils.SecurityUtils;

public class QliqAlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = QliqAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        String qliqId = SecurityUtils.getLoggedUserId(context);
        if (TextUtils.isEmpty(qliqId)) {
            Log.i(TAG, "User is not logged in.");
            return;
        }

        QliqService service = QliqService.getInstance();
        if(service == null || service.getConnect() == null) {
            QliqUser user = QliqUserDAO.getUserWithId(qliqId);

            if (user == null) {
                Log.e(TAG, "[startServiceForUser] null user supplied");
                return;
            }
            Log.i(TAG, "QliqAlarmReceiver startServiceForUser " + user.qliqId);
            Intent serviceIntent = new Intent(context, QliqService.class);
            SipProfile profile = new SipProfile(context, user);
            serviceIntent.putExtra("SIP_PROFILE", profile);
            // startWakefulService holds a wake lock until the service calls completeWakefulIntent
            // for this intent.
            startWakefulService(context, serviceIntent);
        } else {
            QliqConnect qliqConnect = service.getConnect();

            if (qliqConnect != null)
                qliqConnect.triggerChime();
        }
    }

}
