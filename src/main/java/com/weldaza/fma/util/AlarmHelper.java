/*
 * Schedules and cancels two kinds of AlarmManager broadcasts: review alarms sent to AlarmReceiver
 * five minutes after an event's date, and geofence alarms fired shortly before a visit starts.
 * Review alarms are built and cancelled on background threads and are identified by the
 * ReviewEvent hash, which serves as both the request code and the URI authority. Because of that,
 * cancelling needs the same arguments and the same session user as scheduling. Geofence request
 * codes are kept as a serialized list in default SharedPreferences so that clearAllAlarms can
 * cancel each one later.
 */
package com.weldaza.fma.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.weldaza.fma.geofence.GeofenceNotifier;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.model.views.ReviewEvent.ReviewEventType;
import com.weldaza.fma.services.AlarmReceiver;
import com.weldaza.fma.session.AppSession;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.galrelor.android.util.log.Logger;

public class AlarmHelper {

    public static void scheduleClassReview(Context context, int visitId, int locationId, String appName, Date date) {
        scheduleReviewAlarm(context, ReviewEventType.CLASS, visitId, locationId, appName, date);
    }

    public static void scheduleAppointmentReview(Context context, int appointmentId, int locationId, String appName, Date date) {
        scheduleReviewAlarm(context, ReviewEventType.APPOINTMENT, appointmentId, locationId, appName, date);
    }

    /**
     * Does nothing when there is no session user, because the user id is part of the ReviewEvent
     * and therefore of its hash. The alarm uses RTC_WAKEUP, so it can wake the device when it
     * fires.
     */
    public static void scheduleReviewAlarm(final Context context, final ReviewEvent.ReviewEventType type, final int id, final int locationId, final String appName, final Date date) {
        final User user = SessionManager.getUser();

        if (user != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    Intent intent = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.reviewAlarmAction);

                    Bundle bundle = new Bundle();
                    // Changing any constructor argument changes the hash, which gives a different
                    // request code and URI and therefore a separate PendingIntent.
                    ReviewEvent reviewEvent = new ReviewEvent(id, user.getId(), locationId, appName, date, type);

                    bundle.putString("ReviewEvent", JsonUtils.toJson(reviewEvent));
                    intent.putExtras(bundle);

                    // Add some data to the intent URI to allow the PendingIntent to be unique such that all the extras are
                    // preserved correctly.
                    intent.setData(new Uri.Builder().scheme("reviewalarm").authority(Integer.toString(reviewEvent.hashCode())).build());

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // For example, a date of 10:00 schedules the broadcast for 10:05.
                    calendar.add(Calendar.MINUTE, 5);

                    // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent instead
                    // of keeping stale ones.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reviewEvent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            });
            thread.start();
        }
    }

    // Cancel Review Event Alarm
    public static void cancelClassReview(Context context, int visitId, int locationId, String appName, Date date) {
        cancelReviewAlarm(context, ReviewEventType.CLASS, visitId, locationId, appName, date);
    }

    public static void cancelAppointmentReview(Context context, int appointmentId, int locationId, String appName, Date date) {
        cancelReviewAlarm(context, ReviewEventType.APPOINTMENT, appointmentId, locationId, appName, date);
    }

    /**
     * Rebuilds the intent with the same component, action, data URI and request code as
     * scheduleReviewAlarm. Extras play no part in PendingIntent matching, so no bundle is needed
     * here.
     */
    public static void cancelReviewAlarm(final Context context, final ReviewEvent.ReviewEventType type, final int id, final int locationId, final String appName, final Date date) {
        final User user = SessionManager.getUser();
        
        if (user != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.reviewAlarmAction);

                    ReviewEvent reviewEvent = new ReviewEvent(id, user.getId(), locationId, appName, date, type);

                    intent.setData(new Uri.Builder().scheme("reviewalarm").authority(Integer.toString(reviewEvent.hashCode())).build());

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reviewEvent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                }
            });
            thread.start();
        }
    }

    /**
     * The alarm normally fires 10 minutes before the start time, unless the gym settings supply a
     * non-null self-check-in value.
     */
    public static void scheduleGeofenceAlarm(Context context, Visit visit) {

        AppSession session = AppSession.getInstance(context);
        int alarmMinutes = 10;

        if (session.getGymInfo() != null && session.getGymInfo().getSettings() != null) {
            Integer value = session.getGymInfo().getSettings().getSelfCheckinAlarmMin();
            if (value != null) {
                alarmMinutes = value;
            }
        }

        Calendar now = Calendar.getInstance();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(visit.getStartDateTime());

        // A past start time or a TBD time schedules nothing and stores no id.
        if (now.after(alarmTime) || visit.isVisitTimeTBD()) {
            // Do not schedule an alarm for previous classes/appointments or those with TBD time

        } else {
            long timeLeft = alarmTime.getTimeInMillis() - now.getTimeInMillis();
            // The lead time is shrunk to the minutes that remain. For example, with a start at
            // 10:07:30, now at 10:00:00 and a 10-minute lead, timeLeft is 450000 ms, so
            // alarmMinutes becomes 7. The alarm time is then 10:00:30, which the next lines
            // truncate to 10:00:00.
            if (timeLeft < (60 * 1000 * alarmMinutes)) {
                alarmMinutes = (int) (timeLeft / (60 * 1000));
            }

            Logger.debug("Geofence Alarm setting alarm before %1$d minutes", alarmMinutes);

            alarmTime.add(Calendar.MINUTE, -1 * alarmMinutes);
            // Rounds down to the whole minute.
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            Intent intent = new Intent(AlarmReceiver.geofenceAlarmAction);
            intent.putExtra("AlarmReceiver.VISIT", JsonUtils.toJson(visit));
            // cancelAlarm must rebuild the intent with this same request code and action to match.
            // Because the intent has no component or data, the request code is the only thing that
            // tells two visits apart.
            int alarmId = visit.hashCode() + 11;

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The id is appended without a duplicate check, so scheduling the same visit twice
            // stores its id twice.
            ArrayList<Integer> alarmIds = loadAlarmIds(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Plain RTC does not wake the device; the alarm is delivered once the device is awake.
            alarmManager.set(AlarmManager.RTC, alarmTime.getTimeInMillis(), alarmIntent);
            alarmIds.add(alarmId);
            saveAlarmIds(context, alarmIds);

            Logger.debug("Geofence Alarm (%1$d) registered for %2$s", alarmId, alarmTime);
        }
    }

    /**
     * Cancels every stored geofence alarm, then resets the stored list and dismisses any geofence
     * notifications already shown.
     */
    public static void clearAllAlarms(Context context) {
        ArrayList<Integer> allAlarmIds = loadAlarmIds(context);

        for (Integer id : allAlarmIds) {
            cancelAlarm(context, id);
        }

        saveAlarmIds(context, null);
        GeofenceNotifier.cancelAllNotifications(context);
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any existing PendingIntent with this action and request code.
     * alarmManager.cancel then removes alarms that match it.
     */
    private static void cancelAlarm(Context context, Integer id) {
        Intent intent = new Intent(AlarmReceiver.geofenceAlarmAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Never returns null. A missing preference, a deserialization error or a null result all
     * produce a new empty list, and errors are only logged.
     */
    private static ArrayList<Integer> loadAlarmIds(Context context) {
        ArrayList<Integer> alarmIds = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmListString = prefs.getString(AlarmHelper.SAVED_ALARM_IDS, null);

        if (alarmListString != null) {
            try {
                alarmIds = (ArrayList<Integer>) SerializationUtils.deserialize(alarmListString);
            } catch (Exception e) {
                Logger.error(e, "Error while trying to load alarmListString data from preferences");
            }
        }
        if (alarmIds == null) {
            alarmIds = new ArrayList<>();
        }
        return alarmIds;
    }

    private static final String SAVED_ALARM_IDS = "GeofenceAlarmReceiver.SAVED_ALARM_IDS";

    /**
     * If serialization throws, null is written under the key, and the next load then falls back to
     * an empty list.
     */
    private static void saveAlarmIds(Context context, ArrayList<Integer> ids) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String serializedAlarmIds = null;
        try {
            serializedAlarmIds = SerializationUtils.serialize(ids);
        } catch (Exception e) {
            Logger.error(e, "Error while trying to save locationSettings data");
        }
        editor.putString(AlarmHelper.SAVED_ALARM_IDS, serializedAlarmIds);
        editor.apply();
    }
}
