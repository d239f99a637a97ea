/*
 * Removes all item decorations from a RecyclerView, going from the last index down so each removal
 * never shifts an index still to be visited.
 */
package com.bravilin.ui.qliqconnect.visitpath.extensions

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.clearDecorations() {
    (itemDecorationCount-1 downTo 0).forEach {
        removeItemDecorationAt(it)
    }
}
