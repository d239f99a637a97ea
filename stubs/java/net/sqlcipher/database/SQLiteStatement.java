// Stand-in for net.sqlcipher.database.SQLiteStatement of SQLCipher for Android: a compiled
// statement handed on to android.database.sqlite.SQLiteStatement.
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement mStatement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        mStatement = statement;
    }

    public void bindString(int index, String value) {
        mStatement.bindString(index, value);
    }

    public long executeInsert() {
        return mStatement.executeInsert();
    }

    public long simpleQueryForLong() {
        return mStatement.simpleQueryForLong();
    }

    public void close() {
        mStatement.close();
    }
}
