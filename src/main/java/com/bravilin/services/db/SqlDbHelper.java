/*
 * Wraps Android's SQLiteOpenHelper so callers get IDbAdapter views of the database rather than raw
 * SQLiteDatabase objects. Creation and version upgrades are forwarded to DbOpenHelper, with the
 * stored Context and a SqlDbAdapter around the database being opened.
 */
package com.bravilin.services.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlDbHelper extends SQLiteOpenHelper implements IDbHelperAdapter {
    private static final String TAG = SqlDbHelper.class.getSimpleName();
    
    /**
     * Kept because onCreate and onUpgrade receive only the database, yet DbOpenHelper also needs
     * the Context.
     */
    private Context mCtx;

    public SqlDbHelper(Context context, String dbFileName, int version) {
        // The null argument is the CursorFactory, so the platform's default cursors are used.
        super(context, dbFileName, null, version);
        mCtx = context;
    }

    @Override
    public IDbAdapter getReadableDatabaseAdapter() {
        return new SqlDbAdapter(getReadableDatabase());
    }

    @Override
    public IDbAdapter getWritableDatabaseAdapter() {
        return new SqlDbAdapter(getWritableDatabase());
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        DbOpenHelper.onCreate(mCtx,new SqlDbAdapter(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DbOpenHelper.onUpgrade(mCtx,new SqlDbAdapter(db), oldVersion, newVersion);
    }
}
