package com.galrelor.connect.utils.time;

import com.galrelor.android.util.time.FastDateFormat;

import java.util.Locale;

/**
 * Date formats of the API.
 */
public class DateFormatter {

    /**
     * The API's date-time format, for example 2024-03-01T18:30:00.
     */
    public static final FastDateFormat API_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
}
