package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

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
        // Three studios are known before any choice is made.
        assertEquals(3, Application.getInstance().getSession().getGyms().size());

        Spinner state = (Spinner) app.foreground().findViewById(R.id.state);
        // Position 0 holds the hint, so 1 is the first real state.
        state.setSelection(1);
        app.settle(2000);
        Spinner studio = (Spinner) app.foreground().findViewById(R.id.studio);
        // The state's two studios read apart, by their names.
        assertEquals("Boxercise Downtown", studio.getItemAtPosition(1).toString());
        assertEquals("Boxercise Riverside", studio.getItemAtPosition(2).toString());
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
        // The drawer lists the studio's tabs and promo groups; the default screen is the schedule.
        ExpandableListAdapter drawer = ((ExpandableListView) app.foreground()
                .findViewById(R.id.menu_drawer)).getExpandableListAdapter();
        // Groups and their children are flattened into one list, because tabs can sit under a
        // group.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getGroupCount(); i++) {
            titles.add(((MenuDrawerItem) drawer.getGroup(i)).getTitle());
            for (int j = 0; j < drawer.getChildrenCount(i); j++) {
                titles.add(((MenuDrawerItem) drawer.getChild(i, j)).getTitle());
            }
        }
        // containsAll, not equality: other drawer entries may stand beside these.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList(
                "Classes", "Workshops", "Personal training", "What's hot", "Offers")));
        // A schedule entry, which shows the default screen has loaded.
        assertTrue(app.texts().toString(), app.texts().contains("Lunch Express"));

        // The next start of the app goes straight to the main screen, without the tutorial.
        app = AppDriver.launch();
        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Lunch Express"));
    }

    @Test
    public void aSingleStudioIsChosenByItself() {
        AppDriver app = AppDriver.launch();
        // The owner has one studio left: the studio choice opens on it and loads it untouched.
        Application.getInstance().getSession().getGyms().subList(1, 3).clear();
        // With one studio, the choice goes on without any spinner being touched.
        NavigationHelper.startInitLocation(app.foreground());
        app.settle(10000);

        assertEquals(TutorialActivity.class, app.foreground().getClass());
        // The one studio left is the one loaded.
        assertEquals(Application.getInstance().getSession().getGyms().get(0).getId(),
                Application.getInstance().getSession().getGymId());
    }
}
