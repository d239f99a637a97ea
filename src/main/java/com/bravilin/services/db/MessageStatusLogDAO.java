/*
 * Stores and reads a per-message history of status entries in message_status_log, one row per
 * entry holding the timestamp, status code, qliq id and server status text. saveMessageStatusLog
 * maps a MessageStatusLog to columns through messageStatusLogToArgs and inserts it.
 * getMessageStatusLogs reads all rows for a message id back through cursorToMessageStatusLog.
 * Deletion works either per message id or on the whole table.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.qliqconnect.MessageStatusLog;
import com.bravilin.utils.Log;
import com.bravilin.utils.UnixTimestamp;

import java.util.ArrayList;
import java.util.List;

public class MessageStatusLogDAO {

    private static final String TAG = ChatMessageDAO.class.getSimpleName();
    private static final String DB_TABLE_MESSAGE_STATUS_LOG = "message_status_log";
    
 	/**
 	 * getColumnIndexOrThrow throws if a column is absent, so any query passed in must select all
 	 * five columns under these names; the timestamp is stored as a long and wrapped back into a
 	 * UnixTimestamp.
 	 */
 	private static MessageStatusLog cursorToMessageStatusLog(Cursor mCursor) {
		
 		MessageStatusLog log = new MessageStatusLog();
        
        log.messageId = mCursor.getLong(mCursor.getColumnIndexOrThrow("message_id"));
        log.msgTimestamp = new UnixTimestamp(mCursor.getLong(mCursor.getColumnIndexOrThrow("timestamp")));
        log.status = mCursor.getInt(mCursor.getColumnIndexOrThrow("status"));
        log.qliqId = mCursor.getString(mCursor.getColumnIndexOrThrow("qliq_id"));
        log.statusTextFromServer = mCursor.getString(mCursor.getColumnIndexOrThrow("status_text"));
        
        return log;
	}
 	
    public static boolean delete(Long id) {

        String[] args = new String[]{String.valueOf(id)};
        // The WHERE clause is on message_id, so this removes all log rows of that message and
        // returns true when at least one was deleted.
        int deleted = DbUtil.getWritableDatabase().delete(DB_TABLE_MESSAGE_STATUS_LOG, "message_id = ?", args);

        boolean success = deleted > 0;
        
        return success; 
    }
    
    public static void deleteAll() {
        DbUtil.deleteAll(DB_TABLE_MESSAGE_STATUS_LOG);
    }

    public static List<MessageStatusLog> getMessageStatusLogs(long chatMessageId) {

        List<MessageStatusLog> message_status_log = new ArrayList<MessageStatusLog>();

        Cursor cursor = null;
        try {
            
        	// There is no ORDER BY, so rows come back in whatever order SQLite scans them.
        	String query = "SELECT  message_id," +
        			" timestamp, " +
        			" status, " +
        			" qliq_id, " +
        			" status_text " +
        			" FROM " + DB_TABLE_MESSAGE_STATUS_LOG + 
        			" WHERE message_id = ? ";
        	
        	String[] args = new String[] { String.valueOf(chatMessageId)};
            cursor = DbUtil.getWritableDatabase().rawQuery(query, args);

            if (cursor != null && cursor.moveToFirst()) {
            	do {
            		MessageStatusLog msgStatus = cursorToMessageStatusLog(cursor);
            		message_status_log.add(msgStatus);
            	} while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            // A failing read is logged and the entries collected so far are returned; the cursor
            // is still closed in finally.
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message_status_log;
    }
    
    public static void saveMessageStatusLog(MessageStatusLog messageStatusLog) {

        try {
            ContentValues values = messageStatusLogToArgs(messageStatusLog);
            // SQLiteDatabase.insert reports constraint failures by returning -1, which is ignored
            // here; the catch covers runtime errors such as a null msgTimestamp dereferenced while
            // the values are built.
            DbUtil.getWritableDatabase().insert(DB_TABLE_MESSAGE_STATUS_LOG, null, values);
        } catch (RuntimeException e) {
            Log.e("MESSAGE STATUS SAVE", e.getMessage());
        }

    }
    
    private static ContentValues messageStatusLogToArgs(MessageStatusLog messageStatusLog) {

        ContentValues values = new ContentValues();

        values.put("message_id", messageStatusLog.messageId);
        values.put("timestamp", messageStatusLog.msgTimestamp.getUnixTimestamp());
        values.put("status", messageStatusLog.status);
        values.put("qliq_id", messageStatusLog.qliqId);
        values.put("status_text", messageStatusLog.statusTextFromServer);
        
        return values;
    }
}
