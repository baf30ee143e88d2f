/*
 * Responds to a registration broadcast by registering geofences for the session's locations. If
 * the fine-location permission is granted and a non-guest session with a contact exists, onReceive
 * uses the stored locations. If there are none, it fetches them and stores the result first. When
 * geofencing is enabled, registerGeofences then starts a new thread that waits for existing
 * geofences to be removed before registering the new ones.
 */
package com.weldaza.fma.geofence;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.request.GetLocationsRequest;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.session.AppSession;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRegistrationReceiver extends BroadcastReceiver {

    public static final String ACTION_GEOFENCE_REGISTER = Application.packageName + ".GEOFENCE_REGISTER";

    private GetLocationsRequest registrationRequest;

    @Override
    public void onReceive(final Context context, Intent intent) {
        d.a.a_2.a("GEOFENCE").b("Received Registration intent! " + intent);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            d.a.a_2.a("GEOFENCE").b("Permissions are granted for Location!");
            final AppSession appSession = AppSession.getInstance(context.getApplicationContext());
            if (!appSession.isGuestMode() && appSession.getContact() != null) {
                List<Location> locations = appSession.getLocations();
                // An empty stored list counts as missing, so if a fetch returned no locations,
                // another fetch runs on the next broadcast.
                if (locations == null || locations.size() == 0) {
                    // need to fetch the locations that we want to register
                    fetchLocations(context, appSession);
                } else {
                    registerGeofences(context, locations);
                }
            }
        }
    }

    public void registerGeofences(final Context context, final List<Location> locations) {
        if (AppSession.getInstance(context).isGeofenceEnabled()) {
            // awaitRemoval can block for up to five seconds, and running it on its own thread
            // keeps that wait off the thread that called registerGeofences.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GeofenceManager manager = GeofenceManager.getInstance(context);
                    manager.awaitRemoval();
                    manager.registerGeofences(locations);
                }
            }).start();
        }
    }

    public void fetchLocations(final Context context, final AppSession appSession) {
        if (registrationRequest != null) {
            // Only one fetch is kept per receiver instance: a pending one is cancelled before the
            // new one replaces it.
            registrationRequest.cancel();
        }
        registrationRequest = new GetLocationsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the field is cleared, and nothing is stored or registered.
                registrationRequest = null;
            }
        }, new Response.Listener<GetLocationsResponse>() {
            @Override
            public void onResponse(GetLocationsResponse response) {
                handleResponse(response);
            }

            public void handleResponse(GetLocationsResponse response) {
                registrationRequest = null;
                ArrayList<Location> locations = new ArrayList<Location>();
                if (response.getLocations() != null) {
                    // A null location list is stored as an empty list; registering that list
                    // leaves the manager with nothing to register after removal.
                    locations.addAll(response.getLocations());
                }
                appSession.setLocations(locations);
                registerGeofences(context, locations);
            }
        });
        registrationRequest.send();
    }
}
