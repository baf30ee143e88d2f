package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Rewards from the drawer: the member's balance and the perks to redeem, cheapest first;
 * redeeming one asks first, deducts its points and lists the new voucher above the used one.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobTest {

    @Test
    public void redeemingAPerkDeductsItsPointsAndListsTheVoucher() {
        AppDriver app = LoginJobsTest.loggedIn();
        app.openMenu("Rewards");
        app.settle(15000);
        // 350 points is at least the cheapest perk's 100, hence the prompt.
        assertTrue(app.texts().containsAll(Arrays.asList("Alex Morgan", "350", "You have enough points to redeem a perk!")));

        app.foreground().findViewById(R.id.redeem).performClick();
        app.settle(5000);
        // Only the active perks to redeem, each once; the inactive one is left out.
        List<String> texts = app.texts();
        // The slice starts just past the header and stops before the last text on screen. The
        // order is cheapest first: 100, 300, 800.
        assertEquals(Arrays.asList("Free protein shake", "-100 pts", "Free drop-in class", "-300 pts",
                "Boxercise gloves", "-800 pts"), texts.subList(texts.indexOf("PERKS TO REDEEM") + 1, texts.size() - 1));

        app.tap("Free protein shake");
        app.settle(2000);
        app.foreground().findViewById(R.id.pkv_redeem_points).performClick();
        app.settle(2000);
        // 350 − 100 leaves 250 points.
        assertTrue(AppDriver.dialogTexts().contains("Redeem Free protein shake for 100 points? You will have 250 points left."));
        app.tapDialog("Redeem points");
        app.settle(10000);
        assertTrue(AppDriver.dialogTexts().contains("Your voucher has been created."));
        app.tapDialog("OK");
        app.settle(10000);
        // The vouchers: the new, unused one first.
        texts = app.texts();
        // indexOf finds the first row, the new voucher; lastIndexOf finds the older, used voucher
        // for the same perk.
        assertEquals("UNUSED", texts.get(texts.indexOf("Free protein shake") + 1));
        assertEquals("USED", texts.get(texts.lastIndexOf("Free protein shake") + 1));

        app.foreground().onBackPressed();
        app.settle(10000);
        // Back on Rewards, the balance shows the deducted 250.
        assertTrue(app.texts().contains("250"));
    }
}
