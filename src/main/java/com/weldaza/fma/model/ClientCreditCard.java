/*
 * Serializable summary of a client's card on file: last four digits, holder name and expiry, all
 * as strings. Client writes it into a Parcel with writeSerializable, so it has to stay
 * Serializable.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The card the client has on file.
 */
public class ClientCreditCard implements Serializable {

    private static final long serialVersionUID = -1736094305478541290L;

    private String lastFour;
    private String cardHolder;
    /**
     * Expiry month and year are text, so any date comparison needs them parsed into numbers first.
     */
    private String expMonth;
    private String expYear;

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }
}
