/*
 * Keeps sync progress in last_subject_seq, one row per subject, user id and operation, where each
 * row holds both a sequence number and a database uuid. The two readers look up that row and fall
 * back to 0 or null when it is missing or the query fails. The two setters query the same key,
 * update the first matching row by its id when there is one, and insert a new row otherwise,
 * stamping last_update with the current time. All four print and swallow errors, so callers get no
 * failure signal.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.utils.UnixTimestamp;

public class QliqStorDAO {

    /**
     * The int from getValue is what the operation column stores: 1 for PUSH, 2 for PULL.
     */
    public enum SyncOperation {
        PUSH(1),
        PULL(2);

        private final int id;
        SyncOperation(int id) { this.id = id; }
        public int getValue() { return id; }
    }
    
    private static final String DB_TABLE_LAST_SUBJECT_SEQ = "last_subject_seq";
    
    /**
     * Only the first row matching subject, user and operation is read; the result is null when
     * there is no such row, when the stored value is NULL, or when the query throws.
     */
    public static String lastSubjectDatabaseUuid(String subject, String userId, SyncOperation operation) {
        String uuid = null;
        
        try {
            Cursor cursor = DbUtil.getWritableDatabase().query(
                    DB_TABLE_LAST_SUBJECT_SEQ, 
                    new String[]{"db_uuid"}, 
                    "subject = ? AND user_id = ? AND operation = ?", 
                    new String[] { subject, userId, String.valueOf(operation.getValue()) }, 
                    null, 
                    null, 
                    null
            );
            
            if (cursor.moveToFirst()) {
                uuid = cursor.getString(0);
            }
            
            cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        
        return uuid;
    }

    public static long lastSubjectSeq(String subject, String userId, SyncOperation operation) {
        // A missing row or a failed query also yields 0, so callers cannot tell a key that was
        // never written from an error.
        long seq = 0;

        try {
            Cursor cursor = DbUtil.getWritableDatabase().query(
                    DB_TABLE_LAST_SUBJECT_SEQ, 
                    new String[]{"seq"}, 
                    "subject = ? AND user_id = ? AND operation = ?", 
                    new String[] { subject, userId, String.valueOf(operation.getValue()) }, 
                    null, 
                    null, 
                    null
            );
            
            if (cursor.moveToFirst()) {
                seq = cursor.getLong(0);
            }
            
            cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return seq;
    }
    
    public static void setLastSubjectDatabaseUuid(String lastUuid, String subject, String userId, SyncOperation operation) {
        try {
            // Column 0 is the row id, used below to target the update; db_uuid is selected but not
            // read.
            Cursor cursor = DbUtil.getWritableDatabase().query(
                    DB_TABLE_LAST_SUBJECT_SEQ, 
                    new String[]{"id", "db_uuid"}, 
                    "subject = ? AND user_id = ? AND operation = ?", 
                    new String[] { subject, userId, String.valueOf(operation.getValue()) }, 
                    null, 
                    null, 
                    null
            );

            if (cursor.moveToFirst()) {
                // record exists, update
                long uuid = cursor.getLong(0);
                cursor.close();

                // The local variable named uuid holds that row id, not a uuid value.
                ContentValues updateValues = new ContentValues();
                updateValues.put("user_id", userId);
                updateValues.put("subject", subject);
                updateValues.put("last_update", UnixTimestamp.now().getUnixTimestamp());
                updateValues.put("db_uuid", lastUuid);
                updateValues.put("operation", operation.getValue());

                // Updating by id changes only the first matching row, and the seq on that row
                // keeps its value.
                DbUtil.getWritableDatabase().update(DB_TABLE_LAST_SUBJECT_SEQ, updateValues, "id = ?", new String[] { String.valueOf(uuid) });
            } else {
                cursor.close();
                // record does not exist, insert
                ContentValues insertValues = new ContentValues();
                insertValues.put("user_id", userId);
                insertValues.put("subject", subject);
                insertValues.put("last_update", UnixTimestamp.now().getUnixTimestamp());
                insertValues.put("db_uuid", lastUuid);
                insertValues.put("operation", operation.getValue());
                // A row inserted here gets no seq value from this code.
                DbUtil.getWritableDatabase().insert(DB_TABLE_LAST_SUBJECT_SEQ, null, insertValues);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static void setLastSubjectSeq(long lastSeq, String subject, String userId, SyncOperation operation, boolean updateOnlyIfNewIsGreaterThanOld) {
        try {
            Cursor cursor = DbUtil.getWritableDatabase().query(
                    DB_TABLE_LAST_SUBJECT_SEQ, 
                    new String[]{"id", "seq"}, 
                    "subject = ? AND user_id = ? AND operation = ?", 
                    new String[] { subject, userId, String.valueOf(operation.getValue()) }, 
                    null, 
                    null, 
                    null
            );

            // With a matching row, column 0 is its id and column 1 is its current seq.
            if (cursor.moveToFirst()) {
                // record exists, update
                long uuid = cursor.getLong(0);
                long currentSeq = cursor.getLong(1);
                cursor.close();

                // Example: with 10 stored, a new value of 8 and the flag true, 10 < 8 is false and
                // the flag blocks the write, so seq stays 10; with the flag false, seq becomes 8.
                // Equal values are also skipped when the flag is true.
                if (currentSeq < lastSeq || !updateOnlyIfNewIsGreaterThanOld) {

                    ContentValues updateValues = new ContentValues();
                    updateValues.put("user_id", userId);
                    updateValues.put("subject", subject);
                    updateValues.put("last_update", UnixTimestamp.now().getUnixTimestamp());
                    updateValues.put("seq", lastSeq);
                    updateValues.put("operation", operation.getValue());

                    DbUtil.getWritableDatabase().update(DB_TABLE_LAST_SUBJECT_SEQ, updateValues, "id = ?", new String[] { String.valueOf(uuid) });
                }
            } else {
                cursor.close();
                // record does not exist, insert
                ContentValues insertValues = new ContentValues();
                insertValues.put("user_id", userId);
                insertValues.put("subject", subject);
                insertValues.put("last_update", UnixTimestamp.now().getUnixTimestamp());
                insertValues.put("seq", lastSeq);
                insertValues.put("operation", operation.getValue());
                // The flag only matters for existing rows; a missing row is always inserted with
                // lastSeq, and db_uuid is left unset here.
                DbUtil.getWritableDatabase().insert(DB_TABLE_LAST_SUBJECT_SEQ, null, insertValues);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
