package com.weldaza.fma.views;

import static com.weldaza.fma.views.AppointmentJobsTest.clickRow;
import static com.weldaza.fma.views.AppointmentJobsTest.latestDialog;
import static com.weldaza.fma.views.AppointmentJobsTest.openDrawerChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Workshops from the drawer's Workshops tab: the coming months' multi-day workshops; the member
 * enrolls in a free one and finds its days among the upcoming visits; one that needs payment leads
 * to buying one of its own pricing options, after which it books.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkshopJobsTest {

    @Test
    public void memberEnrollsAndAPaidWorkshopBooksOnceItsOptionIsBought() {
        AppDriver app = LoginJobsTest.loggedIn();
        // Group 2, child 1 of the drawer is the Workshops tab.
        openDrawerChild(app, 2, 1);
        // Both seeded workshops fall in the months shown: one in 10 days, one in 40.
        assertTrue(app.texts().contains("Footwork Intensive"));
        assertTrue(app.texts().contains("Fight Camp Weekend"));
        clickRow(app, "Footwork Intensive");
        // Its details: dates and times as the lists show them, the location and description in
        // white on their dark panel.
        String dates = ((TextView) app.foreground().findViewById(R.id.class_info_time)).getText().toString();
        // Start and end dates with two-digit years, then a 12-hour time range with AM or PM.
        assertTrue(dates, dates.matches("\\d+/\\d+/\\d\\d - \\d+/\\d+/\\d\\d \\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M"));
        assertEquals(Color.WHITE, ((TextView) app.foreground().findViewById(R.id.class_detail)).getCurrentTextColor());
        app.foreground().findViewById(R.id.class_button).performClick();
        // The app gives its account check up to 10 s before it enrolls.
        app.settle(25000);
        assertTrue(AppDriver.texts(latestDialog().getWindow().getDecorView()).contains("You are booked into Footwork Intensive."));

        openDrawerChild(app, 3, 0);
        // The workshop's days (the last 12 days ahead) follow the member's earlier classes.
        RecyclerView visits = (RecyclerView) AppointmentJobsTest.find(app.foreground().getWindow().getDecorView(), RecyclerView.class);
        // Scrolls to the last row so the newest visits, the workshop's, are bound and their texts
        // can be read.
        visits.scrollToPosition(visits.getAdapter().getItemCount() - 1);
        app.settle(2000);
        assertTrue(app.texts().contains(AppointmentJobsTest.day(12)));
        assertTrue(app.texts().contains("Footwork Intensive"));

        openDrawerChild(app, 2, 1);
        clickRow(app, "Fight Camp Weekend");
        app.foreground().findViewById(R.id.class_button).performClick();
        app.settle(25000);
        // Booking without a pricing option leads to the services screen to buy one.
        assertEquals(POSServicesActivity.class, app.foreground().getClass());
        assertTrue(app.texts().contains("Almost there! Buy a pricing option to complete your booking."));
        // The options that pay for the workshops' program, not the class passes.
        assertTrue(PosJobsTest.shows(app, "Workshop entry"));
        // A class pass does not pay for the workshop, so it is not offered.
        assertFalse(app.texts().contains("Drop-in class"));
        // The service tapped is checked out from the action bar and a saved card pays for it.
        PosJobsTest.click(app, "Workshop entry");
        app.settle(2000);
        // The toolbar's up arrow shows beside the checkout action mode.
        View up = AppointmentJobsTest.find(app.foreground().findViewById(R.id.toolbar), ImageButton.class);
        assertTrue(up.isShown());
        PosJobsTest.click(app, "Checkout");
        // Waits up to 10 s for checkout to come to the front, rather than settling for a fixed
        // time.
        app.settleUntil(POSCheckoutActivity.class, 10000);
        assertTrue(PosJobsTest.shows(app, "$129.60"));
        // Pays with the saved card, then waits for the services screen again.
        PosJobsTest.pay(app, "1111", POSServicesActivity.class);

        // The up arrow goes back to the workshop, where Book now enrolls the member.
        AppointmentJobsTest.find(app.foreground().findViewById(R.id.toolbar), ImageButton.class).performClick();
        app.settleUntil(MainNavigationActivity.class, 10000);
        // The same button as before now books, because the option is bought.
        app.foreground().findViewById(R.id.class_button).performClick();
        app.settle(25000);
        assertTrue(AppDriver.texts(latestDialog().getWindow().getDecorView()).contains("You are booked into Fight Camp Weekend."));
    }
}
