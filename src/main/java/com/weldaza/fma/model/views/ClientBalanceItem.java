package com.weldaza.fma.model.views;

import com.weldaza.fma.model.Visit;

import java.util.List;

/**
 * The balance row of My account: the account balance and the visits not yet paid for.
 */
public class ClientBalanceItem {

    /**
     * Primitive, so 0 until set.
     */
    private double balance;
    /**
     * Null until set, not an empty list.
     */
    private List<Visit> unpaidClasses;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public List<Visit> getUnpaidClasses() {
        return unpaidClasses;
    }

    public void setUnpaidClasses(List<Visit> unpaidClasses) {
        this.unpaidClasses = unpaidClasses;
    }
}
