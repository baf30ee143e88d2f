package com.galrelor.connect.utils;

import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.weldaza.fma.util.AppSettings;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Helpers over catalog items and the payment methods that pay for them.
 */
public class CatalogItemUtil extends PaymentUtils {

    /**
     * Order in which payment methods other than credit cards are drawn on: gift cards, then the
     * member's account, then the rest.
     */
    public enum PaymentMethodComparator implements Comparator<PaymentMethod> {
        PRIORITY;

        @Override
        public int compare(PaymentMethod a, PaymentMethod b) {
            // Ranks are only 0 to 2, so the subtraction cannot overflow. Equal ranks compare as 0,
            // and a stable sort keeps their input order.
            return rank(a) - rank(b);
        }

        private static int rank(PaymentMethod method) {
            return method.isGiftCard() ? 0 : method.isAccount() ? 1 : 2;
        }
    }

    /**
     * Whether exchange cards (Visa numbers starting 4036) are taken as their own card type.
     */
    public static boolean isExchangeEnabled() {
        // The setting defaults to false when it is absent.
        return AppSettings.getBoolean("fma.customizations.exchangeCardsEnabled", false);
    }

    /**
     * Sums the amounts of the methods of the given type, or of all other types when exclude is
     * set; a null type sums every amount.
     */
    public static BigDecimal sumAmounts(Map<PaymentMethod, BigDecimal> amounts, String type, boolean exclude) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<PaymentMethod, BigDecimal> entry : amounts.entrySet()) {
            // With a null type every entry counts and exclude is ignored. With type "GiftCard" and
            // exclude set, only entries of other types are added. The type match ignores case.
            boolean ofType = type == null || type.equalsIgnoreCase(entry.getKey().getType());
            // Null amounts are skipped rather than counted as zero.
            if (entry.getValue() != null && (type == null || ofType != exclude)) {
                sum = sum.add(entry.getValue());
            }
        }
        // Returns zero for an empty map.
        return sum;
    }

    /**
     * Returns the first account method in list order, or null when the list is null or has none.
     */
    public static PaymentMethod getAccountPaymentMethod(List<PaymentMethod> methods) {
        if (methods != null) {
            for (PaymentMethod method : methods) {
                if (method.isAccount()) {
                    return method;
                }
            }
        }
        return null;
    }

    public static PaymentMethod findPaymentMethodById(List<PaymentMethod> methods, long id) {
        if (methods != null) {
            for (PaymentMethod method : methods) {
                // Matches the id's decimal text exactly. For example, 42 matches "42" but not
                // "042" or " 42".
                if (String.valueOf(id).equals(method.getId())) {
                    return method;
                }
            }
        }
        return null;
    }

    public static boolean hasItems(CatalogItem[] items) {
        return items != null && items.length > 0;
    }
}
