/*
 * Pins Backoff's delays on the main looper's clock: after startBackoff the first run comes at 500
 * ms, and the calls to nextBackoff then give 500, 1000, 2000, 4000 and after that stay at 6000.
 */
package com.galrelor.android.util.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Backoff's delays, as SalesApi polls a pending catalog feed with them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackoffTest {

    @Test
    public void backoffWaitsHalfASecondThenDoublesUpToSixSeconds() {
        // A one-element array, so the anonymous Runnable can count its runs.
        final int[] runs = {0};
        Backoff backoff = new Backoff();
        backoff.scheduleWithDefaults(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        backoff.startBackoff();
        long[] waits = {500, 500, 1000, 2000, 4000, 6000, 6000};
        for (int i = 0; i < waits.length; i++) {
            if (i > 0) {
                backoff.nextBackoff();
            }
            // Idling one millisecond short of the wait must leave the count unchanged, and one
            // more millisecond must raise it, so each delay is checked to the exact millisecond.
            looper.idleFor(Duration.ofMillis(waits[i] - 1));
            assertEquals("before wait " + i, i, runs[0]);
            looper.idleFor(Duration.ofMillis(1));
            assertEquals("after wait " + i, i + 1, runs[0]);
        }
    }
}
