/*
 * Stand-in for the monitoring agent's JSONObject helper
 * (com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation): makes the plain call.
 */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectInstrumentation {

    private JSONObjectInstrumentation() {
    }

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
