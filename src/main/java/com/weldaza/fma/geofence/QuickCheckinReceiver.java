/*
 * Handles the quick check-in action from a visit notification by sending a sign-in update for that
 * visit and then updating the notification. onReceive reads the parcelable visit from the extras
 * and calls performCheckin. The response listener then calls either onCheckinSucceeded, which
 * removes the visit's notification, or onCheckinFailed, which reposts it with a retry action.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.request.UpdateClientVisitRequest;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.Analytics;

public class QuickCheckinReceiver extends BroadcastReceiver {
    public static final String ACTION_QUICK_CHECKIN = Application.packageName + ".ACTION_QUICK_CHECKIN";
    public static final String EXTRA_VISIT = Application.packageName + ".EXTRA_VISIT";

    private UpdateClientVisitRequest checkinRequest;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the visit extra are ignored; a null visit is also ignored, though the
        // pressed event has already been tracked once the key exists.
        if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_VISIT)) {
            Analytics.getInstance().trackEvent("QuickCheckinPressed");
            Visit visit = intent.getExtras().getParcelable(EXTRA_VISIT);
            if (visit != null) {
                performCheckin(context, visit);
            }
        }
    }

    private void performCheckin(final Context context, final @NonNull Visit visit) {
        // Cancelling any earlier request keeps only one check-in in flight per receiver instance.
        if (checkinRequest != null) {
            checkinRequest.cancel();
        }
        long id = visit.getId();
        checkinRequest = new UpdateClientVisitRequest(id, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCheckinFailed(context, visit);
                checkinRequest = null;
                Analytics.getInstance().trackEvent("(Booking) | Self sign in", new Object[]{"Error", true});
            }
        }, new Response.Listener<UpdateClientVisitsResponse>() {
            @Override
            public void onResponse(UpdateClientVisitsResponse response) {
                handleResponse(response);
            }

            public void handleResponse(UpdateClientVisitsResponse response) {
                if (response.isSuccess()) {
                    // A successful response must contain at least one visit, and only the first is
                    // inspected. Its signed-in flag must be exactly TRUE, so null counts as a
                    // failure.
                    Visit responseVisit = response.getVisits().get(0);
                    if (Boolean.TRUE.equals(responseVisit.getSignedIn())) {
                        onCheckinSucceeded(context, responseVisit);
                    } else {
                        onCheckinFailed(context, responseVisit);
                    }
                } else {
                    // On an unsuccessful response the original visit is used, so the retry
                    // notification replaces the one that was pressed.
                    onCheckinFailed(context, visit);
                }
                // The Error flag is the negation of isSuccess, so a successful response whose
                // visit is not signed in is still recorded with Error false.
                Analytics.getInstance().trackEvent("(Booking) | Self sign in", new Object[]{"Error", !response.isSuccess()});

                checkinRequest = null;
            }
        });
        checkinRequest.send();
    }

    private void onCheckinFailed(Context context, @NonNull Visit visit) {
        Analytics.getInstance().trackEvent("QuickCheckinFailed");
        GeofenceNotifier.notifyCheckinState(context, visit, GeofenceNotifier.CheckinState.CHECKIN_FAILED);
    }

    private void onCheckinSucceeded(Context context, @NonNull Visit visit) {
        Analytics.getInstance().trackEvent("QuickCheckinSucceed");
        GeofenceNotifier.notifyCheckinState(context, visit, GeofenceNotifier.CheckinState.CHECKIN_SUCCEED);
    }
}
