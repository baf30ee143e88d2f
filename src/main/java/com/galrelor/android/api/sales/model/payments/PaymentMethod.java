/*
 * Holds one payment method as deserialized fields and derives its kind from the type and card type
 * strings, comparing them without regard to case. Metadata lookups go through SalesItemHelper over
 * the templates this class exposes as an ITemplatedItem. Identity rests on the id alone, so
 * collections and comparisons treat two copies with the same id as the same method.
 */
package com.galrelor.android.api.sales.model.payments;

import com.galrelor.android.api.sales.model.pos.ITemplatedItem;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;
import com.galrelor.android.api.sales.templates.SalesItemHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A way to pay: a stored credit card (possibly an exchange card), a gift card or the member's
 * account. Cards without a limit have no balance. Two methods are equal when their ids are.
 */
public class PaymentMethod implements ITemplatedItem, Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Matched case-insensitively against type, so "creditcard" from the server also counts as a
     * credit card.
     */
    private static final String TYPE_CREDIT_CARD = "CreditCard";
    private static final String TYPE_GIFT_CARD = "GiftCard";
    private static final String TYPE_ACCOUNT = "Account";
    private static final String CARD_TYPE_EXCHANGE = "Exchange";

    private String id;
    private String type;
    private String cardType;
    private String cardLastFour;
    private String externalId;
    private BigDecimal balance;
    private Date expirationDate;
    private ItemMetadataTemplate[] templates;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isCreditCard() {
        return TYPE_CREDIT_CARD.equalsIgnoreCase(type);
    }

    public boolean isExchangeCard() {
        // An "Exchange" card type counts only when the type is also CreditCard.
        return isCreditCard() && CARD_TYPE_EXCHANGE.equalsIgnoreCase(cardType);
    }

    public boolean isGiftCard() {
        return TYPE_GIFT_CARD.equalsIgnoreCase(type);
    }

    public boolean isAccount() {
        return TYPE_ACCOUNT.equalsIgnoreCase(type);
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public String getExternalId() {
        return externalId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public boolean isExpired() {
        // No expiration date means never expired; before is strict, so a date equal to the current
        // instant is not yet expired.
        return expirationDate != null && expirationDate.before(new Date());
    }

    @Override
    public ItemMetadataTemplate[] getTemplates() {
        return templates;
    }

    /**
     * A value of the card's "SecurePayment" template, e.g. "SourceType"; null when absent.
     */
    public String getValueFromSecurePaymentTemplate(String key) {
        return SalesItemHelper.getMetadataValue(SalesItemHelper.findTemplate(this, "SecurePayment"), key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PaymentMethod)) {
            return false;
        }
        String otherId = ((PaymentMethod) o).id;
        // Two methods whose ids are both null are equal.
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        // Uses only the id, matching equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
