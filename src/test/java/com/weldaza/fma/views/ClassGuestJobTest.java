package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A guest who taps Book on a class is sent to log in first; back from logging in, the class is
 * booked.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassGuestJobTest {

    @Test
    public void guestLogsInAndTheClassIsBooked() {
        // Not logged in, so Book takes the guest path.
        AppDriver app = LoginJobsTest.mainScreen();
        ClassJobsTest.drawerItem(app, 2, 0);
        ClassJobsTest.open(app, "Boxing Basics", 1);
        ClassJobsTest.button(app, R.id.class_button, "Book").performClick();
        app.settle(3000);
        assertEquals(AuthenticationActivity.class, app.foreground().getClass());

        LoginJobsTest.logIn(app);
        // No further tap: the booking held from before log-in completes on return.
        app.settle(5000);
        assertTrue(ClassJobsTest.dialogTexts().contains("You are booked into Boxing Basics."));
    }
}
