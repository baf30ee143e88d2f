package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.network.api.requests.GetAndroidMessagesRequest;
import com.weldaza.fma.util.GcmHelper;
import com.weldaza.fma.views.fragments.NotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * Push messages, settings and the in-app browser from the start: the device registers for the
 * chosen studio, Notifications lists its messages page by page, a push shows a notification that
 * opens them, Settings switch notifications off and change the language (Español: the drawer
 * and Settings then read in Spanish), FAQ opens in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Clicks the drawer's top-level entry of that menu id. */
    static void openDrawerItem(AppDriver app, int menuId) {
        ExpandableListView drawer = (ExpandableListView) app.foreground().findViewById(R.id.menu_drawer);
        // Top-level entries only; children of a group are not searched.
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if (((MenuDrawerItem) drawer.getExpandableListAdapter().getGroup(i)).getMenuID() == menuId) {
                int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
                app.settle(5000);
                return;
            }
        }
        throw new AssertionError("no drawer item " + menuId);
    }

    /** How many messages the studio holds for that device. */
    private static int messagesFor(String device) throws InterruptedException {
        final GetAndroidMessagesResponse[] answer = new GetAndroidMessagesResponse[1];
        // Asks the backend directly, starting at offset 0, for the total the studio holds for that
        // registration id. There is no error listener.
        new GetAndroidMessagesRequest(Application.getInstance().getSession().getGymId(), device, 0,
                new Response.Listener<GetAndroidMessagesResponse>() {
                    @Override
                    public void onResponse(GetAndroidMessagesResponse response) {
                        answer[0] = response;
                    }
                }, null).send();
        // Runs the main looper for up to about 10 s (500 × 20 ms). With no answer, answer[0] stays
        // null and the next line throws.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0].getTotal();
    }

    /** Taps the row of the settings list that shows that title. */
    private static void tapSetting(AppDriver app, String title) {
        ListView list = (ListView) findView(app.foreground().findViewById(R.id.fragment_content), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row fresh, so rows not on screen are checked too. The title is the row's
            // first TextView.
            TextView first = (TextView) findView(list.getAdapter().getView(i, null, list), TextView.class);
            if (title.equals(first.getText().toString())) {
                list.performItemClick(null, i, i);
                app.settle(3000);
                return;
            }
        }
        throw new AssertionError("no setting " + title);
    }

    private static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void messagesPushAndSettingsFromTheStart() throws Exception {
        AppDriver app = LoginJobsTest.mainScreen();

        // Notifications: the start registered the device for the studio, so its messages come,
        // ten a page, and scrolling down loads the rest.
        openDrawerItem(app, R.string.menu_notifications);
        ListView list = (ListView) app.foreground().findViewById(android.R.id.list);
        // The loading footer is not counted, so this is exactly the first page of ten.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(app.texts().contains("Class times change next week: see the schedule."));
        // Selecting the last loaded row triggers the next page. The eleventh message shows there
        // is more than one page.
        list.setSelection(9);
        app.settle(3000);
        assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());

        // A push message posts a notification and badges the menu; its tap opens the messages,
        // which clears the badge.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()).putExtra("message", "Doors open at 6 tomorrow."));
        app.settle(2000);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id R.string.app_name.
        Notification notification = shadowOf(manager).getNotification(R.string.app_name);
        assertEquals("Doors open at 6 tomorrow.", shadowOf(notification).getContentText());
        assertTrue(GcmHelper.isNotificationBubbleEnabled());
        // The next screen puts the badge on the menu icon: a small dot at its top right corner.
        openDrawerItem(app, R.string.menu_contact);
        LayerDrawable menu = (LayerDrawable) ((Toolbar) app.foreground().findViewById(R.id.toolbar)).getNavigationIcon();
        Rect icon = menu.getBounds();
        Rect badge = menu.findDrawableByLayerId(R.id.ic_badge).getBounds();
        // At most a third of the icon's width, sharing its top and right edges.
        assertTrue(badge.toString(), badge.width() * 3 <= icon.width() && badge.right == icon.right && badge.top == icon.top);
        notification.contentIntent.send();
        app.settle(10000);
        assertTrue(((MainNavigationActivity) app.foreground()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content) instanceof NotificationsFragment);
        assertTrue(app.texts().contains("Class times change next week: see the schedule."));
        // Opening the messages from the notification clears the badge.
        assertFalse(GcmHelper.isNotificationBubbleEnabled());

        // Settings: the FAQ opens in the in-app browser.
        openDrawerItem(app, R.string.menu_settings);
        assertTrue(app.texts().contains("Push notifications"));
        // Its last row shows the app's version.
        ListView settings = (ListView) findView(app.foreground().findViewById(R.id.fragment_content), ListView.class);
        // texts() reads only views on screen, so the list scrolls to its last row first.
        settings.setSelection(settings.getCount() - 1);
        app.settle(1000);
        assertTrue(app.texts().toString(), app.texts().contains("1.0 (1)"));
        tapSetting(app, "FAQ");
        assertEquals(BrowserActivity.class, app.foreground().getClass());
        WebView web = (WebView) findView(app.foreground().getWindow().getDecorView(), WebView.class);
        assertEquals(AppSettings.faqUrl, shadowOf(web).getLastLoadedUrl());
        app.foreground().finish();
        app.settle(2000);

        // Turning notifications off unregisters the device: the studio sends it no more messages.
        String device = GcmHelper.getRegistrationId(context);
        // Ten plus the eleventh seen while paging.
        assertEquals(11, messagesFor(device));
        tapSetting(app, "Push notifications");
        assertEquals("", GcmHelper.getRegistrationId(context));
        // The old id now gets none, so the backend dropped the registration.
        assertEquals(0, messagesFor(device));

        // A new language restarts the main screen with that locale in force.
        tapSetting(app, "Language");
        // Item 2 is "Español", the third entry of the list checked at the end.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        app.settle(10000);
        Locale spanish = new Locale("es");
        assertEquals(spanish, app.foreground().getResources().getConfiguration().locale);
        // The schedule's day headers now read in Spanish.
        String firstDay = null;
        for (String text : app.texts()) {
            // The first text with " / " is a day header. The part before it is the weekday name.
            if (text.contains(" / ")) {
                firstDay = text.substring(0, text.indexOf(" / "));
                break;
            }
        }
        // The name is lower-cased in Spanish and compared with the Spanish weekday names. If no
        // header was found, firstDay is null and this line throws.
        assertTrue(firstDay, Arrays.asList(new DateFormatSymbols(spanish).getWeekdays()).contains(firstDay.toLowerCase(spanish)));

        // The drawer and Settings read in Spanish; the languages offered are those that ship.
        app.openMenu("Ajustes");
        app.settle(5000);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList(
                "Notificaciones push", "Sonido de notificación", "Recordatorio en el calendario")));
        tapSetting(app, "Idioma");
        // The system default comes first, then each language the app ships.
        assertEquals(Arrays.asList("Predeterminado del sistema", "English", "Español"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }
}
