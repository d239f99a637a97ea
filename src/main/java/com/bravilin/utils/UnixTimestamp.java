package com.bravilin.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A point in time kept as a calendar in the default time zone, read and written as Unix seconds.
 * The database and the server exchange the seconds (getUnixTimestamp); the calendar side serves
 * date arithmetic and display.
 */
public class UnixTimestamp extends GregorianCalendar {

    /**
     * The epoch (0 seconds), the value an unset timestamp keeps.
     */
    public UnixTimestamp() {
        this(0L);
    }

    /**
     * seconds since the epoch; for example 86400 is 1970-01-02 00:00 UTC.
     */
    public UnixTimestamp(long seconds) {
        super();
        setTimeInMillis(seconds * 1000L);
    }

    public UnixTimestamp(Date date) {
        super();
        setTime(date);
    }

    public UnixTimestamp(Calendar calendar) {
        super();
        setTimeInMillis(calendar.getTimeInMillis());
    }

    public static UnixTimestamp now() {
        return new UnixTimestamp(System.currentTimeMillis() / 1000L);
    }

    /**
     * Whole seconds since the epoch; milliseconds are dropped.
     */
    public long getUnixTimestamp() {
        return getTimeInMillis() / 1000L;
    }

    /**
     * A copy set to 00:00:00.000 of the same day; this object is left unchanged.
     */
    public UnixTimestamp trimTime() {
        UnixTimestamp result = new UnixTimestamp(this);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * A copy moved forward by the given number of calendar days; this object is left unchanged.
     */
    public UnixTimestamp incDays(int days) {
        UnixTimestamp result = new UnixTimestamp(this);
        result.add(Calendar.DAY_OF_MONTH, days);
        return result;
    }

    public UnixTimestamp incOneDay() {
        return incDays(1);
    }

    /**
     * Date and time in the default locale, for example "Mar 5, 2020 3:07 PM".
     */
    public String toFormattedDate() {
        return toFormattedDate(false);
    }

    /**
     * With shortFormat the date is in the locale's short form, for example "3/5/20 3:07 PM".
     */
    public String toFormattedDate(boolean shortFormat) {
        DateFormat format = DateFormat.getDateTimeInstance(shortFormat ? DateFormat.SHORT : DateFormat.MEDIUM, DateFormat.SHORT);
        return format.format(getTime());
    }

    /**
     * Full date and time in the default locale, for example "Thursday, March 5, 2020 3:07 PM".
     */
    public String toFullDate() {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
        return format.format(getTime());
    }

    /**
     * ISO 8601 with the zone offset, for example "2020-03-05T15:07:00-0600".
     */
    public String toIsoDate() {
        return ISO8601DateParser.toString(this);
    }

    /**
     * Date and time on the device's clock, without a zone, for example "2020-03-05 15:07:00".
     */
    public String toLocalDate() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(getTimeZone());
        return format.format(getTime());
    }
}
