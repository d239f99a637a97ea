/*
 * Keeps a GCM registration ID in a private SharedPreferences file, together with the app
 * versionCode it was saved under, so an ID from an older build is treated as absent.
 * storeRegistrationId writes both values, and getRegistrationId and isVersionChanged read them
 * back and compare the stored version with the installed one. The three public methods are static
 * synchronized, so they share the class lock and a read cannot interleave with a write.
 */
package com.bravilin.services.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bravilin.utils.Log;

public class GcmMessagingUtil {
	private static final String TAG = GcmMessagingUtil.class.getSimpleName();
    
    // Google project ID
    public static final String C2DM_SENDER = "YOUR_GCM_SENDER_ID";
    
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";


    /**
     * Reads the running package's versionCode; a missing package surfaces as RuntimeException,
     * which isVersionChanged and getRegistrationId catch but storeRegistrationId lets through.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Name of the preferences file, equal to the class's simple name; every read and write here
     * opens the file by this name.
     */
    static final String PREFERENCE = GcmMessagingUtil.class.getSimpleName();
    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * True only when an ID is stored and its saved version differs from the installed one; with no
     * ID, or on any error, it returns false. A missing version reads as Integer.MIN_VALUE, so it
     * counts as changed.
     */
    static public synchronized boolean isVersionChanged(Context context) {
        boolean changed = false;
        try {
            final SharedPreferences prefs = getGcmPreferences(context);
            String registrationId = prefs.getString(PROPERTY_REG_ID, "");
            if (TextUtils.isEmpty(registrationId))
                return false;
            int storedVersionCode = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int versionCode = getAppVersion(context);
            if (storedVersionCode != versionCode) {
                Log.i(TAG, "App version changed.");
                changed = true;
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return changed;
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    static public synchronized String getRegistrationId(Context context) {
        try {
            final SharedPreferences prefs = getGcmPreferences(context);
            String registrationId = prefs.getString(PROPERTY_REG_ID, "");
            if (TextUtils.isEmpty(registrationId)) {
                Log.i(TAG, "Registration not found.");
                return "";
            }
            // Check if app was updated; if so, it must clear registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            // Example: an ID saved under version 41 with the app now at 42 is withheld, and the
            // caller sees the same empty string as with no registration.
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.");
                return "";
            }
            return registrationId;
        } 
        catch (Throwable err) 
        {
        	// Any failure, including the RuntimeException from getAppVersion, is reported as no
        	// registration rather than thrown.
        	return "";
        }
    }

    static public synchronized void storeRegistrationId(Context context, String regid) 
    {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        // The version is stored beside the ID so later reads can reject the ID after an upgrade;
        // commit writes synchronously, so both values are saved when this returns.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    
}
