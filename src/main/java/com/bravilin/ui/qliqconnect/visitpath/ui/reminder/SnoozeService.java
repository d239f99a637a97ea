/*
 * Snoozes a reminder by hiding its notification and re-arming its alarm SNOOZE_TIME later.
 * Requests arrive either as a start intent with the "Snooze" action and an "alarm_id" extra, or as
 * a direct call to the static snooze() from ReminderActivity. The service stops itself after each
 * start.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.reminder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravilin.ui.qliqconnect.visitpath.extensions.ContextKt;
import com.bravilin.utils.Log;

/**
 * The Snooze action of a Visit Path reminder: removes the reminder and sets its alarm again,
 * SNOOZE_TIME later.
 */
public class SnoozeService extends Service {

    private static final String TAG = SnoozeService.class.getSimpleName();
    public static final String ACTION_SNOOZE = "Snooze";
    /**
     * The snooze delay is 10 × 60 × 1000 = 600000 ms.
     */
    public static final long SNOOZE_TIME = 10 * 60 * 1000L;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SNOOZE.equals(intent.getAction())) {
            snooze(this, intent.getIntExtra("alarm_id", -1));
        }
        // stopSelf(startId) does not stop the service if a newer start is still pending.
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    static void snooze(android.content.Context context, int alarmId) {
        Log.i(TAG, "Snoozing reminder " + alarmId);
        ContextKt.hideNotification(context, alarmId);
        ContextKt.setupAlarmClock(context, alarmId, SNOOZE_TIME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
