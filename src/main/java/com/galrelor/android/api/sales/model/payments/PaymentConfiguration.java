package com.galrelor.android.api.sales.model.payments;

import java.util.ArrayList;
import java.util.List;

/**
 * The site's payment set-up for the member: stored payment methods, accepted card types and
 * whether prices include tax.
 */
public class PaymentConfiguration {

    /**
     * Which credit card types the site accepts.
     */
    public static class CreditCardRules {
        /**
         * Card type names as the server spells them. Null when the response lists none.
         */
        private String[] creditCardTypesAccepted;

        public String[] getCreditCardTypesAccepted() {
            return creditCardTypesAccepted;
        }
    }

    private List<PaymentMethod> paymentMethods;
    private CreditCardRules creditCardRules;
    /**
     * False when the response omits it, since a boolean field defaults to false.
     */
    private boolean taxInclusivePricing;

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * The list is stored without copying, so later changes to it show up here.
     */
    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public CreditCardRules getCreditCardRules() {
        return creditCardRules;
    }

    public boolean isTaxInclusivePricing() {
        return taxInclusivePricing;
    }
}
