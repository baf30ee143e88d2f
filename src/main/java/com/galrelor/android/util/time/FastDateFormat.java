/*
 * Wraps one SimpleDateFormat and synchronizes each format call on the wrapper, because
 * SimpleDateFormat keeps mutable state while it formats. getInstance makes a new wrapper on every
 * call.
 */
package com.galrelor.android.util.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date format that may be shared between threads.
 */
public class FastDateFormat {

    private final SimpleDateFormat format;

    private FastDateFormat(String pattern, Locale locale) {
        format = new SimpleDateFormat(pattern, locale);
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        return new FastDateFormat(pattern, locale);
    }

    public synchronized String format(Date date) {
        return format.format(date);
    }

    public synchronized String format(Calendar calendar) {
        // The clone lets the calendar's time zone apply to this call only, so the shared format
        // keeps its own zone.
        SimpleDateFormat zoned = (SimpleDateFormat) format.clone();
        zoned.setTimeZone(calendar.getTimeZone());
        return zoned.format(calendar.getTime());
    }
}
