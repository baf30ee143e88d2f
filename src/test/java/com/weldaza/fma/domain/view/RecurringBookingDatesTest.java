package com.weldaza.fma.domain.view;

import static org.junit.Assert.assertEquals;

import com.weldaza.fma.model.ClassSchedule;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Recurring sign-up: the dates booked for an interval, weekdays and a date range.
 */
public class RecurringBookingDatesTest {

    /**
     * Formats in the default time zone, the same one the GregorianCalendar dates use, so each date
     * formats to its own day.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** A schedule running Mondays and Thursdays. */
    private static ClassSchedule mondaysAndThursdays() {
        ClassSchedule schedule = new ClassSchedule();
        schedule.setDaySunday(false);
        schedule.setDayMonday(true);
        schedule.setDayTuesday(false);
        schedule.setDayWednesday(false);
        schedule.setDayThursday(true);
        schedule.setDayFriday(false);
        schedule.setDaySaturday(false);
        return schedule;
    }

    private static List<String> dates(String amount, String type, boolean[] selected, Date start, Date end) {
        ClassSchedule schedule = mondaysAndThursdays();
        // The map's key order sets which day each entry of selected refers to. {true, false} gives
        // Mondays only and {false, true} Thursdays only.
        String[] days = schedule.getDaysOfWeekString().keySet().toArray(new String[0]);
        List<String> result = new ArrayList<>();
        for (Date date : ClassBookingPresenter.calculateDates(days, amount, selected, type, schedule, start, end)) {
            result.add(DAY.format(date));
        }
        return result;
    }

    @Test
    public void selectedWeekdaysInEveryNthWeekOrMonthWithinTheRange() {
        // Monday 2 March 2026 to Thursday 26 March 2026, both ends included.
        Date start = new GregorianCalendar(2026, 2, 2, 18, 0).getTime();
        // Month is zero-based (2 is March). The end is midnight of 26 March, yet 26 March is still
        // booked, and 2 March counts although the start is 18:00.
        Date end = new GregorianCalendar(2026, 2, 26).getTime();

        assertEquals(List.of("2026-03-02", "2026-03-05", "2026-03-09", "2026-03-12", "2026-03-16",
                "2026-03-19", "2026-03-23", "2026-03-26"),
                dates("1", "week(s)", new boolean[]{true, true}, start, end));
        // Every second week, Thursdays only: the weeks of 2 and 16 March.
        assertEquals(List.of("2026-03-05", "2026-03-19"),
                dates("2", "week(s)", new boolean[]{false, true}, start, end));

        // Every second month from 2 March to 30 May: March and May, Mondays only.
        Date mayEnd = new GregorianCalendar(2026, 4, 30).getTime();
        // April is skipped. March gives five Mondays, 30 March included, and May four, up to the
        // end on 30 May.
        assertEquals(List.of("2026-03-02", "2026-03-09", "2026-03-16", "2026-03-23", "2026-03-30",
                "2026-05-04", "2026-05-11", "2026-05-18", "2026-05-25"),
                dates("2", "month(s)", new boolean[]{true, false}, start, mayEnd));
    }
}
