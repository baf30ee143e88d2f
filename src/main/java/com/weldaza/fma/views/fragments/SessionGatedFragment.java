package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.MainNavigationActivity;

public abstract class SessionGatedFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        // onAccountMissing runs when the session is not in guest mode; guest mode goes to the
        // default screen.
        if (!getApplicationInstance().getSession().isGuestMode()) {
            onAccountMissing();
        } else {
            ((MainNavigationActivity) getActivity()).openDefaultScreen();
        }
    }

    /**
     * Called on resume when the session is not in guest mode.
     */
    protected abstract void onAccountMissing();
}
