package com.bravilin.utils;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons in the default time zone.
 */
public class TimeUtils {

    /**
     * True when both fall on the same calendar day (same year and day of year).
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Calendar cal) {
        return isSameDay(cal, Calendar.getInstance());
    }

    public static boolean isToday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return isToday(cal);
    }

    /**
     * month is zero based, as in Calendar (0 is January).
     */
    public static boolean isToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == year
                && today.get(Calendar.MONTH) == month
                && today.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * A relative label such as "5 minutes ago" for a time within the last hour; null for any
     * older or future time, so the caller shows the date and time instead.
     */
    public static String getTimeAgo(long timeInMillis) {
        long now = System.currentTimeMillis();
        long diff = now - timeInMillis;
        if (diff < 0 || diff >= DateUtils.HOUR_IN_MILLIS) {
            return null;
        }
        return DateUtils.getRelativeTimeSpanString(timeInMillis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
