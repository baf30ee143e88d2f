/*
 * Stand-in for the monitoring agent's trace field interface
 * (com.newrelic.agent.android.api.v2.TraceFieldInterface). No agent runs here, so it has no
 * members.
 */
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
