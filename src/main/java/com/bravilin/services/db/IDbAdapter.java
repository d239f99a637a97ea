/*
 * Database operations that DbOpenHelper, DbUtil and the DAOs call, so the same code runs on
 * whichever helper supplies the adapter. Transactions follow beginTransaction,
 * setTransactionSuccessful, then endTransaction in a finally block.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDbAdapter {
    void execSQL(String sql);
    void execSQL(String sql, String[] args);
    void beginTransaction();
    boolean inTransaction();

    void setTransactionSuccessful();
    void endTransaction();
    /**
     * Callers treat -1 as a failed insert.
     */
    long insert(final String table, final String nullColumnHack, final ContentValues values);
    /**
     * Returns the number of affected rows, which callers compare against 0.
     */
    int delete(final String table, final String whereClause, final String[] selectionArgs);
    int update(final String table, final ContentValues values, final String whereClause,
               final String[] selectionArgs);
    void close();
    Cursor query(final String table, final String[] columns, final String selection,
                 final String[] selectionArgs, final String groupBy, final String having,
                 final String orderBy);

    Cursor query(final String table, final String[] columns, final String selection,
                 final String[] selectionArgs, final String groupBy, final String having,
                 final String orderBy, String limit);

    Cursor rawQuery(final String sql, final String[] selectionArgs);

    /**
     * Used for single-value queries and for repeated inserts with 1-based bindString positions.
     */
    IDbStatement compileStatement(final String sql);
}
