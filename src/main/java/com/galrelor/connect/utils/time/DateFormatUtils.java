package com.galrelor.connect.utils.time;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as shown to the user.
 */
public class DateFormatUtils {

    /**
     * The date in the device locale's medium style; empty for null.
     */
    public static String formatDate(Date date) {
        // A new formatter on each call picks up the current default locale. DateFormat instances
        // are not thread-safe.
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
