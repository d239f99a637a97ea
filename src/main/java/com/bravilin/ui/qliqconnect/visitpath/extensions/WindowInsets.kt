package com.bravilin.ui.qliqconnect.visitpath.extensions

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Calls [f] with the view's insets and its padding as it was before any insets were applied, so
 * repeated inset passes never add up. The insets are requested now if the view is attached, or
 * as soon as it is.
 */
fun View.doOnApplyWindowInsets(f: (View, WindowInsetsCompat, ViewPaddingState) -> Unit) {
    val paddingState = ViewPaddingState(
        paddingLeft, paddingTop, paddingRight, paddingBottom,
        ViewCompat.getPaddingStart(this), ViewCompat.getPaddingEnd(this)
    )
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        f(v, insets, paddingState)
        insets
    }
    if (ViewCompat.isAttachedToWindow(this)) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/**
 * Linear interpolation between [startValue] and [endValue]: [fraction] 0 gives the start, 1 the
 * end.
 */
fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
    return startValue + fraction * (endValue - startValue)
}
