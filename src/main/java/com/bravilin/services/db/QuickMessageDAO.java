/*
 * Stores and reads quick message rows in the quick_message table through static methods, each of
 * which fetches the database from DbUtil. Records are saved by id, and addQuickMessage chooses
 * between insert and update. Reads either build QuickMessage objects through cursorToQuickMessage
 * or return a raw cursor sorted by numeric display order for list display. No state is kept
 * between calls beyond the table name and the column arrays.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.qliqconnect.QuickMessage;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class QuickMessageDAO {
    private static final String DB_TABLE_QUICK_MESSAGE = "quick_message";

    // Database fields
    private static final String[] allColumns = {"id", "message", "display_order", "uuid", "category"};
    /**
     * Android's CursorAdapter requires a column named _id, so the id is selected twice: once under
     * its own name for cursorToQuickMessage and once as _id.
     */
    private static final String[] allColumnsForCursor = {"id", "id as _id", "message", "display_order", "uuid", "category"};

    /**
     * Chooses insert or update by checking whether a row with the record's id exists. Returns true
     * only when a new row was inserted with a positive id; the update branch leaves retRecordId at
     * 0, so that path returns false whatever the update did.
     */
    public static boolean addQuickMessage(QuickMessage oRec) {
        long retRecordId = 0;
        if (!isQuickMessage(oRec)) {
            retRecordId = createQuickMessage(oRec);
        } else {
            updateQuickMessage(oRec);
        }

        return retRecordId > 0;
    }

    private static long createQuickMessage(QuickMessage oRec) {
        ContentValues values = quickMessageToArgs(oRec);
        final IDbAdapter db = DbUtil.getWritableDatabase();
        return db.insert(DB_TABLE_QUICK_MESSAGE, null, values);
    }

    /**
     * Reads the current row by column name, so the cursor must be positioned on a row and must
     * include id, display_order, message, uuid and category; getColumnIndexOrThrow throws if any
     * of them is absent.
     */
    public static QuickMessage cursorToQuickMessage(Cursor cursor) {
        QuickMessage message = new QuickMessage();

        int columnIndex = cursor.getColumnIndexOrThrow("id");
        message.quickMessageId = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("display_order");
        message.displayOrder = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("message");
        message.message = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("uuid");
        message.uuid = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("category");
        message.category = cursor.getString(columnIndex);
        return message;
    }

    /**
     * Removes every row that has a uuid and keeps the rows whose uuid is null.
     */
    public static void deletePriorQuickMessages() {
        final IDbAdapter db = DbUtil.getWritableDatabase();
        db.execSQL("DELETE FROM " + DB_TABLE_QUICK_MESSAGE + " WHERE uuid IS NOT NULL");
    }


    /**
     * Deletes one row per id with a bound parameter; ids that match no row are passed over without
     * error.
     */
    public static void deleteQuickMessages(List<Integer> quickMessagesId) {
        if (quickMessagesId.isEmpty()) {
            return; //nothing to do
        }
        try {
            final IDbAdapter db = DbUtil.getWritableDatabase();
            for (Integer quickMesageId : quickMessagesId) {
                db.delete(DB_TABLE_QUICK_MESSAGE, "id=?", new String[]{String.valueOf(quickMesageId)});
            }
        } catch (Throwable t) {
            throw t;
        }
    }


    /**
     * Matches the message text exactly through SQL equality, whereas
     * isQuickMessageExistWithMessage compares in Java.
     */
    public static boolean exists(final String message) {
        return DbUtil.exists("SELECT id FROM quick_message WHERE message = ?", message);
    }

    /**
     * Returns an open cursor already moved to its first row, and the caller must close it. A null
     * or empty filter lists all rows; otherwise the LIKE pattern %str% matches the text anywhere,
     * so "late" matches "Running late". Any RuntimeException yields null.
     */
    public static Cursor getCursorQuickMessages(CharSequence str) {
        Cursor mCursor = null;
        try {
            final IDbAdapter db = DbUtil.getWritableDatabase();
            String sqlQueryString = "";
            if (str != null && str.length() != 0) {
                // Casting display_order to integer sorts numerically, so values 2 and 10 come out
                // as 2 then 10 rather than the text order 10 then 2.
                sqlQueryString = "SELECT " + allColumnsForCursor[0] + ", " + allColumnsForCursor[1] + ", "
                        + allColumnsForCursor[2] + ", " + allColumnsForCursor[3] + ", " + allColumnsForCursor[4] + ", " + allColumnsForCursor[5]
                        + ", cast(display_order as integer) as display_order_id FROM " + DB_TABLE_QUICK_MESSAGE
                        + " where (message like ?)"
                        + " ORDER BY display_order_id asc";
                mCursor = db.rawQuery(sqlQueryString, new String[]{"%" + str.toString() + "%"});

            } else {
                sqlQueryString = "SELECT " + allColumnsForCursor[0] + ", " + allColumnsForCursor[1] + ", "
                        + allColumnsForCursor[2] + ", " + allColumnsForCursor[3] + ", " + allColumnsForCursor[4] + ", " + allColumnsForCursor[5]
                        + ", cast(display_order as integer) as display_order_id FROM " + DB_TABLE_QUICK_MESSAGE
                        + " ORDER BY display_order_id asc";
                mCursor = db.rawQuery(sqlQueryString, null);
            }
        } catch (RuntimeException e) {
            return null;

        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    public static QuickMessage getQuickMessageById(int quickMessageId) {
        QuickMessage message = new QuickMessage();
        try {
            // The id is concatenated as an int, so it cannot carry SQL text. The inner finally
            // closes the cursor even when reading fails, and any RuntimeException makes the method
            // return null.
            String sqlQueryString = "SELECT * FROM " + DB_TABLE_QUICK_MESSAGE + " where id = " + Integer.toString(quickMessageId);
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(sqlQueryString, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    message = cursorToQuickMessage(cursor);
                } finally {
                    cursor.close();
                }
            }
            return message;
        } catch (RuntimeException e) {
            return null;
        }

    }

    /**
     * Loads every row with no ORDER BY. Returns an empty list for an empty table but null on any
     * RuntimeException, so callers must check for null.
     */
    public static List<QuickMessage> getQuickMessages() {
        List<QuickMessage> quickMessages = new ArrayList<QuickMessage>();
        try {
            Cursor cursor = DbUtil.getWritableDatabase().query(DB_TABLE_QUICK_MESSAGE,
                    allColumns, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                QuickMessage message = cursorToQuickMessage(cursor);
                quickMessages.add(message);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        } catch (RuntimeException e) {
            return null;
        }
        return quickMessages;
    }

    public static boolean isQuickMessage(QuickMessage oRec) {
        return DbUtil.exists("SELECT * FROM " + DB_TABLE_QUICK_MESSAGE + " WHERE id = ?", String.valueOf(oRec.quickMessageId));
    }

    /**
     * Compares each stored message with equals, so the match is exact and case-sensitive. A null
     * stored message throws, and the catch turns that into false, as does a null list from
     * getQuickMessages.
     */
    public static boolean isQuickMessageExistWithMessage(String message) {
        try {
            List<QuickMessage> quickMessages = getQuickMessages();
            if (quickMessages != null) {
                for (QuickMessage oMessage : quickMessages) {
                    if (oMessage.message.equals(message)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(QuickMessageDAO.class.getSimpleName(), e.toString());
            return false;
        }
        return false;
    }

    public static boolean isTableEmpty() {
        return !DbUtil.exists("SELECT id FROM " + DB_TABLE_QUICK_MESSAGE + " WHERE id > ? LIMIT 1", "1");
    }

    /**
     * Leaves out id, so inserts let the database assign it and updates never change it.
     */
    private static ContentValues quickMessageToArgs(QuickMessage oRec) {
        ContentValues values = new ContentValues();

        values.put("display_order", oRec.displayOrder);
        values.put("message", oRec.message);
        values.put("uuid", oRec.uuid);
        values.put("category", oRec.category);
        return values;
    }

    /**
     * Returns true when at least one row with the record's id was changed.
     */
    public static boolean updateQuickMessage(QuickMessage oRec) {
        ContentValues values = quickMessageToArgs(oRec);
        final IDbAdapter db = DbUtil.getWritableDatabase();
        return db.update(DB_TABLE_QUICK_MESSAGE, values, "id=?",
                new String[]{String.valueOf(oRec.quickMessageId)}) > 0;

    }

    /**
     * Writes all fields, not only display_order, because it reuses updateQuickMessage.
     */
    public static boolean updateQuickMessageOrder(QuickMessage oRec) {
        return updateQuickMessage(oRec);
    }
}
