/*
 * Checks free space in the media directory returned by MediaFilesManager and shows a toast when
 * space is low; hasFreeSpace builds on freeSpace, and showStorageHint gives the message for the
 * low case.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.StatFs;
import android.widget.Toast;

import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;

import java.io.File;

public class DiskUtils {

    private static final long MEGA_BYTE = 1024L * 1024L;
    private static final long LOW_STORAGE_THRESHOLD = MEGA_BYTE; // 1 MB

    /**
     * Returns the available space in the media directory, in megabytes.
     */
    public static long freeSpace(Activity activity) {
        // If the media directory or StatFs fails, this starting value of 2 * MEGA_BYTE (2097152)
        // is returned as is, so hasFreeSpace reports true.
        long result = 2 * MEGA_BYTE;
        try {
            File mediaDir = MediaFilesManager.INSTANCE.getMediaDir(activity);
            String path = mediaDir.getAbsolutePath();
            StatFs stat = new StatFs(path);

            // Available blocks times block size gives bytes, and the integer division truncates;
            // for example, 1.9 MB of free space yields 1.
            result = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            result = result / MEGA_BYTE;
        } catch (Exception e) {
            // fall back to the default value
        }
        return result;
    }

    public static boolean hasFreeSpace(Activity activity) {
        // The threshold divides to 1, so the check passes at 1 MB or more; 0.9 MB truncates to 0
        // and fails.
        return !(freeSpace(activity) < LOW_STORAGE_THRESHOLD / MEGA_BYTE);
    }

    public static void showStorageHint(Activity activity) {
        Resources resources = activity.getResources();
        Toast.makeText(activity, resources.getString(R.string.spaceIsLow), Toast.LENGTH_LONG)
                .show();
    }
}
