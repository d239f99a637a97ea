package com.bravilin.services.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * IDbAdapter over a plain android SQLiteDatabase (SqlDbHelper).
 */
public class SqlDbAdapter extends BaseDbAdapter {

    public SqlDbAdapter(SQLiteDatabase db) {
        super(db);
    }
}
