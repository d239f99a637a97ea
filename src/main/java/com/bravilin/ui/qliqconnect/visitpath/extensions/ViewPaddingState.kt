/*
 * Immutable snapshot of a view's padding, holding both the absolute left/right and the relative
 * start/end values.
 */
package com.bravilin.ui.qliqconnect.visitpath.extensions

data class ViewPaddingState(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val start: Int,
    val end: Int
)
