package com.galrelor.domain.dataModels;

import com.galrelor.android.api.sales.model.pos.cart.CartItem;

import java.util.Date;

/**
 * What the member entered for a gift card being bought: recipient, message, delivery date and
 * card layout.
 */
public class GiftCardViewModel {

    public CartItem item;
    public String personalMessage;
    public String emailAddress;
    public String fullName;
    public String subject;
    /**
     * The delivery date the member chose, or null until set.
     */
    public Date date;
    /**
     * An Integer, so null means no layout was picked.
     */
    public Integer giftCardLayoutId;
}
