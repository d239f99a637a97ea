/*
 * Holds one process-wide instance that owns the database helper for the signed-in user.
 * prepareDBForUser must run before getReadableDatabase or getWritableDatabase, which throw
 * SQLiteException while no helper is set. close drops the helper and the native library's
 * database, after which the same checks fail again. The other static helpers run queries for the
 * DAOs and export a copy through sqlcipher_export.
 */
package com.bravilin.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.utils.Log;

/**
 * Per-user database access (SQLCipher backend) and common query helpers for the DAOs.
 */
public class DbUtil {

    private static final String TAG = DbUtil.class.getSimpleName();
    static final String EVENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Target schema version passed to the helpers and used by DbOpenHelper as the last migration
     * to run; each number from 18 up to it needs a sql/database-<n>.sql asset.
     */
    private static final int DATABASE_CODE_VERSION = 79 ;

    /**
     * Created on the first prepareDBForUser and kept for the process; later users only replace the
     * helper and file name.
     */
    private static DbUtil instance;
    private DbUtil(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Null before preparation, after close and after a rejected qliqId.
     */
    private IDbHelperAdapter mDbHelper;
    private final Context mCtx;
    private String mDatabaseFileName;
    private String userQliqId;

    static int getDatabaseCodeVersion() {
        return DATABASE_CODE_VERSION;
    }

    /**
     * Closes the database helper and the native library database.
     */
    public static void close() {
        Log.i(TAG, "close");
        // mDbHelper is cleared even when closing fails, but the native library database is closed
        // only if the helper closed without error.
        if (null != instance) {
            if (instance.mDbHelper != null) {
                try {
                    instance.mDbHelper.close();

                    QliqApplication.getApp().closeQxLibDatabase();
                } catch (Exception e) {
                    Log.e(TAG, "Cannot close database: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }

            }
            instance.mDbHelper = null;
        }
    }

    static void deleteAll(final String tableName) {
        // A null where clause removes every row of the table.
        DbUtil.getWritableDatabase().delete(tableName, null, null);
    }

    static public boolean exists(final String sql, final String... selectionArgs) {
        boolean ret = false;
        try {
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sql, selectionArgs);
            try {
                // True when the query returns at least one row. Any RuntimeException is logged and
                // also gives false, so false does not distinguish no match from a failed query.
                ret = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "DB query '" + sql + "' failed: " + e);
        }
        return ret;
    }

    /**
     *
     * @param plainTextDbPath fill in the actual path for the plaintext file
     * @return true if the export succeeded
     */
    public static boolean exportToPlainText(String plainTextDbPath) {

        try {

            IDbAdapter db = getReadableDatabase();

            // preserve the user version in the exported database
            int version = 0;
            // The version is read before attaching so it can be stamped onto the copy.
            Cursor cursor = db.rawQuery("PRAGMA user_version", null);
            if (cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }
            cursor.close();

            // escape quotes so the path stays a single SQL string literal
            String escapedPath = plainTextDbPath == null ? null : plainTextDbPath.replace("'", "''");
            db.execSQL("ATTACH DATABASE '" + escapedPath + "' AS plaintext KEY ''");
            try {
                Cursor st = db.rawQuery("SELECT sqlcipher_export('plaintext')", null);
                try {
                    if (st.moveToFirst()) {
                        // The version is copied only when the export returned a row and the source
                        // version is above 0.
                        if (version > 0)
                            db.execSQL("PRAGMA plaintext.user_version = " + version);
                    }
                } finally {
                    st.close();
                }
            } finally {
                // Detaching in finally frees the plaintext schema name even when the export
                // throws, so a later export can attach again.
                db.execSQL("DETACH DATABASE plaintext");
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "Export to plain text failed: " + e);
            return false;
        }



    }

    public static String getDatabaseFileName(final Context context, final String qliqId) {
        // With usePlainSqliteBackend returning false, qliqId "abc" gives "abc.sqlite".
        if (usePlainSqliteBackend(context))
            return qliqId + "_dbg.sqlite";
        else
            return qliqId + ".sqlite";
    }

    public static String getDatabasePassword() {
        if (instance != null && instance.mDbHelper instanceof SqlCipherDbHelper)
            return ((SqlCipherDbHelper) instance.mDbHelper).getDatabasePassword();
        return null;
    }

    public static String getDatabasePath() {
        // Depends only on the file name, which close does not clear, so after close this still
        // returns the last user's path.
        if (instance != null)
            return instance.mCtx.getDatabasePath(instance.mDatabaseFileName).getAbsolutePath();
        return null;
    }

    public static String getExtraPragma(Context context) {
        if (usePlainSqliteBackend(context))
            return null;
        else
            return SQLCipherUpgradeDatabaseHook.getExtraPragma();
    }

    public static String getQliqId() {
        if (instance != null) {
            // Set before the id is validated and not cleared by close, so it can hold a rejected
            // or closed user's id.
            return instance.userQliqId;
        } else {
            return null;
        }
    }

    public static IDbAdapter getReadableDatabase() throws SQLiteException {
        if (instance == null)
            throw new SQLiteException("DbUtil is not initialized.");
        if (instance.mDbHelper == null)
            throw new SQLiteException("DbUtil is not initialized.");
        return instance.mDbHelper.getReadableDatabaseAdapter();
    }

    public static IDbAdapter getWritableDatabase() throws SQLiteException {
        if (instance == null)
            throw new SQLiteException("DbUtil is not initialized.");
        if (instance.mDbHelper == null)
            throw new SQLiteException("DbUtil is not initialized.");
        return instance.mDbHelper.getWritableDatabaseAdapter();
    }

    public static void instantiateAdapterAndTriggerUpdate(Context context) {
        // These three values match what the native library is given below. Opening the writable
        // database needs a prepared helper; otherwise SQLiteException is thrown before the native
        // library is initialized.
        final String databasePath = DbUtil.getDatabasePath();
        final String databasePassword = DbUtil.getDatabasePassword();
        final String extraPragma = DbUtil.getExtraPragma(context);

        DbUtil.getWritableDatabase().close();

        Log.i(TAG, "Finished opening database in Java code");
        QliqApplication.getApp().initQxLibDatabase(context, databasePath, databasePassword, extraPragma);
    }

    public static boolean isInitializedForUserSession(final String qliqId) {
        // mDbHelper is checked first, so a rejected null id never reaches equals here.
        return instance != null && instance.mDbHelper != null && instance.userQliqId.equals(qliqId);
    }

    /**
     * Synchronized against concurrent calls of itself; the context from the first call is kept for
     * all later users.
     */
    public static synchronized void prepareDBForUser(final Context context, final String qliqId) {
        if (null != instance && instance.mDbHelper != null)
            instance.mDbHelper.close();

        Log.v(TAG, "Preparing database for user " + qliqId);
        if (null == instance)
            instance = new DbUtil(context);

        QliqPreferences.convertUserNameKeysToQliqIdBasedKeys(qliqId);


        instance.prepareDBForUserSession(qliqId);
    }

    private void prepareDBForUserSession(String qliqId) {
        userQliqId = qliqId;

        if (mDbHelper != null) {
            Log.v(TAG, "Closing previous database helper");
            mDbHelper.close();
            mDbHelper = null;
        }

        // An invalid id leaves mDbHelper null, so later database access throws until a valid user
        // is prepared.
        if (qliqId == null || qliqId.length() == 0) {
            Log.e(TAG, "QliqId not valid. qliqId=" + qliqId);
            throw new SQLiteException("qliqId is not valid.");
        }

        Log.v(TAG, "Creating helper for database " + qliqId + ".sqlite");
        mDatabaseFileName = getDatabaseFileName(mCtx, qliqId);

        if (usePlainSqliteBackend(mCtx)) {
            Log.w(TAG, "DEBUG run detected, not using SQLCipher");
            mDbHelper = new SqlDbHelper(mCtx, mDatabaseFileName, DATABASE_CODE_VERSION);
        } else {
            Log.i(TAG, "Using SQLCipher database backend");
            mDbHelper = new SqlCipherDbHelper(mCtx, qliqId, mDatabaseFileName, DATABASE_CODE_VERSION);
        }
    }

    private static boolean usePlainSqliteBackend(final Context context) {
        // Returns false, so the SQLCipher helper and the ".sqlite" file name are used.
        return false;
    }

    public static boolean update(final String updateQuery, final String... selectionArgs) {
        boolean updated = true;
        try {
            // True means only that no RuntimeException was raised, not that any row changed.
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(updateQuery, selectionArgs);
            cursor.moveToFirst();
            cursor.close();
        } catch (RuntimeException e) {
            Log.e("Sqlite update failed: ", e.getMessage());
            e.printStackTrace();
            updated = false;
        }

        return updated;
    }

    static public boolean exists(final String tableName, final String[] projection,
                                 final String selection, final String[] selectionArgs,
                                 final String groupBy, final String having, final String sortOrder) {

        IDbAdapter db = DbUtil.getWritableDatabase();
        // Unlike the raw-SQL exists, exceptions here propagate to the caller; a null cursor counts
        // as no match.
        Cursor cursor = db.query(tableName, projection, selection, selectionArgs, groupBy, having, sortOrder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }



}
