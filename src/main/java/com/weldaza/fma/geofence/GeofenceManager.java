/*
 * Keeps one process-wide manager that turns Location records into geofences and registers or
 * removes them through a shared static client. registerGeofences rebuilds the geofence list, then
 * either calls a(Bundle) directly or calls googleApiClient.b(). a(Bundle) checks the fine-location
 * permission and hands the list, together with a cached pending intent targeting
 * EngageGeoFenceService, to g.c.a. awaitRemoval and a(Status) coordinate through the client's
 * monitor: the first blocks for up to five seconds after requesting removal, and the second wakes
 * it.
 */
package com.weldaza.fma.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.weldaza.fma.model.Location;
import com.weldaza.fma.session.AppSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.i;
import com.google.android.gms.location.b_2;
import com.google.android.gms.location.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeofenceManager implements e.b_2, e.c_2, i<Status> {

    private static GeofenceManager instance;
    /**
     * Static and created once by the constructor, it also serves as the lock object shared by
     * awaitRemoval and a(Status).
     */
    private static e googleApiClient;

    private Context context;
    private List<b_2> geofences;
    private PendingIntent pendingIntent;

    private GeofenceManager(Context context) {
        this.context = context;

        googleApiClient = new e.a_2(context)
            .a(g.a)
            .a((e.b_2) this)
            .a((e.c_2) this)
            .b();
    }

    public static GeofenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceManager(context);
        }
        // The context is replaced on every call, so toGeofence, getPendingIntent and the
        // permission check use the context passed last, while the client keeps the context from
        // the first call.
        instance.context = context;
        return instance;
    }

    public void registerGeofences(List<Location> locations) {
        if (isPlayServicesAvailable()) {
            // A fresh list is built on every call; a(Bundle) reads this field, so the list must be
            // filled before that method is reached.
            geofences = new ArrayList<>();
            buildGeofences(locations);
            // Registration happens in the connect callback, which is invoked directly when a
            // connection already exists; nothing happens when there is nothing to register.
            if (!geofences.isEmpty()) {
                if (googleApiClient.d()) {
                    a((Bundle) null);
                } else {
                    googleApiClient.b();
                }
            }
        }
    }

    private void buildGeofences(List<Location> locations) {
        for (Location location : locations) {
            // Locations missing either coordinate are skipped; if all are skipped, the list stays
            // empty and nothing is registered.
            if (location.getLatitude() != null && location.getLongitude() != null) {
                geofences.add(toGeofence(location));
            }
        }
    }

    public b_2 toGeofence(Location location) {
        AppSession session = AppSession.getInstance(context);
        // The radius comes from the gym's self-check-in setting when the session, gym info and
        // settings all provide it, and is 50 otherwise.
        float radius = 50;// Default to 50
        if (session.getGymInfo() != null && session.getGymInfo().getSettings() != null && session.getGymInfo().getSettings().getSelfCheckinRadius() != null) {
            radius = session.getGymInfo().getSettings().getSelfCheckinRadius().floatValue();
        }

        return new b_2.a_2()
            .a(geofenceId(location))
            .a(3) // enter and exit transitions
            .a(location.getLatitude(), location.getLongitude(), radius)
            .a(-1L) // never expires
            .a();
    }

    public String geofenceId(Location location) {
        Integer locationId = location.getId();
        Integer siteId = location.getSiteId();
        // Both ids must be non-null, since intValue is called on them; for example, location 7 at
        // site 3 gives "7-3".
        return String.format(Locale.US, "%1$d-%2$d", locationId.intValue(), siteId.intValue());
    }

    public void removeGeofences() {
        if (googleApiClient.d()) {
            g.c.a(googleApiClient, getPendingIntent()).a(this);
            googleApiClient.c();
        }
    }

    public void awaitRemoval() {
        synchronized (googleApiClient) {
            try {
                removeGeofences();
                // wait releases the monitor, which lets a(Status) enter its synchronized block and
                // call notifyAll. If removeGeofences did nothing, only the 5000 ms timeout or an
                // interrupt ends the wait.
                googleApiClient.wait(5 * 1000);
            } catch (InterruptedException e) {
                d.a.a_2.c(e, "Error waiting for thread");
            }
        }
    }

    private PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(context, EngageGeoFenceService.class);
        // Created once and cached, so registration and removal pass the same object; request code
        // 170 with FLAG_UPDATE_CURRENT reuses a matching existing pending intent.
        pendingIntent = PendingIntent.getService(context, 170, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public void a(Bundle bundle) {
        // Without the fine-location permission, the geofences built by registerGeofences are left
        // unregistered.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Begin Geofence registration
            f<Status> pendingResult = g.c.a(googleApiClient, geofences, getPendingIntent());
            d.a.a_2.a("GEOFENCE").b("onConnected " + pendingResult);
        } else {
            d.a.a_2.a("GEOFENCE").b("Location Permissions not granted!");
        }
    }

    @Override
    public void a(int i) {
        d.a.a_2.a("GEOFENCE").b("onConnectionSuspended " + i);
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        d.a.a_2.a("GEOFENCE").b("onConnectionFailed " + connectionResult);
    }

    @Override
    public void a(Status status) {
        d.a.a_2.a("GEOFENCE").b("onResult " + status);
        synchronized (googleApiClient) {
            googleApiClient.notifyAll();
        }
    }

    private boolean isPlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
