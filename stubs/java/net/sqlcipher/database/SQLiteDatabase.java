// Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android (net.zetetic:
// android-database-sqlcipher), whose AAR carries Android natives only. Every call is handed on to
// android.database.sqlite.SQLiteDatabase, which Robolectric runs for real.
// ENCRYPTION IS NOT REPRODUCED: passwords are taken and ignored, files are plain SQLite, and the
// cipher pragmas and the ATTACH ... KEY syntax are whatever plain SQLite makes of them.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

public class SQLiteDatabase {

    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    android.database.sqlite.SQLiteDatabase getDatabase() {
        return mDb;
    }

    /**
     * SQLCipher refuses a file it cannot read ("file is not a database") and leaves it in place,
     * where Android's own error handler would delete it and start an empty database.
     */
    static final android.database.DatabaseErrorHandler REFUSE_UNREADABLE_FILE = db -> {
        throw new android.database.sqlite.SQLiteException("file is not a database: " + db.getPath());
    };

    /**
     * SQLCipher loads its native libraries here; android.database.sqlite needs none.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, REFUSE_UNREADABLE_FILE));
        } catch (android.database.sqlite.SQLiteException e) {
            throw rethrown(e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file.getPath(), factory, REFUSE_UNREADABLE_FILE));
        } catch (android.database.sqlite.SQLiteException e) {
            throw rethrown(e);
        }
    }

    static SQLiteException rethrown(android.database.sqlite.SQLiteException e) {
        SQLiteException error = new SQLiteException(e.getMessage());
        error.initCause(e);
        return error;
    }

    public void execSQL(String sql) {
        try {
            mDb.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw rethrown(e);
        }
    }

    public void execSQL(String sql, Object[] args) {
        try {
            mDb.execSQL(sql, args);
        } catch (android.database.sqlite.SQLiteException e) {
            throw rethrown(e);
        }
    }

    public void rawExecSQL(String sql) {
        execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDb.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(mDb.compileStatement(sql));
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public int getVersion() {
        return mDb.getVersion();
    }

    public final String getPath() {
        return mDb.getPath();
    }

    public void close() {
        mDb.close();
    }
}
