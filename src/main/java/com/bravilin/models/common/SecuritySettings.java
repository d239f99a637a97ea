/*
 * Holds the account's lock and password policy. parseJson fills it from a server JSON object,
 * getSaved from default SharedPreferences, and save writes it back, then stores the nested
 * password rules and calls LockerUtils.updateSettings. Minute values in the JSON become seconds on
 * parse and are stored as seconds, so parsed and saved objects use the same unit. Both loaders set
 * inactivityLock to the inverse of rememberPassword. isNeedLock combines the policy with whether
 * DeviceInfo reports a device lock.
 */
package com.bravilin.models.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.utils.DeviceInfo;
import com.bravilin.utils.LockerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecuritySettings {

    //---- Constant Keys
    private static final String DENY_REUSE_PIN_COUNT = "deny_reuse_pin_count";
    /**
     * These two keys serve both as JSON keys in parseJson and as preference keys in save and
     * getSaved.
     */
    private static final String EXPIRE_PIN_AFTER = "expire_pin_after";
    //----
    public static final int DEFAULT_MAX_PIN_ATTEMPTS = 5;
    /**
     * getSaved uses these defaults when nothing is stored; the values are in seconds, e.g. 5*60 =
     * 300.
     */
    public static final int DEFAULT_LOCKOUT_TIME_SECONDS = 5*60; // 5 minutes
    public static final int DEFAULT_INACTIVITY_TIME_SECONDS = 10*60; // 10 minutes

    public int maxLoginAttempts;
    /**
     * In seconds; a JSON lock_out_time of 5 is stored as 300.
     */
    public int lockOutTime;

    public int inactivityTime;
    public boolean inactivityLock;

    public int keepMessageFor;
    public boolean enforcePin;
    public PasswordStrengthRequirements passwordStrengthRequirements;
    /**
     * These initialisers hold only for a plain new SecuritySettings(); parseJson and getSaved
     * assign every field.
     */
    public boolean allowPersonalContacts = true;   //default value
    public boolean blockScreenshots = true;        //default value
    public boolean blockCallerId = false;
    public boolean blockCameraRoll = false;
    public int expiryPinAfterDayCount;
    public int denyReuseOfLastPinsCount;
    public boolean rememberPassword;
    /**
     * A missing value ends up as 0 through parseJson but 30 through getSaved.
     */
    public int nonpushConnectionKaInterval;

    public static SecuritySettings parseJson(JSONObject data) throws JSONException {

        SecuritySettings settings = new SecuritySettings();
        // getInt throws JSONException when a key is absent or not numeric, which aborts the whole
        // parse. For example, an inactivity_time of 10 becomes 600 seconds.
        settings.inactivityTime = data.getInt(QliqJsonSchemaHeader.INACTIVITY_TIME)*60; // in seconds
        settings.inactivityLock = data.getBoolean(QliqJsonSchemaHeader.INACTIVITY_LOCK);
        settings.enforcePin = data.getBoolean(QliqJsonSchemaHeader.ENFORCE_PIN);
        settings.maxLoginAttempts = data.getInt(QliqJsonSchemaHeader.LOGIN_FAILURE_ATTEMPTS);
        settings.lockOutTime = data.getInt(QliqJsonSchemaHeader.LOCK_OUT_TIME)*60; // in seconds
        settings.keepMessageFor = data.getInt(QliqJsonSchemaHeader.KEEP_MESSAGES_FOR);
        settings.rememberPassword = data.optBoolean(QliqJsonSchemaHeader.REMEMBER_PASSWORD, false);
        // This replaces the inactivity_lock value read above, so the result depends only on
        // remember_password, which defaults to false.
        settings.inactivityLock = !settings.rememberPassword;
        // The password-strength keys are read from this same flat object, not from a nested one.
        settings.passwordStrengthRequirements = PasswordStrengthRequirements.parseJson(data);
        settings.expiryPinAfterDayCount = data.getInt(SecuritySettings.EXPIRE_PIN_AFTER);
        settings.denyReuseOfLastPinsCount = data.getInt(SecuritySettings.DENY_REUSE_PIN_COUNT);
        // Optional with a default of true, while the block_* flags below are required and throw
        // when missing.
        settings.allowPersonalContacts = data.optBoolean(QliqJsonSchemaHeader.PERSONAL_CONTACTS, true);
        settings.blockScreenshots = data.getBoolean(QliqJsonSchemaHeader.BLOCK_SCREENSHOTS);
        settings.blockCallerId = data.getBoolean(QliqJsonSchemaHeader.BLOCK_CALLERID);
        settings.blockCameraRoll = data.getBoolean(QliqJsonSchemaHeader.BLOCK_CAMERA_ROLL);
        settings.nonpushConnectionKaInterval = data.optInt(QliqJsonSchemaHeader.NON_PUSH_CONNECTION_KA_INTERVAL, 0);

        return settings;
    }

    public static SecuritySettings getSaved(Context context) {

        SecuritySettings settings = new SecuritySettings();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Values were stored in seconds by save, so no minute conversion is done here.
        settings.inactivityTime = sp.getInt("inactivity_time", DEFAULT_INACTIVITY_TIME_SECONDS);
        settings.enforcePin = sp.getBoolean("enforce_pin", false);
        settings.maxLoginAttempts = sp.getInt("login_failure_attempts", DEFAULT_MAX_PIN_ATTEMPTS);
        settings.lockOutTime = sp.getInt("lock_out_time", DEFAULT_LOCKOUT_TIME_SECONDS);
        settings.keepMessageFor = sp.getInt("keep_messages_for", 0);
        settings.rememberPassword = sp.getBoolean("remember_password", false);
        // save writes inactivity_lock, but it is not read back here; it is derived again from
        // remember_password.
        settings.inactivityLock = !settings.rememberPassword;
        settings.passwordStrengthRequirements = PasswordStrengthRequirements.getSaved(context);
        settings.expiryPinAfterDayCount = sp.getInt(SecuritySettings.EXPIRE_PIN_AFTER, 0);
        settings.denyReuseOfLastPinsCount = sp.getInt(SecuritySettings.DENY_REUSE_PIN_COUNT, 0);
        settings.allowPersonalContacts = sp.getBoolean("personal_contacts",true);
        settings.blockScreenshots = sp.getBoolean("block_screenshots",true);
        settings.blockCallerId = sp.getBoolean("block_callerid",false);
        settings.blockCameraRoll = sp.getBoolean("block_camera_roll",false);
        settings.nonpushConnectionKaInterval = sp.getInt(QliqJsonSchemaHeader.NON_PUSH_CONNECTION_KA_INTERVAL, 30);
        return settings;
    }


    /**
     * Holds the minimum password composition rules. The JSON keys are bare names, while the
     * preference keys carry PASSWORD_PREFIX, so stored and parsed keys never collide.
     */
    public static class PasswordStrengthRequirements {

        // Prefix for the preference keys; the JSON keys have no prefix
        private static final String PASSWORD_PREFIX = "pwd_strength_";
        private static final String KEY_ENFORCE_PASSWORD_STRENGTH = "enforce_password_strength";
        private static final String KEY_MIN_PASSWORD_CHARACTERS = "min_password_characters";
        private static final String KEY_MIN_UPCASE_LETTERS = "min_upcase_letters";
        private static final String KEY_MIN_NUMBERS = "min_numbers";
        private static final String KEY_SPECIAL_CHARS = "min_special_chars";

        public boolean enforce;
        public int  minLength;
        public int  minUppercaseLettersCount;
        public int  minDigitCount;
        public int  minSpecialCharsCount;


        /**
         * All five keys are required, so a missing key throws JSONException and
         * SecuritySettings.parseJson fails with it.
         */
        public static PasswordStrengthRequirements parseJson(JSONObject data) throws JSONException {

            PasswordStrengthRequirements settings = new PasswordStrengthRequirements();
            settings.enforce = data.getBoolean(KEY_ENFORCE_PASSWORD_STRENGTH);
            settings.minLength = data.getInt(KEY_MIN_PASSWORD_CHARACTERS);
            settings.minUppercaseLettersCount = data.getInt(KEY_MIN_UPCASE_LETTERS);
            settings.minDigitCount = data.getInt(KEY_MIN_NUMBERS);
            settings.minSpecialCharsCount = data.getInt(KEY_SPECIAL_CHARS);

            return settings;
        }


        @SuppressLint("CommitPrefEdits")
        public void save(Context context) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean(PASSWORD_PREFIX + KEY_ENFORCE_PASSWORD_STRENGTH, enforce);
            editor.putInt(PASSWORD_PREFIX + KEY_MIN_PASSWORD_CHARACTERS, minLength);
            editor.putInt(PASSWORD_PREFIX + KEY_MIN_UPCASE_LETTERS, minUppercaseLettersCount);
            editor.putInt(PASSWORD_PREFIX + KEY_MIN_NUMBERS, minDigitCount);
            editor.putInt(PASSWORD_PREFIX + KEY_SPECIAL_CHARS, minSpecialCharsCount);


            // commit writes synchronously before returning; its boolean result is not checked.
            editor.commit();
        }


        /**
         * With nothing stored, this returns enforce false and every minimum zero.
         */
        public static PasswordStrengthRequirements getSaved(Context context) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            PasswordStrengthRequirements settings = new PasswordStrengthRequirements();
            settings.enforce = sp.getBoolean(PASSWORD_PREFIX + KEY_ENFORCE_PASSWORD_STRENGTH, false);
            settings.minLength = sp.getInt(PASSWORD_PREFIX + KEY_MIN_PASSWORD_CHARACTERS, 0);
            settings.minUppercaseLettersCount = sp.getInt(PASSWORD_PREFIX + KEY_MIN_UPCASE_LETTERS, 0);
            settings.minDigitCount = sp.getInt(PASSWORD_PREFIX + KEY_MIN_NUMBERS, 0);
            settings.minSpecialCharsCount = sp.getInt(PASSWORD_PREFIX + KEY_SPECIAL_CHARS, 0);

            return settings;
        }

    }


    @SuppressLint("CommitPrefEdits")
    public void save(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("login_failure_attempts", maxLoginAttempts);
        editor.putInt("lock_out_time", lockOutTime);
        editor.putInt("inactivity_time", inactivityTime);
        editor.putBoolean("inactivity_lock", inactivityLock);
        editor.putInt("keep_messages_for", keepMessageFor);
        editor.putBoolean("enforce_pin", enforcePin);
        editor.putBoolean("remember_password", rememberPassword);
        editor.putInt(SecuritySettings.EXPIRE_PIN_AFTER, expiryPinAfterDayCount);
        editor.putInt(SecuritySettings.DENY_REUSE_PIN_COUNT, denyReuseOfLastPinsCount);
        editor.putBoolean("personal_contacts",allowPersonalContacts);
        editor.putBoolean("block_screenshots",blockScreenshots);
        editor.putBoolean("block_callerid",blockCallerId);
        editor.putBoolean("block_camera_roll",blockCameraRoll);
        editor.putInt(QliqJsonSchemaHeader.NON_PUSH_CONNECTION_KA_INTERVAL,nonpushConnectionKaInterval);

        editor.commit();

        passwordStrengthRequirements.save(context);
        // Runs only after both commits have returned.
        LockerUtils.updateSettings();
    }


    /**
     * When DeviceInfo reports a device lock, locking needs enforcePin with no rememberPassword:
     * enforcePin true and rememberPassword false give true, and enforcePin false gives false.
     * Without a device lock, rememberPassword alone decides, so false gives true.
     */
    public boolean isNeedLock(Context context) {

        boolean isNeedLock = true;

        if (DeviceInfo.isLockEnabled(context)) {
            isNeedLock = enforcePin && !rememberPassword;
        } else {
            isNeedLock = !rememberPassword;
        }

        return isNeedLock;
    }
}
