/*
 * Records, for each local message, which qliqStor ids it must reach and the push status of each
 * one, stored as integer codes in the message_qliqstor_status table. The two insert methods write
 * rows in batches, each wrapping its set in one transaction. setStatus moves a single row between
 * codes, the list queries read ids back filtered by status, and rows are removed per message. Read
 * failures are logged and give an empty or partial list rather than an exception.
 */
package com.bravilin.services.db;

import android.database.Cursor;

import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class MessageQliqStorStatusDao {

    private static final String TAG = ChatMessageDAO.class.getSimpleName();
    private static final String DB_TABLE = "message_qliqstor_status";
    
    /**
     * These codes are stored in the status column; setStatus and the initial-status insert accept
     * any int, so the two list queries only mean something when callers use these values.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_NOT_PUSHED = 0;
    public static final int STATUS_PUSHED = 1;
    
    /**
     * Removes every row for the message in one statement; the result is whatever DbUtil.update
     * reports for it.
     */
    public static boolean deleteRowsForMessageId(long messageId) {

        String[] qArgs = new String[]{String.valueOf(messageId)};
        String qStr = "DELETE FROM " + DB_TABLE + " WHERE message_id = ?";
        return DbUtil.update(qStr, qArgs);
    }

    /**
     * Returns a list of qliq ids of qliqStors for the given message with the given status
     */
    public static ArrayList<String> getQliqStorIdsForMessageAndStatus(long messageId, int status) {

        // Rows whose status is NULL match neither this query nor its != counterpart, because an
        // SQL comparison with NULL is never true.
        String query = "SELECT qliqstor_qliq_id FROM " + DB_TABLE + " WHERE message_id = ? AND status = ?";
        String[] args = new String[]{String.valueOf(messageId), String.valueOf(status)};
        
        ArrayList<String> stors = new ArrayList<String>();
        
        // If rawQuery or a read throws, the exception is logged and the ids gathered so far are
        // returned, so callers get an empty list both for no rows and for a failed query.
        try {
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                stors.add(id);
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "Getting qliqStor ids for a message failed:", e);
        }
        
        return stors;
    }

    /**
     * Returns a list of qliq ids of qliqStors for the given message whose status differs from the given one
     */
    public static ArrayList<String> getQliqStorIdsForMessageAndStatusNotEqual(long messageId, int status) {

        // For example, with status STATUS_PUSHED this returns the stors still at STATUS_NOT_PUSHED
        // or STATUS_ERROR.
        String query = "SELECT qliqstor_qliq_id FROM " + DB_TABLE + " WHERE message_id = ? AND status != ?";
        String[] args = new String[]{String.valueOf(messageId), String.valueOf(status)};

        ArrayList<String> stors = new ArrayList<String>();

        try {
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                stors.add(id);
            }
            cursor.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "Getting qliqStor ids for a message failed:", e);
        }

        return stors;
    }
    
    /**
     * Returns true if there are rows in DB for the given message id.
     */
    public static boolean hasRowsForMessageId(long messageId) {

        String[] qArgs = new String[]{String.valueOf(messageId)};
        // LIMIT 1 stops at the first match, since only existence matters.
        String qStr = "SELECT message_id FROM " + DB_TABLE + " WHERE message_id = ? LIMIT 1";
        return DbUtil.exists(qStr, qArgs);
    }
    
    /**
     * Inserts or replaced the status for a list of storIds for a given message id
     */
    public static boolean insertOrUpdateRowsForMessageId(long localMsgId, Set<QliqUser> stors, int initialStatus) {
        
        // Stays true for an empty set, in which case the transaction is marked successful with
        // nothing written.
        boolean success = true;
        
        DbUtil.getReadableDatabase().beginTransaction();
        try {
            
            Iterator<QliqUser> iterator = stors.iterator();
            
            while (iterator.hasNext()) {
                QliqUser nextStor = iterator.next();
                
                // INSERT OR REPLACE overwrites the status with initialStatus when the row
                // conflicts on a unique constraint; otherwise it adds a new row.
                String qStr = "INSERT OR REPLACE INTO " + DB_TABLE + "(message_id, qliqstor_qliq_id, status) VALUES(?, ?, ?)";
                String[] qArgs = new String[] { String.valueOf(localMsgId), nextStor.qliqId, String.valueOf(initialStatus) };
                
                // The first failed row stops the loop, so later stors are not attempted and the
                // transaction is not marked successful.
                if(!DbUtil.update(qStr, qArgs)){
                	success = false;
                    break;
                }
            }
            
            if(success) {
                DbUtil.getWritableDatabase().setTransactionSuccessful();
            }
        } catch (RuntimeException e) {
            // Runtime errors are logged under the method name and reported as false instead of
            // propagating.
            Log.e("insertOrUpdateRowsForMessageId", e.getMessage());
            success = false;
        } finally {
            DbUtil.getWritableDatabase().endTransaction();
        }
        
        return success;
    }

    /**
     * Inserts a set of rows into the message_qliqstor_status table with a status NOT_PUSHED
     */
    public static boolean insertRowsForMessageId(long localMsgId, Set<QliqUser> stors) {
        boolean success = true;
        
        DbUtil.getReadableDatabase().beginTransaction();
        
        try {
            Iterator<QliqUser> iterator = stors.iterator();
            
            while (iterator.hasNext()) {
                
                QliqUser qliqStor = iterator.next();
                
                // STATUS_NOT_PUSHED is concatenated into the SQL as the literal 0, so only two
                // placeholders are bound. Unlike the replace variant, a row that conflicts on a
                // unique constraint makes this insert fail and stops the batch.
                String qStr = "INSERT INTO " + DB_TABLE + "(message_id, qliqstor_qliq_id, status) VALUES(?, ?, "+ STATUS_NOT_PUSHED +")";
                String[] qArgs = new String[] { String.valueOf(localMsgId), qliqStor.qliqId };
                success = DbUtil.update(qStr, qArgs);
                if (!success) {
                	success = false;
                    break;
                }
            }
            
            // There is no catch block here, so a RuntimeException leaves the method after
            // endTransaction runs in finally, without the transaction having been marked
            // successful.
            if (success) {
                DbUtil.getWritableDatabase().setTransactionSuccessful();
            }
        } finally {
            DbUtil.getWritableDatabase().endTransaction();
        }

        return success;
    }
    
    /**
     * Sets status for row in DB which matches message id and qliqStorQliqId. Return TRUE on success, FALSE otherwise.
     */
    public static boolean setStatus(long localMsgId, String qliqStorQliqId, int status) {
        
        // The arguments follow the placeholder order: the new status first, then the two key
        // values of the WHERE clause.
        String args[] = new String[]{String.valueOf(status), String.valueOf(localMsgId), qliqStorQliqId};
        String statement = "UPDATE " + DB_TABLE + " SET status = ? WHERE message_id = ? AND qliqstor_qliq_id = ?";
        return DbUtil.update(statement, args);
    }
}
