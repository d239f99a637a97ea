/*
 * Builds content Uris for app files through androidx FileProvider and grants read and write access
 * on such a Uri to every activity that resolves a given intent.
 */
package com.bravilin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileProviderUtils {
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match a FileProvider declared in the app manifest, and FileProvider
        // throws IllegalArgumentException for files outside its configured paths.
        return FileProvider.getUriForFile(context, "com.bravilin.qliq.fileprovider", file);
    }

    public static void grantWritePermission(final Context context, final Intent intent, final Uri uri) {
        // Grants go only to activities that resolve with MATCH_DEFAULT_ONLY; an empty list grants
        // nothing.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
