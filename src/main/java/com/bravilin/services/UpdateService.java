/*
 * Static helpers open the app's store page through a market: link. They also tell whether the app
 * came from somewhere other than Google Play, based on a saved installer URL.
 */
package com.bravilin.services;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.bravilin.R;

@SuppressLint("Registered")
public class UpdateService extends JobIntentService {

    private static final String MARKET_URI_PREFIX = "market://details?id=";

    public static Intent getAppPageIntent(final Context context) {
        String packageName = context.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(MARKET_URI_PREFIX + packageName));
        return intent;
    }

    /**
     * An empty or missing installer_url counts as Play Store. Only a non-empty URL that does not
     * start with the Play Store address returns true, for example any https URL on another host.
     */
    public static boolean isNotFromPlayStore(final Context context) {
        String installerURI = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("installer_url", "");
        return !TextUtils.isEmpty(installerURI) && !installerURI.startsWith("https://play.google.com");
    }

    public static void openAppPageInStore(final Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(getAppPageIntent(context));

        } catch (ActivityNotFoundException ex) {
            // Without an app that handles market: links, startActivity throws and a short toast is
            // shown instead.
            Toast.makeText(context, context.getString(R.string.google_store_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // do nothing
    }
}
