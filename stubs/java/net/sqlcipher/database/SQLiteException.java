// Stand-in for net.sqlcipher.database.SQLiteException of SQLCipher for Android (net.zetetic:
// android-database-sqlcipher), whose AAR carries Android natives only. Thrown by the stand-in
// SQLiteDatabase and SQLiteOpenHelper where android.database.sqlite reports an error.
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {

    public SQLiteException(String error) {
        super(error);
    }
}
