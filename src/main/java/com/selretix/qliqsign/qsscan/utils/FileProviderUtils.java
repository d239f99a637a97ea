package com.selretix.qliqsign.qsscan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * Utility for manipulating file providers.
 */
public class FileProviderUtils {

    /**
     * Converts file into file provider uri.
     *
     * @param context application context.
     * @param file    file to convert.
     * @return uri that can be used by file provider.
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so a provider must be declared
        // under exactly that authority, or FileProvider cannot resolve the URI.
        return FileProvider.getUriForFile(context, context.getPackageName()
                + ".fileprovider", file);
    }

    /**
     * Grants full access permissions for passed URI for all applications that can handle passed intent.
     *
     * @param context application context.
     * @param i       intent accessing the URI.
     * @param uri     uri to access.
     */
    public static void grantWritePermission(Context context, Intent i, Uri uri) {
        PackageManager pm = context.getPackageManager();
        final int flags = PackageManager.MATCH_DEFAULT_ONLY;
        // MATCH_DEFAULT_ONLY keeps only the activities that accept the default category, which are
        // the ones an implicit start of this intent could pick. An empty list grants nothing.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(i, flags);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Grants both read and write to every resolved package. A package with several
            // matching activities receives the same grant again.
            context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
