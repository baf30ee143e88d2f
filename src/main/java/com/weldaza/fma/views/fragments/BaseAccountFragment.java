/*
 * Supplies the signed-in user's email, first name and last name to subclass fragments. Each getter
 * takes the value from the client record on the app session when one is set, and otherwise from
 * the session manager's user.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.session.AppSession;
import com.galrelor.data.session.SessionManager;

/**
 * An abstract class for fragments that interact with client account associated with the logged in user credentials
 */
public abstract class BaseAccountFragment extends BaseFragment {

    /**
     * The client is checked again on every call, so a client set later in the session replaces the
     * user record from then on.
     */
    protected String getUserEmail() {
        AppSession session = getApplicationInstance().getSession();
        return session.getClient() != null ? session.getClient().getEmail() : SessionManager.getUser().getUsername();
    }

    protected String getUserFirstName() {
        AppSession session = getApplicationInstance().getSession();
        return session.getClient() != null ? session.getClient().getFirstName() : SessionManager.getUser().getFirstname();
    }

    protected String getUserLastName() {
        AppSession session = getApplicationInstance().getSession();
        return session.getClient() != null ? session.getClient().getLastName() : SessionManager.getUser().getLastname();
    }
}
