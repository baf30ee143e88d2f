/*
 * Runs a Runnable through an Android Handler, first after an initial delay and then at growing
 * intervals. Each nextBackoff call multiplies the delay by a factor, up to a cap. One of the
 * configure methods must run before startBackoff or nextBackoff, and each post goes to the calling
 * thread's Looper.
 */
package com.galrelor.android.util.api;

import android.os.Handler;

import com.galrelor.android.util.log.Logger;

public class Backoff {
    private long initialDelay;

    private long currentDelay;
    private float backoffFactor;
    private long maxDelay;

    private Runnable task;

    public void scheduleWithDefaults(Runnable task) {
        // With these defaults, successive nextBackoff calls wait 500, 1000, 2000 and 4000 ms, then
        // 6000 ms each time, since 8000 exceeds the cap.
        scheduleWithDelays(task, 500, 500, 2);
    }

    public void scheduleWithDelays(Runnable task, long initialDelay, long currentDelay, float backoffFactor) {
        configure(task, initialDelay, currentDelay, backoffFactor, 6000);
    }

    public void configure(Runnable task, long initialDelay, long currentDelay, float backoffFactor, long maxDelay) {
        this.task = task;
        this.initialDelay = initialDelay;
        this.currentDelay = currentDelay;
        this.backoffFactor = backoffFactor;
        this.maxDelay = maxDelay;
    }

    public Backoff startBackoff() {
        Logger.debug("MBDBackoff", "Initial delay " + initialDelay + "ms");
        new Handler().postDelayed(task, initialDelay);
        return this;
    }

    public void nextBackoff() {
        Logger.debug("MBDBackoff", "Waiting " + currentDelay + "ms");
        new Handler().postDelayed(task, currentDelay);

        // Increase the delay for next time but cap it at maxDelay
        currentDelay *= backoffFactor;
        if (currentDelay > maxDelay) {
            currentDelay = maxDelay;
        }
    }
}
