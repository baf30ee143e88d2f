package com.galrelor.android.api.sales.model.pos.packages;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.ContractItemMetadataTemplate;

import java.math.BigDecimal;

/**
 * A bundle of catalog items sold together; a package with contract terms is a contract.
 */
public class CatalogPackage {

    /**
     * The package's prices: base (before discounts), discounted, and the recurring autopay amount.
     */
    public static class Pricing {
        /**
         * BigDecimal keeps prices exact. Any of them is null when the response omits it.
         */
        private BigDecimal basePrice;
        private BigDecimal discountPrice;
        private BigDecimal autopayPrice;

        public BigDecimal getBasePrice() {
            return basePrice;
        }

        public BigDecimal getDiscountPrice() {
            return discountPrice;
        }

        public BigDecimal getAutopayPrice() {
            return autopayPrice;
        }
    }

    private String name;
    private CatalogItem[] items;
    private Pricing pricing;
    /**
     * Null for a plain package.
     */
    private ContractItemMetadataTemplate contractTemplate;

    public String getName() {
        return name;
    }

    public CatalogItem[] getItems() {
        return items;
    }

    public Pricing getPricing() {
        return pricing;
    }

    public ContractItemMetadataTemplate getContractTemplate() {
        return contractTemplate;
    }

    /**
     * Any contract template makes the package a contract, even one whose terms text is blank; see
     * isContractTextConfigured.
     */
    public boolean isContract() {
        return contractTemplate != null;
    }
}
