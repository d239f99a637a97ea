package com.bravilin.services.db;

/**
 * An open helper (plain SQLite or SQLCipher) that hands its database out as an IDbAdapter.
 */
public interface IDbHelperAdapter {
    IDbAdapter getReadableDatabaseAdapter();
    IDbAdapter getWritableDatabaseAdapter();
    void close();
}
