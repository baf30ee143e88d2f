/*
 * Stand-in for Play services' analytics hit builders (shrunk name
 * com.google.android.gms.analytics.d_2) with the screen view builder d_3.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {

    private d_2() {
    }

    /** Screen view hit builder. */
    public static class d_3 {

        /** Builds the hit. */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
