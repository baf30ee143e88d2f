/*
 * Reacts to geofence transitions delivered to this IntentService. On an enter transition for a
 * logged-in user it fetches the client's schedule for the current time. It then schedules a
 * geofence alarm for each visit that is not filtered out and not yet signed in, but only when the
 * earliest visit starts within two hours. On an exit transition it clears the alarms. The schedule
 * fetch is asynchronous, so onHandleIntent returns once the request is sent and alarms are set
 * later from the response listener.
 */
package com.weldaza.fma.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.client.request.GetClientScheduleRequest;
import com.weldaza.fma.client.request.filter.VisitFilter;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.AlarmHelper;
import com.google.android.gms.location.d_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EngageGeoFenceService extends IntentService {

    private GetClientScheduleRequest scheduleRequest;

    public EngageGeoFenceService() {
        super(EngageGeoFenceService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        d_2 geofencingEvent = d_2.a(intent);
        if (geofencingEvent.a()) {
            // When geofencingEvent.a() is true, only the value of b() is passed on and no
            // transition is examined.
            d.a.a_2.d("Location Services error: %d", geofencingEvent.b());
        } else {

            // Transition values other than 1 and 2 match neither branch below and do nothing.
            int transition = geofencingEvent.c();

            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List<com.google.android.gms.location.b_2> triggeringGeofences = geofencingEvent.d();

            // 1 is an enter transition, 2 an exit transition
            if (1 == transition) {
                d.a.a_2.a("GEOFENCE").b("Entering for geofences = " + triggeringGeofences);

                // For guest mode, we should just return as user is not logged in
                if (AppSession.getInstance(this).isGuestMode()) {
                    return;
                }

                Date now = Calendar.getInstance().getTime();
                scheduleRequest = new GetClientScheduleRequest(now, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        d.a.a_2.b("GetClientSchedule failed: %s", error.getMessage());
                    }
                }, new Response.Listener<GetVisitsResponse>() {
                    @Override
                    public void onResponse(GetVisitsResponse response) {
                        handleVisits(response);
                    }

                    public void handleVisits(GetVisitsResponse response) {
                        // An unsuccessful response or an empty visit list leaves existing alarms
                        // untouched.
                        if (!response.isSuccess() || response.getVisits().size() <= 0) {
                            // Nothing scheduled at the moment
                            return;
                        }
                        // copy original visit list so we can sort it without affecting other uses
                        ArrayList<Visit> visits = new ArrayList<>(response.getVisits());

                        Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                        Date weeHours = Calendar.getInstance()
                                .getTime();
                        for (Visit visit : visits) {
                            // Skip visits that are filtered out
                            if (VisitFilter.isExcluded(visit)) {
                                continue;
                            }

                            // Only go on if the earliest visit starts within two hours
                            if (visits.get(0).getStartDateTime().getTime() - weeHours.getTime()
                                    > 1000L * 60L * 120L) {
                                // Because the copy is sorted, index 0 is the earliest visit, so
                                // this test gives the same answer on every pass. With the earliest
                                // start 90 minutes after weeHours the gap is 5,400,000 ms, under
                                // the 7,200,000 ms limit, and scheduling goes on. At 150 minutes
                                // the method returns at the first visit that is not excluded, so
                                // no alarm is set.
                                return;
                            }

                            // A null signed-in flag is treated like false, so visits with unknown
                            // status still get an alarm.
                            if (visit.getSignedIn() == null || !visit.getSignedIn()) {
                                AlarmHelper.scheduleGeofenceAlarm(EngageGeoFenceService.this, visit);
                            }
                        }
                    }
                });
                scheduleRequest.send();
            } else if (2 == transition) {
                d.a.a_2.a("GEOFENCE").b("Exit the area");
                // Leaving the area clears alarms even in guest mode, since the guest check is only
                // made on entry.
                AlarmHelper.clearAllAlarms(this);
            }
        }
    }


}
