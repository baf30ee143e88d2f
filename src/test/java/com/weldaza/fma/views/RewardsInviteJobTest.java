package com.weldaza.fma.views;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "Refer friends" under Rewards: an address the rewards service refuses comes back as its error,
 * which the app shows; a new friend's address is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsInviteJobTest {

    @Test
    public void inviteShowsTheRefusalAndSendsToANewFriend() {
        AppDriver app = LoginJobsTest.loggedIn();
        app.openMenu("Rewards");
        app.settle(15000);
        app.foreground().findViewById(R.id.refer_friends).performClick();
        app.settle(3000);
        // This line shows only once the refer-friends screen has loaded for the member's studio.
        assertTrue(app.texts().contains("You earn 50 points for each friend who joins Boxercise Downtown."));

        // Jamie already collects points at the studio.
        ((TextView) app.foreground().findViewById(R.id.invite_email)).setText("jamie.lee@boxercise.test");
        app.foreground().findViewById(R.id.send_email).performClick();
        app.settle(10000);
        // The text is the rewards service's own refusal, shown in a dialog.
        assertTrue(AppDriver.dialogTexts().contains("This friend is already a member of the rewards program."));
        // The refusal is dismissed before the second try, so it is not the dialog checked next.
        app.tapDialog("OK");
        app.settle(2000);

        ((TextView) app.foreground().findViewById(R.id.invite_email)).setText("casey.kim@example.test");
        app.foreground().findViewById(R.id.send_email).performClick();
        app.settle(10000);
        assertTrue(AppDriver.dialogTexts().contains("Your invitation has been sent."));
    }
}
