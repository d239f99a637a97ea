/*
 * Stores and reads visit-tracking records in two tables. tracker_log holds point-in-time samples:
 * event, user and GPS state, position, accuracy and battery. tracker_log_history holds events with
 * a start and an end time. Every record carries a qliqId string used for lookups. Enum fields are
 * written as their toValue() integers and rebuilt with fromValue() on read, so each logToArgs must
 * stay in step with cursorToItem or cursorToLogHistory. All methods are static and go through
 * DbUtil's writable database.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.qliqconnect.TrackerLog;
import com.bravilin.models.qliqconnect.TrackerLogHistory;
import com.bravilin.models.qliqconnect.VisitPathDistressed;
import com.bravilin.models.qliqconnect.VisitPathEvent;
import com.bravilin.models.qliqconnect.VisitPathGps;
import com.bravilin.models.qliqconnect.VisitPathState;
import com.bravilin.models.qliqconnect.VisitType;
import com.bravilin.utils.UnixTimestamp;

import java.util.ArrayList;
import java.util.List;

public class TrackerLogDAO {
    private static final String DB_TABLE = "tracker_log";
    private static final String DB_HIST_TABLE = "tracker_log_history";

    /**
     * Resolves each column by name with getColumnIndexOrThrow, so a result set missing any of the
     * twelve expected columns throws IllegalArgumentException instead of reading the wrong index.
     * The SELECT * query in logsFromQliqId satisfies this as long as the table has these columns.
     */
    private static TrackerLog cursorToItem(Cursor cursor) {
        int iId = cursor.getColumnIndexOrThrow("id");
        int iEvent = cursor.getColumnIndexOrThrow("event");
        int iVisitType = cursor.getColumnIndexOrThrow("visit_type");
        int iDistressed = cursor.getColumnIndexOrThrow("distressed");
        int iTimestamp = cursor.getColumnIndexOrThrow("timestamp");
        int iUserState = cursor.getColumnIndexOrThrow("user_state");
        int iGpsState = cursor.getColumnIndexOrThrow("gps_state");
        int iLatitude = cursor.getColumnIndexOrThrow("latitude");
        int iLongitude = cursor.getColumnIndexOrThrow("longitude");
        int iAccuracy = cursor.getColumnIndexOrThrow("accuracy");
        int iBatteryPercentage = cursor.getColumnIndexOrThrow("battery_percentage");
        int iQliqId = cursor.getColumnIndexOrThrow("qliqId");

        int id = cursor.getInt(iId);
        VisitPathEvent event = VisitPathEvent.fromValue(cursor.getInt(iEvent));
        // Read back as the same long that logToArgs stores from getUnixTimestamp().
        UnixTimestamp timestamp = new UnixTimestamp(cursor.getLong(iTimestamp));

        VisitPathState state = VisitPathState.fromValue(cursor.getInt(iUserState));
        VisitPathGps gps = VisitPathGps.fromValue(cursor.getInt(iGpsState));
        double latitude, longitude, accuracy, battery_percentage;
        latitude = cursor.getDouble(iLatitude);
        longitude = cursor.getDouble(iLongitude);
        accuracy = cursor.getDouble(iAccuracy);
        battery_percentage = cursor.getDouble(iBatteryPercentage);

        VisitType visit_type = VisitType.fromValue(cursor.getInt(iVisitType));
        VisitPathDistressed distressed = VisitPathDistressed.fromValue(cursor.getInt(iDistressed));

        String qliqId = cursor.getString(iQliqId);

        // The constructor's argument order differs from the read order above: qliqId comes before
        // visit_type and distressed, and battery_percentage comes before accuracy.
        TrackerLog retVal = new TrackerLog(id, event, timestamp, state, gps, latitude, longitude, qliqId, visit_type, distressed, battery_percentage, accuracy);

        return retVal;
    }

    /**
     * Reads only the five history columns. Both times are longs wrapped back into UnixTimestamp.
     */
    private static TrackerLogHistory cursorToLogHistory(Cursor cursor) {
        int iId = cursor.getColumnIndexOrThrow("id");
        int iEvent = cursor.getColumnIndexOrThrow("event");
        int iEvent_start_time = cursor.getColumnIndexOrThrow("event_start_time");
        int iEvent_end_time = cursor.getColumnIndexOrThrow("event_end_time");
        int iQliqId = cursor.getColumnIndexOrThrow("qliqId");

        int id = cursor.getInt(iId);
        VisitPathEvent event = VisitPathEvent.fromValue(cursor.getInt(iEvent));
        UnixTimestamp event_start_time = new UnixTimestamp(cursor.getLong(iEvent_start_time));
        UnixTimestamp event_end_time = new UnixTimestamp(cursor.getLong(iEvent_end_time));
        String qliqId = cursor.getString(iQliqId);

        TrackerLogHistory retVal = new TrackerLogHistory(id, event, event_start_time, event_end_time, qliqId);

        return retVal;
    }

    /**
     * Returns true when at least one row with that id was removed, and false when none matched.
     */
    public static boolean delete(int logId) {
        int rows = DbUtil.getWritableDatabase().delete(DB_TABLE, "id = ?", new String[]{String.valueOf(logId)});
        return rows > 0 ? true : false;
    }

    /**
     * Returns the history rows for one qliqId and event, optionally limited to a time window
     * around curDateTime. On any error the stack trace is printed and whatever rows were already
     * gathered are returned, possibly an empty list; a null logEvent ends up here as well.
     */
    public static List<TrackerLogHistory> getHistoryFor(String profileId, VisitPathEvent logEvent, UnixTimestamp curDateTime) {
        List<TrackerLogHistory> retVal = new ArrayList<TrackerLogHistory>();

        try {
            String query = "SELECT * FROM " + DB_HIST_TABLE + " WHERE qliqId = ? ";
            if (curDateTime != null) {
                // The window runs from curDateTime.trimTime() to curDateTime.incOneDay(),
                // inclusive at both ends. These numbers are concatenated into the SQL, while only
                // qliqId and event are bound parameters.
                UnixTimestamp curDate = curDateTime.trimTime();
                UnixTimestamp curNextDay = curDateTime.incOneDay();

                query = "SELECT * FROM " + DB_HIST_TABLE + " WHERE qliqId = ? " + " and event_start_time >= " + curDate.getUnixTimestamp() + " " +
                        " and event_start_time <= " + curNextDay.getUnixTimestamp();
            }
            // Appended in both branches, so the second placeholder is always the event and the
            // argument array order below must stay qliqId, then event. When curDateTime is null,
            // the only filters are qliqId and event.
            query += " and event = ?;";
            Cursor cursor = DbUtil.getWritableDatabase().rawQuery(query, new String[]{profileId, String.valueOf(logEvent.toValue())});
            // moveToFirst is false on an empty result, which skips the loop and leaves the list
            // empty.
            if (cursor.moveToFirst()) {
                do {
                    TrackerLogHistory logItem = cursorToLogHistory(cursor);
                    retVal.add(logItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Throwable Ex) {
            Ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed.
     */
    public static long insert(TrackerLog log) {
        ContentValues args = logToArgs(log);
        long res = DbUtil.getWritableDatabase().insert(DB_TABLE, null, args);
        return res;
    }

    /**
     * The id field is not put, so the row's id is not taken from the TrackerLog.
     */
    private static ContentValues logToArgs(TrackerLog log) {
        ContentValues args = new ContentValues();

        args.put("timestamp", log.getTimestamp().getUnixTimestamp());
        args.put("latitude", log.getLatitude());
        args.put("longitude", log.getLongitude());
        args.put("user_state", (long) log.getUser_state().toValue());
        args.put("event", log.getEvent().toValue());
        args.put("gps_state", log.getGps().toValue());
        args.put("qliqId", log.getQliqId());
        args.put("visit_type", (long) log.getVisitType().toValue());
        args.put("distressed", log.getDistressed().toValue());
        args.put("accuracy", log.getAccuracy());
        args.put("battery_percentage", log.getBattery_percentage());

        return args;
    }

    /**
     * Loads every tracker_log row for the qliqId, with no ORDER BY. Unlike getHistoryFor,
     * exceptions are not caught and reach the caller. Returns an empty list when nothing matches.
     */
    public static List<TrackerLog> logsFromQliqId(String qliqId) {
        List<TrackerLog> thisQliqIdLogs = new ArrayList<TrackerLog>();
        Cursor cursor = DbUtil.getWritableDatabase().rawQuery("SELECT * FROM " + DB_TABLE + " WHERE qliqId = ?", new String[]{qliqId});
        if (cursor.moveToFirst()) {
            do {
                TrackerLog logItem = cursorToItem(cursor);
                thisQliqIdLogs.add(logItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return thisQliqIdLogs;
    }

    /**
     * This overload is chosen by argument type and writes to tracker_log_history. It returns the
     * row id, or -1 on failure.
     */
    public static long insert(TrackerLogHistory log) {
        ContentValues args = logToArgs(log);
        long res = DbUtil.getWritableDatabase().insert(DB_HIST_TABLE, null, args);
        return res;
    }

    /**
     * Only the two times, the event and qliqId are written; id is left out.
     */
    private static ContentValues logToArgs(TrackerLogHistory log) {
        ContentValues args = new ContentValues();
        args.put("event_start_time", log.getStartTime().getUnixTimestamp());
        args.put("event_end_time", log.getEndTime().getUnixTimestamp());
        args.put("event", log.getEvent().toValue());
        args.put("qliqId", log.getQliqId());

        return args;
    }
}
