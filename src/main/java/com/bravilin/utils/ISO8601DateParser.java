/*
 * Converts between Date and ISO 8601 text with a numeric zone offset. parse first rewrites the
 * zone into the +hhmm form SimpleDateFormat reads, then tries a pattern with the zone and falls
 * back to one without it; toString writes the same +hhmm form back.
 */
package com.bravilin.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ISO8601DateParser
{
    public static Date parse(String input) throws ParseException
    {
        SimpleDateFormat formatter = null;
        // A trailing Z becomes +0000, and a colon offset such as +05:30 becomes +0530, since the Z
        // pattern expects no colon.
        if (input.endsWith("Z"))
            input = input.substring(0, input.length() - 1) + "+0000";
        else
            input = input.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
        try
        {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            Date date = formatter.parse(input);
            return date;
        } catch (ParseException e)
        {
            // The zoneless pattern reads the time in the device's default zone; if this also
            // fails, its ParseException reaches the caller.
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = formatter.parse(input);
            return date;
        }
    }

    public static Date toDate(Calendar calendar)
    {
        return calendar.getTime();
    }

    public static String toString(Date date)
    {
    	SimpleDateFormat formatter = null;
    	// when the ZZZ format is specified, it is a four-digit signed value of the ISO 8601 format (that is, +hhmm or -hhmm).
        formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");

        // Formats in the device's default zone, and parse reads this output back unchanged.
        return formatter.format(date);
    }

    public static String toString(Calendar calendar)
    {
        return toString(toDate(calendar));
    }
}
