/*
 * Small file helpers: quiet closing and deletion, copying a content or URL source into a new file
 * under a given media directory, formatting byte counts, and writing a string to a file. Failures
 * are logged or swallowed and reported through false or null returns rather than thrown.
 */
package com.bravilin.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bravilin.base.MediaFilesManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Any Throwable from close is ignored, so this can follow an explicit close, as it does in
     * writeToFile.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Returns true only when the file existed and was deleted; null, a missing file, a failed
     * delete or a thrown error all give false.
     */
    public static boolean deleteFile(File file){
        try {
            if (file != null && file.exists()) {
                if (file.delete()) {
                    return true;
                } else {
                    Log.w(TAG, "Unable delete file " + file.getName());
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the new local file, or null for a null Uri or any failure while opening or copying;
     * a file partly written before a failure stays on disk.
     */
    public static File downloadFile(Context context, Uri downloadFileURI, File mediaDirectory) {
        if (downloadFileURI == null)  {
            return null;
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String targetFileName;
            // Content Uris get their extension from the resolver's MIME type, for example
            // image/jpeg gives .jpg, and a type with no known extension gives none. Other Uris
            // take the extension from the Uri string and are opened as a URL.
            if (downloadFileURI.toString().startsWith("content://")) {

                // resolve the file's mime type from its content uri...
                ContentResolver cR = context.getContentResolver();
                String mimeType = cR.getType(downloadFileURI);

                // resolve the file's extension from its mime type...
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mimeExtension = mime.getExtensionFromMimeType(mimeType);
                String extension = mimeExtension != null ? "." + mimeExtension : "";

                targetFileName = MediaFilesManager.INSTANCE.getNewMediaFileName(extension);
                is = context.getContentResolver().openInputStream(downloadFileURI);
            } else {
                String extension = "." + UriPathUtils.getExtension(downloadFileURI.toString());
                targetFileName = MediaFilesManager.INSTANCE.getNewMediaFileName(extension);
                is = new URL(downloadFileURI.toString()).openStream();
            }

            File localFile = new File(mediaDirectory, targetFileName);
            // openInputStream can return null; the File is then returned without being created on
            // disk.
            if (null == is) {
                return localFile;
            }

            fos = new FileOutputStream(localFile);
            byte[] buffer = new byte[1024];
            int remaining = 0;

            while ((remaining = is.read(buffer)) != -1) {
                fos.write(buffer, 0, remaining);
            }
            return localFile;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            // The input stream is closed here, and the output stream flushed and closed, on both
            // the success and failure paths.
            if (is != null)
                try {
                    is.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString());
                }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }
        return null;
    }

    public static String humanReadableByteCount(long bytes, boolean si) {

        int unit = si ? 1000 : 1024;
        // Values below one unit, including negative values, print as plain bytes, which also keeps
        // exp at least 1 for the charAt below.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of the unit not above bytes. For example, 1536 bytes with si
        // false gives exp 1, prefix Ki and 1536/1024 = 1.5, so 1.5 KiB; with si true the same
        // count gives 1.5 KB.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = ("KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    public static void writeToFile(File file, String data) {
        FileWriter writer = null;
        try {
            // createNewFile does nothing if the file already exists, and FileWriter then truncates
            // it, so old content is replaced.
            file.createNewFile();
            writer = new FileWriter(file);

            writer.write(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        } finally {
            closeSilently(writer);
        }
    }

    public static boolean deleteFile(String path) {
        // Null or empty paths return false without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }
}
