/*
 * Finds the clockwise rotation of an image given by a file path or by a file or content Uri.
 * Content Uris are queried through a ContentProviderClient for the MediaStore orientation column
 * and the file path column, and that path's EXIF tag is then read through the String overload. A
 * failure to reach the provider or to get a cursor yields 0.
 */
package com.bravilin.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class ExifUtils {

    /**
     * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
     */
    public static int getExifOrientation(Context context, Uri uri) throws IOException {
        if (uri == null) {
            return 0;
        }

        String scheme = uri.getScheme();
        // A Uri without a scheme is treated like a file Uri, and its path is read directly.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return getExifOrientation(path);
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            ContentProviderClient providerClient;
            try{
                providerClient = context.getContentResolver().acquireContentProviderClient(uri);
                if (providerClient == null){
                    return 0;
                }
            } catch (SecurityException e) {
                return 0;
            }
            Cursor cursor;
            try {
                String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA };
                cursor = providerClient.query(uri, projection, null, null, null);
                if (cursor == null) {
                    // Each early return releases the client itself, since the finally block below
                    // is reached only once a cursor exists.
                    providerClient.release();
                    return 0;
                }
            } catch (Exception e) {
                //this usually should not occur
                e.printStackTrace();
                providerClient.release();
                return 0;
            }
            int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // A missing column leaves 0. The MediaStore value and the EXIF value are
                    // joined with bitwise OR, so when either is 0 the other is returned unchanged.
                    int orientation = orientationColumnIndex > -1 ? cursor.getInt(orientationColumnIndex) : 0;
                    if (dataColumnIndex > -1) {
                        String path = cursor.getString(dataColumnIndex);
                        orientation |= getExifOrientation(path);
                    }
                    return orientation;
                }
            } finally {
                cursor.close();
                providerClient.release();
            }
        }
        return 0;
    }

    public static int getExifOrientation(final String path) throws IOException {
        if (path == null) {
            return 0;
        }
        ExifInterface exif = new ExifInterface(path);
        // -1 marks a missing tag; it and any value other than the three rotation codes, such as a
        // mirrored orientation, map to 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (orientation != -1) {
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }
}
