/*
 * Asks shouldShowPrompt twice on one unstarted activity: true first, then false straight after,
 * since a second prompt within the week is refused.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionControlHelperTest {

    @Test
    public void promptShowsOncePerWeek() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertTrue(VersionControlHelper.shouldShowPrompt(activity));
        assertFalse(VersionControlHelper.shouldShowPrompt(activity));
    }
}
