package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Saves preferences that determine if a message prompting the user to update their app should be shown.
 */
public class VersionControlHelper {

    private static final long ONE_WEEK_MILLIS = TimeUnit.DAYS.toMillis(7);

    /**
     * Checks to see if the version control prompting dialog should be displayed. This uses the last time the
     * prompt was shown and how many times it has been seen to make the decision. If the timeout for when this
     * prompt should be shown (now one week) has expired and the maximum number of views has not been reached,
     * then this method will return true to display the dialog.
     * @param activity The activity that should be saving these preferences.
     * @return True if the version control dialog should be displayed to the user.
     */
    public static boolean shouldShowPrompt(Activity activity) {
        // Calling this changes state: a true result also records the time and raises the count, so
        // each call that shows the prompt uses up one of the views.
        boolean shouldShowMessage = false;
        SharedPreferences prefs = activity.getSharedPreferences("FMAPref",
                Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        // With no stored timestamp the difference is the full epoch time, so the first check
        // always passes the one-week gate.
        long lastTimeStamp = prefs.getLong(VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF, 0);

        long timeDifference = currentTimeMillis - lastTimeStamp;
        int messageCount = prefs.getInt(VersionControlHelper.VERSION_CONTROL_COUNTER_PREF, 0);

        // Shows at most 3 times in total, at least 7 days apart.
        if (messageCount < VERSION_MESSAGE_MAX_COUNT && timeDifference >= ONE_WEEK_MILLIS) {
            shouldShowMessage = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF, currentTimeMillis);
            editor.putInt(VersionControlHelper.VERSION_CONTROL_COUNTER_PREF, ++messageCount);
            editor.apply();
        }
        return shouldShowMessage;
    }

    private static final int VERSION_MESSAGE_MAX_COUNT = 3;
    private static final String VERSION_CONTROL_TIME_STAMP_PREF = "VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF";
    private static final String VERSION_CONTROL_COUNTER_PREF = "VersionControlHelper.VERSION_CONTROL_COUNTER_PREF";
}
