package com.galrelor.connect.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.weldaza.boxercise.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The app's side of the sales payment helpers: card icons, card order and acceptance, and the
 * currency format of amounts. Card type detection and ids come from the sales PaymentUtils.
 */
public class PaymentUtils extends com.galrelor.android.api.sales.templates.PaymentUtils {

    /** The card can be used. */
    public static final int STATUS_ACCEPTED = 0;
    /** The card is expired. */
    public static final int STATUS_EXPIRED = 1;
    /** The site does not accept the card's type. */
    public static final int STATUS_NOT_ACCEPTED = 3;

    public static int getCardType(PaymentMethod method) {
        return cardTypeId(method.getCardType());
    }

    public static Drawable getCardIcon(int cardType, Context context) {
        return getCardIcon(cardType, context, false, false);
    }

    /**
     * The card icon, faded when disabled and one and a half times its size when large.
     */
    public static Drawable getCardIcon(int cardType, Context context, boolean disabled, boolean large) {
        // mutate() gives this drawable its own state, so the alpha and bounds set below don't
        // change other users of the same resource.
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_mb_generic_credit_card_green).mutate();
        // 0x61 is 97 of 255, which is about 38% opacity.
        icon.setAlpha(disabled ? 0x61 : 0xFF);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        // Integer arithmetic rounds down. For example, 48 becomes 72 and 33 becomes 49.
        icon.setBounds(0, 0, large ? width * 3 / 2 : width, large ? height * 3 / 2 : height);
        return icon;
    }

    public static NumberFormat getCurrencyFormat() {
        // A new instance on each call, in the default locale's currency. NumberFormat is not
        // thread-safe, so callers shouldn't share one.
        return NumberFormat.getCurrencyInstance();
    }

    public static List<PaymentMethod> filterByType(Collection<PaymentMethod> methods, String type) {
        List<PaymentMethod> filtered = new ArrayList<>();
        if (methods != null) {
            for (PaymentMethod method : methods) {
                // type must not be null. The match ignores case, and a null methods collection
                // gives an empty list.
                if (type.equalsIgnoreCase(method.getType())) {
                    filtered.add(method);
                }
            }
        }
        return filtered;
    }

    /**
     * Orders cards as the site lists its accepted card types; cards of other types come last.
     */
    public static Comparator<PaymentMethod> getCardComparator(final PaymentConfiguration configuration) {
        // The accepted list is read once, when the comparator is created. Later changes to the
        // configuration don't reorder.
        final List<String> accepted = acceptedTypes(configuration);
        return new Comparator<PaymentMethod>() {
            @Override
            public int compare(PaymentMethod a, PaymentMethod b) {
                return rank(a) - rank(b);
            }

            private int rank(PaymentMethod method) {
                // The lookup uses exact, case-sensitive equality on the card type string.
                int index = accepted.indexOf(method.getCardType());
                // Unknown types all rank as the list's size, so they sort after every accepted
                // type. With no configuration every card ranks 0 and keeps its order.
                return index < 0 ? accepted.size() : index;
            }
        };
    }

    public static int getAcceptanceStatus(PaymentConfiguration configuration, PaymentMethod card) {
        // Acceptance is checked before expiry, so an expired card of an unaccepted type reports
        // STATUS_NOT_ACCEPTED. With no configuration, every card is reported as not accepted.
        if (!acceptedTypes(configuration).contains(card.getCardType())) {
            return STATUS_NOT_ACCEPTED;
        }
        return card.isExpired() ? STATUS_EXPIRED : STATUS_ACCEPTED;
    }

    private static List<String> acceptedTypes(PaymentConfiguration configuration) {
        if (configuration == null || configuration.getCreditCardRules() == null
                || configuration.getCreditCardRules().getCreditCardTypesAccepted() == null) {
            return new ArrayList<>();
        }
        // The Arrays.asList view has a fixed size and must not be added to or removed from.
        return Arrays.asList(configuration.getCreditCardRules().getCreditCardTypesAccepted());
    }
}
