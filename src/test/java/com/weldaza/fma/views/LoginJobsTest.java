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

    static AppDriver mainScreen() {
        AppDriver app = AppDriver.launch();
        ((Spinner) app.foreground().findViewById(R.id.state)).setSelection(1);
        app.settle(2000);
        ((Spinner) app.foreground().findViewById(R.id.studio)).setSelection(1);
        app.settle(2000);
        app.foreground().findViewById(R.id.save_location).performClick();
        app.find(R.id.tutorial_done, 20000).performClick();
        app.settle(2000);
        return app;
    }

    /**
     * The main screen with the stand-in member logged in from the drawer.
     */
    static AppDriver loggedIn() {
        AppDriver app = mainScreen();
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        drawer.performItemClick(null, 1, drawer.getItemIdAtPosition(1));
        app.find(R.id.login, 10000).performClick();
        ((TextView) app.find(R.id.username, 10000)).setText("alex.morgan@boxercise.test");
        ((TextView) app.foreground().findViewById(R.id.password)).setText("Punch2024!");
        app.foreground().findViewById(R.id.login).performClick();
        app.find(R.id.menu_drawer, 20000);
        app.settle(3000);
        return app;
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
        app.settle(10000);

        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertFalse(Application.getInstance().getSession().isGuestMode());
        // The drawer's login row has turned into the member's row.
        drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        MenuDrawerItemClient member = (MenuDrawerItemClient) drawer.getExpandableListAdapter().getGroup(1);
        assertEquals("Alex", member.getMboClient().getFirstname());
    }
}
