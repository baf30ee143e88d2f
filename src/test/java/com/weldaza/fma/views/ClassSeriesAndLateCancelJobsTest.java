package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.views.fragments.ClassSignupFragment;
import com.galrelor.domain.ClassTypeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInBackend;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Booking a class as a weekly series from its sign-up screen, and the late-cancel warning of a
 * booking inside the studio's late-cancel hours ("Power Hour", a few hours from the stand-in's
 * start), from the app's start, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassSeriesAndLateCancelJobsTest {

    /**
     * One test covers both jobs: the series booked here holds today's class that the late cancel
     * then needs.
     */
    @Test
    public void bookSeriesThenLateCancel() {
        AppDriver app = ClassJobsTest.classesTab();

        // "Book recurring" opens the sign-up screen. With its only day unticked there is no class
        // to book: the booking is refused, the summary lists none and nothing is booked.
        ClassTypeObject klass = ClassJobsTest.open(app, "Power Hour", 1);
        ListView rows = signup(app);
        // Its rows in white on their dark panel.
        assertEquals(Color.WHITE, ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getCurrentTextColor());
        // Row 1 opens the dialog of weekdays the series repeats on.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        app.settle(2000);
        ListView days = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Tapping the only listed day toggles it off, so no weekday is left to book on.
        days.performItemClick(days.getChildAt(0), 0, 0);
        ClassJobsTest.press(app, DialogInterface.BUTTON_POSITIVE);
        // Row 4's second text is the number of classes the series would book.
        assertEquals("0", AppDriver.texts(rows.getAdapter().getView(4, null, rows)).get(1));
        // Visits are counted before the attempt, so an unchanged count shows the refused booking
        // wrote nothing.
        int visits = StandInBackend.state().getAsJsonArray("visits").size();
        app.foreground().findViewById(R.id.class_reservation_recurring).performClick();
        app.settle(5000);
        assertEquals(List.of("Booking summary", "Share", "Close", "Add reminder"), ClassJobsTest.dialogTexts());
        assertEquals(visits, StandInBackend.state().getAsJsonArray("visits").size());
        ClassJobsTest.press(app, DialogInterface.BUTTON_NEGATIVE);

        // An end date two weeks on makes three weekly classes, which are booked in one go, listed
        // in the summary and under "My classes".
        rows = signup(app);
        // Row 3 opens the calendar for the series' end date.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        app.settle(2000);
        Calendar end = Calendar.getInstance();
        end.setTime(klass.getStartDate());
        // Start, start + 7 and start + 14 days all fall on or before this end, so 3 classes.
        end.add(Calendar.DAY_OF_MONTH, 14);
        pickDate(end);
        ClassJobsTest.press(app, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.texts(rows.getAdapter().getView(4, null, rows)).contains("3"));
        app.foreground().findViewById(R.id.class_reservation_recurring).performClick();
        app.settle(5000);
        List<String> summary = ClassJobsTest.dialogTexts();
        assertEquals("Booking summary", summary.get(0));
        // Each with its date and time as the lists show them.
        for (int i = 0; i < 3; i++) {
            // Class i is 7 × i days after the first, e.g. i = 2 is 14 days on, then a 12-hour time
            // with AM or PM.
            assertTrue(summary.get(i + 1), summary.get(i + 1).matches(day(klass.getStartDate(), 7 * i) + " \\d+:\\d\\d [AP]M"));
        }
        ClassJobsTest.press(app, DialogInterface.BUTTON_NEGATIVE);
        app.foreground().onBackPressed();
        app.settle(5000);
        // Group 3, child 0 is My classes; the new bookings all appear there.
        ClassJobsTest.drawerItem(app, 3, 0);
        assertEquals(3, Collections.frequency(ClassJobsTest.listTexts(app), "Power Hour"));

        // The first, today inside the late-cancel hours: its cancel warns that it is a late cancel.
        ClassJobsTest.drawerItem(app, 2, 0);
        ClassJobsTest.open(app, "Power Hour", 14);
        ClassJobsTest.button(app, R.id.class_button, "Cancel booking").performClick();
        app.settle(2000);
        assertTrue(ClassJobsTest.dialogTexts().contains(
                "Cancelling Power Hour now is a late cancel and may cost you a visit. Cancel anyway?"));
        ClassJobsTest.press(app, DialogInterface.BUTTON_POSITIVE);
        app.settle(5000);
        assertTrue(ClassJobsTest.dialogTexts().contains("Your booking for Power Hour has been cancelled."));
        ClassJobsTest.press(app, DialogInterface.BUTTON_POSITIVE);
        app.settle(5000);
        // The button reads Book again once the booking is cancelled.
        ClassJobsTest.button(app, R.id.class_button, "Book");
    }

    /** Opens the sign-up screen from the class's details; its list of rows. */
    private static ListView signup(AppDriver app) {
        ClassJobsTest.button(app, R.id.book_multiple, "Book recurring").performClick();
        app.settle(5000);
        assertTrue(((MainNavigationActivity) app.foreground()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content) instanceof ClassSignupFragment);
        return (ListView) app.foreground().findViewById(R.id.class_reservation_list);
    }

    /**
     * Short date in the default locale, as the summary prints it. DAY_OF_MONTH carries over month
     * ends, e.g. the 25th plus 14 days is in the next month.
     */
    private static String day(java.util.Date date, int plusDays) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return DateFormat.getDateInstance(DateFormat.SHORT).format(day.getTime());
    }

    /** Taps that day in the open calendar dialog, as the calendar reports a tapped day. */
    private static void pickDate(Calendar day) {
        // A day cannot be tapped through the view here, so the listener the screen set is read
        // from the view's internal delegate and called directly.
        android.widget.CalendarView calendar = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        android.widget.CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        // Calendar.MONTH is zero-based, as this listener expects, e.g. 0 for January.
        listener.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Depth-first; returns the first CalendarView in the tree, or null when there is none.
     */
    private static android.widget.CalendarView find(android.view.View view) {
        if (view instanceof android.widget.CalendarView) {
            return (android.widget.CalendarView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.CalendarView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
