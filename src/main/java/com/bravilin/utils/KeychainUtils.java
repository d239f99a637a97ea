/*
 * Wraps the app's default SharedPreferences with typed get and set helpers, plus a pair that
 * stores a string DES-encrypted and Base64-encoded. The encrypted pair builds its DES key from the
 * service name followed by iterString, so getItemForKey needs the same two strings that
 * storeItemForKey used. Every write uses apply, which commits to disk in the background while
 * later reads in the same process already see the new value. Missing values read as empty string,
 * 0 or false, so contains is the way to tell absent from stored defaults.
 */
package com.bravilin.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.bravilin.QliqApplication;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Store confidential data in shared preferences
 * <p/>
 * You should create subclass with pure public and package methods
 */
public class KeychainUtils {

    public static final String TAG = "KeychainUtils";

    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(QliqApplication.getApp());
    }

    public static SharedPreferences getSharedPreferences() {
        return getDefaultSharedPreferences();
    }

    public static boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public static void remove(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }

    protected static void setStringValue(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    protected static String getStringValue(String key) {
        // Missing keys read as an empty string, the same as a stored empty value.
        return getSharedPreferences().getString(key, "");
    }

    public static void setLongValue(String key, long value) {
        SharedPreferences sp = KeychainUtils.getSharedPreferences();
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(key, value);
        ed.apply();
    }

    public static Long getLongValue(String key) {
        SharedPreferences sp = KeychainUtils.getSharedPreferences();
        // Missing keys read as 0; the long is boxed, so the result is never null.
        return sp.getLong(key, 0);
    }

    public static void setBooleanValue(String key, boolean value) {
        SharedPreferences sp = KeychainUtils.getSharedPreferences();
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        SharedPreferences sp = KeychainUtils.getSharedPreferences();
        return sp.getBoolean(key, defValue);
    }

    public static boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    protected static void storeItemForKey(String service, String item, String iterString) {
        String unencryptedString = item;
        String encryptedString = "";
        // Key material is service then iterString, e.g. "pin" and "42" give "pin42"; DESKeySpec
        // uses only the first 8 UTF-8 bytes and throws on fewer, as here, so the catch logs and
        // nothing is stored.
        String encryptionKeyString = service + iterString; // secret key
        try {
            DESKeySpec keySpec = new DESKeySpec(encryptionKeyString.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte[] cleartext = unencryptedString.getBytes("UTF8");
            // A new Cipher each call, so concurrent callers never share one instance.
            Cipher cipher = Cipher.getInstance("DES"); // cipher is not thread safe
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Base64.DEFAULT inserts line breaks, which the Base64.decode in getItemForKey
            // accepts.
            encryptedString = new String(Base64.encode(cipher.doFinal(cleartext), Base64.DEFAULT));

            // The ciphertext is stored under the service name itself, the same key space the plain
            // setters write to.
            KeychainUtils.getSharedPreferences().edit().putString(service, encryptedString).apply();
        } catch (Throwable t) {
            Log.e(TAG, t.toString());
        }
    }

    protected static String getItemForKey(String service, String iterString) {
        return getItemForKey(service, iterString, true);
    }

    private static String getItemForKey(String service, String iterString, boolean forceUnlock) {
        // A missing entry decodes to no bytes, so decryption either fails or yields nothing, and
        // the method returns an empty string.
        String encryptedString = KeychainUtils.getSharedPreferences().getString(service, "");
        String unencryptedString = "";
        String encryptionKeyString = service + iterString;
        try {
            byte[] cleartext = Base64.decode(encryptedString, Base64.DEFAULT);
            DESKeySpec keySpec = new DESKeySpec(encryptionKeyString.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = cipher.doFinal(cleartext);
            unencryptedString = new String(data);
        } catch (Throwable t) {
            // Any failure, such as a short key or a value that is not valid Base64, is logged and
            // an empty string returned, so callers cannot tell failure from an empty stored value.
            Log.e(TAG, t.toString());
        }
        return unencryptedString;
    }

}
