/*
 * Holds a list of sale items from a response with a comparator that orders them by the date of
 * each item's sale, oldest first. Items whose sale has no date sort after dated ones.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetPurchasesResponse extends BaseMindBodyResponse {
    List<SaleItem> saleItems;

    public List<SaleItem> getSaleItems() {
        return saleItems;
    }

    public void setSaleItems(List<SaleItem> saleItems) {
        this.saleItems = saleItems;
    }

    public static Comparator<SaleItem> getSaleItemComparatorByDate() {
        return new Comparator<SaleItem>() {

            public int compare(SaleItem lhs, SaleItem rhs) {
                int result = 0;
                // getSale() is dereferenced without a check, so the comparator requires every item
                // to carry a sale; only the date inside it may be null.
                if ((lhs.getSale().getSaleDate() == null) && (rhs.getSale().getSaleDate() == null)) {
                    result = 0;
                } else if (lhs.getSale().getSaleDate() == null && rhs.getSale().getSaleDate() != null) {
                    result = 1;
                } else if (lhs.getSale().getSaleDate() != null && rhs.getSale().getSaleDate() == null) {
                    result = -1;
                } else {
                    // The order is ascending: an earlier sale date yields a negative result and
                    // sorts first, unlike the newest-first order used for client services.
                    result = lhs.getSale().getSaleDate().compareTo(rhs.getSale().getSaleDate());
                }
                return result;
            }
        };
    }

    @Override
    public String toString() {
        return "GetPurchasesResponse [saleItems=" + saleItems + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }

}
