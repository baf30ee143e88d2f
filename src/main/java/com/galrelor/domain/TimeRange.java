package com.galrelor.domain;

import java.util.Calendar;
import java.util.Date;

/**
 * A span of time from start to end.
 */
public class TimeRange {

    private Date start;
    private Date end;

    public Calendar getStartAsCalendar() {
        return toCalendar(start);
    }

    public Calendar getEndAsCalendar() {
        return toCalendar(end);
    }

    /**
     * True when the time lies within the range, start included and end excluded.
     */
    boolean contains(Calendar time) {
        // Throws if start or end is null. A time equal to end is outside the range.
        return !time.getTime().before(start) && time.getTime().before(end);
    }

    /**
     * Uses the default time zone and locale. A null date makes setTime throw.
     */
    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
