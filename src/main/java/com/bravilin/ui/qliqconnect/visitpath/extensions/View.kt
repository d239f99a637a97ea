/*
 * View helpers that run a callback once after the next global layout pass and play virtual-key
 * haptic feedback, optionally overriding the user's haptic setting.
 */
package com.bravilin.ui.qliqconnect.visitpath.extensions

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewTreeObserver

inline fun View.onGlobalLayout(crossinline callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
           // Below API 16 only the deprecated removeGlobalOnLayoutListener exists, so the removal
           // call depends on the version.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
               // The listener is removed before the callback runs so the callback fires once; left
               // registered, it would run again on every layout pass.
               viewTreeObserver.removeOnGlobalLayoutListener(this)
            } else {
               @Suppress("DEPRECATION")
               viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
            callback.invoke()
        }
    })
}

fun View.performHapticFeedback(ignoreSystemSettings: Boolean = false) {
    if (ignoreSystemSettings) {
        // FLAG_IGNORE_GLOBAL_SETTING makes the feedback play even when haptics are turned off in
        // system settings.
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    } else {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
