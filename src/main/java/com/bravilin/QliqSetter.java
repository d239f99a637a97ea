/*
 * Broadcast receiver that runs the login restart ten seconds after the device finishes booting, or
 * at once after the app package is replaced. Both paths pass the application context to autoLogin,
 * and any error is printed rather than thrown out of onReceive.
 */
package com.bravilin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel;
import com.bravilin.utils.Log;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.UserNotifications;

public class QliqSetter extends BroadcastReceiver
{
    public static final String TAG = "QliqSetter";

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        try
        {
            if (intent != null && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
            {
                // A Handler built with no arguments posts to the receiving thread's looper; the
                // delay is 10000 ms.
                new Handler().postDelayed(
                        () -> autoLogin(context.getApplicationContext()), 10000
                );
            }
            if (intent != null && "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()))
            {
                Log.i(TAG, "Qliq app updated to: 4.0.5 (155)");
                autoLogin(context.getApplicationContext());
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void autoLogin(Context context)
    {
        try
        {
            // Login restarts only when a qliqId is stored and battery-saving mode is off; the
            // geofence reload below is checked on its own, whenever no logged-in user id is found.
            if (!TextUtils.isEmpty(QliqPreferences.getQliqId()) && !UserNotifications.isBatterySavingModeEnabled(context))
            {
                Log.i(TAG, "Restarting Qliq service ...");
                LoginActivity.autoLogin(context, null);
            }
            if (TextUtils.isEmpty(SecurityUtils.getLoggedUserId(context)))
            {
                new VisitPathViewModel(QliqApplication.getApp()).reloadVisitGeofence();
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }
    }
}
