/*
 * Exercises ConsumptionMap, PaymentSessionState, CardNumberFormatter and PaymentUtils with payment
 * methods parsed from JSON. One test splits a 100.00 charge between a card and a 30 balance, one
 * round-trips the session through a Bundle nested under POS_CACHE_KEY and compares it after
 * restore, and one formats typed card numbers and checks type detection and the Luhn check.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.templates.PaymentUtils;
import com.galrelor.android.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules a card payment rests on: how the amount is split over payment methods, how the
 * payment state survives a restart, and how a card number is grouped and its type found.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    /**
     * Each fixture sets only id, type and the balance or card fields the rules read.
     */
    private static PaymentMethod method(String json) {
        return JsonUtils.fromJson(json, PaymentMethod.class);
    }

    private final PaymentMethod giftCard = method("{\"id\":\"g1\",\"type\":\"GiftCard\",\"balance\":30}");
    private final PaymentMethod visa = method("{\"id\":\"c1\",\"type\":\"CreditCard\",\"cardType\":\"Visa\",\"cardLastFour\":\"1111\"}");

    @Test
    public void consumptionMapFillsBalancesFirstAndTheCardTakesTheRest() {
        ConsumptionMap map = new ConsumptionMap(new BigDecimal("100.00"));
        map.applyDefaultPayment(visa);
        // The card is applied first, yet the gift card still gets its full 30 and the card is cut
        // to the 70.00 left.
        map.applyDefaultPayment(giftCard);

        assertEquals(new BigDecimal("30"), map.getAmount(giftCard));
        assertEquals(new BigDecimal("70.00"), map.getAmount(visa));
        assertTrue(map.isFullyPaid());

        // Without the card nothing absorbs the shortfall, so a partial gift card payment passes.
        map.removeAmount(visa);
        assertEquals(new BigDecimal("30"), map.getAmount(giftCard));
        assertTrue(map.isFullyPaid());
        // Asking for 1 on the card still ends at 70.00, not 1: the card again takes what the gift
        // card's 30 leaves of 100.00.
        map.applyPayment(visa, BigDecimal.ONE);
        assertEquals(new BigDecimal("70.00"), map.getAmount(visa));
    }

    @Test
    public void paymentSessionStateSurvivesABundle() {
        PaymentSessionState state = new PaymentSessionState();
        state.setPaymentConfiguration(JsonUtils.fromJson(
                "{\"creditCardRules\":{\"creditCardTypesAccepted\":[\"Visa\"]}}", PaymentConfiguration.class));
        state.setPaymentMethods(new ArrayList<>(Arrays.asList(visa, giftCard)));
        ConsumptionMap map = new ConsumptionMap(new BigDecimal("12.50"));
        map.applyDefaultPayment(visa);
        state.setConsumptionMap(map);
        // The card is already listed, so adding it again returns false and the list stays two
        // long, as the restore check shows.
        assertFalse(state.addPaymentMethod(visa));

        Bundle saved = new Bundle();
        // fromBundle reads the state from the outer bundle under POS_CACHE_KEY, so toBundle's
        // result must be nested there first.
        saved.putBundle(PaymentSessionState.POS_CACHE_KEY, state.toBundle());
        PaymentSessionState restored = PaymentSessionState.fromBundle(saved);

        assertEquals(Arrays.asList(visa, giftCard), restored.getPaymentMethods());
        assertEquals(restored.getPaymentMethods(), restored.getPaymentConfiguration().getPaymentMethods());
        assertEquals(map, restored.getConsumptionMap());
        // The restored amount keeps its scale: 12.50 comes back as 12.50, not 12.5.
        assertEquals("12.50", restored.getConsumptionMap().getAmount(visa).toPlainString());
    }

    @Test
    public void cardNumbersAreGroupedByTypeAndChecked() {
        EditText field = new EditText(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        field.addTextChangedListener(new CardNumberFormatter(field));

        field.setText("4111111111111111");
        // A 16-digit number is grouped 4-4-4-4; the 15-digit one below is grouped 4-6-5.
        assertEquals("4111 1111 1111 1111", field.getText().toString());
        field.setText("378282246310005");
        assertEquals("3782 822463 10005", field.getText().toString());

        assertEquals(1, PaymentUtils.detectCardType("4111111111111111", false));
        assertEquals(2, PaymentUtils.detectCardType("378282246310005", false));
        assertEquals(3, PaymentUtils.detectCardType("5555555555554444", false));
        assertEquals(4, PaymentUtils.detectCardType("6011111111111117", false));
        // Exchange cards count as Visa unless the site takes them (off in settings.properties).
        assertEquals(1, PaymentUtils.detectCardType("4036000000000000", com.galrelor.connect.utils.CatalogItemUtil.isExchangeEnabled()));
        // isLuhnValid takes the grouped text with spaces; changing only the last digit breaks the
        // checksum.
        assertTrue(PaymentUtils.isLuhnValid("4111 1111 1111 1111"));
        assertFalse(PaymentUtils.isLuhnValid("4111 1111 1111 1112"));
    }
}
