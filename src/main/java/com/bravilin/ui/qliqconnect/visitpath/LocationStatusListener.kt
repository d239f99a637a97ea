/*
 * Publishes the device's location state as unsupported, on or off through a process-wide LiveData.
 * While at least one observer is active it listens for location provider change broadcasts, and it
 * works out a fresh status on each one and once on activation. The check uses the API that matches
 * the SDK level. getCurrentStatus answers right away without observing, and it also reports off
 * when the GPS visit-path preference is disabled.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.lifecycle.LiveData
import com.bravilin.QliqPreferences
import com.bravilin.models.qliqconnect.VisitPathGps

class LocationStatusListener(private val appContext: Context)
    : LiveData<VisitPathGps>() {

    companion object {
        /**
         * Volatile plus the second null check inside synchronized give one instance across
         * threads; only the first caller's context is kept.
         */
        @Volatile
        private var INSTANCE: LocationStatusListener? = null

        fun getInstance(context: Context) = INSTANCE ?: synchronized(this) {
            INSTANCE ?: LocationStatusListener(context).also { INSTANCE = it }
        }
    }

    private val gpsSwitchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast's contents are ignored; the status is recomputed from scratch.
            checkGpsAndReact()
        }
    }

    private fun checkGpsAndReact() {
        if (!appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {

            // postValue allows calls from any thread; if several values are posted before the main
            // thread runs, observers get only the last.
            postValue(VisitPathGps.unsupported)
        } else {
            if (isLocationEnabled()) {
                postValue(VisitPathGps.on)
            } else {
                postValue(VisitPathGps.off)
            }
        }
    }

    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    private fun isLocationEnabled(): Boolean {
        val sdkVersion = Build.VERSION.SDK_INT

        // P and up use LocationManager.isLocationEnabled; KitKat to O treat any LOCATION_MODE
        // other than off as on; older versions treat a non-empty allowed-providers string as on.
        return if (sdkVersion >= Build.VERSION_CODES.P) {
            appContext.getSystemService(LocationManager::class.java)
                .isLocationEnabled
        } else {
            try {
                if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    Settings.Secure.getInt(
                        appContext.contentResolver,
                        Settings.Secure.LOCATION_MODE
                    ) != Settings.Secure.LOCATION_MODE_OFF
                } else {
                    val locationProviders = Settings.Secure.getString(
                        appContext.contentResolver,
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED
                    )
                    !TextUtils.isEmpty(locationProviders)
                }
            } catch (e: Settings.SettingNotFoundException) {
                // A missing setting counts as location off.
                false
            }
        }
    }

    private fun registerReceiver() = appContext.registerReceiver(
        gpsSwitchStateReceiver,
        IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
    )

    private fun unregisterReceiver() = appContext.unregisterReceiver(gpsSwitchStateReceiver)

    /**
     * Unlike checkGpsAndReact, this also needs QliqPreferences.isGpsVisitPath, so location on with
     * the preference off returns off.
     */
    fun getCurrentStatus(): VisitPathGps =
        if (!appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            VisitPathGps.unsupported
        } else if (QliqPreferences.isGpsVisitPath() && isLocationEnabled()) {
            VisitPathGps.on
        } else {
            VisitPathGps.off
        }

    /**
     * The receiver is registered only while observers are active, and the immediate check gives a
     * new observer a current value without waiting for a broadcast.
     */
    override fun onActive() {
        registerReceiver()
        checkGpsAndReact()
    }

    override fun onInactive() {
        unregisterReceiver()
    }
}
