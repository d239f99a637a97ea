/*
 * Fetches the device wipe and lock status from the server in two ways. checkDeviceStatus runs
 * unattended in the background and publishes the result as a local DEVICE_STATUS_CHANGED broadcast
 * with force_wipe and force_lock extras. getDeviceStatus serves a screen that shows progress, and
 * it hands the result to a callback.
 */
package com.bravilin.services.web

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bravilin.QliqApplication
import com.bravilin.QliqPreferences
import com.bravilin.R
import com.bravilin.utils.Log
import com.bravilin.utils.NetworkUtils
import com.bravilin.utils.UIUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DeviceStatusManager {
    /**
     * Does nothing when no username is stored. Without an internet connection no request is made
     * and no broadcast is sent; errors are only logged, so receivers hear nothing when the request
     * fails.
     */
    fun checkDeviceStatus(context: Context) {
        val userName = QliqPreferences.getUserName()
        val pwd = QliqPreferences.getPassword()

        if(userName == null || userName.isEmpty()) {
            return
        }
        GlobalScope.launch {
            try {
                if (NetworkUtils.hasInternetConnection(context)) {
                    val service = GetDeviceStatusService(context)
                    val result = service.getDeviceStatus(userName, pwd)
                    // The broadcast is posted to the main thread one second after the result
                    // arrives.
                    Handler(Looper.getMainLooper()).postDelayed({
                        Log.i("SecurityUtils", "ACTION_DEVICE_STATUS_CHANGED " + result.lock)
                        val intent =
                            Intent("com.bravilin.services.web.DEVICE_STATUS_CHANGED")
                        intent.putExtra("force_wipe", result.wipe)
                        intent.putExtra("force_lock", result.lock)

                        QliqApplication.sendLocalBroadcast(intent)
                    }, 1000)
                }
            } catch (th: Throwable) {
                Log.e("SecurityUtils", th.toString())
            }
        }
    }

    /**
     * The progress dialog is hidden on both success and failure. The request runs on a background
     * thread, the listener on the main thread. Any failure shows the same device-lock message,
     * whatever the cause.
     */
    fun getDeviceStatus(
        context: Context,
        progressDialog: ProgressDialog,
        username: String,
        base64pwd: String,
        listener: (result: GetDeviceStatusService.DeviceStatus) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val deviceStatus = withContext(Dispatchers.IO) { GetDeviceStatusService(context).getDeviceStatus(username, base64pwd) }
                // The dialog is hidden before the listener runs, so it is already gone by the time
                // the listener acts on the result.
                UIUtils.hideProgress(progressDialog)
                listener(deviceStatus)
            } catch (th: Throwable) {
                Log.e("SplashActivity", th.toString())

                UIUtils.hideProgress(progressDialog)
                UIUtils.showMessage(
                    context,
                    context.getString(R.string.error),
                    context.getString(R.string.splash_device_lock_message)
                )
            }
        }
    }
}
