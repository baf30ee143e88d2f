package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.views.fragments.MyClassesReviewFragment;
import com.galrelor.domain.ClassTypeObject;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.StandInBackend;

/**
 * The review reminder from the start: booking a class sets an alarm for after its end, which posts
 * a notification whose tap opens the review screen on the rating of that class once it has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewReminderJobTest {

    @Test
    public void bookedClassEndBringsTheReview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver app = ClassJobsTest.classesTab();
        ClassTypeObject klass = ClassJobsTest.open(app, "Boxing Basics", 1);
        ClassJobsTest.button(app, R.id.class_button, "Book").performClick();
        app.settle(5000);
        // Closes the dialog that booking shows, through its neutral button, before the alarm is
        // looked for.
        ClassJobsTest.press(app, DialogInterface.BUTTON_NEUTRAL);

        // The alarm is set on a background thread, due five minutes after the class ends.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm review = null;
        // Polls up to 100 rounds of 100 ms, about 10 s in all, because the alarm is set off the
        // main thread. The loop stops on the first round that finds it.
        for (int i = 0; i < 100 && review == null; i++) {
            app.settle(100);
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // Exact trigger time: the end plus 5 × 60 000 ms, so a class ending at noon gives
                // an alarm at 12:05. Other alarms may be scheduled too.
                if (alarm.triggerAtTime == klass.getEndDate().getTime() + 5 * 60000L) {
                    review = alarm;
                }
            }
        }
        // The message lists every scheduled alarm, so a failure shows what was set instead.
        assertTrue(alarms.getScheduledAlarms().toString(), review != null);
        // It goes to the manifest's receiver under the action its filter names.
        assertEquals("com.weldaza.boxercise.REVIEW_NOTIFICATION_ALARM", shadowOf(review.operation).getSavedIntent().getAction());

        // The class takes place: the studio now holds the member's visit as ended an hour ago.
        for (JsonElement e : StandInBackend.state().getAsJsonArray("visits")) {
            JsonObject visit = e.getAsJsonObject();
            // Only the booked class's visits are moved; the has check skips visits without a
            // ClassID.
            if (visit.has("ClassID") && visit.get("ClassID").getAsLong() == klass.getId()) {
                // A local time without a zone; Locale.US keeps the digits ASCII.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                // 7 200 000 ms is two hours and 3 600 000 ms is one: the visit ran from two hours
                // ago until one hour ago.
                visit.addProperty("StartDateTime", format.format(new Date(System.currentTimeMillis() - 7200000L)));
                visit.addProperty("EndDateTime", format.format(new Date(System.currentTimeMillis() - 3600000L)));
            }
        }
        // The alarm fires directly instead of the clock being advanced. This must follow the edit
        // above, since the review needs the visit ended.
        review.operation.send();
        app.settle(2000);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is read; the reminder is expected to be it.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("How was your class at "));
        notification.contentIntent.send();
        app.settle(10000);
        assertEquals(MainNavigationActivity.class, app.foreground().getClass());
        assertTrue(((MainNavigationActivity) app.foreground()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content) instanceof MyClassesReviewFragment);
        // It opens the rating of that visit.
        DialogFragment rating = (DialogFragment) ((MainNavigationActivity) app.foreground())
                .getSupportFragmentManager().findFragmentByTag("RateReviewDialog");
        assertTrue(AppDriver.texts(rating.getDialog().getWindow().getDecorView()).contains("Rate Boxing Basics"));
    }
}
