/*
 * Builds and cancels the notifications tied to visit check-in and to visit reviews.
 * notifyCheckinState maps a CheckinState either to showing a check-in notification or to
 * cancelling the one for the visit. showCheckinNotification posts a notification whose tap opens
 * SplashActivity with the visit. For new or failed check-ins it also adds an action that
 * broadcasts ACTION_QUICK_CHECKIN to QuickCheckinReceiver. Visit notifications are keyed by
 * notificationId, so show and cancel only match when given visits with the same hash code, while
 * showReviewNotification is keyed separately by the ReviewEvent hash.
 */
package com.weldaza.fma.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DateTimeFormats;
import com.weldaza.fma.views.SplashActivity;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.data.session.SessionManager;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

public class GeofenceNotifier {

    public enum CheckinState {
        NEW_CHECKIN,
        CHECKIN_SUCCEED,
        CHECKIN_FAILED,
        VISIT_REVIEW
    }

    public static void notifyCheckinState(final Context context, final @NonNull Visit visit, CheckinState checkinState) {
        // NEW_CHECKIN and CHECKIN_FAILED post a notification; CHECKIN_SUCCEED, VISIT_REVIEW and
        // any other value remove the visit's notification.
        switch (checkinState) {
            case NEW_CHECKIN:
            case CHECKIN_FAILED:
                showCheckinNotification(context, visit, checkinState);
                break;
            case CHECKIN_SUCCEED:
            case VISIT_REVIEW:
            default:
                cancelVisitNotification(context, visit);
                break;
        }
    }

    public static void showCheckinNotification(final Context context, final Visit visit, CheckinState checkinState) {
        try {
            DateFormat format = DateTimeFormats.getTimeFormat();
            // The visit name may contain HTML markup, so it is converted to a Spanned and back to
            // plain text before being placed in the string resource with the formatted start time.
            Spanned nameSpanned = Html.fromHtml(visit.getName());
            String text = context.getString(R.string.geofence_notification_detail_class, nameSpanned.toString(), format.format(visit.getStartDateTime()));

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to the literal "notification_sound" when no preference is stored, whereas
            // GCMCustomBroadcastReceiver falls back to the system default URI.
            String sound = sharedPref.getString(context.getString(R.string.preference_key_notification_sound), "notification_sound");
            Uri defaultSoundUri = Uri.parse(sound);

            Intent quickCheckinIntent = new Intent(QuickCheckinReceiver.ACTION_QUICK_CHECKIN);
            quickCheckinIntent.putExtra(QuickCheckinReceiver.EXTRA_VISIT, (Parcelable) visit);
            // The request code is the visit's notification id, so each visit gets its own
            // broadcast pending intent, and FLAG_UPDATE_CURRENT refreshes its visit extra when the
            // same visit is notified again.
            PendingIntent quickCheckinPendingIntent = PendingIntent.getBroadcast(context, notificationId(visit), quickCheckinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Stays null for any state other than the two below, in which case no quick check-in
            // action is added to the notification.
            String quickCheckinText = null;
            if (checkinState == CheckinState.CHECKIN_FAILED) {
                quickCheckinText = context.getString(R.string.geofence_notification_quick_checkin_retry);
            } else if (checkinState == CheckinState.NEW_CHECKIN) {
                quickCheckinText = context.getString(R.string.geofence_notification_quick_checkin);
            }

            // Begin Main Activity Stuff for the pending Intent
            Intent resultIntent = new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("AlarmReceiver.EXTRA_VISIT_CHECK_IN", (Parcelable) visit);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // Uses the same per-visit request code as the broadcast above; FLAG_CANCEL_CURRENT
            // replaces an earlier content intent for this visit.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId(visit), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

            if (quickCheckinText != null) {
                mNotifyBuilder.addAction(0, quickCheckinText, quickCheckinPendingIntent);
            }

            // Post an analytics event
            Map<String, String> data = new HashMap<>();
            AppSession session = AppSession.getInstance(context);
            // Falls back to "Annonymous" when there is no session or no client id;
            // checkinState.name() records which state triggered the notification.
            data.put("ClientID", session != null && session.getClientId() != null ? session.getClientId() : "Annonymous");
            data.put("ActionType", checkinState.name());
            Analytics.getInstance().trackEvent("GeofenceNotificationReceived", data);

            NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it.
            mNotificationManager.notify(notificationId(visit), mNotifyBuilder.build());
        } catch (Exception e) {
            // Any exception while building or posting is caught here, so the caller, such as
            // QuickCheckinReceiver's listener, carries on.
            d.a.a_2.c(e, "Geofence Alarm Notification failed");
        }
    }

    /**
     *  Shows a notification prompting a review, if the event belongs to the current user
     *  and to the current master location.
     */
    public static void showReviewNotification(final Context context, final @NonNull ReviewEvent reviewEvent) {
        // Abort on client check if the current session is not the same user as this review for
        // the location in which the notification is supposed to be from.
        // Check for the user belonging to the master location.
        if (SessionManager.getUser() == null || SessionManager.getUser().getId() != reviewEvent.getUserId()
                || Application.getInstance().getSession().getMasterLocationId() != reviewEvent.getMasterLocationId()) {
            return;
        }
        try {
            String classText = context.getString(R.string.class_text);
            // The event type chooses the wording: APPOINTMENT uses appointment_text and every
            // other type uses class_text, with the location name filled in after it.
            String message = context.getString(R.string.review_notification_text,
                    reviewEvent.getType() == ReviewEvent.ReviewEventType.APPOINTMENT ? context.getString(R.string.appointment_text) : classText, reviewEvent.getLocationName());

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String sound = sharedPref.getString(context.getString(R.string.preference_key_notification_sound), "notification_sound");
            Uri defaultSoundUri = Uri.parse(sound);

            // Begin Main Activity Stuff for the pending Intent
            Intent resultIntent = new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("StartAction", "visitReview")
                    .putExtra("ReviewEvent", JsonUtils.toJson(reviewEvent));
            // The content intent carries StartAction "visitReview" and the event serialized as
            // JSON, so SplashActivity gets the whole event when the notification is tapped.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // The event's hash code serves as both request code and notification id, so distinct
            // events get separate notifications while an equal event replaces the earlier one.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(reviewEvent.hashCode(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it.
            mNotificationManager.notify(reviewEvent.hashCode(), mNotifyBuilder.build());

            // Post an analytics event
            Analytics.getInstance().trackEvent("(Rate and Review) | Notification received", new Object[0]);
        } catch (Exception e) {
            d.a.a_2.c(e, "Review Alarm Notification failed");
        }
    }

    public static void cancelVisitNotification(Context context, Visit visit) {
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels only the id derived from this visit's hash; if this visit hashes differently
        // from the one that was shown, nothing is removed.
        mNotificationManager.cancel(notificationId(visit));
    }

    private static int notificationId(Visit visit) {
        // Plain int addition that wraps on overflow: a hash of 100 gives id 112, and
        // Integer.MAX_VALUE wraps to a negative id.
        return visit.hashCode() + 12;// get a unique number associated with the appointment
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes every notification this app has posted, including the GCM message and review
        // notifications.
        mNotificationManager.cancelAll();
    }
}
