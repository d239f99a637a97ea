/*
 * API-level check plus an exact-alarm helper that falls back to AlarmManager.set below KitKat,
 * where setExact does not exist.
 */
package com.bravilin.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class Compatibility {
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExactAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        // From KitKat on, set() may be delivered inexactly, so setExact is used on those versions.
        if (isCompatible(Build.VERSION_CODES.KITKAT)) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }
}
