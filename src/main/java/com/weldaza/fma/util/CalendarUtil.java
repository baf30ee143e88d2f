package com.weldaza.fma.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.weldaza.boxercise.R;
import com.galrelor.domain.ClassTypeObject;

import java.util.List;
import java.util.TimeZone;

/**
 * Adds classes to the device calendar (with the reminder chosen in the settings) and removes them
 * again; callers hold the calendar permission. The listener runs when the member closes the
 * confirmation.
 */
public class CalendarUtil {

    public static void addToCalendar(Activity activity, List<ClassTypeObject> classes,
                                     DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        long calendarId = writableCalendarId(resolver);
        int reminderMinutes = reminderMinutes(activity);
        for (ClassTypeObject classObject : classes) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, classObject.getName());
            values.put(CalendarContract.Events.DTSTART, classObject.getStartDate().getTime());
            values.put(CalendarContract.Events.DTEND, classObject.getEndDate().getTime());
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            if (classObject.getLocation() != null) {
                values.put(CalendarContract.Events.EVENT_LOCATION, classObject.getLocation().getName());
            }
            Uri event = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (event != null && reminderMinutes > 0) {
                ContentValues reminder = new ContentValues();
                reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
                reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            }
        }
        confirm(activity, R.string.calendar_events_added, listener);
    }

    /**
     * Removes the events added for these classes, found by title and start time.
     */
    public static void removeFromCalendar(Activity activity, List<ClassTypeObject> classes,
                                          DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        for (ClassTypeObject classObject : classes) {
            resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{classObject.getName(), String.valueOf(classObject.getStartDate().getTime())});
        }
        confirm(activity, R.string.calendar_events_removed, listener);
    }

    private static long writableCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static int reminderMinutes(Activity activity) {
        String value = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.preference_key_calendar_reminder), "0");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void confirm(Activity activity, int messageId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
