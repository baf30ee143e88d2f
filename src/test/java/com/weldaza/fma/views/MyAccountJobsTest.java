package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.AccountField;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInBackend;

/**
 * My account, logged in as the stand-in member: the account screen shows the member's details,
 * balance and passes; the profile form refuses an emptied required field and a waiver not
 * signed, takes the signed liability waiver, and the saved change comes back with the next user
 * fetch. A tall screen lets every row of the lists show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MyAccountJobsTest {

    /** Taps the drawer entry of that title, a group or a child of an expanded group. */
    static void openFromDrawer(AppDriver app, String title) {
        // Flat positions count each group once plus each child of an expanded group. E.g. A
        // expanded with 2 children, then B: A is 0, its children 1 and 2, B is 3.
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        int flat = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++, flat++) {
            if (title.equals(((MenuDrawerItem) adapter.getGroup(g)).getTitle())) {
                drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
                app.settle(10000);
                return;
            }
            // Children of a collapsed group are not on the list, so they add no positions.
            for (int c = 0; drawer.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                flat++;
                if (title.equals(((MenuDrawerItem) adapter.getChild(g, c)).getTitle())) {
                    drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
                    app.settle(10000);
                    return;
                }
            }
        }
        // Reached when no group or visible child has that title.
        throw new AssertionError("no drawer entry " + title);
    }

    /** Presses a button of the newest alert dialog and lets the app settle. */
    static void press(AppDriver app, int button) {
        // Always the newest alert dialog; older ones still open are not touched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        app.settle(10000);
    }

    /**
     * One app start for both jobs: the app's singletons (session, tokens) outlive a test method,
     * so a second method would not start from the launcher's first run.
     */
    @Test
    public void accountShowsTheMemberAndTheProfileEditIsSaved() {
        // The member has not signed the studio's waiver yet.
        StandInBackend.start();
        // Set before logging in, so the member fetched at login already has the waiver unsigned.
        StandInBackend.memberState("alex.morgan@boxercise.test").getAsJsonObject("client")
                .addProperty("LiabilityRelease", false);
        AppDriver app = LoginJobsTest.loggedIn();
        openFromDrawer(app, "My account");

        String texts = String.join("|", app.texts());
        // Rows joined with "|", so each check also holds the rows' order and adjacency.
        assertTrue(texts, texts.contains("Alex Morgan|alex.morgan@boxercise.test|2175550145|7 Elm Avenue|Springfield"));
        // The balance row with the unpaid class, then the passes with what is left of them.
        assertTrue(texts, texts.contains("Balance|$0.00|Unpaid classes|Boxercise Basics"));
        assertTrue(texts, texts.contains("10 class pass|7 of 10 remaining"));
        assertTrue(texts, texts.contains("Personal training (3)|2 of 3 remaining"));

        app.foreground().findViewById(R.id.profile_edit).performClick();
        // The form is built after the screen opens; waits up to 20 s for its fields.
        ViewGroup form = (ViewGroup) app.waitFor(R.id.field_container, 20000);

        // The studio requires the city and the signed waiver: neither given, the update is refused.
        TextView city = (TextView) field(form, AccountField.City).getWidget();
        city.setText("");
        app.foreground().findViewById(R.id.create_account).performClick();
        app.settle(2000);
        // The first dialog is answered Yes; the one after it carries the refusal.
        press(app, DialogInterface.BUTTON_POSITIVE);
        String refusal = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // One refusal names both missing items, the city and the waiver.
        assertTrue(refusal, refusal.contains("City") && refusal.contains("liability"));
        press(app, DialogInterface.BUTTON_POSITIVE);

        // The waiver box opens the signature screen: left without signing, the waiver stays
        // unagreed; signed, the release is uploaded on Agree and the box is ticked.
        city.setText("Chicago");
        ((CheckBox) field(form, AccountField.LiabilityRelease).getWidget()).performClick();
        app.settle(3000);
        // Leaving the signature screen without signing must leave the box unticked.
        app.foreground().onBackPressed();
        app.settle(5000);
        assertFalse(((CheckBox) field(form, AccountField.LiabilityRelease).getWidget()).isChecked());
        ((CheckBox) field(form, AccountField.LiabilityRelease).getWidget()).performClick();
        app.settle(3000);
        assertEquals(LiabilitySignatureActivity.class, app.foreground().getClass());
        sign(app.foreground().findViewById(R.id.signature_view));
        // The menu item is Agree; with a stroke on the pad the release is uploaded and the form
        // comes back.
        shadowOf(app.foreground()).clickMenuItem(R.id.menu_item);
        app.settle(10000);
        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertTrue(((CheckBox) field(form, AccountField.LiabilityRelease).getWidget()).isChecked());

        app.foreground().findViewById(R.id.create_account).performClick();
        app.settle(2000);
        press(app, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account has been updated.", shadowOf(done).getMessage().toString());
        press(app, DialogInterface.BUTTON_POSITIVE);

        // My account fetches the user again: the new city is the server's now, and so is the
        // signed waiver the form shows.
        openFromDrawer(app, "My account");
        // Reopening My account fetches the user again, so Chicago here comes from the server.
        assertTrue(app.texts().toString(), app.texts().contains("Chicago"));
        app.foreground().findViewById(R.id.profile_edit).performClick();
        form = (ViewGroup) app.waitFor(R.id.field_container, 20000);
        assertTrue(((CheckBox) field(form, AccountField.LiabilityRelease).getWidget()).isChecked());
    }

    private static CreateAccountFieldView<?> field(ViewGroup form, AccountField field) {
        for (int i = 0; i < form.getChildCount(); i++) {
            // Tags are AccountField constants, so compared by identity.
            if (form.getChildAt(i).getTag() == field) {
                return (CreateAccountFieldView<?>) form.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + field);
    }

    /** A stroke across the signature pad. */
    private static void sign(View pad) {
        // One stroke: down, move, up sharing a down time, 50 ms apart, in the pad's pixels.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 150, 20, 0));
    }
}
