/*
 * Stand-in for Play services' geofence (shrunk name com.google.android.gms.location.b_2) and its
 * builder a_2.
 */
package com.google.android.gms.location;

import java.util.Locale;

public class b_2 {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;

    private b_2(String requestId, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Geofence[%s %.6f, %.6f %.0fm]", requestId, latitude, longitude, radius);
    }

    /** Builder of a geofence. */
    public static class a_2 {

        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;

        /** Request id. */
        public a_2 a(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /** Transition types. */
        public a_2 a(int transitionTypes) {
            // Transition types and expiration are ignored here, unlike Play services, whose
            // geofence keeps them.
            return this;
        }

        /** Circular region. */
        public a_2 a(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Expiration in milliseconds. */
        public a_2 a(long durationMillis) {
            return this;
        }

        public b_2 a() {
            // Builds without checks, unlike Play services, which throws when the request id,
            // region, transition types or expiration is unset.
            return new b_2(requestId, latitude, longitude, radius);
        }
    }
}
