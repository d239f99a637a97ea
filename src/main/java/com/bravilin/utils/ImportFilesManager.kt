/*
 * Brings outside content and generated text into the app's media directory and records each result
 * as a MediaFile through MediaFilesDAO. Uri imports resolve a local path with UriPathUtils and
 * copy the content into the media directory when it has no path or lies elsewhere. Text and
 * barcode documents are written to new files there. Every record is made by the path-based
 * createMediaFile, which saves it and hands it to the callback. Work runs in GlobalScope
 * coroutines; only getStringThumbnail switches to the main dispatcher for its callback.
 */
package com.bravilin.utils

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.bravilin.base.MediaFilesManager
import com.bravilin.models.qliqconnect.MediaFile
import com.bravilin.services.db.MediaFilesDAO
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ImportFilesManager {

    fun getFile(context: Context, uri: Uri, callback: (path: String?) -> Unit) {
        GlobalScope.launch {
            try {
                val mediaDirectory = MediaFilesManager.getMediaDir(context)

                // Copy the file into the media directory unless it is already there
                var filePath = UriPathUtils.getFile(context, uri)
                if (filePath != null) {
                    // A plain substring test: any path whose text contains the media directory
                    // path is treated as already inside it and is not copied.
                    if (mediaDirectory != null && !filePath.absolutePath.contains(mediaDirectory.absolutePath)) {
                        filePath = FileUtils.downloadFile(context, uri, mediaDirectory)
                    }
                } else {
                    // With no resolvable local path, the content is copied from the uri even when
                    // mediaDirectory is null.
                    filePath = FileUtils.downloadFile(context, uri, mediaDirectory)
                }

                // If the copy yields no file, the callback is never called.
                filePath?.also { file ->
                    callback(file.absolutePath)
                }
            } catch (e: Throwable) {
                Log.e("ImportFilesManager", e.toString())
            }
        }
    }

    fun getStringThumbnail(
        context: Context,
        filePath: String,
        mime: String?,
        fileName: String?,
        callback: (thumbnail: String?) -> Unit
    ) {
        GlobalScope.launch {
            // When the file name does not qualify for a thumbnail, the callback still runs, with
            // null.
            val stringThumbnail = if (MediaUtils.shouldSendThumbnailForFileName(fileName)) {
                MediaUtils.getStringThumbnail(context, filePath, mime, false)
            } else {
                null
            }
            withContext(Dispatchers.Main) {
                callback(stringThumbnail)
            }
        }
    }

    fun createMediaFile(context: Context, uri: Uri, mime: String?, callback: (MediaFile) -> Unit) {
        GlobalScope.launch {
            try {
                val mediaDirectory = MediaFilesManager.getMediaDir(context)

                // Copy the file into the media directory unless it is already there
                var filePath = UriPathUtils.getFile(context, uri)
                if (filePath != null) {
                    if (mediaDirectory != null && !filePath.absolutePath.contains(mediaDirectory.absolutePath)) {
                        filePath = FileUtils.downloadFile(context, uri, mediaDirectory)
                    }
                } else {
                    filePath = FileUtils.downloadFile(context, uri, mediaDirectory)
                }

                filePath?.also { file ->
                    val extension = UriPathUtils.getExtension(file.absolutePath)
                    // Fallback order is the given mime, then a guess from the extension, then an
                    // empty string; an extension the map does not know gives an empty mime type.
                    val fileMimeType = mime ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
                    createMediaFile(file.absolutePath, fileMimeType, callback)
                }
            } catch (e: Throwable) {
                Log.e("ImportFilesManager", e.toString())
            }
        }
    }

    fun createTextMediaFile(context: Context, text: String, callback: (MediaFile) -> Unit
    ) {
        // The media directory and file name are resolved on the caller's thread; only the write
        // and the save run in the background.
        val file = File(MediaFilesManager.getMediaDir(context), MediaFilesManager.getNewTextDocumentFileName())
        return createTextFile(file, text, "text/plain", callback)
    }

    fun createBarcodeMediaFile(context: Context, text: String, callback: (MediaFile) -> Unit) {
        val file = File(MediaFilesManager.getMediaDir(context), MediaFilesManager.getNewBarcodeDocumentFileName())
        // Barcode text is stored like plain text but recorded with the text/yml mime type.
        return createTextFile(file, text, "text/yml", callback)
    }

    private fun createTextFile(file: File, text: String, mimeType: String, callback: (MediaFile) -> Unit) {
        GlobalScope.launch {
            try {
                FileUtils.writeToFile(file, text)
                createMediaFile(file.absolutePath, mimeType, callback)
            } catch (e: Throwable) {
                Log.e("ImportFilesManager", e.toString())
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. The record is saved inside apply, so the callback
     * always receives an already saved MediaFile.
     */
    fun createMediaFile(filePath: String, mime: String, callback: (MediaFile) -> Unit) {
        callback(MediaFile().apply {
            encryptionKey = ""
            this.filePath = filePath
            this.mimeType = mime
            MediaFilesDAO.saveMediaFile(this)
        })
    }
}
