/*
 * Stand-in for the monitoring agent's foreground/background monitor
 * (com.newrelic.agent.android.background.ApplicationStateMonitor). No agent runs here: it accepts
 * the start and stop reports and does nothing with them.
 */
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private ApplicationStateMonitor() {
    }

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
