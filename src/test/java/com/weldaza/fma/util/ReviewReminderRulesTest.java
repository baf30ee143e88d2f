/*
 * Puts a signed-in member and a master location into the session, schedules a class review through
 * AlarmHelper, and inspects the shadow alarm manager. The second test feeds the saved alarm intent
 * straight into AlarmReceiver, switching the session's location between deliveries, and reads the
 * posted notifications.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;
import com.weldaza.fma.Application;
import com.weldaza.fma.services.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * The review reminder: due five minutes after the class ends, cancelled by the same details, and
 * shown only to the member it was set for while that studio location is selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviewReminderRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void reminderIsDueFiveMinutesAfterTheEndAndCancelsByTheSameDetails() throws Exception {
        member(9001, 1);
        Date end = new Date(System.currentTimeMillis() + 60 * 60 * 1000L);
        AlarmHelper.scheduleClassReview(context, 3001, 1, "Boxercise", end);
        awaitAlarms(1);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.getScheduledAlarms().get(0).type);
        // With the end one hour from now, the trigger is the end plus 300000 ms, and RTC_WAKEUP
        // fires even while the device sleeps.
        assertEquals(end.getTime() + 5 * 60 * 1000L, alarms.getScheduledAlarms().get(0).triggerAtTime);

        // awaitAlarms(0) polls until the alarm list is empty.
        AlarmHelper.cancelClassReview(context, 3001, 1, "Boxercise", end);
        awaitAlarms(0);
    }

    @Test
    public void reminderShowsOnlyForItsMemberAtItsLocation() throws Exception {
        member(9001, 1);
        // An end of now puts the trigger five minutes out; the test delivers the intent itself
        // instead of waiting for it.
        AlarmHelper.scheduleClassReview(context, 3001, 1, "Boxercise", new Date());
        awaitAlarms(1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same member at location 2: the receiver posts nothing, because the location differs
        // from the one the alarm was set under.
        member(9001, 2);
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        member(9001, 1);
        // Back at location 1, the same intent posts one notification whose text names the class.
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        assertEquals("How was your class at Boxercise? Leave a review.",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    private static void member(int userId, int masterLocationId) {
        SessionManager.setUser(new User(userId, "alex.morgan@boxercise.test", null, "Alex", "Morgan", null, null, null,
                null, null, null, null, null, false, true, null));
        Application.getInstance().getSession().setMasterLocationId(masterLocationId);
    }

    /** The alarm is set on a background thread. */
    private void awaitAlarms(int count) throws InterruptedException {
        // Polls up to 250 times 20 ms, about 5 s, then asserts, so a timeout fails showing the
        // actual count.
        for (int i = 0; i < 250 && alarms.getScheduledAlarms().size() != count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, alarms.getScheduledAlarms().size());
    }
}
