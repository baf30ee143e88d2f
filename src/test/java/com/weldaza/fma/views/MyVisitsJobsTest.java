package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.views.widgets.StarBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The member's lists, logged in as the stand-in member: My classes holds the upcoming classes,
 * My appointments the booked appointment, My purchases the purchases of the last months, My
 * attendance the past visits; a past class rated there shows under Reviews.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MyVisitsJobsTest {

    /** One app start for all the lists: the app's singletons outlive a test method. */
    @Test
    public void listsShowTheMembersVisitsPurchasesAndReviews() {
        AppDriver app = LoginJobsTest.loggedIn();

        // Upcoming classes only: not the appointment, not the classes already over.
        MyAccountJobsTest.openFromDrawer(app, "My classes");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Bag Work"));
        assertEquals(texts.toString(), 1, count(texts, "Boxercise Basics"));
        assertFalse(texts.toString(), texts.contains("Personal Training"));

        MyAccountJobsTest.openFromDrawer(app, "My appointments");
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Personal Training") && texts.contains("Sam Rivera"));
        assertFalse(texts.toString(), texts.contains("Bag Work"));

        // The passes bought in the last months; the gloves of more than a year ago are not listed.
        MyAccountJobsTest.openFromDrawer(app, "My purchases");
        String purchases = String.join("|", app.texts());
        assertTrue(purchases, purchases.contains("10 class pass|") && purchases.contains("$120.00"));
        assertFalse(purchases, purchases.contains("Boxing gloves"));

        // Past visits, the late-cancelled class left out; each can be rated.
        MyAccountJobsTest.openFromDrawer(app, "My attendance");
        texts = app.texts();
        assertEquals(texts.toString(), 1, count(texts, "Boxercise Basics"));
        assertFalse(texts.toString(), texts.contains("Bag Work"));

        rowOf(app, "Boxercise Basics").findViewById(R.id.rate_review_button).performClick();
        app.settle(2000);
        // Turned while the rating dialog is open, it is rebuilt for the same visit.
        app.recreate();
        AlertDialog rate = (AlertDialog) ((DialogFragment) ((FragmentActivity) app.foreground())
                .getSupportFragmentManager().findFragmentByTag("RateReviewDialog")).getDialog();
        View content = rate.getWindow().getDecorView();
        ((ViewGroup) find(content, StarBar.class)).getChildAt(3).performClick();
        find(content, EditText.class).setText("Great warm-up, tough finish.");
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(10000);

        MyAccountJobsTest.openFromDrawer(app, "Reviews");
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Boxercise Basics"));
        assertTrue(texts.toString(), texts.contains("Great warm-up, tough finish."));
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            n += t.equals(text) ? 1 : 0;
        }
        return n;
    }

    /** The list row whose visit name is that text. */
    private static View rowOf(AppDriver app, String name) {
        RecyclerView list = (RecyclerView) app.foreground().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView visitName = (TextView) list.getChildAt(i).findViewById(R.id.visit_name);
            if (visitName != null && name.contentEquals(visitName.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
