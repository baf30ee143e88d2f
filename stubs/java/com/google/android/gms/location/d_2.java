/*
 * Stand-in for Play services' geofencing event (shrunk name com.google.android.gms.location.d_2),
 * read from the intent Play services would send: error code and transition from its extras.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    private final int errorCode;
    private final int transition;

    private d_2(int errorCode, int transition) {
        this.errorCode = errorCode;
        this.transition = transition;
    }

    /** Reads the event from an intent. */
    public static d_2 a(Intent intent) {
        return new d_2(intent.getIntExtra("gms_error_code", -1),
                intent.getIntExtra("com.google.android.location.intent.extra.transition", -1));
    }

    /** Whether the event is an error. */
    public boolean a() {
        return errorCode != -1;
    }

    /** Error code. */
    public int b() {
        return errorCode;
    }

    /** Transition: 1 enter, 2 exit. */
    public int c() {
        return transition;
    }

    /** Triggering geofences; the intent carries none here. */
    public List<b_2> d() {
        // Always empty; Play services reads the triggering geofences from the intent.
        return new ArrayList<>();
    }
}
