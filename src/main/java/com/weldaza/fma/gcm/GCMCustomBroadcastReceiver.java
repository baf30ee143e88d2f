/*
 * Turns incoming GCM broadcasts into registration handling or a user-visible notification.
 * onReceive dispatches on the intent action: registration intents go to handleRegistration and
 * message intents go to handleMessage, which posts a notification that reopens SplashActivity
 * carrying the message text. Any other action is classified through a_2, but nothing further is
 * done with the result. After the branch that ran, the result code is set to RESULT_OK.
 */
package com.weldaza.fma.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.GcmHelper;
import com.weldaza.fma.views.SplashActivity;
import com.google.android.gms.gcm.a_2;

import java.util.HashMap;

/**
 * Custom BroadcastReceiver implementation for GCM.
 */
public class GCMCustomBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            handleRegistration(context, intent);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            handleMessage(context, intent);
        } else {
            String messageType = a_2.a(context).a(intent);
            // Send errors and deleted messages need no handling
            if ("send_error".equals(messageType)) {

            } else if ("deleted_messages".equals(messageType)) {

            }
        }
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * The extras are checked in a fixed order. A non-null error wins even if a registration id is
     * also present, then the unregistered extra is checked, and only then the registration id;
     * with none of them nothing happens.
     */
    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");

        if (error != null) {
            d.a.a_2.b("registration failed");
            // errorId re-reads the same extra as error, so it is non-null here and equals can be
            // called on it directly. Codes other than the six listed fall through without a second
            // call.
            String errorId = intent.getStringExtra("error");
            if (errorId.equals("SERVICE_NOT_AVAILABLE")) {
                d.a.a_2.b("SERVICE_NOT_AVAILABLE");
            } else if (errorId.equals("ACCOUNT_MISSING")) {
                d.a.a_2.b("ACCOUNT_MISSING");
            } else if (errorId.equals("AUTHENTICATION_FAILED")) {
                d.a.a_2.b("AUTHENTICATION_FAILED");
            } else if (errorId.equals("TOO_MANY_REGISTRATIONS")) {
                d.a.a_2.b("TOO_MANY_REGISTRATIONS");
            } else if (errorId.equals("INVALID_SENDER")) {
                d.a.a_2.b("INVALID_SENDER");
            } else if (errorId.equals("PHONE_REGISTRATION_ERROR")) {
                d.a.a_2.b("PHONE_REGISTRATION_ERROR");
            }
        } else if (intent.getStringExtra("unregistered") != null) {
            d.a.a_2.b("Device Unregistered");
        } else if (registrationId != null) {
            d.a.a_2.b(registrationId);
        }
    }

    /**
     * Returns without a notification when the intent has no extras or no "message" string;
     * otherwise one notification is posted and two analytics events are tracked.
     */
    private void handleMessage(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        final String message = extras.getString("message");
        if (message == null) {
            return;

        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        GcmHelper.setNotificationBubble(true);
        String sound = sharedPref.getString(context.getString(R.string.preference_key_notification_sound), null);
        // A stored sound preference is parsed as a URI; with no stored value the system default
        // notification sound is used.
        Uri defaultSoundUri = (sound == null) ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(sound);
        // Begin Main Activity Stuff for the pending Intent
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("com.weldaza.fma.GCM.EXTRA_MESSAGE", message);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 is shared by every message, so FLAG_CANCEL_CURRENT replaces the previous
        // pending intent and tapping opens with the latest message text.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);

        mNotifyBuilder.setSmallIcon(R.drawable.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setSound(defaultSoundUri)
            .setAutoCancel(true)
            .setContentIntent(resultPendingIntent);

        // Post an analytics event
        HashMap<String, String> data = new HashMap<>();
        Analytics.getInstance().trackEvent("NotificationReceived", data);

        // The id is the resource id of app_name, a constant, so each new message replaces the
        // notification for the previous one instead of adding another.
        int mNotificationId = R.string.app_name;
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(mNotificationId, mNotifyBuilder.build());
        Analytics.getInstance().trackEvent("(Push) | Notification received", new Object[]{"Error", false});
    }
}
