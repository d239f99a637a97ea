package com.bravilin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for values kept in SharedPreferences: string sets in the default preferences, and
 * Serializable objects stored as Base64 text of their Java serialization.
 */
public class PreferenceUtils {
    private static final String TAG = "PreferenceUtils";

    /**
     * A modifiable copy of the set stored under key; empty when there is none.
     */
    public static Set<String> getStringSet(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new HashSet<>(preferences.getStringSet(key, Collections.<String>emptySet()));
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    /**
     * The object stored by setObject, or null when nothing is stored or it cannot be read back
     * (for example after its class changed).
     */
    public static Object getObject(SharedPreferences preferences, String key) {
        String encoded = preferences.getString(key, null);
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Cannot read object for key " + key, e);
            return null;
        }
    }

    /**
     * object must be Serializable; null removes the key.
     */
    public static void setObject(SharedPreferences preferences, Object object, String key) {
        if (object == null) {
            preferences.edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.e(TAG, "Cannot write object for key " + key, e);
            return;
        }
        preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }
}
