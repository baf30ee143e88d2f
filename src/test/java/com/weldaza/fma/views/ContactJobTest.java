/*
 * Reaches the main screen through LoginJobsTest.mainScreen, opens Contact from the drawer, checks
 * the studio texts on screen, then taps the phone number and reads the recorded dial intent from
 * Robolectric's shadow application.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldaza.fma.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Contact from the drawer lists the studio's address, hours, phone and links; tapping the phone
 * dials the studio. (A tall screen shows every row.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactJobTest {

    @Test
    public void contactListsTheStudioAndThePhoneDials() {
        AppDriver app = LoginJobsTest.mainScreen();
        app.openMenu("Contact");
        app.settle(5000);
        assertTrue(app.texts().containsAll(Arrays.asList("Boxercise Downtown", "12 Main Street\nSpringfield, IL 62701",
                "(217) 555-0101", "downtown@boxercise.test", "Printable timetable")));

        app.tap("(217) 555-0101");
        // Robolectric records started activities instead of launching them, so the dial intent is
        // read back here.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone text goes into a tel: URI with its space encoded as %20, while the parentheses
        // and dash stay as typed.
        assertEquals("tel:(217)%20555-0101", dial.getDataString());
    }
}
