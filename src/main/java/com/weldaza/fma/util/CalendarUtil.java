/*
 * Writes events into the device calendar through its content provider and deletes them again. Both
 * add paths look up a writable calendar and the reminder setting once, insert each event with an
 * optional alert, then show a confirmation whose OK button runs the caller's listener. One path
 * takes classes; the other takes CalendarEvent objects, which a workshop is turned into. The
 * remove paths delete by exact title and start millisecond, the same values insertion wrote.
 * Everything is static and nothing is kept between calls.
 */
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
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.galrelor.domain.ClassTypeObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Adds classes, appointments and workshops to the device calendar (with the reminder chosen in the settings) and removes them
 * again; callers hold the calendar permission. The listener runs when the member closes the
 * confirmation.
 */
public class CalendarUtil {

    /**
     * Sets the hour, minute, second and millisecond to zero, so the calendar stands at the start
     * of its day.
     */
    public static void clearTimeFields(Calendar calendar) {
        // For example, 14:35:20.500 becomes 00:00:00.000 on the same date. HOUR_OF_DAY is used, so
        // afternoon times also go to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void addToCalendar(Activity activity, List<ClassTypeObject> classes,
                                     DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        // Calendar and reminder are read once, before the loop. Every event of one call therefore
        // goes to the same calendar with the same reminder.
        long calendarId = writableCalendarId(resolver);
        int reminderMinutes = reminderMinutes(activity);
        for (ClassTypeObject classObject : classes) {
            // A class with no location is inserted without one.
            insertEvent(resolver, calendarId, reminderMinutes, classObject.getName(),
                    classObject.getLocation() != null ? classObject.getLocation().getName() : null,
                    classObject.getStartDate(), classObject.getEndDate());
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
            // This searches every calendar. The start is passed as its millisecond count, the form
            // insertEvent stored. A renamed class or a start that differs by one millisecond
            // leaves the event in place, and getStartDate must not be null.
            resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{classObject.getName(), String.valueOf(classObject.getStartDate().getTime())});
        }
        confirm(activity, R.string.calendar_events_removed, listener);
    }

    /**
     * An event to put in or take out of the device calendar.
     */
    public static class CalendarEvent {
        /**
         * The outer class reads these fields directly, which nested-class access allows, so no
         * getters are needed.
         */
        private String title;
        private String location;
        private Date start;
        private Date end;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setStart(Date start) {
            this.start = start;
        }

        public void setEnd(Date end) {
            this.end = end;
        }
    }

    public static void addEvents(List<CalendarEvent> events, DialogInterface.OnClickListener listener,
                                 Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        long calendarId = writableCalendarId(resolver);
        int reminderMinutes = reminderMinutes(activity);
        for (CalendarEvent event : events) {
            insertEvent(resolver, calendarId, reminderMinutes, event.title, event.location, event.start, event.end);
        }
        confirm(activity, R.string.calendar_events_added, listener);
    }

    /**
     * Removes the events of that title and start time.
     */
    public static void removeEvents(List<CalendarEvent> events, Activity activity,
                                    DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        for (CalendarEvent event : events) {
            // The matching is the same as in removeFromCalendar. The parameter order here puts the
            // activity before the listener, unlike addEvents.
            resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{event.title, String.valueOf(event.start.getTime())});
        }
        confirm(activity, R.string.calendar_events_removed, listener);
    }

    /**
     * Adds the sessions of a workshop: each of its classes, or its first day when it lists none.
     */
    public static void showAddToCalendarDialog(Activity activity, ClassSchedule workshop,
                                               DialogInterface.OnClickListener listener) {
        // An empty title is used when the workshop has no description, so insertion still receives
        // a title.
        String title = workshop.getClassDescription() != null ? workshop.getClassDescription().getName() : "";
        String location = workshop.getLocation() != null ? workshop.getLocation().getName() : null;
        List<CalendarEvent> events = new ArrayList<>();
        // A null or empty class list falls through to a single event on the workshop's start date.
        if (workshop.getClasses() != null && !workshop.getClasses().isEmpty()) {
            for (ClassData session : workshop.getClasses()) {
                events.add(event(title, location, session.getStartDateTime(), session.getEndDateTime()));
            }
        } else {
            // For example, start date 12 March with times 18:30 and 20:00 gives one event on 12
            // March from 18:30 to 20:00.
            events.add(event(title, location, onDay(workshop.getStartDate(), workshop.getStartTime()),
                    onDay(workshop.getStartDate(), workshop.getEndTime())));
        }
        // The events are inserted straight away. The only dialog shown is the confirmation.
        addEvents(events, listener, activity);
    }

    private static CalendarEvent event(String title, String location, Date start, Date end) {
        CalendarEvent event = new CalendarEvent();
        event.setTitle(title);
        event.setLocation(location);
        event.setStart(start);
        event.setEnd(end);
        return event;
    }

    /**
     * The time of day of time (none: midnight) on the day of day.
     */
    private static Date onDay(Date day, Date time) {
        // Only the hour and minute are copied from time. The date, seconds and milliseconds stay
        // as they are in day.
        Calendar result = Calendar.getInstance();
        result.setTime(day);
        if (time != null) {
            Calendar clock = Calendar.getInstance();
            clock.setTime(time);
            result.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        }
        return result.getTime();
    }

    private static void insertEvent(ContentResolver resolver, long calendarId, int reminderMinutes,
                                    String title, String location, Date start, Date end) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start.getTime());
        // A null end gives a zero-length event at the start time.
        values.put(CalendarContract.Events.DTEND, (end != null ? end : start).getTime());
        // The provider needs a time zone on insert, so the device's default zone is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if (location != null) {
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
        }
        Uri event = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        // No reminder is added when the insert returned no URI or when the setting is 0 or less.
        if (event != null && reminderMinutes > 0) {
            ContentValues reminder = new ContentValues();
            // The returned URI ends with the new event's row id. For example, a URI ending in
            // /events/42 gives 42.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
    }

    private static long writableCalendarId(ContentResolver resolver) {
        // Selects calendars where the user has at least contributor access, meaning they can write
        // events.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        try {
            // Returns the first matching row, or 1 when there is no cursor or no row. The finally
            // block closes the cursor even if getLong throws.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static int reminderMinutes(Activity activity) {
        // The setting is stored as a string with default "0". A value of "15" gives a 15-minute
        // alert; a non-number gives 0, which means no reminder.
        String value = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.preference_key_calendar_reminder), "0");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void confirm(Activity activity, int messageId, DialogInterface.OnClickListener listener) {
        // OK runs the listener. A null listener just closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
