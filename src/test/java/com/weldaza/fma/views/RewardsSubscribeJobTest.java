package com.weldaza.fma.views;

import static org.junit.Assert.assertTrue;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A member without a rewards account is offered to join under Rewards with the member's e-mail;
 * after joining, Rewards shows the new account with no points yet.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsSubscribeJobTest {

    @Test
    public void memberWithoutRewardsJoinsAndSeesTheAccount() {
        // This member has no rewards account, so Rewards opens on the offer to join.
        AppDriver app = LoginJobsTest.loggedIn("sam.rivera@boxercise.test", "Uppercut2024!");
        app.openMenu("Rewards");
        app.settle(15000);
        // This sends the join request with the member's e-mail.
        app.foreground().findViewById(R.id.send_email).performClick();
        app.settle(10000);
        assertTrue(AppDriver.dialogTexts().contains("You have joined the rewards program."));
        app.tapDialog("OK");
        app.settle(2000);

        // Rewards is reopened so it loads the new account.
        app.openMenu("Rewards");
        app.settle(15000);
        // 0 points against the cheapest perk's 100 leaves 100 to go.
        assertTrue(app.texts().containsAll(Arrays.asList("Sam Rivera", "0", "100 points until Free protein shake")));
    }
}
