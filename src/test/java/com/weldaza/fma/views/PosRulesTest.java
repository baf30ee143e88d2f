/*
 * Checks three checkout and listing rules on real views under Robolectric. TotalsRowView chooses
 * which total rows to show from a payment configuration's tax pricing flag. CardSelectAdapter
 * orders saved cards, disables expired or unaccepted ones, and writes a checked card's amount into
 * the session's ConsumptionMap. The alphabetical services comparator puts services with no type
 * group last. Inputs come from parsed JSON or setters, and the shared activity supplies the
 * context for every view.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.util.JsonUtils;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.ConsumptionMap;
import com.weldaza.fma.util.PaymentSessionState;
import com.weldaza.fma.views.adapters.CardSelectAdapter;
import com.weldaza.fma.views.widgets.custom.TotalsRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What checkout shows: the totals rows by the site's tax pricing, and which saved cards can pay
 * (an expired card or one of a type the site does not take cannot be checked).
 */
@RunWith(RobolectricTestRunner.class)
public class PosRulesTest {

    /**
     * JUnit 4 makes a new instance of the class for each test, so each test gets its own freshly
     * set up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Parsing JSON sets only two fields: the tax flag under test, and an accepted list of Visa and
     * MasterCard. The card test relies on that list to refuse JCB and to put Visa first.
     */
    private static PaymentConfiguration config(boolean taxInclusive) {
        return JsonUtils.fromJson("{\"taxInclusivePricing\":" + taxInclusive
                + ",\"creditCardRules\":{\"creditCardTypesAccepted\":[\"Visa\",\"MasterCard\"]}}", PaymentConfiguration.class);
    }

    /**
     * findViewById returns null for an id missing from the tree, so a missing row fails with a
     * NullPointerException instead of reading as hidden.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void totalsShowTheTaxRowThePricingCallsFor() {
        TotalsRowView totals = new TotalsRowView(activity, null, 0);
        BigDecimal zero = BigDecimal.ZERO;

        // Tax on top: subtotal, tax and today's total.
        totals.setTotals(new BigDecimal("96.12"), new BigDecimal("89.00"), new BigDecimal("7.12"), zero, zero, zero, config(false));
        // The amounts agree: 89.00 plus 7.12 tax gives the 96.12 that today's total must show.
        assertTrue(shown(totals, R.id.layout_us_subtotal_tax));
        assertTrue(shown(totals, R.id.layout_us_tax_row));
        assertFalse(shown(totals, R.id.layout_vat_tax_row));
        // Amounts are shown with a dollar sign and two decimals.
        assertEquals("$7.12", ((TextView) totals.findViewById(R.id.view_us_tax_amount)).getText().toString());
        assertEquals("$96.12", ((TextView) totals.findViewById(R.id.view_todays_total_amount)).getText().toString());

        // With a discount the tax moves to the discount's tax row.
        totals.setTotals(new BigDecimal("86.40"), new BigDecimal("90.00"), new BigDecimal("6.40"), new BigDecimal("10.00"), zero, zero, config(false));
        // Here 90.00 less the 10.00 discount is 80.00, and adding 6.40 tax gives 86.40.
        assertTrue(shown(totals, R.id.layout_us_discount_row));
        assertTrue(shown(totals, R.id.layout_discount_tax_row));
        assertFalse(shown(totals, R.id.layout_us_tax_row));

        // Tax included in the price: only the VAT row, no separate subtotal.
        totals.setTotals(new BigDecimal("89.00"), new BigDecimal("89.00"), new BigDecimal("6.59"), zero, zero, zero, config(true));
        // With tax included, the total equals the 89.00 price, and the 6.59 tax sits inside it.
        assertTrue(shown(totals, R.id.layout_vat_tax_row));
        assertFalse(shown(totals, R.id.layout_us_tax_row));
        assertFalse(shown(totals, R.id.layout_us_subtotal_tax));
    }

    @Test
    public void onlyAcceptedUnexpiredCardsCanPay() {
        // A far future expiry keeps this card valid whenever the test runs.
        PaymentMethod visa = JsonUtils.fromJson("{\"id\":\"1\",\"type\":\"CreditCard\",\"cardType\":\"Visa\",\"cardLastFour\":\"1111\",\"expirationDate\":\"2099-12-31T00:00:00\"}", PaymentMethod.class);
        PaymentMethod expired = JsonUtils.fromJson("{\"id\":\"2\",\"type\":\"CreditCard\",\"cardType\":\"MasterCard\",\"cardLastFour\":\"4444\",\"expirationDate\":\"2020-01-31T00:00:00\"}", PaymentMethod.class);
        // With no expiry date, only its type can make this card unusable.
        PaymentMethod jcb = JsonUtils.fromJson("{\"id\":\"3\",\"type\":\"CreditCard\",\"cardType\":\"JCB\",\"cardLastFour\":\"0000\"}", PaymentMethod.class);
        PaymentSessionState session = new PaymentSessionState();
        session.setPaymentConfiguration(config(false));
        // The cards are given in the reverse of the asserted order, so the order seen must come
        // from the adapter.
        session.setPaymentMethods(new ArrayList<>(Arrays.asList(jcb, expired, visa)));
        session.setConsumptionMap(new ConsumptionMap(new BigDecimal("21.60")));
        // The listener does nothing; the assertions read the session instead.
        CardSelectAdapter adapter = new CardSelectAdapter(session, new BigDecimal("21.60"), (checked, card) -> { });

        // Listed in the order the site names the card types it takes; others last.
        View[] rows = new View[3];
        FrameLayout parent = new FrameLayout(activity);
        // Rows are created and bound by hand, one holder per position, without a RecyclerView.
        for (int i = 0; i < 3; i++) {
            CardSelectAdapter.CardSelectViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            rows[i] = holder.itemView;
        }
        assertEquals("Card ending in 1111", ((TextView) rows[0].findViewById(R.id.text_credit_card)).getText().toString());
        assertTrue(rows[0].findViewById(R.id.radiobutton).isEnabled());
        // The expired MasterCard has an accepted type, yet it is disabled and labelled expired.
        assertFalse(rows[1].findViewById(R.id.radiobutton).isEnabled());
        assertTrue(shown(rows[1], R.id.text_expired));
        // JCB is not in the accepted list, so its amount text is replaced by the refusal.
        assertFalse(rows[2].findViewById(R.id.radiobutton).isEnabled());
        assertEquals("Not accepted here", ((TextView) rows[2].findViewById(R.id.text_card_amount)).getText().toString());

        // Checking the card puts the whole total on it.
        ((RadioButton) rows[0].findViewById(R.id.radiobutton)).performClick();
        // BigDecimal equals compares scale, so the stored amount must be exactly 21.60 with two
        // decimals.
        assertEquals(new BigDecimal("21.60"), session.getConsumptionMap().getAmount(visa));
        assertTrue(session.getConsumptionMap().isFullyPaid());
    }

    @Test
    public void servicesWithoutATypeGroupAreListedLast() {
        List<Service> services = Arrays.asList(service("Alpha", null), service("Bravo", "Passes"),
                service("Charlie", "Memberships"));
        // Names alone would give Alpha, Bravo, Charlie. The expected order instead follows the
        // type group, Memberships before Passes, with the null group last.
        Collections.sort(services, GetServicesSortOrder.ALPHABETICALLY.getComparator());
        assertEquals("Charlie", services.get(0).getName());
        assertEquals("Bravo", services.get(1).getName());
        assertEquals("Alpha", services.get(2).getName());
    }

    private static Service service(String name, String typeGroup) {
        Service service = new Service();
        service.setName(name);
        service.setTypeGroup(typeGroup);
        return service;
    }
}
