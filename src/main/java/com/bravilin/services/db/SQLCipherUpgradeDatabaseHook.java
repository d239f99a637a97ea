/*
 * Hooks into SQLCipher database opening to run a one-time cipher_migrate when the stored major
 * version for that database file is below 4, then turns off cipher memory security on every open.
 * The last migrated version is kept per database path in private shared preferences, so each file
 * migrates separately. Because the version is stored only after a successful migration, a failed
 * migration is retried on the next open.
 */
package com.bravilin.services.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.bravilin.utils.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Migrates SQLCipher databases created by an older major version of the library.
 */
public class SQLCipherUpgradeDatabaseHook implements SQLiteDatabaseHook {

    private static final String TAG = SQLCipherUpgradeDatabaseHook.class.getSimpleName();
    private static final String PREFS = "SQLiteDatabaseHook";
    private static final String KEY_SQLCIPHER_MAJOR_VERSION = "SQLCipherMajorVersion:";
    private static final String PRAGMA_CIPHER_MEMORY_SECURITY_OFF = "PRAGMA cipher_memory_security = OFF";
    private static final int MAJOR_VERSION = Integer.parseInt("4");

    private final Context mContext;

    SQLCipherUpgradeDatabaseHook(Context context) {
        mContext = context.getApplicationContext();
    }

    static String getExtraPragma() {
        if (MAJOR_VERSION >= 4) {
            return PRAGMA_CIPHER_MEMORY_SECURITY_OFF;
        } else {
            return null;
        }
    }

    @Override
    public void preKey(SQLiteDatabase database) {
    }

    private static boolean migrate(SQLiteDatabase database) {
        boolean result = false;
        Cursor cursor = database.rawQuery("PRAGMA cipher_migrate", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The first column of the first row being 0 counts as success; no row, or a
                // non-zero value, counts as failure.
                result = (cursor.getInt(0) == 0);
            }
            cursor.close();
        }
        return result;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void postKey(SQLiteDatabase database) {
        final SharedPreferences prefs =
                mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = KEY_SQLCIPHER_MAJOR_VERSION + database.getPath();

        int lastVer = prefs.getInt(key, 0);
        if (lastVer < MAJOR_VERSION) {
            Log.i(TAG, "Starting SQLCipher database version migration. Major version from settings: " + lastVer);
            if (migrate(database)) {
                // commit writes synchronously, which is why the lint warning is suppressed, so the
                // version is saved before the database is used.
                prefs.edit().putInt(key, MAJOR_VERSION).commit();
                Log.i(TAG, "Migrated SQLCipher database to version " + MAJOR_VERSION);
            } else {
                Log.e(TAG, "An error occurred. Migration failed");
            }
        } else if (lastVer > MAJOR_VERSION) {
            Log.w(TAG, "Database SQLCipher major version: " + lastVer
                    + " is greater then JAR provided: " + MAJOR_VERSION
                    + ". Probably it will not work");
        }
        database.execSQL(PRAGMA_CIPHER_MEMORY_SECURITY_OFF);
    }
}
