package com.bravilin.ui.qliqconnect.visitpath.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * The bottom sheet of the Visit Path filters: Material's bottom sheet behavior with callbacks
 * that need to implement only the events they use. A layout sets it on the sheet with
 * app:layout_behavior.
 */
class BottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    com.google.android.material.bottomsheet.BottomSheetBehavior<V>(context, attrs) {

    /** Callback for the sheet's state changes and slides; both methods are optional. */
    interface BottomSheetCallback {
        fun onStateChanged(bottomSheet: View, newState: Int) {}
        fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    private val callbacks = mutableMapOf<BottomSheetCallback,
            com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback>()

    fun addBottomSheetCallback(callback: BottomSheetCallback) {
        val wrapper = object : com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = callback.onStateChanged(bottomSheet, newState)
            override fun onSlide(bottomSheet: View, slideOffset: Float) = callback.onSlide(bottomSheet, slideOffset)
        }
        callbacks[callback] = wrapper
        addBottomSheetCallback(wrapper)
    }

    fun removeBottomSheetCallback(callback: BottomSheetCallback) {
        callbacks.remove(callback)?.let { removeBottomSheetCallback(it) }
    }

    companion object {
        const val STATE_DRAGGING = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING
        const val STATE_SETTLING = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING
        const val STATE_EXPANDED = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        const val STATE_COLLAPSED = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
        const val STATE_HIDDEN = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN

        /** The behavior of a view whose layout params carry this behavior. */
        @JvmStatic
        fun from(view: View?): BottomSheetBehavior<*> {
            val params = view?.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? BottomSheetBehavior<*>
                ?: throw IllegalArgumentException("The view is not associated with BottomSheetBehavior")
        }
    }
}
