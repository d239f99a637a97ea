package com.bravilin.services.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteException;

import com.bravilin.R;
import com.bravilin.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;
import java.util.regex.Pattern;

public class DbOpenHelper {

    private static final String TAG = DbOpenHelper.class.getSimpleName();

    private static String convertStreamToString(InputStream inputStream) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream has no token and yields "".
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private static boolean isDuplicateNameException(Exception e) {
        // A null message counts as not a duplicate, so the caller rethrows such errors.
        String msg = e.getMessage();
        return msg != null && msg.contains("duplicate column name");
    }

    public static void onCreate(Context context, IDbAdapter db) {
        onUpgrade(context, db, 0, DbUtil.getDatabaseCodeVersion());
    }

    public static void onUpgrade(Context context, IDbAdapter db, final int oldVersion, int newVersion) {

        if (oldVersion == 0) {
            restoreFromSchema(context, db, R.raw.common_schema);
            restoreFromSchema(context, db, R.raw.qliqconnect_schema);
            restoreData(context, db, "quick_message", R.raw.quick_message);
            restoreData(context, db, "taxonomy", R.raw.taxonomy);
        }
        AssetManager am = context.getAssets();
        // The upper bound comes from DbUtil.getDatabaseCodeVersion(), and scripts below 18 never
        // run. A fresh database (oldVersion 0) runs 18 through the code version after the schema
        // restore, oldVersion 40 runs 41 onward, and oldVersion 5 jumps to 18.
        for ( int i = Math.max(18, oldVersion + 1); i <= DbUtil.getDatabaseCodeVersion(); i++) {


            if (oldVersion > 0) {
                // skipping some old FORWARD MIGRATIONS
                if (i == 32) {
                    try {
                        // If both columns can be selected, the version 32 changes are already
                        // present, so the version is recorded and its script skipped; a
                        // SQLiteException from this probe falls through and the script runs
                        // normally.
                        db.rawQuery("SELECT open_membership, belongs FROM qliq_group LIMIT 1", null).close();
                        Log.i(TAG, "Skipping database update to version " + i);
                        db.execSQL("PRAGMA user_version = " + i);
                        continue;
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                }
            }

            InputStream is = null;
            try {
                String fileName = "sql/database-" + i + ".sql";
                is = am.open(fileName);
                Log.i(TAG, "Updating database to version " + i);
                updateDatabaseFromStream(db, is, fileName);
                // Written only after the script's transaction finished without error, so
                // user_version names the last version fully applied.
                db.execSQL("PRAGMA user_version = " + i);
            } catch (IOException e) {
                Log.e(TAG, "Cannot read update sql file for version " + i + ": " + e.getMessage());
                throw new RuntimeException(e);
            } catch (Exception e) {
                Log.e(TAG, "Exception during updating database", e);
                throw new RuntimeException(e);
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {}
            }
        }
    }

    private static void restoreData(Context context, IDbAdapter db, String tableName, int resourceId) {
        // Seeding happens only into an empty table, so rerunning never duplicates rows.
        long count = db.compileStatement("SELECT count(*) FROM " + tableName).simpleQueryForLong();
        if (count == 0) {
            System.out.println("getResourcePackageName: " + context.getResources().getResourcePackageName(resourceId));
            InputStream input = context.getResources().openRawResource(resourceId);
            InputStreamReader isr = new InputStreamReader(input);
            BufferedReader reader = new BufferedReader(isr);

            Pattern comma = Pattern.compile(",");
            String line;
            try {
                // The first CSV line is the column list, pasted verbatim into the INSERT; an empty
                // or missing header leaves the table empty.
                line = reader.readLine();
                if (line == null || line.length() < 1)
                    return;

                StringBuilder sb = new StringBuilder("INSERT INTO " + tableName + " (" + line + ") values(");

                String[] columns = comma.split(line);
                // One placeholder per header column: header "id,name" gives "?,?,", and deleting
                // the last comma and appending ")" yields "values(?,?)".
                for (int i = 0; i < columns.length; i++) {
                    sb.append("?,");
                }

                sb.deleteCharAt(sb.length() - 1);
                IDbStatement statement = db.compileStatement(sb.append(")").toString());

                Pattern quotes = Pattern.compile("\",\"");

                // All rows go into one transaction, committed only after the loop reaches end of
                // file or the first empty line.
                db.beginTransaction();

                while ((line = reader.readLine()) != null && line.length() > 0)  {
                    // ',' is valid symbol inside of user input, so splitting the CSV should be done with ',"'
                    String[] values = quotes.split(line.substring(1, line.length() - 1));

                    for (int i = 0; i < values.length; i++) {
                        // A NULL field in any letter case is bound as the two-character text ''
                        // rather than SQL NULL; field i goes to 1-based placeholder i + 1.
                        if (values[i].equalsIgnoreCase("NULL")) {
                            statement.bindString(i + 1, "''");
                        } else {
                            statement.bindString(i + 1, values[i]);
                        }
                    }

                    statement.executeInsert();
                }
                statement.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
    }



    private static void restoreFromSchema(Context context, IDbAdapter db, int resourceId) {
        InputStream input = context.getResources().openRawResource(resourceId);
        InputStreamReader isr = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(isr);
        String line;

        try {
            while ((line = reader.readLine()) != null && line.length() > 0)  {
                // The table name spans from the second character to two before the first comma.
                // The statement starts two characters after that comma and drops the line's last
                // two characters: for a 40-character line with its first comma at index 6, it is
                // characters 8 through 37.
                int coma = line.indexOf(",");
                String tableName = line.substring(1, coma - 1);
                db.execSQL(line.substring(coma + 2, line.length() - 2));
            }
        } catch (IOException e) {
            // A read error is logged and ends the restore, leaving earlier statements applied.
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException e) {}
        }
    }


    /**
     * Executes the statements of an update script in a single transaction.
     * Duplicate column errors are logged and skipped.
     *
     * @param db database to update
     * @param is stream with the sql script
     * @param fileName name of the script, used in log messages
     * @throws Exception if a statement fails
     */
    private static void updateDatabaseFromStream(IDbAdapter db, final InputStream is, String fileName) throws Exception  {
        String statement = null;
        int error_line = 0;
        try {
            db.beginTransaction();
            // split by all new lines with or without whitespace right after semicolon
            String[] lines = DbOpenHelper.convertStreamToString(is).split(";\\s*\n");

            // The split removes each terminating semicolon: "A;\nB;  \nC" gives A, B and C, while
            // a semicolon not followed by a line break stays inside its piece.
            for (final String statementValue : lines)  {
                // error_line counts statement pieces, including skipped ones, not lines of the
                // file.
                error_line++;
                statement = statementValue.trim();

                Log.d(TAG, "Executing statement " + statement);
                // A piece that starts with -- is skipped whole, including any SQL after that
                // comment line within the same piece.
                if (0 == statement.length() || statement.startsWith("--"))
                    continue;

                try {
                    db.execSQL(statement);
                } catch (net.sqlcipher.database.SQLiteException e) {
                    if (isDuplicateNameException(e))
                        Log.e(TAG, "Skip error in statement at line " + error_line + " in file " + fileName + ": " + statement + ": " + e.getMessage());
                    else
                        throw e;

                } catch (SQLiteException e) {
                    if (isDuplicateNameException(e))
                        Log.e(TAG, "Skip error in statement at line " + error_line + " in file " + fileName + ": " + statement + ": " + e.getMessage());
                    else
                        throw e;
                }
            }

            // Reached only when every piece ran or was tolerated; on an error, endTransaction in
            // the finally block ends the transaction without it being marked successful.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error in statement at line " + error_line + " in file " + fileName + ": "+ statement + ": " +  e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }

    }
}
