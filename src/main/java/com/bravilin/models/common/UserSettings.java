/*
 * Caches the log level in a static field and uses -1 to mean not yet loaded. The first read loads
 * it from default SharedPreferences with a default of 1. setLogLevel accepts only 1 to 3; it
 * updates the cache, then stores the value asynchronously with apply.
 */
package com.bravilin.models.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravilin.utils.Log;

public class UserSettings {

    private static final String TAG = UserSettings.class.getSimpleName();

    private static int logLevel = -1;

    private static final String LOG_LEVEL_KEY = "log_level";

    public static int getLogLevel(Context context) {
        // Once loaded, later calls skip preferences; only setLogLevel changes the cached value
        // afterwards.
        if (logLevel == -1) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            logLevel = preferences.getInt(LOG_LEVEL_KEY, 1);
        }

        return logLevel;
    }

    public static void setLogLevel(Context context, int level) {

        // valid levels are 1..3
        if (!(level >= 1 && level <= 3)) {
            Log.e(TAG, "Invalid log level specified: " + level);
            return;
        }

        logLevel = level;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LOG_LEVEL_KEY, logLevel);
        editor.apply();
    }

}
