package com.weldaza.fma.views;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.rest.InitRequest;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.fragments.MyClassesFragment;
import com.weldaza.fma.views.fragments.MyClassesReviewFragment;
import com.weldaza.fma.views.fragments.NotificationsFragment;

/**
 * The launcher: loads the owner's studio list, then opens the studio choice on first run, or the
 * main screen on the tab that a notification's extras ask for.
 */
public class SplashActivity extends FMAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new InitRequest(AppSettings.ownerId, new Response.Listener<InitResponse>() {
            @Override
            public void onResponse(InitResponse response) {
                // A null list keeps whatever the session already holds.
                if (response.getGyms() != null) {
                    Application.getInstance().getSession().setGyms(response.getGyms());
                }
                route();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SplashActivity.this, R.string.network_operation_error, Toast.LENGTH_LONG).show();
                // A studio chosen before still opens from the stored session.
                route();
            }
        }).send();
    }

    private void route() {
        AppSession session = Application.getInstance().getSession();
        // With no studio list or no selected studio, the member chooses a studio first.
        if (session.getGyms() == null || Application.getInstance().getSelectedGym() == null) {
            NavigationHelper.startInitLocation(this);
        } else {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // tabFor returns null when no notification key is present.
            NavigationHelper.startMainNavigation(this, tabFor(extras), extras);
        }
        // Finished so that back from the next screen never returns here.
        finish();
    }

    /**
     * The screen a notification opens: its message, the visit to check in to, or the review.
     */
    private static String tabFor(Bundle extras) {
        // Checked in order: message, then check-in, then review. The first match decides the
        // screen.
        if (extras.containsKey("com.weldaza.fma.GCM.EXTRA_MESSAGE")) {
            return NotificationsFragment.class.getName();
        } else if (extras.containsKey("AlarmReceiver.EXTRA_VISIT_CHECK_IN")) {
            return MyClassesFragment.class.getName();
        } else if ("visitReview".equals(extras.getString("StartAction"))) {
            return MyClassesReviewFragment.class.getName();
        }
        return null;
    }
}
