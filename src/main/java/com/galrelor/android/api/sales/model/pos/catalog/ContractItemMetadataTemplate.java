package com.galrelor.android.api.sales.model.pos.catalog;

import java.util.Date;

/**
 * The contract terms of a package: how its start date is chosen ("PurchaseDate",
 * "FirstOfTheMonth", "SpecificDate", ...), the dates, the intro offer and whether the member
 * accepted the terms.
 */
public class ContractItemMetadataTemplate extends ItemMetadataTemplate {

    private String description;
    private String contractText;
    private String startType;
    private Date fixedStartDate;
    private Date startDate;
    private Date prorateDate;
    private String introOfferType;
    private boolean agreementTermsAccepted;

    public String getDescription() {
        return description;
    }

    public String getContractText() {
        return contractText;
    }

    /**
     * True when the contract has terms text for the member to read before signing.
     */
    public boolean isContractTextConfigured() {
        // Text that is blank or only whitespace counts as not configured.
        return contractText != null && !contractText.trim().isEmpty();
    }

    public String getStartType() {
        return startType;
    }

    public Date getFixedStartDate() {
        return fixedStartDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * startDate and prorateDate are the only settable dates; fixedStartDate stays as received.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getProrateDate() {
        return prorateDate;
    }

    public void setProrateDate(Date prorateDate) {
        this.prorateDate = prorateDate;
    }

    public String getIntroOfferType() {
        return introOfferType;
    }

    /**
     * False until set. There is no getter, so this value is only sent, never read here.
     */
    public void setAgreementTermsAccepted(boolean agreementTermsAccepted) {
        this.agreementTermsAccepted = agreementTermsAccepted;
    }
}
