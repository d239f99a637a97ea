/*
 * Location and window helpers for screens: whether GPS is on, whether a location fix or the device
 * setting is mocked, and showing an activity over the lock screen. Errors from the system calls
 * are caught and read as false.
 */
package com.bravilin.ui.qliqconnect.visitpath.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.bravilin.models.qliqconnect.Contact
import com.bravilin.network.ServerApi
import com.bravilin.services.db.QliqUserDAO

/**
 * Only the GPS provider is checked, so a device with only network location enabled reports false.
 */
fun Activity.isLocationOn(): Boolean {
    return try {
        val locationMode = (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
        return locationMode
    } catch (e: Throwable) {
        false
    }
}

/**
 * requireActivity throws if the fragment is not attached, and that call happens outside the try in
 * isLocationOn.
 */
fun Fragment.isLocationOn(): Boolean = requireActivity().isLocationOn()

/**
 * Staging users, as judged by ServerApi.isStagingUser on their email, are never treated as mocked.
 * Otherwise a null location or an SDK below 18 gives false.
 */
fun isMockLocation(location: Location?): Boolean {
    val me: Contact? = QliqUserDAO.getMyUser()
    if(me != null && ServerApi.isStagingUser(me.email)) return false

    return Build.VERSION.SDK_INT >= 18 && location != null && location.isFromMockProvider
}

/**
 * From Android M, the mock-location app-op is checked for this process uid. Older versions read
 * the secure setting instead. A detached fragment gives a null service, the cast throws, and the
 * catch returns false.
 */
fun Fragment.isMockLocationEnabled(): Boolean {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val opsManager = activity?.applicationContext?.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), "com.bravilin.qliq") == AppOpsManager.MODE_ALLOWED)
        } else {
            // Older versions keep the mock location switch in secure settings
            val mockLocation = Settings.Secure.getString(activity?.applicationContext?.contentResolver, "mock_location")
            !mockLocation.equals("0")
        }
    } catch (e: Throwable) {
        false
    }
}

@Suppress("DEPRECATION")
@SuppressLint("InlinedApi")
fun Activity.showOverLockscreen() {
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
