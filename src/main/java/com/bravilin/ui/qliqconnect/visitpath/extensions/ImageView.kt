/*
 * Tints an ImageView with one color; SRC_IN keeps the image's alpha shape but replaces its colors.
 */
package com.bravilin.ui.qliqconnect.visitpath.extensions

import android.graphics.PorterDuff
import android.widget.ImageView
import androidx.annotation.ColorInt

fun ImageView.applyColorFilter(@ColorInt color: Int) = setColorFilter(color, PorterDuff.Mode.SRC_IN)
