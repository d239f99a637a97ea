package com.bravilin.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake and turns the screen on while the full-screen message alert is shown.
 * Acquired before the alert starts and released when the alert goes away.
 */
public class QliqAlertWakeLock {
    private static final String TAG = "QliqAlertWakeLock";

    private static PowerManager.WakeLock sCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "qliq:" + TAG);
        sCpuWakeLock.acquire();
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
