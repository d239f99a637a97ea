// Stand-in for net.sqlcipher.database.SQLiteDatabaseHook of SQLCipher for Android. The stand-in
// SQLiteOpenHelper calls preKey and then postKey each time it opens its database.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
