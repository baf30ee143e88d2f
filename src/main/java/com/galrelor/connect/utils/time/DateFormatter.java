package com.galrelor.connect.utils.time;

import org.apache.commons.lang3.time.FastDateFormat;

import java.util.Locale;

/**
 * Date formats shared by the sales API calls.
 */
public final class DateFormatter {

    /**
     * Local date and time as the sales API reads it, for example 2017-05-04T09:30:00; formats a
     * Date or a Calendar.
     */
    public static final FastDateFormat API_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private DateFormatter() {
    }
}
