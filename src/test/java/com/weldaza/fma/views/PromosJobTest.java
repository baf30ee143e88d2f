/*
 * Drives the app from the main screen into the promo section. It checks that the pager holds two
 * promos and that tapping the promo image loads the promo's link in the WebView of the
 * BrowserFragment. Each settle call gives the asynchronous loading time to finish before the next
 * check.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.views.fragments.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A promo group from the drawer pages through its promos; tapping a promo opens its link in the
 * app's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PromosJobTest {

    @Test
    public void promoGroupShowsItsPromosAndALinkOpensInTheBrowser() {
        AppDriver app = LoginJobsTest.mainScreen();
        app.openMenu("What's hot");
        app.settle(10000);
        ViewPager pager = (ViewPager) app.foreground().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(app.texts().contains("Summer Fight Camp: 20% off"));

        app.foreground().findViewById(R.id.promo_image).performClick();
        app.settle(5000);
        BrowserFragment browser = (BrowserFragment) ((FragmentActivity) app.foreground())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The Robolectric shadow records the last URL the WebView was asked to load, without
        // rendering the page.
        assertEquals("http://127.0.0.1:8089/web/downtown/fight-camp", shadowOf(browser.getWebView()).getLastLoadedUrl());
    }
}
