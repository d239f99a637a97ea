package com.bravilin.utils;

import android.os.Looper;

import com.bravilin.services.AsyncManager;

/**
 * Keeps blocking work (web calls, database) off the UI thread.
 */
public class ThreadUtil {

    private static boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs the task on the calling thread, or on AsyncManager's pool when called on the UI thread.
     */
    public static void executeNowOrAsyncIfUiThread(Runnable runnable) {
        if (isUiThread()) {
            AsyncManager.getInstance().execute(runnable);
        } else {
            runnable.run();
        }
    }
}
