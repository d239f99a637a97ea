/*
 * Re-encodes a captured photo as JPEG at a chosen quality off the calling thread, then records the
 * result as a media file and opens it in the attachment viewer. addPictureToQliqMedia drives the
 * flow: at quality 100 the original path is used as is; otherwise the photo is decoded, written to
 * a new photo file and the original deleted. The final path goes to
 * ImportFilesManager.createMediaFile, whose callback starts AttachmentViewerActivity with the
 * saved record's id. Exceptions are logged and not rethrown.
 */
package com.bravilin.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import com.bravilin.R
import com.bravilin.base.MediaFilesManager
import com.bravilin.ui.qliqconnect.AttachmentViewerActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CompressorManager {

    /**
     * The whole JPEG is encoded into memory before anything is written; use closes the stream even
     * if the write fails.
     */
    private fun   convertBitmapToFile(destinationFile: File, bitmap: Bitmap, quality : Int) {
        destinationFile.createNewFile()
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)
        val bitmapData = bos.toByteArray()
        FileOutputStream(destinationFile).use { fos ->
            fos.write(bitmapData)
            fos.flush()
        }
    }

    private fun createAndOpenMediaFile(context: Context, filePath: String) {
        ImportFilesManager.createMediaFile(filePath, "image/jpeg") { fileAttachment ->
            try {
                val intent = Intent(context, AttachmentViewerActivity::class.java)
                intent.putExtra("TITLE", context.getString(R.string.media_viewer))
                intent.putExtra("MEDIA_ID", fileAttachment.mediafileId)
                context.startActivity(intent)
            }
            catch (e : Throwable) {
                Log.e("CompressorManager", e.toString())
            }
        }
    }

    private fun getBitmap(context : Context, imageUri : Uri) : Bitmap? {
        return if (Build.VERSION.SDK_INT >= 28) {
            val source = ImageDecoder.createSource(context.contentResolver, imageUri)
            ImageDecoder.decodeBitmap(source)
        } else {
            context.contentResolver.openInputStream(imageUri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        }
    }

    /**
     * Returns at once; work runs in a GlobalScope coroutine. quality goes straight to
     * Bitmap.compress, so it should lie in 0–100.
     */
    fun addPictureToQliqMedia(context: Context, currentPhotoPath : String, quality: Int) {
        GlobalScope.launch {
            try {
                var filePath = currentPhotoPath
                if (quality != 100) {
                    val bitmap = MediaFilesManager.getBitmap(currentPhotoPath)
                    if (bitmap != null) {
                        val destinationFile = MediaFilesManager.getNewPhotoFile(context.applicationContext)
                        convertBitmapToFile(destinationFile, bitmap, quality)
                        // The original is deleted only after the new file is written, so a failure
                        // while writing keeps the original photo.
                        FileUtils.deleteFile(File(currentPhotoPath))
                        filePath = destinationFile.absolutePath
                    } else {
                        // If the photo cannot be decoded, nothing is registered or opened and the
                        // original file stays in place.
                        return@launch
                    }
                }
                createAndOpenMediaFile(context, filePath)
            }
            catch (e : Throwable) {
                Log.e("CompressorManager", e.toString())
            }
        }
    }
}
