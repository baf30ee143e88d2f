/*
 * Stand-in for Play services' location services (shrunk name com.google.android.gms.location.g):
 * the API token a and the geofencing API c, which accepts adding and removing geofences and
 * answers success.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.f;

import java.util.List;

public final class g {

    public static final Api a = new Api();

    public static final GeofencingApi c = new GeofencingApi();

    private g() {
    }

    /** Geofencing API (the code never names its type, so it keeps the unshrunk name). */
    public static final class GeofencingApi {

        private GeofencingApi() {
        }

        /** Adds geofences. */
        public f<Status> a(e client, List<b_2> geofences, PendingIntent pendingIntent) {
            // Registers nothing and always answers success, unlike Play services.
            return new f<>(new Status());
        }

        /** Removes the geofences of a pending intent. */
        public f<Status> a(e client, PendingIntent pendingIntent) {
            return new f<>(new Status());
        }
    }
}
