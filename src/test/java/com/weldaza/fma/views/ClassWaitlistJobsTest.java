package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.galrelor.domain.ClassTypeObject;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A full class offers its waitlist and the entry shows under "My waitlists"; a class the member
 * has no pass for sends the member to buy one of its own pricing options, after which it books;
 * that booking uses the one-session pass up until it is cancelled in time.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassWaitlistJobsTest {

    @Test
    public void fullClassOffersTheWaitlistAndAnUnpaidClassBooksOnceItsOptionIsBought() {
        AppDriver app = ClassJobsTest.classesTab();
        ClassTypeObject sparring = ClassJobsTest.open(app, "Sparring Skills", 6);
        ClassJobsTest.button(app, R.id.class_button, "Join waitlist").performClick();
        app.settle(5000);
        assertTrue(ClassJobsTest.dialogTexts().contains("You have been added to the waitlist for Sparring Skills."));
        ClassJobsTest.press(app, DialogInterface.BUTTON_POSITIVE);
        // Joining turns the same button into Leave waitlist.
        ClassJobsTest.button(app, R.id.class_button, "Leave waitlist");
        // Group 3, child 1 is My waitlists.
        ClassJobsTest.drawerItem(app, 3, 1);
        // Listed with the member's place in the line, under its day and at its time as My classes shows them.
        assertTrue(app.texts().contains("Sparring Skills (1)"));
        // Upper-cased day heading in the default locale, e.g. "MONDAY / MARCH 4".
        assertTrue(app.texts().contains(new SimpleDateFormat("EEEE / MMMM d").format(sparring.getStartDate()).toUpperCase()));
        // Two spaces between the time and the length; the match is exact.
        assertTrue(app.texts().contains("7:00 PM  60 min"));

        ClassJobsTest.drawerItem(app, 2, 0);
        ClassTypeObject unpaid = ClassJobsTest.open(app, "Bag Blast", 8);
        ClassJobsTest.button(app, R.id.class_button, "Book").performClick();
        app.settle(5000);
        assertEquals(POSServicesActivity.class, app.foreground().getClass());
        // Compared by id: the class read back from the intent extra is a separate object.
        ClassTypeObject forClass = app.foreground().getIntent().getParcelableExtra("POSServicesFragment.ARG_CLASS");
        assertEquals(unpaid.getId(), forClass.getId());
        // The options that pay for its program (Conditioning), not the boxing passes.
        assertTrue(PosJobsTest.shows(app, "Conditioning drop-in"));
        // The boxing passes do not pay for a Conditioning class, so they are not offered.
        assertFalse(app.texts().contains("10 class pass"));
        PosJobsTest.click(app, "Conditioning drop-in");
        app.settleUntil(POSCheckoutActivity.class, 10000);
        assertTrue(PosJobsTest.shows(app, "$19.44"));
        PosJobsTest.pay(app, "1111", POSServicesActivity.class);

        // Back on the class, Book now books it.
        app.foreground().onBackPressed();
        // Leaving the shop returns to the class's details, where Book is pressed again.
        app.settleUntil(MainNavigationActivity.class, 10000);
        ClassJobsTest.button(app, R.id.class_button, "Book").performClick();
        app.settle(5000);
        assertTrue(ClassJobsTest.dialogTexts().contains("You are booked into Bag Blast."));
        ClassJobsTest.press(app, DialogInterface.BUTTON_NEUTRAL);

        // The one-session pass is used up: My account shows none left, the next class of its
        // program asks for payment again.
        MyAccountJobsTest.openFromDrawer(app, "My account");
        String account = String.join("|", ClassJobsTest.listTexts(app));
        assertTrue(account, account.contains("Conditioning drop-in|0 of 1 remaining"));
        ClassJobsTest.drawerItem(app, 2, 0);
        // Same program, pass used up: Book goes to the shop again and nothing is bought.
        ClassJobsTest.open(app, "Core and Footwork", 8);
        ClassJobsTest.button(app, R.id.class_button, "Book").performClick();
        app.settle(5000);
        assertEquals(POSServicesActivity.class, app.foreground().getClass());
        app.foreground().onBackPressed();
        app.settleUntil(MainNavigationActivity.class, 10000);

        // Bag Blast cancelled in time gives the session back, and the other class books.
        ClassJobsTest.drawerItem(app, 2, 0);
        ClassJobsTest.open(app, "Bag Blast", 2);
        ClassJobsTest.button(app, R.id.class_button, "Cancel booking").performClick();
        app.settle(2000);
        // First press confirms the cancel, the second closes the cancelled message.
        ClassJobsTest.press(app, DialogInterface.BUTTON_POSITIVE);
        app.settle(5000);
        ClassJobsTest.press(app, DialogInterface.BUTTON_POSITIVE);
        ClassJobsTest.drawerItem(app, 2, 0);
        // The pass returned by the cancel now pays for this class.
        ClassJobsTest.open(app, "Core and Footwork", 1);
        ClassJobsTest.button(app, R.id.class_button, "Book").performClick();
        app.settle(5000);
        assertTrue(ClassJobsTest.dialogTexts().contains("You are booked into Core and Footwork."));
    }
}
