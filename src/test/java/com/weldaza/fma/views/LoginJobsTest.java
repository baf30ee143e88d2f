package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in from the drawer with the stand-in member's e-mail and password; the drawer then shows the
 * member.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The main screen after launch, getting past the location and tutorial screens when they come
     * up.
     */
    static AppDriver mainScreen() {
        AppDriver app = AppDriver.launch();
        // A later test in the same JVM finds the studio chosen: the app's singletons live on.
        if (app.foreground() instanceof InitLocationActivity) {
            ((Spinner) app.foreground().findViewById(R.id.state)).setSelection(1);
            // The studio spinner is set only after the state choice has settled.
            app.settle(2000);
            ((Spinner) app.foreground().findViewById(R.id.studio)).setSelection(1);
            app.settle(2000);
            app.foreground().findViewById(R.id.save_location).performClick();
            // Saving the location leads to the tutorial, which can take up to 30 s.
            app.settleUntil(TutorialActivity.class, 30000);
        }
        // The tutorial can show without the location screen, so it is checked on its own.
        if (app.foreground() instanceof TutorialActivity) {
            app.foreground().findViewById(R.id.tutorial_done).performClick();
            app.settle(2000);
        }
        return app;
    }

    /**
     * The main screen with the stand-in member logged in through the drawer.
     */
    static AppDriver loggedIn() {
        return loggedIn("alex.morgan@boxercise.test", "Punch2024!");
    }

    /**
     * Returns at once if anyone is already logged in, whatever the username and password given.
     */
    static AppDriver loggedIn(String username, String password) {
        AppDriver app = mainScreen();
        if (!Application.getInstance().getSession().isGuestMode()) {
            return app;
        }
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        // Flat position 1 is the guest's Log in row, right after the logo.
        drawer.performItemClick(null, 1, drawer.getItemIdAtPosition(1));
        app.settle(3000);
        // The same id first switches from sign-up to the log-in form, then, once the form is
        // filled, submits it.
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(2000);
        ((TextView) app.foreground().findViewById(R.id.username)).setText(username);
        ((TextView) app.foreground().findViewById(R.id.password)).setText(password);
        app.foreground().findViewById(R.id.login).performClick();
        app.settleUntil(MainNavigationActivity.class, 20000);
        return app;
    }

    /**
     * On the log-in screen (AuthenticationActivity): logs the stand-in member in and returns to
     * the main screen.
     */
    static void logIn(AppDriver app) {
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(2000);
        ((TextView) app.foreground().findViewById(R.id.username)).setText("alex.morgan@boxercise.test");
        ((TextView) app.foreground().findViewById(R.id.password)).setText("Punch2024!");
        app.foreground().findViewById(R.id.login).performClick();
        app.settleUntil(() -> app.foreground() instanceof MainNavigationActivity, 20000);
    }

    @Test
    public void memberLogsInFromTheDrawer() {
        AppDriver app = mainScreen();
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        // The guest's drawer offers Login right after the logo.
        MenuDrawerItem login = (MenuDrawerItem) drawer.getExpandableListAdapter().getGroup(1);
        assertEquals("Log in", login.getTitle());
        drawer.performItemClick(null, 1, drawer.getItemIdAtPosition(1));
        app.settle(3000);
        assertEquals(AuthenticationActivity.class, app.foreground().getClass());
        // The sign-up screen comes first; "I already have an account" leads to the log-in form.
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(2000);

        ((TextView) app.foreground().findViewById(R.id.username)).setText("alex.morgan@boxercise.test");
        ((TextView) app.foreground().findViewById(R.id.password)).setText("Punch2024!");
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(30000);

        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertFalse(Application.getInstance().getSession().isGuestMode());
        // The drawer's login row has turned into the member's row.
        drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        MenuDrawerItemClient member = (MenuDrawerItemClient) drawer.getExpandableListAdapter().getGroup(1);
        // Group 1 now holds a MenuDrawerItemClient instead of the Log in item.
        assertEquals("Alex", member.getMboClient().getFirstname());
    }
}
