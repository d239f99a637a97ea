package com.bravilin.ui.qliqconnect.visitpath.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravilin.ui.qliqconnect.visitpath.extensions.ContextKt;

/**
 * The Dismiss action of a Visit Path reminder notification: removes the notification.
 */
public class HideAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmId = intent.getIntExtra("alarm_id", -1);
        ContextKt.hideNotification(context, alarmId);
    }
}
