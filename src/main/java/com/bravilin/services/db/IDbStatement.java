package com.bravilin.services.db;

/**
 * A compiled statement of either backend (IDbAdapter.compileStatement).
 */
public interface IDbStatement {
    void bindString(int index, String value);
    long executeInsert();
    long simpleQueryForLong();
    void close();
}
