/*
 * Process-wide collector of barcode media files that hands the whole batch to UploadsMediaActivity
 * in one launch. Callers add files one at a time, check hasFiles, then call uploadToQliqStor.
 */
package com.bravilin.ui.qliqconnect.barcode

import android.content.Context
import android.content.Intent
import com.bravilin.models.qliqconnect.MediaFile
import com.bravilin.ui.qliqconnect.UploadsMediaActivity

object BarcodeFilesManager {

    private val files = ArrayList<MediaFile>()

    fun addMediaFile(media: MediaFile) {
        files.add(media)
    }

    fun hasFiles(): Boolean {
        return files.isNotEmpty()
    }

    fun uploadToQliqStor(context: Context) {
        val intent = UploadsMediaActivity.createQliqStorIntent(context, files)
        // These flags clear the existing task, so the upload screen starts as the root of a fresh
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra(
            "EXTRA_BACK_TO_MEDIA",
            true
        )
        intent.putExtra(
            "EXTRA_TAG",
            "barcode"
        )
        context.startActivity(intent)
        // The list is emptied after launching, so the next batch starts empty.
        files.clear()
    }

}
