/*
 * Plain bean for one purchased pricing option: its name, payment, activation and expiry dates, and
 * use counts. Every field is an object or boxed type, so each stays null until set.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A service (pricing option) the client has bought, with its remaining uses.
 */
public class ClientService {

    private String name;
    private Date paymentDate;
    private Date activeDate;
    private Date expirationDate;
    /**
     * The counts are boxed Integers, and unboxing a null one into int throws NullPointerException,
     * so check them first.
     */
    private Integer count;
    private Integer remaining;
    /**
     * current is a Boolean, not a boolean, so it has three states: true, false and unset (null).
     */
    private Boolean current;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public Date getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(Date activeDate) {
        this.activeDate = activeDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getRemaining() {
        return remaining;
    }

    public void setRemaining(Integer remaining) {
        this.remaining = remaining;
    }

    public Boolean getCurrent() {
        return current;
    }

    public void setCurrent(Boolean current) {
        this.current = current;
    }
}
