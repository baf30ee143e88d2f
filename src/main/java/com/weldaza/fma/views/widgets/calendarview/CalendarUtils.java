package com.weldaza.fma.views.widgets.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * Day-based calendar helpers.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * Today at midnight, in the default time zone.
     */
    public static Calendar getToday() {
        // Uses the default time zone and locale.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * Age in whole years on today's date; a year is added on the birthday itself.
     */
    public static int getAge(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = getToday();
        // The time of birth is ignored. Someone born on the 10th is 29 on the 9th of that month 30
        // years later. A 29 February birthday counts from 1 March in other years.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
