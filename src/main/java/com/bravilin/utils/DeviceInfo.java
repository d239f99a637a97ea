/*
 * Reports whether the device has a secure lock screen, asking KeyguardManager on Jelly Bean and
 * later and otherwise reading lock settings from Settings.Secure.
 */
package com.bravilin.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Helper class used to check whether the device has a secure lock screen.
 *
 */
public class DeviceInfo {
	
	private static final String TAG = DeviceInfo.class.getSimpleName();
	private static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";

	/**
	 * Any Throwable, such as a missing setting or system service, is printed, and the method
	 * answers false.
	 */
	public static boolean isLockEnabled(Context context) {
		boolean result = false;
		try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                result = keyguardManager.isKeyguardSecure();
            } else {
                boolean lockPatternEnabled = isLockPatternEnabled(context);
                boolean lockPasswordEnabled = isLockPasswordOrPinEnabled(context);
                result = lockPasswordEnabled || lockPatternEnabled;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
		return result;
	}

    private static boolean isLockPasswordOrPinEnabled(Context context) {
		/*
		 * Possible types from Android sources:
		 * DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED = 0
		 * DevicePolicyManager.PASSWORD_QUALITY_SOMETHING = 65536
		 * DevicePolicyManager.PASSWORD_QUALITY_NUMERIC = 131072
		 * DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC = 262144
		 * DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC = 196608
		 * DevicePolicyManager.PASSWORD_QUALITY_COMPLEX = 327680
		 */
        long passwordType = Settings.Secure.getLong(context.getContentResolver(), PASSWORD_TYPE_KEY, 0);
        // Only 0 and 65536 count as no PIN or password; for example, 131072 gives true.
        boolean result = (passwordType != 0 && passwordType != 65536);
        if (result) {
            Log.i(TAG, "Device pin/password detected, value: " + passwordType);
        } else {
            Log.i(TAG, "No device pin/password detected, value: " + passwordType);
        }
        return result;
    }

    private static boolean isLockPatternEnabled(Context context) {
        int useLockPattern = Settings.Secure.getInt(context.getContentResolver(), "lock_pattern_autolock", 0);
        // A pattern counts only when lock_pattern_autolock is 1 and no PIN or password is set, so
        // the two checks in isLockEnabled do not both report true; the setting defaults to 0 when
        // missing.
        return (useLockPattern == 1) && (!isLockPasswordOrPinEnabled(context));
    }

}
