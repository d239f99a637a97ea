/*
 * Keeps the login, PIN and fingerprint state that lives in QliqPreferences and the default
 * SharedPreferences, and opens or wipes a local session from it. A PIN is meant to pass
 * validatePin before savePin stores it. savePin writes the PIN, its save time and a
 * semicolon-separated history with the newest PIN first, and validatePin, hasPinExpired and
 * getPinLogon later read these. getLastUsers and updateLastUsers share one serialized list under
 * the LAST_USERS key. openLocalSession and doResetData reuse the stored username and password to
 * start background downloads, or to wipe data and log out off the calling thread.
 */
package com.bravilin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.models.common.SecuritySettings;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.DownloadContactsService;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.services.web.DeviceStatusManager;
import com.bravilin.services.web.GetAllOnCallGroupsService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.Session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SecurityUtils {
    public static final String TAG = "SecurityUtils";

    /**
     * Exact PIN length required by both validatePin and savePin; a PIN of any other length is
     * rejected.
     */
    public static final int PIN_LEN = 4;

    public static final String DELETE_MEDIA_UPON_EXPIRY = "DeleteMediaUponExpiryKey";

    /**
     * Returns the stored qliq id only when the id, username and password are all non-empty, the
     * app is not in the logout state and neither lock flag is set. Otherwise it returns null, so a
     * null result means the user must sign in or unlock first.
     */
    public static String getLoggedUserId(final Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String qliqId = QliqPreferences.getQliqId();

        if (!TextUtils.isEmpty(qliqId)) {
            String email = QliqPreferences.getUserName();
            String pwd = QliqPreferences.getPassword();

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
                if (QliqPreferences.isLogoutState()) {
                    return null;
                }
                // Either flag being true means a splash lock screen is still active, so no user
                // counts as logged in yet.
                boolean localScreenLocked = sp.getBoolean("lock_device_splash_screen", false);
                boolean applicationScreenLocked = sp.getBoolean("lock_splash_screen", false);
                if (!localScreenLocked && !applicationScreenLocked) {
                    return qliqId;
                }
            }
         }
        return null;
    }

    /**
     * Returns a user-facing error message, or null when the PIN is acceptable.
     */
    public static String validatePin(Context ctx, String pin) {
        String message = null;
        if (TextUtils.isEmpty(pin)) {
            message = ctx.getString(R.string.security_utils_pin_cannot_empty);
        } else if (pin.length()!=PIN_LEN) {
            message = ctx.getString(R.string.security_utils_pin_must_be_4_digits);
            } else {
                SecuritySettings securitySettings = SecuritySettings.getSaved(ctx);
            // A reuse limit of zero or less turns the history check off entirely.
            if (securitySettings.denyReuseOfLastPinsCount>0) {
                String pinListStr = QliqPreferences.getPinList();
                if (!TextUtils.isEmpty(pinListStr)) {
                    String[] pinList = pinListStr.split(";");
                    // Compares against only the first denyReuseOfLastPinsCount entries, newest
                    // first as savePin writes them. Example: with limit 2 and history
                    // 1234;5678;1111, only 1234 and 5678 are checked, so 1111 may be reused.
                    for (int i = 1; i<=pinList.length && i <= securitySettings.denyReuseOfLastPinsCount; ++i) {
                       if (TextUtils.equals(pin, pinList[i-1])) {
                           if (securitySettings.denyReuseOfLastPinsCount>1) {
                               message = ctx.getString(R.string.security_utils_pin_cannot_same, Integer.toString(securitySettings.denyReuseOfLastPinsCount));
                           } else {
                               message = ctx.getString(R.string.security_utils_pin_cannot_same_previous);
                           }
                           break;
                       }
                    }

                }
            }
        }
        return message;
    }

    /**
     * Save pin info for current user
     */
    public static void saveCurrentUserPin(String pin) {
        savePin(pin, QliqPreferences.getUserName(), QliqPreferences.getPassword(), QliqPreferences.getQliqId());

    }

    /**
     * Returns false and stores nothing when the PIN is not exactly PIN_LEN long or the username or
     * password is empty. In every case the pin-login flag for qliqId is set to the result, so a
     * failed save also turns PIN login off.
     */
    public static boolean savePin(String pin, String username, String password, String qliqId) {
        boolean res = true;
        if ((pin==null)||pin.length()!=PIN_LEN) {
            Log.e(TAG, "Invalid PIN");
            res = false;
        } else if (TextUtils.isEmpty(username)) {
            Log.e(TAG, "userName is empty");
            res = false;
        } else if (TextUtils.isEmpty(password)) {
            Log.e(TAG, "base64pwd is empty");
            res = false;
        } else {
            QliqPreferences.setUserName(username);
            QliqPreferences.setPassword(password);
            QliqPreferences.setPin(pin, qliqId);
            // Stores the time in epoch milliseconds as a string; hasPinExpired parses it back with
            // Long.parseLong.
            QliqPreferences.setPinDate(String.valueOf(new Date().getTime()), qliqId);
            // The new PIN goes first and up to four older entries follow, so saving p over the
            // history a;b;c;d;e gives p;a;b;c;d.
            String[] pinArr = QliqPreferences.getPinList().split(";");
            int i = 1;
            StringBuilder builder = new StringBuilder();
            builder.append(pin);
            //keep the new pin plus at most four previous ones
            for (String lPin : pinArr) {
                if (i == 5) {
                    break;
                }
                builder.append(';');
                builder.append(lPin);
                i++;
            }
            QliqPreferences.setPinList(builder.toString());
            Log.v(TAG, "PIN saved for user " + username);
        }
        QliqPreferences.setPinLogin(qliqId, res);
        return res;
    }

    /**
     * Returns true when expiry is enabled and either no save time exists or more whole days than
     * the limit have passed. Days are truncated, so with a 30-day limit a PIN saved 30.9 days ago
     * is still valid and one saved 31 days ago has expired. A limit of zero or less means the PIN
     * never expires.
     */
    public static boolean hasPinExpired(Context ctx, String qliqId) {
        SecuritySettings securitySettings = SecuritySettings.getSaved(ctx);
        if (securitySettings.expiryPinAfterDayCount > 0) {
            String pinDate = QliqPreferences.getPinDate(qliqId);
            if (TextUtils.isEmpty(pinDate)) {
                return true;
            }
            long pinTime = Long.parseLong(pinDate);
            long days = (new Date().getTime() - pinTime) / 86400000L;
            if (days > securitySettings.expiryPinAfterDayCount) {
                return true;
            }
        }
        return false;
    }


    /**
     * PIN login counts as on only when the flag savePin stored for the current qliq id is true and
     * a PIN is actually stored.
     */
    public static boolean getPinLogon() {
        return QliqPreferences.isPinLogin(QliqPreferences.getQliqId()) && !TextUtils.isEmpty(QliqPreferences.getPin());
    }

    /**
     * Serializable so the whole list can be stored as one object under LAST_USERS.
     */
    public static class LoggedUserProfile implements Serializable {
        public String name;
        public String email;
        public String avatarUrl;
        public String displayName;
    }

    /**
     * Never returns null: a missing stored list yields a new empty list.
     */
    public static ArrayList<LoggedUserProfile> getLastUsers(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        ArrayList<LoggedUserProfile> res = null;
        res = (ArrayList<LoggedUserProfile>) PreferenceUtils.getObject(preferences, "LAST_USERS");
        return res == null ? new ArrayList<LoggedUserProfile>() : res;
    }

    /**
     * Keeps at most three recent users, newest first, with no two sharing an email ignoring case.
     * Example: [a, b, c] plus d drops c and gives [d, a, b]; [a, b, c] plus b removes the old b
     * and gives [b, a, c].
     */
    public static void updateLastUsers(Context ctx, QliqUser user) {
        if (user==null) {
            return;
        }
        LoggedUserProfile loggedUser = new LoggedUserProfile();
        loggedUser.email = (user.email==null) ? "" : user.email;
        loggedUser.name = (user.firstName==null) ? "" : user.firstName;
        loggedUser.avatarUrl = user.avatarUrl;
        loggedUser.displayName = user.getDisplayName();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        ArrayList<LoggedUserProfile> lastUsers = (ArrayList<LoggedUserProfile>) PreferenceUtils.getObject(preferences, "LAST_USERS");
        if (lastUsers==null) {
            lastUsers = new ArrayList<>();
        }
        for (LoggedUserProfile user1 : lastUsers) {
            if (user1.email.equalsIgnoreCase(loggedUser.email)) {
                lastUsers.remove(user1);
                // Breaking right after the removal keeps the for-each loop from going on over a
                // list it has just changed.
                break;
            }
        }
        if (lastUsers.size()==3) {
            lastUsers.remove(2);
        }
        lastUsers.add(0, loggedUser);
        PreferenceUtils.setObject(preferences, lastUsers, "LAST_USERS");
    }



    /**
     * Returns null when the entered PIN equals the stored one, otherwise the invalid-PIN message.
     */
    public static String validateCurrentPin(Context ctx, String currentChangePin) {
        String res = null;
        String savedPin = QliqPreferences.getPin();
        if (!savedPin.equals(currentChangePin)) {
            res = ctx.getString(R.string.sorry_current_pin_is_invalid);
        }
        return res;
    }

    public static void saveFingerprintLogon(boolean useFingerprintLogon) {
           QliqPreferences.setFingerprintLogon(QliqPreferences.getQliqId(), useFingerprintLogon);
    }

    /**
     * Fingerprint logon needs both the saved preference and fingerprint authentication being
     * available on the device, as reported by FingerprintUiHelper.
     */
    public static boolean getFingerprintLogon(FragmentActivity ctx) {
        boolean fingerprintStgs = QliqPreferences.isFingerprintLogon();
        FingerprintUiHelper fphelper = new FingerprintUiHelper(ctx);
        return fingerprintStgs && fphelper.isFingerprintAuthAvailable();
    }

    /**
     * Does nothing when no current user is stored. Otherwise the wipe, the logout and a
     * DEVICE_STATUS_CHANGED broadcast with force_wipe set to true run in that order on a new
     * thread, so the caller returns at once. Any exception there is only printed.
     */
    public static void doResetData(final Context ctx) {
        if (QliqUserDAO.getMyUser()!=null) {
            final String qliqId = QliqUserDAO.getMyUser().qliqId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "doResetData");
                        QliqConnect.wipeData(qliqId, ctx);
                        QliqApplication.getApp().doLogout(false, null);
                        Intent devStatusIntent = new Intent("com.bravilin.services.web.DEVICE_STATUS_CHANGED");
                        Bundle devStatusData = new Bundle();
                        devStatusData.putBoolean("force_wipe", true);
                        devStatusIntent.putExtras(devStatusData);
                        QliqApplication.sendLocalBroadcast(devStatusIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Opens a session from stored credentials without signing in over the network. Returns false
     * when no username is stored, or when at least one whole day has passed since the last network
     * login and the device is online. Otherwise it sets the session credentials, starts the
     * contact download, fetches on-call groups on a background thread and returns true.
     */
    public static boolean openLocalSession(final Context ctx, String qliqId) {
        String email = QliqPreferences.getUserName();
        String pwd = QliqPreferences.getPassword();
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        long lastLoggedIn = QliqPreferences.getLastLoginNetworkTime();
        DeviceStatusManager.INSTANCE.checkDeviceStatus(ctx);
        long currentTime = System.currentTimeMillis();
        // Counts whole days since the last network login. For example, 30 hours gives 108000
        // seconds, 30 hours and 1 day, so the local session then opens only when there is no
        // internet connection.
        long seconds = (currentTime - lastLoggedIn) / 1000;
        long hours = seconds / 3600;
        long days = hours / 24;
        if (days < 1 || !NetworkUtils.hasInternetConnection(ctx.getApplicationContext())) {
            final Credentials creds = new Credentials(email, pwd);
            Session.getInstance().setCredentials(creds);
            Log.v(TAG, "Starting DownloadContactsService");
            DownloadContactsService.startDownLoad(creds.getEmail(), creds.getPasswordBase64(), false, qliqId, 0L);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Errors from the on-call group fetch are only logged and cannot change
                        // the true result already returned.
                        new GetAllOnCallGroupsService(ctx.getApplicationContext()).get(creds.getEmail(), creds.getPasswordBase64(), false);
                    } catch (Throwable e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }).start();

            return true;
        } else {
            return false;
        }
    }

}
