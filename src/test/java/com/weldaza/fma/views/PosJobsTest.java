package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.model.views.MenuDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInBackend;

/**
 * Buy services, contracts and saved cards, from the app's start as the stand-in member: the
 * drawer's Buy services leads through a category's services to checkout with a saved card or a
 * card added there; a contract is read, signed and checked out; My account's payment cards add
 * and delete a card.
 */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest {

    @Test
    public void buyServiceWithSavedCard() {
        AppDriver app = LoginJobsTest.loggedIn();
        openDrawer(app, R.string.menu_buy_services, 0);
        click(app, "Class passes");
        app.settle(8000);
        click(app, "Drop-in class");
        app.settle(5000);
        // The category and service taps lead straight to checkout for a service. A contract goes
        // through ContractDetailsActivity instead.
        assertEquals(POSCheckoutActivity.class, app.foreground().getClass());
        // $20.00 and its 8% tax; the saved cards are offered and the checked one takes the total.
        assertTrue(shows(app, "$21.60"));
        pay(app, "1111", POSServicesActivity.class);
        assertEquals(POSServicesActivity.class, app.foreground().getClass());
        // The purchase is checked in the backend's state, not only on screen. The newest entry is
        // taken to be this one.
        JsonObject purchase = last(StandInBackend.state().getAsJsonObject("account").getAsJsonArray("purchases"));
        assertEquals("Drop-in class", purchase.get("Description").getAsString());
        assertEquals("100045", purchase.get("client_id").getAsString());
        JsonObject pass = last(StandInBackend.state().getAsJsonObject("account").getAsJsonArray("client_services"));
        assertEquals("Drop-in class", pass.get("Name").getAsString());
    }

    @Test
    public void buyServiceWithNewCard() {
        AppDriver app = LoginJobsTest.loggedIn();
        openDrawer(app, R.string.menu_buy_services, 0);
        click(app, "Class passes");
        app.settle(8000);
        click(app, "10 class pass");
        app.settle(5000);
        // Checkout is reached once the cart's total shows.
        assertTrue(shows(app, "$162.00"));
        click(app, "+ Add a card");
        app.settle(3000);
        assertEquals(AddPaymentCardActivity.class, app.foreground().getClass());
        // The button says what it does.
        assertEquals("Save card", ((TextView) app.foreground().findViewById(R.id.add_card_button_save)).getText().toString());
        // Taken before any save attempt, so each refused attempt can be checked to have added
        // nothing.
        int before = cards().size();

        // The check digit holds but no card type has such a number: refused before any call.
        TextView number = (TextView) app.foreground().findViewById(R.id.add_card_number);
        number.setText("1234567812345670");
        app.foreground().findViewById(R.id.add_card_button_save).performClick();
        app.settle(2000);
        assertNotNull(number.getError());
        // An unchanged count shows the refused number never reached the backend.
        assertEquals(before, cards().size());

        number.setText("5105105105105100");
        // The field groups the digits in fours as they are set.
        assertEquals("5105 1051 0510 5100", number.getText().toString());
        app.foreground().findViewById(R.id.add_card_expiry).performClick();
        app.settle(2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        app.settle(1000);
        app.foreground().findViewById(R.id.add_card_button_save).performClick();
        // Saving from checkout returns to checkout. The wait ends as soon as that screen is in
        // front.
        app.settleUntil(POSCheckoutActivity.class, 15000);

        // Back at checkout the new card is listed with the saved ones and pays the cart.
        assertEquals("MasterCard", last(cards()).get("cardType").getAsString());
        pay(app, "5100", POSServicesActivity.class);

        // The receipt: My purchases lists this pass, at what was charged, next to the one bought
        // weeks ago.
        app.foreground().onBackPressed();
        app.settleUntil(MainNavigationActivity.class, 10000);
        MyAccountJobsTest.openFromDrawer(app, "My purchases");
        // Two: the pass just bought and the one from weeks before.
        assertEquals(app.texts().toString(), 2, java.util.Collections.frequency(app.texts(), "10 class pass"));
        assertTrue(app.texts().toString(), app.texts().toString().contains("  $162.00"));
    }

    @Test
    public void buyContractAfterReadingAndSigningIt() {
        AppDriver app = LoginJobsTest.loggedIn();
        openDrawer(app, R.string.menu_buy_services, 0);
        click(app, "Memberships");
        app.settle(8000);
        click(app, "Monthly membership");
        app.settle(5000);
        assertEquals(ContractDetailsActivity.class, app.foreground().getClass());
        assertTrue(shows(app, "Unlimited classes, billed monthly"));
        // Bought today, it starts today.
        assertTrue(shows(app, "Starts " + new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date())));
        // $89.00 and its 8% tax, as the cart priced the package.
        assertTrue(shows(app, "$96.12"));
        app.foreground().findViewById(R.id.contract_details_button_next).performClick();
        app.settle(3000);
        assertEquals(ContractTermsConditionsActivity.class, app.foreground().getClass());
        assertTrue(shows(app, "The member agrees to pay monthly until cancelled in writing."));
        app.foreground().findViewById(R.id.contract_terms_button_agree).performClick();
        app.settle(3000);

        assertEquals(ContractSignatureActivity.class, app.foreground().getClass());
        View pad = app.foreground().findViewById(R.id.signature_view);
        long t = SystemClock.uptimeMillis();
        // Down, move and up with the same down time make one continuous stroke on the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 40, 0));
        // The menu item submits the signature. It only runs after the stroke above.
        shadowOf(app.foreground()).clickMenuItem(R.id.menu_item);
        // The signed contract is drawn and uploaded off the main thread.
        app.settleUntil(POSCheckoutActivity.class, 20000);

        assertEquals(POSCheckoutActivity.class, app.foreground().getClass());
        assertTrue(shows(app, "$96.12"));
        // After a contract, checkout returns to the contract details, not to the services list.
        pay(app, "1111", ContractDetailsActivity.class);
        JsonObject purchase = last(StandInBackend.state().getAsJsonObject("account").getAsJsonArray("purchases"));
        assertEquals("Unlimited month", purchase.get("Description").getAsString());
    }

    @Test
    public void addCardFromMyAccount() {
        AppDriver app = LoginJobsTest.loggedIn();
        openCards(app);
        click(app, "+ Add a card");
        app.settle(3000);
        assertEquals(AddPaymentCardActivity.class, app.foreground().getClass());
        // The button says what it does.
        assertEquals("Save card", ((TextView) app.foreground().findViewById(R.id.add_card_button_save)).getText().toString());
        int before = cards().size();

        TextView number = (TextView) app.foreground().findViewById(R.id.add_card_number);
        // A number failing the check digit is refused on the spot.
        number.setText("4012888888881882");
        app.foreground().findViewById(R.id.add_card_button_save).performClick();
        app.settle(2000);
        assertNotNull(number.getError());
        assertEquals(before, cards().size());

        number.setText("4012888888881881");
        assertEquals("4012 8888 8888 1881", number.getText().toString());
        // Without its expiry date the card service refuses the card, and the app says so.
        app.foreground().findViewById(R.id.add_card_button_save).performClick();
        app.settle(3000);
        // The error shows in its own dialog window, so that window's texts are read, not the
        // activity's.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error"));
        // Dismissed so the expiry picker opened next becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(before, cards().size());
        app.foreground().findViewById(R.id.add_card_expiry).performClick();
        app.settle(2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        app.settle(1000);
        // The neutral button fills the field as two digits, a slash and two digits.
        assertTrue(((TextView) app.foreground().findViewById(R.id.add_card_expiry)).getText().toString().matches("\\d\\d/\\d\\d"));
        app.foreground().findViewById(R.id.add_card_button_save).performClick();
        // Started from My account, a saved card returns to the main screen, not to checkout.
        app.settleUntil(MainNavigationActivity.class, 15000);

        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertTrue(shows(app, "1881"));
        JsonObject card = last(cards());
        assertEquals("Visa", card.get("cardType").getAsString());
        // The expiry date goes to the backend with the card.
        assertTrue(card.has("expirationDate"));
    }

    @Test
    public void deleteSavedCard() {
        AppDriver app = LoginJobsTest.loggedIn();
        openCards(app);
        assertTrue(shows(app, "4444"));
        click(app, "4444");
        app.settle(2000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clicks inside the dialog's own window. "Delete" is not in the activity's view tree.
        click(app, confirm.getWindow().getDecorView(), "Delete");
        // Polls for up to 15 settles of one second each, stopping as soon as the row is gone.
        for (int i = 0; i < 15 && app.texts().contains("4444"); i++) {
            app.settle(1000);
        }

        assertFalse(app.texts().contains("4444"));
        // The card must also be gone from the backend, not only from the list.
        for (JsonElement e : cards()) {
            assertFalse("4444".equals(e.getAsJsonObject().get("cardLastFour").getAsString()));
        }
    }

    /** My info, My account, then the member row's payment cards. */
    private static void openCards(AppDriver app) {
        openDrawer(app, R.string.menu_my_info, R.string.menu_my_account);
        click(app, "Payment cards");
        app.settle(5000);
    }

    private static com.google.gson.JsonArray cards() {
        // Only the member with user_id 9001 is read. The AssertionError is thrown when no member
        // has that id.
        for (JsonElement e : StandInBackend.state().getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == 9001) {
                return e.getAsJsonObject().getAsJsonArray("payment_methods");
            }
        }
        throw new AssertionError("no member");
    }

    private static JsonObject last(com.google.gson.JsonArray array) {
        // Throws IndexOutOfBoundsException on an empty array.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    /** Opens the drawer entry with the title, or its child with childTitle when that is not 0. */
    static void openDrawer(AppDriver app, int title, int childTitle) {
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        ExpandableListAdapter groups = drawer.getExpandableListAdapter();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            // Matches on the menu id, so the test works in any language.
            if (((MenuDrawerItem) groups.getGroup(g)).getMenuID() != title) {
                continue;
            }
            long packed = ExpandableListView.getPackedPositionForGroup(g);
            // With childTitle 0 the group itself is clicked. A child that is not found also leaves
            // the group's position, and the last matching child wins.
            for (int c = 0; childTitle != 0 && c < groups.getChildrenCount(g); c++) {
                if (((MenuDrawerItem) groups.getChild(g, c)).getMenuID() == childTitle) {
                    packed = ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
            // performItemClick needs the flat position in the list as drawn, not the packed group
            // and child position.
            int pos = drawer.getFlatListPosition(packed);
            drawer.performItemClick(null, pos, drawer.getItemIdAtPosition(pos));
            app.settle(5000);
            return;
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Whether the text shows on the screen within 15 s; backend answers can come late. */
    static boolean shows(AppDriver app, String text) {
        // Wall-clock time, so each settle counts toward the 15 s. The final check decides the
        // result, even after the time is up.
        long end = System.currentTimeMillis() + 15000;
        while (!app.texts().contains(text) && System.currentTimeMillis() < end) {
            app.settle(1000);
        }
        return app.texts().contains(text);
    }

    static void click(AppDriver app, String text) {
        // The result is ignored: when the text never shows, the click below fails and lists what
        // the screen does show.
        shows(app, text);
        click(app, app.foreground().getWindow().getDecorView(), text);
    }

    /** Clicks the nearest clickable view around the text, as a finger on it would. */
    static void click(AppDriver app, View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + app.texts());
        }
        // Climbs from the matched text to the first ancestor with a click listener. If none has
        // one, the top view of the window is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // The text must equal the whole shown text; a longer text containing it does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * At checkout: pays with the saved card of those last digits, waits for the screen checkout
     * returns to, and sees the purchase complete.
     */
    static void pay(AppDriver app, String lastDigits, Class<? extends Activity> backTo) {
        // The row must read exactly "Card ending in " plus the digits.
        click(app, "Card ending in " + lastDigits);
        app.settle(1000);
        app.foreground().findViewById(R.id.checkout_button_pay).performClick();
        app.settleUntil(backTo, 15000);
        // Checked after the return, so the toast is the one the purchase posted.
        assertEquals("Purchase complete", ShadowToast.getTextOfLatestToast());
    }
}
