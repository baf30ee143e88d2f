/*
 * Turns alarm broadcasts into notifications, choosing the branch by intent action. A review alarm
 * carries ReviewEvent JSON under the "ReviewEvent" extra and leads to
 * GeofenceNotifier.showReviewNotification. A geofence alarm carries Visit JSON under
 * "AlarmReceiver.VISIT" and shows a NEW_CHECKIN notification. Intents are ignored when they have
 * no extras, another action, no expected key or JSON that converts to null.
 */
package com.weldaza.fma.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldaza.fma.Application;
import com.weldaza.fma.geofence.GeofenceNotifier;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.galrelor.android.util.JsonUtils;

import d.a.a_2;

/**
 * This receiver is set up to run when an alarm is triggered for review notifications
 * or for geofence visit notifications.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Both action strings are prefixed with the package name, so whoever schedules an alarm must
     * use these exact constants or onReceive ignores the intent.
     */
    public static final String reviewAlarmAction = Application.packageName + ".REVIEW_NOTIFICATION_ALARM";

    public static final String geofenceAlarmAction = Application.packageName + ".GEOFENCE_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        a_2.b("Alarm received with Intent=%s", intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (reviewAlarmAction.equals(intent.getAction())) {
                String key = "ReviewEvent";
                if (extras.containsKey(key)) {
                    String eventData = extras.getString(key);
                    ReviewEvent event = JsonUtils.fromJson(eventData, ReviewEvent.class);
                    // A null event skips the notification instead of failing.
                    if (event != null) {
                        GeofenceNotifier.showReviewNotification(context, event);
                    }
                }
            } else if (geofenceAlarmAction.equals(intent.getAction())) {
                // This key differs from the review branch, so a Visit must be stored under this
                // exact name.
                String key = "AlarmReceiver.VISIT";
                if (extras.containsKey(key)) {
                    String eventData = extras.getString(key);
                    Visit visit = JsonUtils.fromJson(eventData, Visit.class);
                    if (visit != null) {
                        GeofenceNotifier.showCheckinNotification(context, visit, GeofenceNotifier.CheckinState.NEW_CHECKIN);
                    }
                }
            }
        }
    }
}
