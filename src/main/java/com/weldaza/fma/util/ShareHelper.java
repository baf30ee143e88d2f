/*
 * Builds plain-text ACTION_SEND intents that describe a class or a scheduled session, putting its
 * name, length in minutes and start day and time into one message. Each entry point assembles its
 * text and hands it to shareText, which also copies the text to the clipboard, shows a toast and
 * records a Share analytics event before returning the intent. The intent is not started here; the
 * caller must launch it.
 */
package com.weldaza.fma.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.weldaza.boxercise.R;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.session.AppSession;
import com.galrelor.domain.ClassTypeObject;

import java.util.Date;

/**
 * {@link ShareHelper} helps sharing various {@link ScheduleItem}/{@link
 * ClassSchedule}/{@link ClassTypeObject}.
 *
 */
public class ShareHelper
{

    /**
     * Builds a share intent for a class
     */
    public static Intent shareClass(Activity packageContext, AppSession appSession,
            ClassTypeObject clazz)
    {
        // The name may contain HTML markup, so it is rendered to plain text before it goes into
        // the message.
        String title = Html.fromHtml(clazz.getName()).toString();
        String duration, time;
        // When the custom share message is on, the duration and time slots of share_text hold the
        // gym contact's title and website instead of the class timing.
        if (AppConfig.useCustomShareMessage) {
            Contact myContact = appSession.getGymInfo().getContact();
            duration = myContact.getTitle();
            time = myContact.getWebsite();
        } else if (clazz.isClassTimeTBD()) {
            duration = packageContext.getString(R.string.enrollment_time_tbd);
            // A class whose time is TBD puts the same placeholder string in both slots.
            time = duration;
        } else {
            long start = clazz.getStartDate().getTime();
            long end = clazz.getEndDate().getTime();
            // The millisecond difference divided by 60000 gives whole minutes, truncated, so a
            // class from 9:00 to 10:30 gives 5400000 / 60000 = 90.
            duration = packageContext.getString(R.string.class_duration_min,
                    (end - start) / 60000L);
            time = DateFormat.format("EEE MMM dd, yyyy h:mm a",
                    clazz.getStartDate()).toString();
        }
        String shareText = packageContext.getString(
                R.string.share_text,
                title, duration, time
        );
        return shareText(packageContext, shareText);
    }

    /**
     * Builds a share intent for a class schedule
     */
    public static Intent shareSchedule(Activity packageContext,
            ClassSchedule classSchedule)
    {
        String className = Html.fromHtml(classSchedule.getClassDescription().getName()).toString();
        // The schedule's start date supplies the day shown, and its start and end times supply the
        // clock time and the duration.
        return shareSession(packageContext, className, classSchedule.getStartDate(),
                classSchedule.getStartTime(), classSchedule.getEndTime());
    }

    public static Intent shareScheduleItem(Activity packageContext,
            ScheduleItem scheduleItem)
    {
        String className = scheduleItem.getSessionType().getName();
        return shareSession(packageContext, className, scheduleItem.getStartDateTime(),
                scheduleItem.getEndDateTime());
    }

    private static Intent shareSession(Activity packageContext, String sessionName,
            Date startDate, Date endDate)
    {
        // A schedule item has no separate day, so its start date-time serves as both the day and
        // the start time.
        return shareSession(packageContext, sessionName, startDate,
                startDate, endDate);
    }

    private static Intent shareSession(Activity packageContext, String sessionName,
            Date sessionDate, Date startDate, Date endDate)
    {
        // A null date counts as 0 milliseconds, so the duration and formatting steps always have a
        // number to work with.
        long start = startDate != null ? startDate.getTime() : 0;
        long end = endDate != null ? endDate.getTime() : 0;
        String duration = packageContext.getString(R.string.class_duration_min,
                (end - start) / 60000L);
        String day = DateFormat.format("EEE MMM dd yyyy",
                sessionDate != null ? sessionDate.getTime() : start).toString();
        String time = DateFormat.format("h:mm a", start).toString();
        // The name and duration go on the first line, and the day and time, joined by a comma, go
        // on the second.
        String shareText = String.format("%s - %s\n%s, %s",
                sessionName, duration, day, time);
        return shareText(packageContext, shareText);
    }

    @SuppressLint("ServiceCast")
    public static Intent shareText(Activity packageContext, String shareText)
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, packageContext.getString(R.string.app_name));

        // Also copy the text to the clipboard
        ClipboardManager clipboard = (ClipboardManager)packageContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", shareText);
        // These side effects happen as soon as the intent is built, whether or not the user goes
        // on to share.
        clipboard.setPrimaryClip(clip);
        Toast.makeText(packageContext, R.string.share_text_copied_to_clipboard, Toast.LENGTH_SHORT).show();

        Analytics.getInstance().trackEvent("Share");
        return sharingIntent;
    }

}
