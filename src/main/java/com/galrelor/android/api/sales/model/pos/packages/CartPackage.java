package com.galrelor.android.api.sales.model.pos.packages;

import java.math.BigDecimal;

/**
 * A package placed in the cart: its catalog package, the ids of the cart items it added and the
 * cart's pricing of it.
 */
public class CartPackage {

    /**
     * What the package costs in the cart: asking price, discount, tax, the amount paid now and
     * the recurring autopay amount.
     */
    public static class Pricing {
        /**
         * BigDecimal keeps each amount exact. Any of them is null when the response omits it.
         */
        private BigDecimal askingPrice;
        private BigDecimal discount;
        private BigDecimal tax;
        private BigDecimal purchasingPrice;
        private BigDecimal autopayPrice;

        public BigDecimal getAskingPrice() {
            return askingPrice;
        }

        public BigDecimal getDiscount() {
            return discount;
        }

        public BigDecimal getTax() {
            return tax;
        }

        public BigDecimal getPurchasingPrice() {
            return purchasingPrice;
        }

        public BigDecimal getAutopayPrice() {
            return autopayPrice;
        }
    }

    /**
     * The cart's id for the package, separate from the ids of the cart items it added.
     */
    private String id;
    private CatalogPackage catalogPackage;
    /**
     * Cart item ids, matching CartItem.getId, for the items this package put in the cart.
     */
    private String[] cartItems;
    private Pricing pricing;

    public String getId() {
        return id;
    }

    public CatalogPackage getCatalogPackage() {
        return catalogPackage;
    }

    public String[] getCartItems() {
        return cartItems;
    }

    public Pricing getPricing() {
        return pricing;
    }
}
