/*
 * Follows a geofence check-in from a logged-in start through to a signed-in visit. The test waits
 * for the log-in to create the service's pending intent, fires it with an entering transition,
 * runs the started service by hand, and fires the alarm that service schedules. The notification
 * that alarm posts carries the action that signs the visit in. The helper signedIn reads the
 * visit's state straight from the schedule request, before and after the tap. The order matters,
 * because each pending intent exists only after the step before it has settled.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.client.request.GetClientScheduleRequest;
import com.weldaza.fma.geofence.EngageGeoFenceService;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * Geofence quick check-in from the start: after log-in the studio's locations are fenced; entering
 * one with a booked class within two hours schedules the check-in alarm, whose notification's
 * "check in" action signs the visit in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void enteringTheStudioChecksTheMemberIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver app = LoginJobsTest.loggedIn();

        // The log-in registered the studio's fences with the geofence service's pending intent.
        PendingIntent fence = null;
        // FLAG_NO_CREATE returns null until the app has made a matching pending intent, so the
        // loop polls up to 100 times with 200 ms of settling each (about 20 s) and stops as soon
        // as one exists.
        for (int i = 0; i < 100 && fence == null; i++) {
            app.settle(200);
            fence = PendingIntent.getService(context, 170, new Intent(context, EngageGeoFenceService.class),
                    PendingIntent.FLAG_NO_CREATE);
        }
        assertNotNull(fence);

        // Play services reports entering a fence.
        fence.send(context, 0, new Intent().putExtra("com.google.android.location.intent.extra.transition", 1));
        Intent enter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Under Robolectric, sending the intent only records the started service, so it is built
        // from that intent and started here to run its handling.
        EngageGeoFenceService service = Robolectric.buildIntentService(EngageGeoFenceService.class, enter)
                .create().startCommand(0, 1).get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        // This is the same bounded wait, up to 100 settles, for the service to schedule its alarm.
        for (int i = 0; i < 100 && alarms.getScheduledAlarms().isEmpty(); i++) {
            app.settle(200);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);

        // The alarm posts the check-in notification; its action signs the visit in.
        alarm.operation.send();
        app.settle(2000);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes the alarm posted a notification, and an empty list throws here.
        Notification checkin = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(checkin).getContentText().toString().contains("Boxercise Basics"));
        assertEquals(context.getString(R.string.geofence_notification_quick_checkin), checkin.actions[0].title.toString());
        // The visit is checked before the tap, so the later true shows that the action made the
        // change.
        assertFalse(signedIn(70001L));
        checkin.actions[0].actionIntent.send();
        app.settle(3000);
        // The action also dismisses its notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(signedIn(70001L));
    }

    /** Whether the member's visit of that id stands signed in at the studio. */
    private static boolean signedIn(long visitId) throws Exception {
        // A one-slot array lets the anonymous listener hand its answer out, since a captured local
        // must be effectively final.
        final GetVisitsResponse[] answer = new GetVisitsResponse[1];
        new GetClientScheduleRequest(new Date(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error fails the test at once instead of leaving the answer null.
                throw new AssertionError(error);
            }
        }, new Response.Listener<GetVisitsResponse>() {
            @Override
            public void onResponse(GetVisitsResponse response) {
                answer[0] = response;
            }
        }).send();
        // Volley delivers responses on the main looper, so it is idled between 20 ms sleeps for up
        // to 500 rounds (about 10 s). With no answer by then, the loop below fails with a
        // NullPointerException.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (Visit visit : answer[0].getVisits()) {
            if (visit.getId() == visitId) {
                // Boolean.TRUE.equals counts a null signed-in flag as not signed in.
                return Boolean.TRUE.equals(visit.getSignedIn());
            }
        }
        throw new AssertionError("no visit " + visitId);
    }
}
