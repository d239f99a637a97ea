/*
 * Opens the application's SQLCipher database with a password stored per qliqId, and turns a
 * plain-text database file into an encrypted one when opening fails. The constructor loads the
 * native libraries and makes sure the database directory exists before any open. Both adapter
 * getters first try the password. On SQLiteException they use getDatabaseState to test for a
 * plain-text file, export it through convertToEncryptedDb and open again. Schema creation and
 * upgrades go to DbOpenHelper, with a SqlCipherDbAdapter wrapped around the open database.
 */
package com.bravilin.services.db;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.QliqPreferences;
import com.bravilin.utils.Log;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Handles both creation and upgrading of the application's database.
 */
public class SqlCipherDbHelper extends SQLiteOpenHelper implements IDbHelperAdapter {

    private static final String TAG = SqlCipherDbHelper.class.getSimpleName();
    private Context mCtx;
    private String mDbName;
    /**
     * Key for looking up the database password in QliqPreferences.
     */
    private String mQliqId;

    public SqlCipherDbHelper(Context context, String qliqId, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion, new SQLCipherUpgradeDatabaseHook(context));
        this.mCtx = context;
        this.mDbName = dbName;
        this.mQliqId = qliqId;

        initializeSqlCipher(context, dbName);
    }

    /**
     * Copies the plain database into an encrypted file named "en" plus mDbName in the databases
     * directory, then deletes the original and renames the copy into its place. The source is
     * closed before the delete and rename. Any exception is logged and turns into a false result.
     */
    private boolean convertToEncryptedDb(File dbFile, String dbPassword) {
        boolean success = false;
        try {
            Log.i(TAG, "Database is not encrypted. Starting encryption.");
            File dbTempFile = mCtx.getDatabasePath("en" + mDbName);
            SQLiteDatabase dbOld = SQLiteDatabase.openOrCreateDatabase(dbFile, "", null);
            try {
            // single quotes are doubled so the key stays a single SQL string literal
            dbOld.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", dbTempFile.getAbsolutePath(), dbPassword.replace("'", "''")));
            // sqlcipher_export copies the schema and data of the main database into the attached
            // encrypted one.
            dbOld.rawExecSQL("select sqlcipher_export('encrypted')");
            dbOld.rawExecSQL("DETACH DATABASE encrypted");
            } finally {
            dbOld.close();
            }
            dbFile.delete();

            dbTempFile.renameTo(mCtx.getDatabasePath(mDbName));

            Log.i(TAG, "Database succesfully encrypted");
            success = true;
        } catch (Exception e) {
            Log.w(TAG, "Error encrypting database", e);
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns false without touching the file when it is already encrypted or does not exist, so
     * false alone does not mean an error occurred.
     */
    private boolean encryptDatabaseIfPlainText(String dbPassword) {
        File fileToEncrypt = mCtx.getDatabasePath(mDbName);

        boolean isPlainText = getDatabaseState(fileToEncrypt) == State.UNENCRYPTED;
        boolean success = false;
        if (isPlainText) {
            success = convertToEncryptedDb(fileToEncrypt, dbPassword);
        }

        return success;
    }

    public static State getDatabaseState(File file) {
        // UNKNOWN is only a starting value; every branch below replaces it.
        State result = State.UNKNOWN;
        if (file.exists()) {
            SQLiteDatabase database = null;
            try {
                // An empty key opens the file without decryption, so reading succeeds only for a
                // plain-text file.
                database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READONLY);
                // reading with an empty key only succeeds on a plain-text database
                database.getVersion();
                Log.e(TAG, "Database is not encrypted");
                result = State.UNENCRYPTED;
            } catch (Exception e) {
                Log.e(TAG, "Database encrypted");
                result = State.ENCRYPTED;
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        } else {
            Log.e(TAG, "Database does not exist");
            result = State.DOES_NOT_EXIST;
        }
        return result;
    }

    public enum State {
        DOES_NOT_EXIST,
        UNENCRYPTED,
        ENCRYPTED,
        UNKNOWN;
    }

    /**
     * loadLibs has to run before any SQLCipher database is opened, which is why the constructor
     * calls this.
     */
    private void initializeSqlCipher(Context context, String dbName) {
        SQLiteDatabase.loadLibs(context);

        File dbFile = context.getDatabasePath(dbName);
        if (dbFile.exists()) {
            Log.v(TAG, "dbFile exists: " + dbFile.getAbsolutePath());
        } else {
            File parentDirs = dbFile.getParentFile();
            boolean isDir = parentDirs.isDirectory() || parentDirs.mkdirs();
            if (!isDir) {
                Log.v(TAG, "initializeSqlCipher: unsuccessful. Can't create dirs: " + parentDirs.getAbsolutePath());
            }
        }
    }

    public String getDatabasePassword() {
        String dbPassword = QliqPreferences.getDbPassword(mQliqId);
        // An empty password is only logged and is still returned to the caller.
        if (TextUtils.isEmpty(dbPassword)) {
            Log.e(TAG, "Database password is empty!!!");
        }
        return dbPassword;
    }

    @Override
    public IDbAdapter getReadableDatabaseAdapter() {
        String dbPassword = getDatabasePassword();
        SQLiteDatabase db;
        try {
            db = getReadableDatabase(dbPassword);
        } catch (SQLiteException e) {
            Log.w(TAG, "Error opening database", e);
            // Retries whether or not a conversion took place; if the second open also fails, its
            // exception reaches the caller.
            encryptDatabaseIfPlainText(dbPassword);
            db = getReadableDatabase(dbPassword);
        }
        return new SqlCipherDbAdapter(db);
    }

    @Override
    public IDbAdapter getWritableDatabaseAdapter() {
        String dbPassword = getDatabasePassword();
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase(dbPassword);
        } catch (SQLiteException e) {
            Log.w(TAG, "Error opening database", e);
            boolean encrypted = encryptDatabaseIfPlainText(dbPassword);
            // Reopens only after a successful conversion; otherwise the open error propagates.
            if (encrypted) {
                db = getWritableDatabase(dbPassword);
            } else {
                throw e;
            }
        }
        return new SqlCipherDbAdapter(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Wraps the SQLCipher database so that DbOpenHelper's shared creation code can run on it.
        SqlCipherDbAdapter adapter = new SqlCipherDbAdapter(db);
        DbOpenHelper.onCreate(mCtx, adapter);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SqlCipherDbAdapter adapter = new SqlCipherDbAdapter(db);
        DbOpenHelper.onUpgrade(mCtx, adapter, oldVersion, newVersion);
    }
}
