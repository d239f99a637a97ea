package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * IDbAdapter over a plain android SQLiteDatabase (SqlDbHelper).
 */
public class SqlDbAdapter implements IDbAdapter {
    private final SQLiteDatabase mDb;

    public SqlDbAdapter(SQLiteDatabase db) {
        mDb = db;
    }

    @Override
    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    @Override
    public void execSQL(String sql, String[] args) {
        mDb.execSQL(sql, args);
    }

    @Override
    public void beginTransaction() {
        mDb.beginTransaction();
    }

    @Override
    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        mDb.endTransaction();
    }

    @Override
    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    @Override
    public int delete(final String table, final String whereClause, final String[] selectionArgs) {
        return mDb.delete(table, whereClause, selectionArgs);
    }

    @Override
    public int update(final String table, final ContentValues values, final String whereClause,
                      final String[] selectionArgs) {
        return mDb.update(table, values, whereClause, selectionArgs);
    }

    @Override
    public void close() {
        mDb.close();
    }

    @Override
    public Cursor query(final String table, final String[] columns, final String selection,
                        final String[] selectionArgs, final String groupBy, final String having,
                        final String orderBy) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor query(final String table, final String[] columns, final String selection,
                        final String[] selectionArgs, final String groupBy, final String having,
                        final String orderBy, String limit) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return mDb.rawQuery(sql, selectionArgs);
    }

    @Override
    public IDbStatement compileStatement(final String sql) {
        final SQLiteStatement statement = mDb.compileStatement(sql);
        return new IDbStatement() {
            @Override
            public void bindString(int index, String value) {
                statement.bindString(index, value);
            }

            @Override
            public long executeInsert() {
                return statement.executeInsert();
            }

            @Override
            public long simpleQueryForLong() {
                return statement.simpleQueryForLong();
            }

            @Override
            public void close() {
                statement.close();
            }
        };
    }
}
