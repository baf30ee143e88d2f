package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Appointments from the drawer's Personal training tab: the member books a free time with a note,
 * finds it under My appointments and cancels it; a type that needs payment leads to buying one of
 * its pricing options, after which it books.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

    @Test
    public void memberBooksAFreeTimeAndCancelsItAndAPaidTypeBooksOnceItsOptionIsBought() {
        AppDriver app = LoginJobsTest.loggedIn();
        openDrawerChild(app, 2, 2);
        // The studio's settings show three lines of a type's description and 14 days of free times.
        assertEquals(3, ((TextView) app.foreground().findViewById(R.id.appointment_description)).getMaxLines());
        clickRow(app, "Personal Training");
        RecyclerView times = (RecyclerView) find(app.foreground().getWindow().getDecorView(), RecyclerView.class);
        List<Object> sections = new ArrayList<>();
        for (int i = 0; i < times.getAdapter().getItemCount(); i++) {
            sections.add(((BaseSectionAdapter<?>) times.getAdapter()).getItemAt(i));
        }
        assertTrue(sections.contains(day(13)));
        // Two days ahead (outside the late-cancel window) the coach is free 09:00-12:00.
        clickRowUnder(app, day(2));
        ListView details = (ListView) app.foreground().findViewById(android.R.id.list);
        details.performItemClick(details.getChildAt(1), 1, 1);
        app.settle(2000);
        // Turned while the picker is open, the rebuilt picker still sets the time.
        app.recreate();
        details = (ListView) app.foreground().findViewById(android.R.id.list);
        AlertDialog picker = latestDialog();
        ((NumberPicker) picker.findViewById(R.id.wheel)).setValue(1);
        picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.settle(2000);
        details.performItemClick(details.getChildAt(3), 3, 3);
        app.settle(2000);
        AlertDialog notes = latestDialog();
        ((EditText) find(notes.getWindow().getDecorView(), EditText.class)).setText("Left wrist taped");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(2000);
        assertTrue(app.texts().contains("10:00 AM  ›"));
        app.foreground().findViewById(R.id.appointment_button).performClick();
        // The app gives its account check up to 10 s before it books.
        app.settle(25000);
        assertTrue(AppDriver.texts(latestDialog().getWindow().getDecorView()).contains("Personal Training is booked."));
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.settle(3000);

        openDrawerChild(app, 3, 2);
        clickRow(app, "10:00 AM - 11:00 AM");
        assertTrue(app.texts().contains("Cancel appointment"));
        // Sharing it hands its start time to a share target.
        ((MainNavigationActivity) app.foreground()).getActionBarCustomView().findViewById(R.id.schedule_share).performClick();
        String shared = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Personal Training - ") && shared.endsWith(", 10:00 AM"));
        app.foreground().findViewById(R.id.appointment_button).performClick();
        app.settle(2000);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(10000);
        assertTrue(AppDriver.texts(latestDialog().getWindow().getDecorView()).contains("Your appointment has been cancelled."));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(3000);

        // The hour is free again: the coach's morning is one stretch once more.
        openDrawerChild(app, 2, 2);
        clickRow(app, "Personal Training");
        assertEquals("9:00 AM - 12:00 PM", AppDriver.texts(rowUnder(app, day(2))).get(0));

        // A type that needs payment (listed under its own program, below) leads to buying one of
        // its pricing options.
        openDrawerChild(app, 2, 2);
        RecyclerView types = (RecyclerView) find(app.foreground().getWindow().getDecorView(), RecyclerView.class);
        types.scrollToPosition(types.getAdapter().getItemCount() - 1);
        app.settle(2000);
        clickRow(app, "Technique Review");
        clickRowUnder(app, day(2));
        app.foreground().findViewById(R.id.appointment_button).performClick();
        app.settle(25000);
        assertEquals(POSServicesActivity.class, app.foreground().getClass());
        // The catalog feed is polled with a delay: let the looper's clock run on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle(5000);
        // The site's search for the session type offers its own option, not the class passes.
        assertTrue(app.texts().contains("Technique review session"));
        assertFalse(app.texts().contains("Drop-in class"));
        PosJobsTest.click(app, "Technique review session");
        app.settleUntil(POSCheckoutActivity.class, 10000);
        assertTrue(PosJobsTest.shows(app, "$37.80"));
        PosJobsTest.pay(app, "1111", POSServicesActivity.class);

        // Back on the time picked, Book now books it.
        app.foreground().onBackPressed();
        app.settleUntil(MainNavigationActivity.class, 10000);
        app.foreground().findViewById(R.id.appointment_button).performClick();
        app.settle(25000);
        assertTrue(AppDriver.texts(latestDialog().getWindow().getDecorView()).contains("Technique Review is booked."));
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a drawer entry under a header, as a tap on it does. */
    static void openDrawerChild(AppDriver app, int group, int child) {
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        drawer.expandGroup(group);
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
        app.settle(10000);
    }

    /** Clicks the first row of the screen's list that shows that text. */
    static void clickRow(AppDriver app, String text) {
        RecyclerView list = (RecyclerView) find(app.foreground().getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                app.settle(10000);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + app.texts());
    }

    static void clickRowUnder(AppDriver app, String header) {
        rowUnder(app, header).performClick();
        app.settle(10000);
    }

    /** The first row under that section header. */
    static View rowUnder(AppDriver app, String header) {
        RecyclerView list = (RecyclerView) find(app.foreground().getWindow().getDecorView(), RecyclerView.class);
        // On a day with many free times the section can be below the fold: it is scrolled to first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (header.equals(((BaseSectionAdapter<?>) list.getAdapter()).getItemAt(i))) {
                list.scrollToPosition(i + 1);
                app.settle(1000);
            }
        }
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(header)) {
                return list.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no section " + header + " in " + app.texts());
    }

    /** The section name of the day that many days from today, as the lists head it. */
    static String day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("EEEE / MMMM dd").format(day.getTime()).toUpperCase();
    }

    /** The first shown view of that type under the given one. */
    static View find(View view, Class<?> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
