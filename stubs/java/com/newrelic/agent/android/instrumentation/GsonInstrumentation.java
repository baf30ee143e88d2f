/*
 * Stand-in for the monitoring agent's Gson helper
 * (com.newrelic.agent.android.instrumentation.GsonInstrumentation): makes the plain call.
 */
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;

public final class GsonInstrumentation {

    private GsonInstrumentation() {
    }

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
