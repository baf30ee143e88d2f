package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.fragments.ClassDetailFragment;
import com.galrelor.domain.ClassTypeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The class jobs from the app's start, logged in as the stand-in member: the Classes tab lists the
 * week's classes by day; a class opens its details; booking takes a place and shows under "My
 * classes"; a class is shared; a booking is cancelled; a class about to start is checked in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    /**
     * 24 × 60 × 60000 = 86,400,000 ms in a day.
     */
    private static final long DAY = 24 * 60 * 60000L;

    /**
     * The static state of the app outlives one test, so the class jobs run as steps of one test
     * after one log-in.
     */
    @Test
    public void scheduleDetailsBookCancelAndCheckIn() {
        // One log-in serves every step, so each step starts from the screen the one before left.
        AppDriver app = classesTab();

        // The Classes tab: day headers, each followed by that day's classes of the tab's programs
        // (not the Workshops tab's "Saturday Fight Camp").
        BaseSectionAdapter<?> adapter = (BaseSectionAdapter<?>) list(app).getAdapter();
        // The list starts with a day header, not a class.
        assertTrue(adapter.getItemAt(0) instanceof String);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAt(i) instanceof ClassTypeObject) {
                names.add(((ClassTypeObject) adapter.getItemAt(i)).getName());
            }
        }
        assertTrue(names.containsAll(List.of("Boxing Basics", "Bag Blast", "Sparring Skills", "Core and Footwork")));
        assertFalse(names.contains("Saturday Fight Camp"));

        // A class's details: name, teacher, time and places; the description in white on its dark panel.
        ClassTypeObject sparring = open(app, "Sparring Skills", 6);
        assertTrue(content(app) instanceof ClassDetailFragment);
        List<String> texts = app.texts();
        assertTrue(texts.contains("Sparring Skills"));
        assertTrue(texts.contains("Dana Reyes"));
        // This class holds 2 places.
        assertTrue(texts.contains(sparring.getNumberRegistered() + " of 2 booked"));
        // Its date and time as the lists show them.
        String time = ((TextView) app.foreground().findViewById(R.id.class_info_time)).getText().toString();
        // Date with a two-digit year, then start and end times.
        assertTrue(time, time.matches("\\d+/\\d+/\\d\\d \\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M"));
        assertEquals(Color.WHITE, ((TextView) app.foreground().findViewById(R.id.class_detail)).getCurrentTextColor());
        // Sharing it hands the class's name and length to a share target.
        ((MainNavigationActivity) app.foreground()).getActionBarCustomView().findViewById(R.id.schedule_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sparring Skills (60 min) "));
        back(app);

        // Booking takes a place, offers a calendar reminder and shows under "My classes".
        ClassTypeObject klass = open(app, "Boxing Basics", 1);
        // Read before booking so the count after can be compared to it.
        int booked = klass.getNumberRegistered();
        button(app, R.id.class_button, "Book").performClick();
        app.settle(5000);
        List<String> dialog = dialogTexts();
        assertTrue(dialog.contains("You are booked into Boxing Basics."));
        assertTrue(dialog.contains("Add reminder"));
        press(app, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.texts().contains((booked + 1) + " of 12 booked"));
        // Only checks the label changed; the button is not pressed.
        button(app, R.id.class_button, "Cancel booking");
        drawerItem(app, 3, 0);
        assertTrue(listTexts(app).contains("Boxing Basics"));

        // Cancelling it gives the place back.
        drawerItem(app, 2, 0);
        // Once booked, the same class is listed with status 2 instead of 1.
        open(app, "Boxing Basics", 2);
        button(app, R.id.class_button, "Cancel booking").performClick();
        app.settle(2000);
        assertTrue(dialogTexts().contains("Do you want to cancel your booking for Boxing Basics?"));
        press(app, DialogInterface.BUTTON_POSITIVE);
        app.settle(5000);
        assertTrue(dialogTexts().contains("Your booking for Boxing Basics has been cancelled."));
        press(app, DialogInterface.BUTTON_POSITIVE);
        app.settle(5000);
        // The count is back to the one read before booking.
        assertTrue(app.texts().contains(booked + " of 12 booked"));
        button(app, R.id.class_button, "Book");
        back(app);

        // A booked class about to start offers check-in; once checked in, no longer.
        open(app, "Lunch Express", 1);
        button(app, R.id.class_button, "Book").performClick();
        app.settle(5000);
        press(app, DialogInterface.BUTTON_NEUTRAL);
        button(app, R.id.book_multiple, "Check me in").performClick();
        app.settle(5000);
        assertEquals(View.GONE, app.foreground().findViewById(R.id.book_multiple).getVisibility());
        back(app);
        // After check-in the class is listed with status 14.
        open(app, "Lunch Express", 14);
        assertEquals(View.GONE, app.foreground().findViewById(R.id.book_multiple).getVisibility());
    }

    /** Logged in, the Classes tab of the drawer's Booking group opened. */
    static AppDriver classesTab() {
        AppDriver app = LoginJobsTest.loggedIn();
        drawerItem(app, 2, 0);
        return app;
    }

    private static void back(AppDriver app) {
        app.foreground().onBackPressed();
        app.settle(5000);
    }

    static void drawerItem(AppDriver app, int group, int child) {
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
        app.settle(5000);
    }

    /** Opens the first listed class of that name and status (more than a day ahead, if any is). */
    static ClassTypeObject open(AppDriver app, String name, int status) {
        RecyclerView list = list(app);
        BaseSectionAdapter<?> adapter = (BaseSectionAdapter<?>) list.getAdapter();
        int pick = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAt(i) instanceof ClassTypeObject) {
                ClassTypeObject item = (ClassTypeObject) adapter.getItemAt(i);
                // The first match is taken whatever its start; each later match starting more than
                // a day ahead replaces it.
                if (item.getName().equals(name) && item.getStatus().getId() == status && (pick < 0
                        || item.getStartDate().getTime() > System.currentTimeMillis() + DAY)) {
                    pick = i;
                }
            }
        }
        ClassTypeObject picked = (ClassTypeObject) adapter.getItemAt(pick);
        // Scrolling lays the row out; findViewHolderForAdapterPosition has no holder for a
        // position not laid out.
        list.scrollToPosition(pick);
        app.settle(1500);
        list.findViewHolderForAdapterPosition(pick).itemView.performClick();
        app.settle(5000);
        return picked;
    }

    /** The texts of every row of the screen's list, scrolled through. */
    static List<String> listTexts(AppDriver app) {
        RecyclerView list = list(app);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and given time to lay out before its holder is read.
            list.scrollToPosition(i);
            app.settle(300);
            texts.addAll(AppDriver.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return texts;
    }

    private static Fragment content(AppDriver app) {
        return ((MainNavigationActivity) app.foreground()).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static RecyclerView list(AppDriver app) {
        return (RecyclerView) content(app).getView().findViewById(android.R.id.list);
    }

    /** The visible button of that id, checked to read that label. */
    static View button(AppDriver app, int id, String label) {
        TextView button = (TextView) app.foreground().findViewById(id);
        // Fails on a hidden button as well as on a wrong label.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(label, button.getText().toString());
        return button;
    }

    /** The newest dialog on screen other than a progress dialog. */
    private static android.app.AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched newest first; shown dialogs that have since closed, and progress dialogs, are
        // passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return (android.app.AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Presses that button of the dialog and lets the app act on it. */
    static void press(AppDriver app, int which) {
        dialog().getButton(which).performClick();
        app.settle(3000);
    }

    static List<String> dialogTexts() {
        return AppDriver.texts(dialog().getWindow().getDecorView());
    }
}
