package com.weldaza.fma.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormats {

    private static final Locale[] CJK_LOCALES = new Locale[]{Locale.CHINA, Locale.CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.KOREA, Locale.KOREAN};

    /**
     * Return a DateFormat that produces just the time, in the appropriate Locale-specific format.
     * For these Chinese and Korean locales ONLY, use the UK short time format.
     */
    public static DateFormat getTimeFormat() {
        boolean isCjk = false;
        for (Locale cjkLocale : CJK_LOCALES) {
            // Needs an exact match on language and country, so a locale such as zh_TW or ko with a
            // variant is not treated as CJK.
            if (Locale.getDefault().equals(cjkLocale)) {
                isCjk = true;
                break;
            }
        }
        return isCjk
                ? DateFormat.getTimeInstance(DateFormat.SHORT, Locale.UK)
                : DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    public static String getWeekdayName(int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        // Month 7 is August because Calendar months are zero-based. Adding dayOfWeek days to this
        // Saturday gives 1 = Sunday, matching Calendar.SUNDAY..SATURDAY.
        calendar.set(2011, 7, 6, 0, 0, 0);  // August 6, 2011 was a Saturday
        calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek);
        // %ta gives the short weekday name in the default locale.
        return String.format("%ta", calendar);
    }

    public static String formatTime(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The time
        // zone is the device default.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
