package com.bravilin.services.db;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * IDbAdapter over an encrypted SQLCipher database (SqlCipherDbHelper).
 */
public class SqlCipherDbAdapter extends BaseDbAdapter {

    public SqlCipherDbAdapter(SQLiteDatabase db) {
        super(db);
    }
}
