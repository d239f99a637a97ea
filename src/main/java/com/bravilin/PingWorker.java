/*
 * Runs as a WorkManager job that checks the messaging service for the logged-in user. It fails
 * when no user id is stored, and it loads the user and starts the service when QliqService has no
 * instance. When the service is running, it pings the SIP server and asks the connect object to
 * start sending. On every outcome, including early returns and thrown errors, the finally block
 * calls QliqService.enqueuePing.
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
import com.bravilin.sip.SipService;
import com.bravilin.sip.service.QliqService;
import com.bravilin.utils.Log;
import com.bravilin.utils.SecurityUtils;

public class PingWorker extends Worker {

    public static final String TAG = PingWorker.class.getSimpleName();

    public PingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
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

            // Check if the service is running.
            QliqService service = QliqService.getInstance();
            if (service == null) {
                // Get the logged in user
                QliqUser user = QliqUserDAO.getUserWithId(qliqId);

                if (user == null) {
                    Log.e(TAG, "[startServiceForUser] null user supplied");
                    return Result.failure();
                }
                Log.i(TAG, "PingWorker startServiceForUser " + user.qliqId);
                QliqService.startServiceForUser(user, context, null);
            } else {
                Log.i(TAG, "Service already running");

                // Reads the instance again instead of reusing service, and skips either component
                // when it is null.
                SipService sipService = QliqService.getInstance().getSip();
                if (sipService != null) {
                    Log.i(TAG, "Attempting to ping server");
                    // Try to send ping.
                    sipService.pingServerAndShutdownTransportsOnFailure();
                }
                QliqConnect connect = service.getConnect();
                if (connect != null) {
                    Log.i(TAG, "Attempting to resend messages");
                    connect.startSending();
                }

            }
            return Result.success();
        } catch (Throwable e) {
            Log.e(TAG, "doWork Error ", e);
            return Result.failure();
        } finally {
            QliqService.enqueuePing();
        }
    }
}
