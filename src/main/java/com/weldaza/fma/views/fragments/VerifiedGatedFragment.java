/*
 * Base list screen that checks account state on each resume. Guests are sent to the default
 * screen. Signed-in users who still need verification, when the subclass requires it, are sent to
 * the account-activation tab, and everyone else triggers onVerificationRequired. It also sets the
 * empty-list text from getEmptyMessageId.
 */
package com.weldaza.fma.views.fragments;

import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.data.session.SessionManager;

public abstract class VerifiedGatedFragment extends RefreshableListFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (!getApplicationInstance().getSession().isGuestMode()) {
            if (requiresVerification() && !isVerified()) {
                ((MainNavigationActivity) getActivity()).selectTab(ActivateAccountFragment.class.getName());
            } else {
                onVerificationRequired();
            }
        } else {
            ((MainNavigationActivity)getActivity()).openDefaultScreen();
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        View emptyView = getEmptyView();
        if (emptyView != null && emptyView instanceof TextView) {
            ((TextView)emptyView).setText(getEmptyMessageId());
        }
    }

    private boolean isVerified() {
        // False when no user is logged in.
        return SessionManager.getUser() != null && SessionManager.getUser().isVerified();
    }

    /**
     * Subclasses return false to skip the verification check and go straight to
     * onVerificationRequired.
     */
    protected boolean requiresVerification() {
        return true;
    }

    protected int getEmptyMessageId() {
        return R.string.empty_message;
    }

    /**
     * Callback to take the appropriate action in the case wherein we are verified and ready to
     * perform the action required by this view.
     */
    protected abstract void onVerificationRequired();

}
