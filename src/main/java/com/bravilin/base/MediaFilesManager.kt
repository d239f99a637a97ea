/*
 * Resolves the app's storage directories, builds timestamped names for media and document files,
 * creates empty media files, decodes bitmaps and empties the external cache. Every directory
 * getter works from the given Context. getMediaDir, the DCIM folder inside the app's external
 * files area, backs both the attachment paths and the files made by getNewMediaFile. Names carry a
 * timestamp with second resolution and a prefix chosen by file type. Two names with the same
 * prefix made in the same second are therefore equal.
 */
package com.bravilin.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MediaFilesManager {
    private const val TAG = "MediaFilesManager"

    private const val QLIQ_AUDIO = "QliqAudio"
    private const val QLIQ_PHOTO = "QliqPhoto"
    private const val QLIQ_VIDEO = "QliqVideo"
    /**
     * These lists hold lowercase extensions without a dot. getNewMediaFileName checks them in the
     * order image, audio, video, barcode, so the first list that holds an extension decides its
     * prefix.
     */
    private val imageTypes = listOf("jpg", "jpeg", "png", "xbm", "gif", "bmp", "tiff", "icon")
    private val videoTypes = listOf("mp4", "quicktime")
    private val audioTypes = listOf("mp3", "mpeg3", "3gp", "aiff", "wav", "aac")
    private val barcodeTypes = listOf("yml")

    /**
     * Returns null when the file cannot be decoded, either because BitmapFactory returns null or
     * because it throws; a throwable is printed and swallowed.
     */
    fun getBitmap(photoPath: String): Bitmap? {
        var photoBitmap: Bitmap? = null
        try {
            photoBitmap = BitmapFactory.decodeFile(photoPath)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return photoBitmap
    }

    fun getQxLibTemporaryDir(applicationContext: Context): String {
        return applicationContext.cacheDir.absolutePath
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so this path and the
     * media paths below can be null.
     */
    fun getQxLibDataDir(applicationContext: Context)
        = applicationContext.getExternalFilesDir(null)?.absolutePath

    fun getQxLibMediaCacheDir(applicationContext: Context)
        = getMediaCacheDir(applicationContext)?.absolutePath

    fun getQxLibMediaFilesDir(applicationContext: Context) =
        getMediaDir(applicationContext)?.absolutePath

    fun getAttachmentsDir(context: Context): File? {
        return getMediaDir(context)
    }

    /**
     * externalCacheDir can be null in the same way, and then clearMediaCacheDir does nothing.
     */
    fun getMediaCacheDir(appContext: Context) = appContext.applicationContext.externalCacheDir

    fun getMediaDir(appContext: Context): File? {
        return appContext.getExternalFilesDir(Environment.DIRECTORY_DCIM)
    }

    /**
     * Deletes only the direct children of the cache folder; File.delete fails on a non-empty
     * subdirectory, so nested content stays. Any throwable is printed and swallowed.
     */
    fun clearMediaCacheDir(appContext: Context) {
        try {
            getMediaCacheDir(appContext)?.let { cacheDir ->
                cacheDir.listFiles().forEach {
                    it.delete()
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun getAttachmentsDirectory(context: Context): String? {
        return getAttachmentsDir(context)?.absolutePath
    }

    fun getNewBarcodeDocumentFileName(): String =
        getNewMediaFileName(".yml")

    fun getNewTextDocumentFileName(): String =
        getNewMediaFileName(".txt")

    fun getNewDocumentFileName(): String {
        // The dashed pattern differs from SIMPLE_DATE_FORMAT, and no extension is appended.
        return "document_" + SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(Date())
    }

    /**
     * Dots are stripped and case is lowered only for the lookup; the name keeps ext exactly as
     * passed. For example, ".JPG" looks up "jpg" and yields "IMG_" + timestamp + ".JPG", and
     * ".wav" yields "qliq_" + timestamp + ".wav".
     */
    fun getNewMediaFileName(ext: String? = null): String {

        val timeStamp: String = SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.US).format(Date())
        val imageFileName: String
        val lowerExt = ext?.replace(".", "")?.toLowerCase(Locale.US)

        if (lowerExt != null && imageTypes.contains(lowerExt)) {
            imageFileName = "IMG_" + timeStamp + ext
        } else if (lowerExt != null && audioTypes.contains(lowerExt)) {
            imageFileName = "qliq_" + timeStamp + ext
        } else if (lowerExt != null && videoTypes.contains(lowerExt)) {
            imageFileName = "VID_" + timeStamp + ext
        } else if (lowerExt != null && barcodeTypes.contains(lowerExt)) {
            imageFileName = "barcode_" + timeStamp + ext
        } else {
            // A null or unlisted extension lands here, so ".txt" gives "document_" + timestamp +
            // ".txt" and null gives just "document_" + timestamp.
            imageFileName = "document_" + timeStamp + (ext ?: "")
        }
        return imageFileName
    }

    fun getNewPhotoFile(appContext: Context): File {
        return getNewMediaFile(QLIQ_PHOTO, appContext.applicationContext)
    }

    fun getNewAudioFile(appContext: Context): File {
        return getNewMediaFile(QLIQ_AUDIO, appContext.applicationContext)
    }

    fun getNewVideoFile(appContext: Context, ext: String): File {
        return getNewMediaFile(QLIQ_VIDEO, appContext.applicationContext, ext)
    }

    /**
     * The directory tag alone picks the prefix and extension. ext is used only for video; photos
     * always end in .jpg, audio in .mp4 and any other tag in .txt.
     */
    private fun getNewMediaFile(
        sNameDir: String,
        appContext: Context,
        ext: String? = null
    ): File {

        val storageDir: File? = getMediaDir(appContext)
        val timeStamp: String = SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.US).format(Date())
        val imageFileName: File = when(sNameDir) {
            QLIQ_VIDEO  -> File(storageDir, "VID_" + timeStamp + ext)
            QLIQ_PHOTO  -> File(storageDir, "IMG_" + timeStamp + ".jpg")
            QLIQ_AUDIO  -> File(storageDir, "qliq_" + timeStamp + ".mp4")
            else -> File(storageDir, "qliq_" + timeStamp + ".txt")
        }

        // A missing file is created empty. An existing one, such as the same tag requested twice
        // in one second, is returned as is. An IOException is only logged, and the File is still
        // returned.
        if (!imageFileName.exists()) {
            try {
                imageFileName.createNewFile()
            } catch (e: IOException) {
                Log.i(TAG, "failed to create file", e)
            }
        }

        return imageFileName
    }

    /**
     * The pattern gives an eight-digit date, an underscore and a six-digit time. Locale.US keeps
     * the digits ASCII.
     */
    const val SIMPLE_DATE_FORMAT = "yyyyMMdd_HHmmss"
}
