/*
 * Static accessors over the KeychainUtils key-value store for login credentials, lock and wipe
 * state, push and alert flags, and per-user visit tracking. Device-wide settings use a fixed key.
 * Per-user settings are stored under the current qliqId with a constant suffix appended through
 * getKey, so setQliqId has to run before any per-user getter or setter that looks the id up
 * itself. convertUserNameKeysToQliqIdBasedKeys moves entries saved under the older
 * username-suffixed layout into that per-user layout. Only some accessors are synchronized, and
 * those share the class lock.
 */
package com.bravilin;

import android.text.TextUtils;

import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.models.qliqconnect.VisitDetail;
import com.bravilin.models.qliqconnect.VisitSchedule;
import com.bravilin.utils.KeychainUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.PreferenceUtils;

public class QliqPreferences extends KeychainUtils
{
    public static final String TAG = QliqPreferences.class.getSimpleName();
    private static final String FIRST_LOGIN_PREF = "FirstLogin";
    private static final String KS_KEY_QLIQ_ID = "qliqId";
    private static final String KS_KEY_USERNAME = "UserName";
    private static final String KS_KEY_PASSWORD = "key_password";
    private static final String KS_KEY_PIN = "key_pin";
    private static final String KS_KEY_PIN_SET_DATE = "key_pin_set_date";
    private static final String KS_KEY_PUBLIC_KEY = "key_public_key";
    private static final String KS_KEY_PRIVATE_KEY = "key_private_key";
    private static final String KS_KEY_VISIT_PATH = "VisitPathState";
    private static final String KS_KEY_VISIT_PATH_TYPE = "VisitPathType";
    private static final String USER_LOGGED = "USER_LOGGED";
    private static final String KS_KEY_JWT = "key_jwt";
    public static final String PINLOGON_PREF = "PinLogon";
    private static final String USE_FINGERPRINT_PREF = "USE_FINGERPRINT_PREF";
    public static final String LAST_NETWORK_ALERT = "LAST_NETWORK_ALERT";
    public static final String USE_NETWORK_ALERT = "USE_NETWORK_ALERT";
    public static final String USE_BATTERY_OPTIMIZATION_ALERT = "USE_BATTERY_OPTIMIZATION_ALERT";
    public static final String LAST_NETWORK_LOGIN_TIME = "lastNetworkLoginTime";
    public static final String USE_FULL_SCREEN_PUSH = "USE_FULL_SCREEN_PUSH";
    private static final String KS_KEY_RECENT_PIN_LIST = "key_recent_pin_list";
    private static final String KS_KEY_WIPE_STATE = "key_wipe_state";
    private static final String KS_KEY_LOCK_STATE = "key_lock_state";
    private static final String KS_KEY_FILE_SERVER_URL = "key_file_server_url";
    private static final String KS_KEY_API_KEY = "key_api_key";
    private static final String KS_KEY_DB_PASSWORD = "key_db_password";
    private static final String KS_KEY_LOCKED_USERNAME = "KS_KEY_LOCKED_USERNAME";
    private static final String KS_KEY_LOCKED_PASSWORD = "KS_KEY_LOCKED_PASSWORD";

    public static final String TEMP_CHAT_TEXT = "TEMP_CHAT_TEXT";
    /**
     * These public suffixes go after the qliqId, e.g. id "42" gives the key "42KS_VISIT_STARTED_".
     */
    public static final String KS_VISIT_STARTED = "KS_VISIT_STARTED_";
    public static final String KS_CLOCK_IN_STARTED = "KS_CLOCK_IN_STARTED_";
    public static final String KS_VISIT_SCHEDULE = "KS_VISIT_SCHEDULE_";
    public static final String KS_VISIT_DETAIL = "KS_VISIT_DETAIL_";
    public static final String KS_VISIT_REMINDER = "KS_VISIT_REMINDER";
    public static final String KS_CLOCK_OUT_REMINDER = "KS_CLOCK_OUT_REMINDER";
    private static final String PUSH_DISABLED = "PUSH_DISABLED";
    private static final String KS_KEY_RELOAD_ONCALL_GROUPS = "key_reload_oncall_groups";
    public static final String KS_GPS_ON = "KS_GPS_ON";
    public static final String KS_DISTRESSED = "KS_DISTRESSED";
    private static final String TEMP_PASSWORD = "TempPassword";
    private static final String TEMP_USERNAME = "TempUsername";
    private static final String KS_KEY_UPLOAD_TO_QLIQ_STOR = "uploadToQliqStor";
    public static final String KS_DEVICE_UUID = "key_device_uuid";

    /*
     * Converts shared preferences keys from UserName keys to qliqId-based
     */
    public static void convertUserNameKeysToQliqIdBasedKeys(String qliqId)
    {
        // The username comes from the fixed KS_KEY_USERNAME entry, so it must still hold the old
        // name; an empty or missing name skips the whole migration.
        String userName = getUserName();

        if (TextUtils.isEmpty(userName))
        {
            // nothing to convert
            return;
        }

        // Each block reads the old value, removes the old key, then writes the value under the new
        // key, e.g. userName "jdoe" and qliqId "42" move "key_pinjdoe" to "42key_pin"; removing
        // before reading would lose the value.
        if (contains(KS_KEY_PIN + userName))
        {
            String pin = getStringValue(KS_KEY_PIN + userName);
            remove(KS_KEY_PIN + userName);
            setPin(pin, qliqId);
        }
        // The old PIN date key has no username part, so whatever single date is stored moves to
        // this qliqId.
        if (contains(KS_KEY_PIN_SET_DATE))
        {
            String date = getStringValue(KS_KEY_PIN_SET_DATE);
            remove(KS_KEY_PIN_SET_DATE);
            setPinDate(date, qliqId);
        }
        // Old key pairs put a hyphen between suffix and name ("key_private_key-jdoe"); only the
        // private key's presence decides whether both halves are moved.
        if (contains(KS_KEY_PRIVATE_KEY + "-" + userName))
        {
            String prKey = getStringValue(KS_KEY_PRIVATE_KEY + "-" + userName);
            String pubKey = getStringValue(KS_KEY_PUBLIC_KEY + "-" + userName);
            remove(KS_KEY_PRIVATE_KEY + "-" + userName);
            remove(KS_KEY_PUBLIC_KEY + "-" + userName);
            storeKeys(qliqId, pubKey, prKey);
        }
        // The old password is read through the keychain item helper with the new qliqId as its
        // extra argument, the same argument setDbPassword and getDbPassword use.
        if (contains(KS_KEY_DB_PASSWORD + userName))
        {
            String dbPass = getItemForKey(KS_KEY_DB_PASSWORD + userName, qliqId);
            remove(KS_KEY_DB_PASSWORD + userName);
            setDbPassword(qliqId, dbPass);
        }
        if (contains(FIRST_LOGIN_PREF + userName))
        {
            boolean firstLogin = getBooleanValue(FIRST_LOGIN_PREF + userName);
            remove(FIRST_LOGIN_PREF + userName);
            setFirstLogin(qliqId, firstLogin);
        }
        if (contains(PINLOGON_PREF + userName))
        {
            boolean pinLogon = getBooleanValue(PINLOGON_PREF + userName);
            remove(PINLOGON_PREF + userName);
            setPinLogin(qliqId, pinLogon);
        }
        if (contains(USE_FINGERPRINT_PREF + userName))
        {
            boolean fingerPrintLogon = getBooleanValue(USE_FINGERPRINT_PREF + userName);
            remove(USE_FINGERPRINT_PREF + userName);
            setFingerprintLogon(qliqId, fingerPrintLogon);
        }
        if (contains(TEMP_PASSWORD + userName))
        {
            boolean tempPass = getBooleanValue(TEMP_PASSWORD + userName);
            remove(TEMP_PASSWORD + userName);
            setTempPasswordFlag(qliqId, tempPass);
        }
        // On-call groups are serialized objects in the shared preferences; writing null to the old
        // key clears it, and the same object is then saved under "onCallGroups_" plus the qliqId.
        OnCallGroups onCallGroups = (OnCallGroups) PreferenceUtils.getObject(getSharedPreferences(), "onCallGroups_" + userName);
        if (onCallGroups != null) {
            PreferenceUtils.setObject(getSharedPreferences(), null, "onCallGroups_" + userName); // remove
            PreferenceUtils.setObject(getSharedPreferences(), onCallGroups, "onCallGroups_" + qliqId); // write
        }
    }

    /**
     * Builds every per-user key by putting the qliqId in front of the suffix, e.g. "42" and
     * "key_pin" give "42key_pin"; string concatenation turns a null id into the text "null".
     */
    private static String getKey(String qliqId, String keyValue)
    {
        return qliqId + keyValue;
    }

    /**
     * Uses the id stored now instead of taking one; with no stored id it returns false without
     * reading the flag.
     */
    public static boolean isFingerprintLogon()
    {
        String qliqId = QliqPreferences.getQliqId();
        return !TextUtils.isEmpty(qliqId)
                && getBooleanValue(getKey(qliqId, USE_FINGERPRINT_PREF));
    }

    public static boolean isPinLogin(String qliqId)
    {
        return !TextUtils.isEmpty(qliqId) && getBooleanValue(getKey(qliqId, PINLOGON_PREF));
    }

    /**
     * Reads the shared preferences directly so that a missing entry counts as a first login
     * (default true).
     */
    public static boolean isFirstLogin(String qliqId)
    {
        return getSharedPreferences().getBoolean(getKey(qliqId, FIRST_LOGIN_PREF), true);
    }

    /**
     * Null before any id is stored or after setQliqId(null) removed the entry.
     */
    public static synchronized String getQliqId()
    {
        return getSharedPreferences().getString(KS_KEY_QLIQ_ID, null);
    }

    public static void storeKeys(String qliqId, String pubKey, String prKey)
    {
        setStringValue(getKey(qliqId, KS_KEY_PUBLIC_KEY), pubKey);
        setStringValue(getKey(qliqId, KS_KEY_PRIVATE_KEY), prKey);
    }

    /**
     * Overwrites both keys with empty strings instead of removing them, so the entries still exist
     * afterwards.
     */
    public static void deleteKeys(String qliqId)
    {
        setStringValue(getKey(qliqId, KS_KEY_PUBLIC_KEY), "");
        setStringValue(getKey(qliqId, KS_KEY_PRIVATE_KEY), "");
    }

    public static synchronized String getPinDate(String qliqId)
    {
        return getStringValue(getKey(qliqId, KS_KEY_PIN_SET_DATE));
    }

    /**
     * True when no id is stored or the flag was never set, since both the empty-id check and the
     * default give true.
     */
    public static boolean isGpsVisitPath()
    {
        String qliqId = QliqPreferences.getQliqId();
        return TextUtils.isEmpty(qliqId) || getBooleanValue(getKey(qliqId, KS_GPS_ON), true);
    }

    /**
     * An absent flag reads as false.
     */
    public static boolean isDistressed()
    {
        return getBooleanValue(getKey(QliqPreferences.getQliqId(), KS_DISTRESSED), false);
    }

    /**
     * Deserializes the object setVisitSchedule saved under the current user's key and casts it to
     * VisitSchedule.
     */
    public static VisitSchedule getVisitSchedule()
    {
        String qliqId = QliqPreferences.getQliqId();
        return (VisitSchedule) PreferenceUtils.getObject(getSharedPreferences(), getKey(qliqId, KS_VISIT_SCHEDULE));
    }

    public static VisitDetail getVisitDetail()
    {
        String qliqId = QliqPreferences.getQliqId();
        return (VisitDetail) PreferenceUtils.getObject(getSharedPreferences(), getKey(qliqId, KS_VISIT_DETAIL));
    }

    /**
     * These time getters read longs under the current user's key, the same keys the matching
     * setters further down write.
     */
    public static long getVisitStartTime()
    {
        return getLongValue(getKey(QliqPreferences.getQliqId(), KS_VISIT_STARTED));
    }

    public static long getClockInStartTime()
    {
        return getLongValue(getKey(QliqPreferences.getQliqId(), KS_CLOCK_IN_STARTED));
    }

    public static long getEndVisitReminder()
    {
        return getLongValue(getKey(QliqPreferences.getQliqId(), KS_VISIT_REMINDER));
    }

    public static long getClockOutReminder()
    {
        return getLongValue(getKey(QliqPreferences.getQliqId(), KS_CLOCK_OUT_REMINDER));
    }

    /**
     * Like isGpsVisitPath, an empty id or an unset flag gives true.
     */
    public static boolean isUploadToQliqStorFlag()
    {
        String qliqId = QliqPreferences.getQliqId();
        return TextUtils.isEmpty(qliqId)
                || getBooleanValue(getKey(qliqId, KS_KEY_UPLOAD_TO_QLIQ_STOR), true);
    }

    public static void setUploadToQliqStorFlag(Boolean flag)
    {
        setBooleanValue(getKey(QliqPreferences.getQliqId(), KS_KEY_UPLOAD_TO_QLIQ_STOR), flag);
    }

    /**
     * The argument becomes the key prefix, so callers pass the same qliqId that storeKeys
     * received.
     */
    public static String getPublicKey(String query)
    {
        return getStringValue(getKey(query, KS_KEY_PUBLIC_KEY));
    }

    public static String getPrivateKey(String query)
    {
        return getStringValue(getKey(query, KS_KEY_PRIVATE_KEY));
    }

    /**
     * Goes through the keychain item helper with the qliqId both inside the key and as the extra
     * argument; getDbPassword must pass the same id to read it back.
     */
    public static void setDbPassword(String qliqId, String dbPass)
    {
        storeItemForKey(getKey(qliqId, KS_KEY_DB_PASSWORD), dbPass, qliqId);
    }

    public static String getDbPassword(String qliqId)
    {
        return getItemForKey(getKey(qliqId, KS_KEY_DB_PASSWORD), qliqId);
    }

    /**
     * Device-wide flag, not tied to any qliqId.
     */
    public static void setDisableGCM(boolean disableGCM)
    {
        setBooleanValue(PUSH_DISABLED, disableGCM);
    }

    public static boolean isDisableGCM()
    {
        return getBooleanValue(PUSH_DISABLED);
    }

    /**
     * Removes before writing so the new value replaces any existing entry; a failure is printed
     * and swallowed, so the caller never sees it.
     */
    public static void setReloadOnCallGroups(boolean value)
    {
        try
        {
            remove(KS_KEY_RELOAD_ONCALL_GROUPS);
            setBooleanValue(KS_KEY_RELOAD_ONCALL_GROUPS, value);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Falls back to true if reading throws, so a storage error leads to a reload rather than
     * skipping one.
     */
    public static boolean isReloadOnCallGroups()
    {
        try
        {
            return getBooleanValue(KS_KEY_RELOAD_ONCALL_GROUPS);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return true;
    }

    public static void setFingerprintLogon(String qliqId, boolean fingerprint)
    {
        setBooleanValue(getKey(qliqId, USE_FINGERPRINT_PREF), fingerprint);
    }

    public static void setPinLogin(String qliqId, boolean pinLogin)
    {
        setBooleanValue(getKey(qliqId, PINLOGON_PREF), pinLogin);
    }

    public static void setFirstLogin(String qliqId, boolean firstLogin)
    {
        setBooleanValue(getKey(qliqId, FIRST_LOGIN_PREF), firstLogin);
    }

    public static void setTempPasswordFlag(String qliqId, Boolean flag)
    {
        setBooleanValue(getKey(qliqId, TEMP_PASSWORD), flag);
    }

    /**
     * An empty id returns false without reading storage.
     */
    public static boolean isTempPasswordFlag(String qliqId)
    {
        if (TextUtils.isEmpty(qliqId))
        {
            return false;
        }
        return getBooleanValue(getKey(qliqId, TEMP_PASSWORD), false);
    }

    /**
     * Setters that take no id write under whatever qliqId is stored at the moment of the call.
     */
    public static void setGpsVisitPath(Boolean gpsVisitPath)
    {
        setBooleanValue(getKey(QliqPreferences.getQliqId(), KS_GPS_ON), gpsVisitPath);
    }

    public static void setDistressed(Boolean distressed)
    {
        setBooleanValue(getKey(QliqPreferences.getQliqId(), KS_DISTRESSED), distressed);
    }

    public static void setVisitSchedule(VisitSchedule schedule)
    {
        String qliqId = QliqPreferences.getQliqId();
        PreferenceUtils.setObject(getSharedPreferences(), schedule, getKey(qliqId, KS_VISIT_SCHEDULE));
    }

    public static void setVisitDetail(VisitDetail detail)
    {
        String qliqId = QliqPreferences.getQliqId();
        PreferenceUtils.setObject(getSharedPreferences(), detail, getKey(qliqId, KS_VISIT_DETAIL));
    }

    public static void setVisitStartTime(long time)
    {
        setLongValue(getKey(QliqPreferences.getQliqId(), KS_VISIT_STARTED), time);
    }

    public static void setClockInStartTime(long time)
    {
        setLongValue(getKey(QliqPreferences.getQliqId(), KS_CLOCK_IN_STARTED), time);
    }

    public static void setEndVisitReminder(long time)
    {
        setLongValue(getKey(QliqPreferences.getQliqId(), KS_VISIT_REMINDER), time);
    }

    public static void setClockOutReminder(long time)
    {
        setLongValue(getKey(QliqPreferences.getQliqId(), KS_CLOCK_OUT_REMINDER), time);
    }

    /**
     * Overload that applies the flag to the currently stored qliqId.
     */
    public static void setPinLogin(boolean pinLogin)
    {
        setPinLogin(QliqPreferences.getQliqId(), pinLogin);
    }

    public static void setUserName(String userName)
    {
        setStringValue(KS_KEY_USERNAME, userName);
    }

    public static void setTempUsername(String tempUsername)
    {
        setStringValue(TEMP_USERNAME, tempUsername);
    }

    public static String getTempUsername()
    {
        return getStringValue(TEMP_USERNAME);
    }

    public static String getUserName()
    {
        return getStringValue(KS_KEY_USERNAME);
    }

    /**
     * Replaces only spaces, e.g. "John Doe" becomes "John%20Doe"; other characters pass through,
     * and a null or empty name is returned as it is.
     */
    public static String getEncodedUserName() {
        String username = getUserName();
        return (!TextUtils.isEmpty(username)) ? username.replace(" ", "%20") : username;
    }

    public static String getPassword()
    {
        return getStringValue(KS_KEY_PASSWORD);
    }

    /**
     * Returns exactly what setLogoutState last stored under USER_LOGGED.
     */
    public static boolean isLogoutState()
    {
        return getBooleanValue(USER_LOGGED);
    }

    /**
     * Reads the single fixed key that setJwt writes.
     */
    public static String getJwt(String qliqId)
    {
        return getStringValue(KS_KEY_JWT + KS_KEY_QLIQ_ID);
    }

    public static void setLockState(String lockState)
    {
        setStringValue(KS_KEY_LOCK_STATE, lockState);
    }

    public static String getLockState()
    {
        return getStringValue(KS_KEY_LOCK_STATE);
    }

    public static void setWipeState(String wipeState)
    {
        setStringValue(KS_KEY_WIPE_STATE, wipeState);
    }

    public static String getWipeState()
    {
        return getStringValue(KS_KEY_WIPE_STATE);
    }

    public static void setFileServerUrl(String fileServerUrl)
    {
        setStringValue(KS_KEY_FILE_SERVER_URL, fileServerUrl);
    }

    public static String getFileServerUrl()
    {
        return getStringValue(KS_KEY_FILE_SERVER_URL);
    }

    /**
     * Device-lock credentials use their own keys, separate from the normal username and password
     * entries.
     */
    public static String getDeviceLockedUserName()
    {
        return getStringValue(KS_KEY_LOCKED_USERNAME);
    }

    public static void setDeviceLockedUserName(String userName)
    {
        setStringValue(KS_KEY_LOCKED_USERNAME, userName);
    }

    public static String getDeviceLockedPassword()
    {
        return getStringValue(KS_KEY_LOCKED_PASSWORD);
    }

    public static void setDeviceLockedPassword(String password)
    {
        setStringValue(KS_KEY_LOCKED_PASSWORD, password);
    }

    public static void setApiKey(String key)
    {
        setStringValue(KS_KEY_API_KEY, key);
    }

    public static String getApiKey()
    {
        return getStringValue(KS_KEY_API_KEY);
    }

    /**
     * Synchronized like getQliqId, so these calls serialize on the class lock with the other
     * synchronized accessors.
     */
    public static synchronized void setDeviceUuid(String deviceUuid)
    {
        setStringValue(KS_DEVICE_UUID, deviceUuid);
    }

    public static synchronized String getDeviceUuid()
    {
        return getStringValue(KS_DEVICE_UUID);
    }

    public static synchronized void setPinList(String pinSet)
    {
        setStringValue(KS_KEY_RECENT_PIN_LIST, pinSet);
    }

    /**
     * A null id removes the entry instead of storing null, so getQliqId then returns null and the
     * accessors with an empty-id check take that branch.
     */
    public static synchronized void setQliqId(String qliqId)
    {
        if (qliqId == null)
        {
            remove(KS_KEY_QLIQ_ID);
        }
        else
        {
            setStringValue(KS_KEY_QLIQ_ID, qliqId);
        }
    }

    public static synchronized void setPinDate(String date, String qliqId)
    {
        setStringValue(getKey(qliqId, KS_KEY_PIN_SET_DATE), date);
    }

    public static synchronized String getPinList()
    {
        return getStringValue(KS_KEY_RECENT_PIN_LIST);
    }

    public static void setPassword(String password)
    {
        setStringValue(KS_KEY_PASSWORD, password);
    }

    /**
     * A null pin removes the key; any other value, including an empty string, is stored.
     */
    public static void setPin(String pin, String qliqId)
    {
        if (pin == null)
        {
            Log.i(TAG, "remove pin");
            KeychainUtils.remove(getKey(qliqId, KS_KEY_PIN));
        }
        else
        {
            Log.i(TAG, "set pin");
            setStringValue(getKey(qliqId, KS_KEY_PIN), pin);
        }
    }

    /**
     * Looks up the PIN under the currently stored qliqId, so it returns what setPin wrote only
     * when that same id was passed there.
     */
    public static String getPin()
    {
        return getStringValue(getKey(getQliqId(), KS_KEY_PIN));
    }

    public static void setLogoutState(boolean loggedOut)
    {
        setBooleanValue(USER_LOGGED, loggedOut);
    }

    /**
     * Clears the device-wide password and this id's PIN, leaving the username and PIN date in
     * place.
     */
    public static void removePasswordAndPin(String qliqId)
    {
        remove(KS_KEY_PASSWORD);
        setPin(null, qliqId);
    }

    public static void setJwt(String qliqId, String jwt)
    {
        setStringValue(KS_KEY_JWT + KS_KEY_QLIQ_ID, jwt);
    }

    /**
     * Visit path state and type are longs kept per current user; their getters read the same keys
     * back.
     */
    public static void setVisitPathState(long visitPath)
    {
        setLongValue(getKey(QliqPreferences.getQliqId(), KS_KEY_VISIT_PATH), visitPath);
    }

    public static long getVisitPathState()
    {
        return getLongValue(getKey(QliqPreferences.getQliqId(), KS_KEY_VISIT_PATH));
    }

    public static void setVisitPathType(long visitPath)
    {
        setLongValue(getKey(QliqPreferences.getQliqId(), KS_KEY_VISIT_PATH_TYPE), visitPath);
    }

    public static long getVisitPathType()
    {
        return getLongValue(getKey(QliqPreferences.getQliqId(), KS_KEY_VISIT_PATH_TYPE));
    }

    /**
     * Device-wide login time, shared by every user.
     */
    public static void setLastLoginNetworkTime(long time)
    {
        setLongValue(LAST_NETWORK_LOGIN_TIME, time);
    }

    public static long getLastLoginNetworkTime()
    {
        return getLongValue(LAST_NETWORK_LOGIN_TIME);
    }

    /**
     * The key joins qliqId, conversation id and suffix, e.g. "42" and 7 give "427TEMP_CHAT_TEXT";
     * empty or null text removes the draft instead of storing it.
     */
    public static void setLastTextForConversation(int id, String text)
    {
        String key = getKey(getQliqId() + id, TEMP_CHAT_TEXT);
        if (TextUtils.isEmpty(text))
        {
            remove(key);
        }
        else
        {
            setStringValue(key, text);
        }
    }

    /**
     * Builds the key the same way as setLastTextForConversation, so both calls must see the same
     * stored qliqId.
     */
    public static String getLastTextForConversation(int id)
    {
        return getStringValue(getKey(getQliqId() + id, TEMP_CHAT_TEXT));
    }
}
