package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: first run lists the stand-in's studios; choosing one loads it and lands on the main
 * screen as a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void firstRunChoosesAStudioAndLandsOnTheMainScreen() {
        AppDriver app = AppDriver.launch();
        assertEquals(InitLocationActivity.class, app.foreground().getClass());
        assertEquals(3, Application.getInstance().getSession().getGyms().size());

        Spinner state = (Spinner) app.foreground().findViewById(R.id.state);
        state.setSelection(1);
        app.settle(2000);
        Spinner studio = (Spinner) app.foreground().findViewById(R.id.studio);
        assertTrue(studio.getCount() > 1);
        studio.setSelection(1);
        app.settle(2000);
        app.foreground().findViewById(R.id.save_location).performClick();
        app.settle(10000);

        // The tutorial shows once, over the main screen.
        assertEquals(TutorialActivity.class, app.foreground().getClass());
        app.foreground().findViewById(R.id.tutorial_done).performClick();
        app.settle(2000);
        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertTrue(Application.getInstance().getSession().isGuestMode());
        System.out.println(app.texts());
    }
}
