/*
 * Carries one voucher's details as plain fields filled through setters. isUnused is its only
 * derived value. Dates are held as java.util.Date objects and codes and ids as text or numbers
 * exactly as given.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A voucher obtained by redeeming a perk; "UNUSED" until the studio takes it.
 */
public class PKVVoucher {

    /**
     * Matched against voucherStatus ignoring case, so "unused" also counts.
     */
    private static final String STATUS_UNUSED = "UNUSED";

    private long perkID;
    private String voucherStatus;
    private String perkTitle;
    private String externalCouponCode;
    private Date expireDate;
    private String voucherCode;
    private String externalLocationID;
    private String locationName;
    private String finePrint;
    private int pointsDeducted;
    private long locationID;

    public void setPerkID(long perkID) {
        this.perkID = perkID;
    }

    public String getVoucherStatus() {
        return voucherStatus;
    }

    public void setVoucherStatus(String voucherStatus) {
        this.voucherStatus = voucherStatus;
    }

    /**
     * Gives false for a null status or any other text. Calling equalsIgnoreCase on the constant
     * keeps a null voucherStatus from throwing a NullPointerException.
     */
    public boolean isUnused() {
        return STATUS_UNUSED.equalsIgnoreCase(voucherStatus);
    }

    public String getPerkTitle() {
        return perkTitle;
    }

    public void setPerkTitle(String perkTitle) {
        this.perkTitle = perkTitle;
    }

    public void setExternalCouponCode(String externalCouponCode) {
        this.externalCouponCode = externalCouponCode;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this voucher's
     * expiry too.
     */
    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * Keeps the given Date object rather than a copy, so later changes to it by the caller show up
     * here.
     */
    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public void setExternalLocationID(String externalLocationID) {
        this.externalLocationID = externalLocationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public void setPointsDeducted(int pointsDeducted) {
        this.pointsDeducted = pointsDeducted;
    }

    public void setLocationID(long locationID) {
        this.locationID = locationID;
    }
}
