/*
 * Callback for a finished barcode MediaFile. The empty default makes overriding optional.
 */
package com.bravilin.ui.qliqconnect.barcode

import com.bravilin.models.qliqconnect.MediaFile

interface OnMediaFileListener {
    fun onFieReady(media: MediaFile) {}
}
