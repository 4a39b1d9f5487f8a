/*
 * Parses the day part of server date texts with a strict "yyyy-MM-dd" format and formats dates
 * back, using the default locale and time zone. parseDate feeds formatDate and toCalendar, and
 * anything it can't read becomes null, "" or today respectively.
 */
package com.wx.one.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the newer screens; the server writes them as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil2 {
    /**
     * Serves both as the pattern and, by its length of 10, as the number of leading characters
     * that hold the day.
     */
    private static final String DAY = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return format(new Date(), DAY);
    }

    /** The day of a date text ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"), or null when it has none. */
    public static Date parseDate(String text) {
        // Texts shorter than 10 characters after trimming can't hold a day.
        if (text == null || text.trim().length() < DAY.length()) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.getDefault());
        // Strict parsing rejects values such as month 13 or day 32 instead of rolling them over.
        f.setLenient(false);
        try {
            // Only the first 10 characters are parsed, so the time part is dropped; "/" is turned
            // into "-" so "yyyy/MM/dd" is accepted too.
            return f.parse(text.trim().substring(0, DAY.length()).replace('/', '-'));
        } catch (ParseException e) {
            return null;
        }
    }

    /** The day of a date text as "yyyy-MM-dd" ("" when it has none). */
    public static String formatDate(String text) {
        Date d = parseDate(text);
        return d == null ? "" : format(d, DAY);
    }

    public static boolean isSameDay(Date a, Date b) {
        // Compares the two days as formatted texts in the default time zone; a null on either side
        // is never the same day.
        return a != null && b != null && format(a, DAY).equals(format(b, DAY));
    }

    /** The day of a date text; today when it has none. */
    public static Calendar toCalendar(String text) {
        Calendar c = Calendar.getInstance();
        Date d = parseDate(text);
        if (d != null) {
            // A parsed day carries midnight as its time; otherwise the current time stays.
            c.setTime(d);
        }
        return c;
    }
}
