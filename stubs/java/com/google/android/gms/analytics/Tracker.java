/*
 * Stand-in for Play services' analytics tracker (com.google.android.gms.analytics.Tracker). No
 * analytics service is called: it accepts the screen name and the hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    /** Sets the screen name. */
    public void a(String screenName) {
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
    }
}
