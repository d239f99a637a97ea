/*
 * Keeps a log of received push notifications keyed by call id, recording when each arrived and
 * whether its receipt has been reported to the server. insert skips call ids that are already
 * stored, and saveAsSentToServer marks a row once it is reported. selectNotSentToServer finds the
 * rows still to report, and deleteOlderThen prunes rows by time. All reads go through select,
 * which maps each row with cursorToObject.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.common.ReceivedPushNotification;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ReceivedPushNotificationDao {

    private static final String TAG = ReceivedPushNotificationDao.class.getSimpleName();

    private static final String DB_TABLE = "received_push_notification";

    /**
     * sent_to_server is stored as an integer, and any value above 0 reads as true.
     */
    private static ReceivedPushNotification cursorToObject(Cursor cursor) {
        ReceivedPushNotification element = new ReceivedPushNotification();
        int columnIndex = cursor.getColumnIndexOrThrow("call_id");
        element.callId = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndexOrThrow("received_at");
        element.receivedAt = cursor.getLong(columnIndex);
        columnIndex = cursor.getColumnIndexOrThrow("sent_to_server");
        int isSentToServer = cursor.getInt(columnIndex);
        element.isSentToServer = isSentToServer > 0;
        return element;
    }

    public static void delete(String callId) {
        DbUtil.getWritableDatabase().delete(DB_TABLE, "call_id = ?", new String[]{callId});
    }

    /**
     * diff is compared directly with received_at, so it acts as an absolute cutoff in seconds
     * since the epoch, not as a length of time. Rows whose received_at equals diff are kept.
     */
    public static void deleteOlderThen(long diff) {
        String query = "DELETE FROM " + DB_TABLE + " WHERE received_at < ?";
        DbUtil.update(query, String.valueOf(diff));
    }

    /**
     * Looks up the call id first so that a repeated push does not add a second row. Errors are
     * logged and not thrown.
     */
    public static void insert(String callId) {
        try {
            ReceivedPushNotification notification = selectWithCallId(callId);
            if (notification == null) {
                ContentValues values = new ContentValues();
                values.put("call_id", callId);
                // Stored in seconds, not milliseconds; for example, 12345 ms becomes 12 after
                // integer division.
                values.put("received_at", System.currentTimeMillis()/1000);
                values.put("sent_to_server", 0);
                final IDbAdapter wDB = DbUtil.getWritableDatabase();
                wDB.insert(DB_TABLE, null, values);
            }
        } catch (Throwable e) {
            Log.e(TAG, "insert error: " + e.toString(), e);
        }
    }

    public static void saveAsSentToServer(String callId) {
        String query = "UPDATE " + DB_TABLE + " SET sent_to_server = 1 WHERE call_id = ?";
        DbUtil.update(query, callId);
    }

    /**
     * Never returns null. On a failed query the error is logged and the rows read so far, or none,
     * are returned. The cursor is closed in every case.
     */
    private static List<ReceivedPushNotification> select(String sql, String[] args) {
        List<ReceivedPushNotification> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            final IDbAdapter db = DbUtil.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                do {
                    ReceivedPushNotification object = cursorToObject(cursor);
                    list.add(object);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Log.e(TAG, "SQL select '" + sql + "' failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static List<ReceivedPushNotification> selectAll() {
        String query = "SELECT * FROM " + DB_TABLE;
        return select(query, null);
    }

    public static List<ReceivedPushNotification> selectNotSentToServer() {
        String query = "SELECT * FROM " + DB_TABLE + " WHERE sent_to_server = 0";
        return select(query, null);
    }

    public static ReceivedPushNotification selectWithCallId(String callId) {
        String query = "SELECT * FROM " + DB_TABLE + " WHERE call_id = ? LIMIT 1";
        List<ReceivedPushNotification> list = select(query, new String[]{callId});
        // LIMIT 1 keeps at most one row. A null result means either no row has that call id or the
        // query failed.
        return !list.isEmpty() ? list.get(0) : null;
    }
}
