package com.bravilin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Maps content and file URIs to files on disk, and file names to their extension.
 */
public class UriPathUtils {
    private static final String TAG = "UriPathUtils";

    /**
     * The lower-case text after the last dot of the last path segment, without the dot: "a/b.PDF"
     * gives "pdf". A name without a dot gives "".
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The file behind the URI, or null when the provider does not expose a file path (the caller
     * then copies the content through the content resolver). A URI without a scheme is a plain
     * path.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath() != null ? new File(uri.getPath()) : null;
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        String path = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)
                    && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Document ids look like "primary:DCIM/photo.jpg".
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                path = getDataColumn(context, uri);
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot resolve path for uri " + uri, e);
        }
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    private static String getDataColumn(Context context, Uri uri) {
        final String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        }
        return null;
    }
}
