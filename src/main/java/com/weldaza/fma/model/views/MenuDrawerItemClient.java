/*
 * Holds the drawer's user row: the user account, the studio's client record for that user, two
 * flags that hide the photo and the member card button, and the handler for the card button. The
 * constructor fixes the row kind to user, so this item takes the user row layout without the
 * caller setting it.
 */
package com.weldaza.fma.model.views;

import android.view.View;

import com.weldaza.fma.model.Client;
import com.galrelor.domain.User;

/**
 * The logged-in user's row: name, e-mail, photo and the member card button.
 */
public class MenuDrawerItemClient extends MenuDrawerItem {

    private User mboClient;
    private Client subscriberClient;
    /**
     * Both flags start false, so neither the photo nor the card is hidden unless a setter turns it
     * off.
     */
    private boolean hideUserPhoto;
    private boolean hideMembershipCard;
    private View.OnClickListener membershipCardOnClickListener;

    public MenuDrawerItemClient() {
        // This is set at construction, so every new instance reports the user kind. A later
        // setType call on the item can still change it.
        setType(MenuDrawerItemType.user);
    }

    public User getMboClient() {
        return mboClient;
    }

    public void setMboClient(User mboClient) {
        this.mboClient = mboClient;
    }

    /**
     * @return the studio's client record of the user, null when the studio has none
     */
    public Client getSubscriberClient() {
        return subscriberClient;
    }

    public void setSubscriberClient(Client subscriberClient) {
        this.subscriberClient = subscriberClient;
    }

    public boolean hideUserPhoto() {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public boolean hideMembershipCard() {
        return hideMembershipCard;
    }

    public void setHideMembershipCard(boolean hideMembershipCard) {
        this.hideMembershipCard = hideMembershipCard;
    }

    public View.OnClickListener getMembershipCardOnClickListener() {
        return membershipCardOnClickListener;
    }

    public void setMembershipCardOnClickListener(View.OnClickListener membershipCardOnClickListener) {
        this.membershipCardOnClickListener = membershipCardOnClickListener;
    }
}
