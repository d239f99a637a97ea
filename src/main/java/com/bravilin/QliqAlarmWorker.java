/*
 * WorkManager job that follows the same logic as QliqAlarmReceiver. For a logged-in user, it
 * starts QliqService when there is no instance or no connect object, and otherwise triggers a
 * chime on the connect object. The service is started through QliqService.startServiceForUser with
 * a null third argument instead of a wakeful intent. Any Throwable becomes Result.failure, and
 * QliqService.enqueuePing runs in finally on every path, including the early not-logged-in return.
 */
package com.bravilin;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Log;
import com.bravilin.utils.SecurityUtils;

public class QliqAlarmWorker extends Worker {
    public static final String TAG = "QliqAlarmWorker";


    public QliqAlarmWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.i(TAG, "doWork");
        Context context = getApplicationContext();

        try {
            String qliqId = SecurityUtils.getLoggedUserId(context);
            if (TextUtils.isEmpty(qliqId)) {
                Log.i(TAG, "User is not logged in.");
                return Result.failure();
            }

            QliqService service = QliqService.getInstance();
            // Unlike PingWorker, a missing connect object also counts as not running and leads to
            // starting the service.
            if (service == null || service.getConnect() == null) {

                // Get the logged in user
                QliqUser user = QliqUserDAO.getUserWithId(qliqId);


                if (user == null) {
                    Log.e(TAG, "[startServiceForUser] null user supplied");
                    return Result.failure();
                }
                Log.i(TAG, "QliqAlarmWorker startServiceForUser " + user.qliqId);
                QliqService.startServiceForUser(user, context, null);
            } else {
                QliqConnect qliqConnect = service.getConnect();
                if (qliqConnect != null)
                    qliqConnect.triggerChime();
            }
            return Result.success();
        } catch (Throwable t) {
            Log.e(TAG, "doWork Error ", t);
            return Result.failure();
        } finally {
            QliqService.enqueuePing();
        }
    }
}
