package com.weldaza.fma.model;

import android.view.View;

import com.galrelor.domain.User;

/**
 * The client info row of My account: the signed-in user and the actions its buttons start. A
 * button whose listener is null is not offered.
 */
public class ClientAccountItem {

    /**
     * Null until setMboUser is called, and getMboUser then returns null.
     */
    private User mboUser;
    /** Opens the member's saved payment cards; the row's card button is bound to it. */
    private View.OnClickListener memberShipCardOnClickListener;
    /**
     * Null by default, so the Facebook sync button is not offered until a listener is set.
     */
    private View.OnClickListener syncFacebookOnClickListener;
    private View.OnClickListener clientEditOnClickListener;

    public User getMboUser() {
        return mboUser;
    }

    public void setMboUser(User mboUser) {
        this.mboUser = mboUser;
    }

    /**
     * Named differently from its getter, yet both use memberShipCardOnClickListener; there is no
     * setter under the getter's name.
     */
    public void setMemberCreditCardOnClickListener(View.OnClickListener listener) {
        this.memberShipCardOnClickListener = listener;
    }

    public View.OnClickListener getMemberShipCardOnClickListener() {
        return memberShipCardOnClickListener;
    }

    public View.OnClickListener getSyncFacebookOnClickListener() {
        return syncFacebookOnClickListener;
    }

    public void setSyncFacebookOnClickListener(View.OnClickListener listener) {
        this.syncFacebookOnClickListener = listener;
    }

    public View.OnClickListener getClientEditOnClickListener() {
        return clientEditOnClickListener;
    }

    public void setClientEditOnClickListener(View.OnClickListener listener) {
        this.clientEditOnClickListener = listener;
    }
}
