package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.galrelor.domain.ClassTypeObject;
import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.LiveEditBrowserFragment;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Switch studio" from the action bar's spinner offers the other studios and reloads for the one
 * chosen, opening on the screen its settings name; its Classes tab shows its days ahead; there a
 * class's live-edit button opens the studio's booking page, and another studio's external tab
 * opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchStudioJobTest {

    /**
     * The app's studio choice outlives one test, so the studios are visited as steps of one test.
     */
    @Test
    public void switchStudioReloadsThenLiveEditAndAnExternalTabOpenTheirPages() {
        AppDriver app = LoginJobsTest.mainScreen();
        String before = Application.getInstance().getSession().getGymId();
        AlertDialog picker = studioPicker(app);
        // Three entries, the current studio among them.
        assertEquals(3, picker.getListView().getCount());
        // Each studio reads by its name, so the studio's two locations read apart.
        assertEquals("Boxercise Downtown", picker.getListView().getItemAtPosition(0));
        assertEquals("Boxercise Riverside", picker.getListView().getItemAtPosition(1));
        // The current studio is listed first; take the next one.
        picker.getListView().performItemClick(null, 1, 1);
        app.settle(10000);

        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        // Any reload for another studio changes the id; the exact value is checked below.
        assertNotEquals(before, Application.getInstance().getSession().getGymId());
        assertNotNull(Application.getInstance().getSession().getGymInfo());
        // The new studio's settings name Contact as its default screen.
        assertEquals("102", Application.getInstance().getSession().getGymId());
        assertEquals(ContactFragment.class, content(app).getClass());

        // Its Classes tab covers the 14 days ahead its settings name: classes a week on are listed.
        ClassJobsTest.drawerItem(app, 2, 0);
        List<String> texts = ClassJobsTest.listTexts(app);
        // Days 8 to 11 ahead: at least one must be listed, which a 7-day range would leave out.
        assertTrue(IntStream.rangeClosed(8, 11).anyMatch(d -> texts.contains(AppointmentJobsTest.day(d))));

        // It books through live edit: a class's button, named by its gym info, opens the studio's
        // page for that class and member.
        app.openMenu("Log in");
        app.settle(3000);
        // Logs in so the page address carries the member's client parameter.
        LoginJobsTest.logIn(app);
        app.openMenu("Classes");
        app.settle(5000);
        ClassTypeObject klass = ClassJobsTest.open(app, "Boxing Basics", 1);
        ClassJobsTest.button(app, R.id.class_button, "Book online").performClick();
        app.settle(5000);
        LiveEditBrowserFragment liveEdit = (LiveEditBrowserFragment) content(app);
        // The address names the class just opened and the logged-in member.
        assertEquals("http://127.0.0.1:8089/web/classes?site=5001&class=" + klass.getId() + "&client=100045",
                shadowOf(liveEdit.getWebView()).getLastLoadedUrl());

        // Harbour's external tab stands in the drawer and opens its page in the browser.
        picker = studioPicker(app);
        ListAdapter studios = picker.getListView().getAdapter();
        int harbour = 0;
        // Harbour is found by name, since the current studio moves to the top and shifts the
        // positions. The loop has no bound, so the name must be listed.
        while (!"Boxercise Harbour".equals(studios.getItem(harbour).toString())) {
            harbour++;
        }
        picker.getListView().performItemClick(null, harbour, harbour);
        app.settle(10000);
        assertEquals("201", Application.getInstance().getSession().getGymId());
        app.openMenu("Timetable");
        app.settle(5000);
        assertEquals(BrowserFragment.class, content(app).getClass());
        // No class or client parameter: the external tab opens the site's page as it is.
        assertEquals("http://127.0.0.1:8089/web/classes?site=5002",
                shadowOf(((BrowserFragment) content(app)).getWebView()).getLastLoadedUrl());
    }

    /** Chooses "Switch studio" in the action bar's spinner; the studio picker it shows. */
    private static AlertDialog studioPicker(AppDriver app) {
        // The action bar's custom view holds the navigation spinner; "Switch studio" is one of its
        // items.
        Spinner spinner = (Spinner) ((MainNavigationActivity) app.foreground()).getSupportActionBar()
                .getCustomView().findViewById(R.id.actionbar_navigation);
        int item = 0;
        // The items are string resource ids, so the id is boxed for equals.
        while (!Integer.valueOf(R.string.switch_studio).equals(spinner.getItemAtPosition(item))) {
            item++;
        }
        spinner.setSelection(item);
        app.settle(2000);
        // Returns whatever dialog showed last; the selection above is expected to have opened it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The fragment in the main content container, as the screens are swapped there.
     */
    private static Fragment content(AppDriver app) {
        return ((MainNavigationActivity) app.foreground()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
    }
}
