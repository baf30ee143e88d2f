/*
 * Builds a MonthPagerAdapter on a ViewPager, places the pager at page 499, and checks the
 * adapter's current month after paging forward and back and after shiftMonths moves to a chosen
 * date. assertMonth compares only year and month, so the day of today or of the chosen date does
 * not matter.
 */
package com.weldaza.fma.views.widgets.calendarview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Month paging of the calendar: three month views recycled across the pager's pages always show
 * the month before, the current one and the one after.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthPagingTest {

    @Test
    public void swipingAndShiftingKeepNeighbouringMonths() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        MonthPagerAdapter adapter = new MonthPagerAdapter(LayoutInflater.from(activity), pager);
        pager.setAdapter(adapter);
        // The test expects page 499 to show today's month; passing false skips the smooth scroll,
        // so the page changes at once.
        pager.setCurrentItem(499, false);
        Calendar today = CalendarUtils.getToday();
        assertMonth(today, 0, adapter.getCurrentMonth());

        adapter.goToNextMonth();
        assertMonth(today, 1, adapter.getCurrentMonth());

        // After +1, two steps back leave the current month at one before today's.
        adapter.goToPreviousMonth();
        adapter.goToPreviousMonth();
        assertMonth(today, -1, adapter.getCurrentMonth());

        Calendar june = Calendar.getInstance();
        june.set(2030, Calendar.JUNE, 15);
        // Re-bases the pages on 15 June 2030, so one step forward must give July 2030.
        adapter.shiftMonths(june);
        adapter.goToNextMonth();
        assertMonth(june, 1, adapter.getCurrentMonth());
    }

    private static void assertMonth(Calendar from, int months, Calendar shown) {
        Calendar expected = (Calendar) from.clone();
        // Setting day 1 keeps the expected month tied to months only, not to the day the test
        // runs.
        expected.set(Calendar.DAY_OF_MONTH, 1);
        expected.add(Calendar.MONTH, months);
        // year*12+month gives one number per month: June 2030 is 2030*12+5 = 24365 and July is
        // 24366, so a year boundary compares correctly too.
        assertEquals(expected.get(Calendar.YEAR) * 12 + expected.get(Calendar.MONTH),
                shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH));
    }
}
