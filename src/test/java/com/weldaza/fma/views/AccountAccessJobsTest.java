/*
 * Drives the whole app through AppDriver from LoginJobsTest's main screen, acting as a user:
 * clicking drawer rows and buttons, typing into fields, tapping dialogs. Results are checked three
 * ways: on screen and in the newest alert, in the session statics (SessionManager's user and token
 * and the AppSession guest flag), and in StandInBackend's per-member records. Because the app
 * answers asynchronously, steps are followed by settle or by await, which polls a condition. The
 * session statics are nulled by reflection before and after every test.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrelor.data.cache.DataCache;
import com.galrelor.data.session.SessionManager;
import com.google.gson.JsonObject;
import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.views.fragments.ActivateAccountFragment;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInBackend;

/**
 * Getting into an account from the app's start: a wrong password and the reset it leads to, fields
 * refused before any call, creating an account, converting a studio login, an unverified account,
 * and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAccessJobsTest {

    /**
     * The app keeps its session in statics; each test starts it as a fresh process would, and
     * leaves none behind for the next test's application to pick up.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
        // Nulling these private statics makes the next use find no session, token or user, as on a
        // first start; the cache is emptied so nothing an earlier test loaded is read.
        clear(AppSession.class, "instance");
        clear(SessionManager.class, "token");
        clear(SessionManager.class, "user");
        DataCache.getInstance().clear();
    }

    @Test
    public void wrongPasswordShowsTheErrorAndThreeFailuresOfferTheReset() {
        AppDriver app = loginForm();
        type(app, "alex.morgan@boxercise.test", "Hook2024!");
        // Each round clears the error first, so the await below sees only this attempt's error,
        // not the one left from before.
        for (int attempt = 1; attempt <= 3; attempt++) {
            error(app, R.id.passwordInputLayout).setError(null);
            app.foreground().findViewById(R.id.login).performClick();
            await(app, () -> error(app, R.id.passwordInputLayout).getError() != null);
            assertEquals(app.foreground().getString(R.string.dialog_invalid_login_message),
                    error(app, R.id.passwordInputLayout).getError().toString());
        }

        // After three failures, the next click brings the create-new-password dialog instead of
        // the field error.
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(2000);
        assertTrue(dialogTexts().contains(app.foreground().getString(R.string.dialog_account_create_new_password_title)));
        // Accepting the dialog requests a reset, which the backend counts as password_resets for
        // that member.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(app, () -> dialogTexts().contains(app.foreground().getString(R.string.forgot_password_success)));

        assertEquals(1, StandInBackend.memberState("alex.morgan@boxercise.test").get("password_resets").getAsInt());
        assertNull(SessionManager.getUser());
        // Failed log-ins leave the app a guest.
        assertTrue(Application.getInstance().getSession().isGuestMode());
    }

    @Test
    public void emptyFieldsAndCancelledFacebookSignInSendNothing() {
        AppDriver app = loginForm();
        // The guest token is saved before any click so it can be checked unchanged at the end,
        // showing the app got no new token.
        String guestToken = SessionManager.getToken().getAccessToken();

        // A whitespace-only username counts as empty, and its error lands on the email layout.
        type(app, "  ", "Punch2024!");
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(1500);
        assertEquals(app.foreground().getString(R.string.dialog_invalid_username_message),
                error(app, R.id.emailInputLayout).getError().toString());

        type(app, "alex.morgan@boxercise.test", "   ");
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(1500);
        // The email error from the previous attempt is gone once the username is filled, and only
        // the password is refused.
        assertNull(error(app, R.id.emailInputLayout).getError());
        assertEquals(app.foreground().getString(R.string.dialog_invalid_password_message),
                error(app, R.id.passwordInputLayout).getError().toString());

        // The sign-in service's stand-in reports cancel: the form stays as it was.
        app.foreground().findViewById(R.id.fb_login).performClick();
        app.settle(1500);

        // The form is still the AuthenticationActivity, so the cancel neither moved on nor closed
        // it.
        assertEquals(AuthenticationActivity.class, app.foreground().getClass());
        assertEquals(guestToken, SessionManager.getToken().getAccessToken());
        assertTrue(Application.getInstance().getSession().isGuestMode());
    }

    @Test
    public void newMemberCreatesAnAccountAndLandsLoggedIn() {
        // The guest's drawer Login opens the create-account form directly; loginForm needs one
        // more click to reach the log-in form.
        AppDriver app = LoginJobsTest.mainScreen();
        clickDrawer(app, R.string.menu_login);
        ViewGroup fields = (ViewGroup) app.foreground().findViewById(R.id.field_container);
        // The field views are added only after the backend answers, so the test waits for the
        // first child before reading labels.
        await(app, () -> fields.getChildCount() > 0);
        // The studio's required fields come from the backend.
        assertTrue(app.texts().contains(app.foreground().getString(R.string.create_account_label_mobile_phone)));
        assertTrue(app.texts().contains(app.foreground().getString(R.string.create_account_label_referred_by)));
        fill(fields);
        app.foreground().findViewById(R.id.create_account).performClick();
        app.settle(2000);

        TextView email = (TextView) app.foreground().findViewById(R.id.email);
        // An address with nothing after the @ is refused without leaving the email step.
        email.setText("jordan.blake@");
        app.foreground().findViewById(R.id.button_next).performClick();
        assertEquals(app.foreground().getString(R.string.create_account_email_validation_error),
                error(app, R.id.container_email).getError().toString());
        email.setText("jordan.blake@boxercise.test");
        app.foreground().findViewById(R.id.button_next).performClick();
        // A valid address reveals the name and password section of the same step.
        await(app, () -> app.foreground().findViewById(R.id.create_account_fields).getVisibility() == View.VISIBLE);

        ((TextView) app.foreground().findViewById(R.id.first_name)).setText("Jordan");
        ((TextView) app.foreground().findViewById(R.id.last_name)).setText("Blake");
        // Four characters fail the length rule, so the error sits on the password container and
        // nothing is sent.
        setPasswords(app, "Jab1");
        app.foreground().findViewById(R.id.button_next).performClick();
        assertEquals(app.foreground().getString(R.string.password_must_have_length),
                error(app, R.id.container_password).getError().toString());
        setPasswords(app, "Jab2024cross");
        app.foreground().findViewById(R.id.button_next).performClick();
        // Twelve characters with digits pass, the account is created and a success alert is shown.
        await(app, () -> dialogTexts().contains(app.foreground().getString(R.string.profile_create_account_success)));
        dialogButton().performClick();
        // Closing the success alert leads to the main navigation screen, now logged in.
        await(app, () -> app.foreground() instanceof MainNavigationActivity);

        JsonObject account = StandInBackend.memberState("jordan.blake@boxercise.test");
        assertEquals("Blake", account.get("last_name").getAsString());
        assertFalse(Application.getInstance().getSession().isGuestMode());
        assertEquals("jordan.blake@boxercise.test", SessionManager.getUser().getUsername());
        // What the studio required is on the new client: My account shows it.
        assertEquals("Friend", account.getAsJsonObject("client").get("ReferredBy").getAsString());
        MyAccountJobsTest.openFromDrawer(app, "My account");
        // The message carries the whole text list so a failure shows what the screen held; the
        // values are those fill typed for MobilePhone and City.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("2175550188", "Evanston")));
    }

    @Test
    public void studioOnlyMemberGoesOnAsAGuestOrConvertsAndLogsInWithTheNewAccount() throws Exception {
        // Declining the upgrade twice goes on to the main screen as a guest.
        AppDriver guest = loginForm();
        // A username without an @ and a short password: the log-in leads to the upgrade offer
        // instead of a session.
        type(guest, "caseylin", "hook12");
        guest.foreground().findViewById(R.id.login).performClick();
        String decline = guest.foreground().getString(R.string.account_upgrade_decline_title);
        await(guest, () -> AppDriver.dialogTexts().contains(decline));
        // Declining once brings the second-time prompt with the same decline button; the second
        // decline ends the offer.
        guest.tapDialog(decline);
        await(guest, () -> AppDriver.dialogTexts().contains(
                guest.foreground().getString(R.string.account_upgrade_prompt_second_time)));
        guest.tapDialog(decline);
        await(guest, () -> guest.foreground() instanceof MainNavigationActivity);
        assertTrue(Application.getInstance().getSession().isGuestMode());
        assertNull(SessionManager.getUser());

        // Logging in again and taking the upgrade converts the account.
        freshProcess();
        AppDriver app = loginForm();
        type(app, "caseylin", "hook12");
        app.foreground().findViewById(R.id.login).performClick();
        String upgrade = app.foreground().getString(R.string.account_upgrade_accept_title);
        await(app, () -> AppDriver.dialogTexts().contains(upgrade));
        app.tapDialog(upgrade);
        // The studio's password does not meet the account's rules: a new one is asked for.
        await(app, () -> AppDriver.dialogTexts().contains(
                app.foreground().getString(R.string.dialog_account_create_new_password_title)));
        // typeAll walks the latest dialog's views and gives the new password and its confirmation
        // the same value.
        typeAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Hook2024cross");
        app.tapDialog(app.foreground().getString(android.R.string.ok));
        // The conversion alert formats the new e-mail username into its string resource.
        await(app, () -> dialogTexts().contains(
                app.foreground().getString(R.string.conversion_username_created_email, "casey.lin@boxercise.test")));
        dialogButton().performClick();
        await(app, () -> app.foreground() instanceof MainNavigationActivity);

        assertEquals("casey.lin@boxercise.test", SessionManager.getUser().getUsername());
        // The backend now holds the password typed in the dialog, not the studio's original one.
        assertEquals("Hook2024cross", StandInBackend.memberState("casey.lin@boxercise.test").get("password").getAsString());
        // The new account holds the studio's client.
        assertEquals("100052", Application.getInstance().getSession().getClient().getId());
    }

    @Test
    public void unverifiedMemberIsSentToTheActivationScreen() {
        AppDriver app = loginForm();
        type(app, "robin.hale@boxercise.test", "Jab2024!");
        app.foreground().findViewById(R.id.login).performClick();
        // An unverified account still logs in and reaches the main screen; the session user
        // reports isVerified false.
        await(app, () -> app.foreground() instanceof MainNavigationActivity);
        assertFalse(SessionManager.getUser().isVerified());

        clickDrawer(app, R.string.menu_buy_services);
        // Buying services needs a verified account, so the content fragment shown is the
        // activation screen.
        app.settle(3000);
        assertTrue(((MainNavigationActivity) app.foreground()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content) instanceof ActivateAccountFragment);

        app.foreground().findViewById(R.id.resend_activation).performClick();
        await(app, () -> dialogTexts().contains(
                app.foreground().getString(R.string.send_activation_sent, "robin.hale@boxercise.test")));
        // One resend gives exactly one activation mail in the backend record.
        assertEquals(1, StandInBackend.memberState("robin.hale@boxercise.test").get("activation_mails").getAsInt());
    }

    @Test
    public void memberLogsOutFromTheSpinnerAndIsAGuestAgain() {
        AppDriver app = LoginJobsTest.loggedIn();
        // Drawer group 1 is the member's client row while logged in and turns back into the Login
        // row once a guest again.
        assertTrue(drawerGroup(app, 1) instanceof MenuDrawerItemClient);

        Spinner spinner = (Spinner) app.foreground().findViewById(R.id.actionbar_navigation);
        // The spinner's items are string resource ids, so the one equal to R.string.logout is
        // selected, and selecting it starts the log-out.
        for (int i = 0; i < spinner.getCount(); i++) {
            if ((Integer) spinner.getItemAtPosition(i) == R.string.logout) {
                spinner.setSelection(i);
            }
        }
        // A fixed 5 s settle gives the asynchronous log-out time before the checks.
        app.settle(5000);

        assertTrue(Application.getInstance().getSession().isGuestMode());
        assertNull(SessionManager.getUser());
        assertEquals(app.foreground().getString(R.string.menu_login), drawerGroup(app, 1).getTitle());
    }

    // ---- the user's steps ----

    /** The guest's drawer Login, then "I already have an account". */
    private static AppDriver loginForm() {
        AppDriver app = LoginJobsTest.mainScreen();
        clickDrawer(app, R.string.menu_login);
        // On this screen R.id.login is the already-have-an-account button; on the next screen the
        // same id is the log-in button.
        app.foreground().findViewById(R.id.login).performClick();
        app.settle(2000);
        return app;
    }

    private static void type(AppDriver app, String username, String password) {
        ((TextView) app.foreground().findViewById(R.id.username)).setText(username);
        ((TextView) app.foreground().findViewById(R.id.password)).setText(password);
    }

    private static void setPasswords(AppDriver app, String password) {
        ((TextView) app.foreground().findViewById(R.id.password)).setText(password);
        ((TextView) app.foreground().findViewById(R.id.verify_password)).setText(password);
    }

    /** Fills each field of the account form as a new member would, ticking every box. */
    private static void fill(ViewGroup fields) {
        // Only CreateAccountFieldView children are filled; the tag names the field, and any text
        // field other than MobilePhone, City or LastName gets the first-name value.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof CreateAccountFieldView) {
                View widget = ((CreateAccountFieldView<?>) fields.getChildAt(i)).getWidget();
                // String.valueOf turns a missing tag into the text null, which matches no field
                // name, so that field gets the first-name value.
                String field = String.valueOf(fields.getChildAt(i).getTag());
                if (widget instanceof CheckBox) {
                    ((CheckBox) widget).setChecked(true);
                } else if (widget instanceof EditText) {
                    ((EditText) widget).setText(field.equals("MobilePhone") ? "2175550188"
                            : field.equals("City") ? "Evanston" : field.equals("LastName") ? "Blake" : "Jordan");
                }
            }
        }
    }

    /** Types the text into every field of that view (a new password and its confirmation). */
    private static void typeAll(View view, String text) {
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                typeAll(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Clicks the drawer row (a group or a child of a group) with that menu id. */
    private static void clickDrawer(AppDriver app, int menuId) {
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        // Groups are checked before their children; a child's group is expanded before its flat
        // position is taken, since a collapsed child has no flat position.
        for (int group = 0; group < drawer.getExpandableListAdapter().getGroupCount(); group++) {
            if (((MenuDrawerItem) drawer.getExpandableListAdapter().getGroup(group)).getMenuID() == menuId) {
                int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
                drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
                app.settle(3000);
                return;
            }
            for (int child = 0; child < drawer.getExpandableListAdapter().getChildrenCount(group); child++) {
                if (((MenuDrawerItem) drawer.getExpandableListAdapter().getChild(group, child)).getMenuID() == menuId) {
                    drawer.expandGroup(group);
                    int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
                    app.settle(3000);
                    return;
                }
            }
        }
        // When no row matches, the failure names the menu text that was looked for.
        throw new AssertionError("no drawer row " + app.foreground().getString(menuId));
    }

    // ---- what the screen shows ----

    private static MenuDrawerItem drawerGroup(AppDriver app, int group) {
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        // Reads the adapter's group object, not its view, so title and type come from the item
        // model.
        return (MenuDrawerItem) drawer.getExpandableListAdapter().getGroup(group);
    }

    /**
     * Field errors live on the TextInputLayout wrappers, so the tests look up the layout id, not
     * the text field.
     */
    private static TextInputLayout error(AppDriver app, int layoutId) {
        return (TextInputLayout) app.foreground().findViewById(layoutId);
    }

    /** The texts of the newest alert while it shows. */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Only the newest alert is read, and an empty list is returned once it is dismissed, so
        // await can wait for a dialog to appear.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static View dialogButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Some alerts show only a neutral button; the positive one is used when it is visible.
        return positive.getVisibility() == View.VISIBLE ? positive : dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    }

    private static void collect(View view, List<String> texts) {
        // Visibility is checked at every level, so text in hidden views or under hidden groups is
        // left out.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the app run until the screen shows what is awaited, or 20 s pass. */
    private static void await(AppDriver app, BooleanSupplier shown) {
        // Checks first, then settles 1000 at a time until 20 s of real time pass; the final assert
        // reports the screen and dialog text.
        long end = System.currentTimeMillis() + 20000;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
            app.settle(1000);
        }
        assertTrue("not shown; screen: " + app.texts() + " dialog: " + dialogTexts(), shown.getAsBoolean());
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself; setAccessible lets the
        // private static be set, with null as the target for a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
