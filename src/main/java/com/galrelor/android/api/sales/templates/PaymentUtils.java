/*
 * Static, stateless helpers for payments: rounding amounts, checking card expiry, filtering a
 * cart's payments by method type, mapping card numbers to numeric type ids and names, and Luhn
 * checksum validation. detectCardType yields an id that cardTypeName turns into a name, and
 * cardTypeId maps that name back, so ids 0 to 5 and their names round-trip.
 */
package com.galrelor.android.api.sales.templates;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.pos.cart.Cart;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PaymentUtils {

    public static BigDecimal roundToScale(@NonNull BigDecimal value, int scale) {
        // HALF_EVEN rounds ties to the even neighbour: 2.345 at scale 2 gives 2.34, and 2.355
        // gives 2.36.
        return value.setScale(scale, RoundingMode.HALF_EVEN);
    }

    public static double toDoubleOrZero(@Nullable BigDecimal value) {
        return value == null ? 0 : value.doubleValue();
    }

    /**
     * Returns false when either value isn't a whole number, so unparseable input counts as not
     * expired. Example with month "3" of the current year: in March Calendar.MONTH is 2, which is
     * below 3, so the result is false; from April on it is 3 or more and the result is true.
     */
    public static boolean isExpired(String month, String year) {
        Calendar now = Calendar.getInstance();
        try {
            int curYear = now.get(Calendar.YEAR);
            int expYear = Integer.parseInt(year);
            // Calendar.MONTH is zero-based, so the card counts as expired only after its expiry month
            if (curYear < expYear || (curYear == expYear && now.get(Calendar.MONTH) < Integer.parseInt(month))) {
                return false;
            }
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    public static List<CartPaymentItem> getPaymentsByType(Cart cart, String type) {
        // Matching ignores case and keeps the cart's order; the result is a new list, empty when
        // nothing matches.
        List<CartPaymentItem> pays = new ArrayList<>();
        for (CartPaymentItem item : cart.getPayments()) {
            if (item.getPaymentMethod().getType().equalsIgnoreCase(type)) {
                pays.add(item);
            }
        }

        return pays;
    }

    // Card type ids: 0 none, 1 Visa, 2 American Express, 3 MasterCard, 4 Discover, 5 Exchange
    public static int detectCardType(String cardNumber, boolean allowExchange) {
        int type = 0;
        if (cardNumber != null) {
            // Exchange is tested first because a 16-digit number starting 4036 also matches the
            // Visa pattern; with allowExchange false the same number yields 1.
            if (allowExchange && cardNumber.matches("^4036[0-9]{12}(?:[0-9]{3})?$")) {
                type = 5;
            } else if (cardNumber.matches("^4[0-9]{15}(?:[0-9]{3})?$")) {
                type = 1;
            } else if (cardNumber.matches("^3[47][0-9]{13}$")) {
                type = 2;
            } else if (cardNumber.matches("^5[1-5][0-9]{14}$")) {
                type = 3;
            } else if (cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{12}$")) {
                type = 4;
            }
        }
        return type;
    }

    public static String detectCardTypeName(String cardNumber, boolean allowExchange) {
        return cardTypeName(detectCardType(cardNumber, allowExchange));
    }

    public static String cardTypeName(int type) {
        String typeName;
        switch (type) {
            case 2:
                typeName = "AmericanExpress";
                break;
            case 4:
                typeName = "Discover";
                break;
            case 3:
                typeName = "MasterCard";
                break;
            case 1:
                typeName = "Visa";
                break;
            case 5:
                typeName = "Exchange";
                break;
            default:
                typeName = "";
        }
        return typeName;
    }

    /**
     * Does the reverse of cardTypeName; an unknown or null name gives 0.
     */
    public static int cardTypeId(String typeName) {
        int typeId = 0;
        if (typeName != null) {
            switch (typeName) {
                case "AmericanExpress":
                    typeId = 2;
                    break;
                case "Discover":
                    typeId = 4;
                    break;
                case "MasterCard":
                    typeId = 3;
                    break;
                case "Visa":
                    typeId = 1;
                    break;
                case "Exchange":
                    typeId = 5;
                    break;
                case "":
                default:
                    typeId = 0;
                    break;
            }
        }
        return typeId;
    }

    public static boolean isLuhnValid(String value) {
        // Whitespace is stripped and the digits are reversed, so index 0 is the check digit and
        // every odd index is a doubled position.
        value = value.replaceAll("\\s+", "");
        value = new StringBuffer(value).reverse().toString();

        int sum = 0;
        for (int i = 0; i < value.length(); i++) {
            int curInt = Character.digit(value.charAt(i), 10);
            if (i % 2 == 0) {
                sum += curInt;
            } else {
                sum += curInt * 2;
                // A doubled digit of 5 or more gives 10 to 18, and subtracting 9 equals adding its
                // two digits: 7 doubles to 14, and 14 minus 9 is 5, the same as 1 plus 4. Example
                // "18": reversed it is "81", and 8 plus 1 times 2 is 10, so it is valid.
                if (curInt >= 5) {
                    sum -= 9;
                }
            }
        }

        return sum % 10 == 0;
    }

}
