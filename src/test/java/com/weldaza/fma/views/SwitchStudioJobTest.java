package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;
import com.weldaza.fma.views.fragments.ContactFragment;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Switch studio" from the action bar's spinner offers the other studios and reloads for the one
 * chosen, opening on the screen its settings name; its Classes tab shows its days ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchStudioJobTest {

    @Test
    public void switchStudioReloadsForTheChosenStudio() {
        AppDriver app = LoginJobsTest.mainScreen();
        String before = Application.getInstance().getSession().getGymId();
        // The action bar's spinner offers "Switch studio".
        Spinner spinner = (Spinner) ((MainNavigationActivity) app.foreground()).getSupportActionBar()
                .getCustomView().findViewById(R.id.actionbar_navigation);
        int item = 0;
        while (!Integer.valueOf(R.string.switch_studio).equals(spinner.getItemAtPosition(item))) {
            item++;
        }
        spinner.setSelection(item);
        app.settle(2000);

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, picker.getListView().getCount());
        // The current studio is listed first; take the next one.
        picker.getListView().performItemClick(null, 1, 1);
        app.settle(10000);

        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertNotEquals(before, Application.getInstance().getSession().getGymId());
        assertNotNull(Application.getInstance().getSession().getGymInfo());
        // The new studio's settings name Contact as its default screen.
        assertEquals("102", Application.getInstance().getSession().getGymId());
        assertEquals(ContactFragment.class, ((MainNavigationActivity) app.foreground())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());

        // Its Classes tab covers the 14 days ahead its settings name: classes a week on are listed.
        ClassJobsTest.drawerItem(app, 2, 0);
        List<String> texts = ClassJobsTest.listTexts(app);
        assertTrue(IntStream.rangeClosed(8, 11).anyMatch(d -> texts.contains(AppointmentJobsTest.day(d))));
    }
}
