/*
 * Drives AlarmHelper.scheduleGeofenceAlarm under Robolectric and reads the shadow alarm manager to
 * see when the check-in alarm fires. The expected times are rebuilt with Calendar by the same
 * rule, so each check compares exact milliseconds.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.weldaza.fma.model.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

/**
 * The check-in alarm's time: ten minutes before the visit (seconds dropped), less when the visit
 * is nearer, none for a visit already started.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceAlarmTimesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records alarms set through the real AlarmManager service, so
     * getNextScheduledAlarm shows what the helper scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void alarmLeadIsTenMinutesOrTheMinutesLeft() {
        // At 30 min 30 s ahead, the trigger is ten minutes before the start with seconds and
        // milliseconds cut to zero, so the extra 30 s is dropped.
        Date start = visitStartingIn(30 * 60 * 1000L + 30 * 1000L);
        AlarmHelper.scheduleGeofenceAlarm(context, visit(1L, start));
        assertEquals(minutesBefore(start, 10), alarms.getNextScheduledAlarm().getTriggerAtMs());

        Date soon = visitStartingIn(7 * 60 * 1000L + 30 * 1000L);
        AlarmHelper.scheduleGeofenceAlarm(context, visit(2L, soon));
        // At 7 min 30 s ahead the ten-minute lead does not fit, so the lead shrinks to the 7 whole
        // minutes left.
        assertEquals(minutesBefore(soon, 7), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void startedVisitGetsNoAlarm() {
        AlarmHelper.scheduleGeofenceAlarm(context, visit(3L, visitStartingIn(-60 * 1000L)));
        assertNull(alarms.getNextScheduledAlarm());
    }

    private static Date visitStartingIn(long millis) {
        return new Date(System.currentTimeMillis() + millis);
    }

    /**
     * Subtracts the minutes in local calendar time, then zeroes seconds and milliseconds to match
     * a whole-minute trigger.
     */
    private static long minutesBefore(Date start, int minutes) {
        Calendar alarm = Calendar.getInstance();
        alarm.setTime(start);
        alarm.add(Calendar.MINUTE, -minutes);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        return alarm.getTimeInMillis();
    }

    private static Visit visit(long id, Date start) {
        Visit visit = new Visit();
        visit.setId(id);
        visit.setName("Boxercise Basics");
        visit.setStartDateTime(start);
        return visit;
    }
}
