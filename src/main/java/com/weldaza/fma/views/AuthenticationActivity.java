/*
 * Hosts the sign-in screens inside the FMAActivity content container and opens either the
 * create-account fragment or the login fragment. When a login result arrives, it shows the info
 * fragment.
 */
package com.weldaza.fma.views;

import android.os.Bundle;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.fragments.CreateAccountFragment;

public class AuthenticationActivity extends FMAActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(
                R.layout.activity_authentication,
                getContentContainer()
        );

        // Only add the initial fragment on first creation
        if (savedInstanceState == null) {
            // Create account is chosen only when gym info and its settings both exist and the
            // enable flag is true; if any of these is missing, the login fragment is used.
            AppSession appSession = ((Application)getApplication()).getSession();
            boolean useCreateAccountFragment = (appSession.getGymInfo() != null) &&
                (appSession.getGymInfo().getSettings() != null) &&
                appSession.getGymInfo().getSettings().getEnableCreateAccount();

            showFragmentByClassName(useCreateAccountFragment ? CreateAccountFragment.class.getName() : LoginFragment.class.getName());
        }
    }

    /**
     * Shows the info fragment, first notifying about a successful login if there was one.
     */
    public void handleLoginResult(boolean success)
    {
        // onLoginSuccess runs only on success, but the info fragment is shown in both cases.
        if (success) {
            onLoginSuccess();
        }
        showFragment(NavigationHelper.infoFragment());
    }

}
