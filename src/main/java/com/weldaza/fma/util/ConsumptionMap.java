package com.weldaza.fma.util;

import android.os.Bundle;

import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.connect.utils.CatalogItemUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Value object for the amounts applied to each payment method of a cart, together with the cart
 * total. Covers both credit card and other payment methods.
 */
public class ConsumptionMap {
    /**
     * Map order matters: the first credit card found in it receives any remaining amount in
     * distribute.
     */
    public static final String TAG = ConsumptionMap.class.getSimpleName();
    private static final String AMOUNTS_MAP_KEY = TAG + ".SAVED_INSTANCE_STATE_AMOUNTS_MAP";
    private static final String TOTAL_KEY = TAG + ".SAVED_INSTANCE_STATE_TOTAL";
    private static final String ORDERED_METHODS_KEY = TAG + ".SAVED_INSTANCE_STATE_ORDERED_METHODS";
    private static final String ORDERED_AMOUNTS_KEY = TAG + ".SAVED_INSTANCE_STATE_ORDERED_AMOUNTS";
    private LinkedHashMap<PaymentMethod, BigDecimal> amountsByMethod;
    private BigDecimal total;

    /**
     * Create an empty map of amounts by PaymentMethod.
     *
     * @param total the total to distribute
     */
    public ConsumptionMap(BigDecimal total) {
        this.amountsByMethod = new LinkedHashMap<PaymentMethod, BigDecimal>();
        this.total = total;
    }

    /**
     * Create a map of amounts based on the cart.
     *
     * @param cart the shopping cart
     */
    public ConsumptionMap(Cart cart) {
        this(BigDecimal.ZERO);
        if (cart != null && cart.getTotals() != null) {
            this.total = cart.getTotals().getTotal();
            if (cart.getPayments() != null) {
                for (CartPaymentItem cartPayment : cart.getPayments()) {
                    if(cartPayment != null && cartPayment.getConsumption() != null) {
                        amountsByMethod.put(cartPayment.getPaymentMethod(), cartPayment.getConsumption().getAmount());
                    }
                }
            }
        }
    }

    /**
     * Restore the amounts and total from Bundle.
     *
     * @param savedInstanceState bundle
     */
    public ConsumptionMap(Bundle savedInstanceState) {
        this(BigDecimal.ZERO);
        if(savedInstanceState != null) {
            // The map is saved as a LinkedHashMap, which is a HashMap, so this cast holds for
            // bundles written by toBundle; the insertion order is restored from the ordered lists.
            HashMap<PaymentMethod, BigDecimal> map = (HashMap<PaymentMethod, BigDecimal>) savedInstanceState.getSerializable(AMOUNTS_MAP_KEY);
            if(map == null) {
                map = new HashMap<PaymentMethod, BigDecimal>();
            }
            ArrayList<PaymentMethod> orderedMethods = (ArrayList<PaymentMethod>) savedInstanceState.getSerializable(ORDERED_METHODS_KEY);
            ArrayList<BigDecimal> orderedAmounts = (ArrayList<BigDecimal>) savedInstanceState.getSerializable(ORDERED_AMOUNTS_KEY);
            if (orderedMethods != null && orderedAmounts != null && orderedMethods.size() == orderedAmounts.size()) {
                amountsByMethod = new LinkedHashMap<PaymentMethod, BigDecimal>();
                for (int i = 0; i < orderedMethods.size(); i++) {
                    amountsByMethod.put(orderedMethods.get(i), orderedAmounts.get(i));
                }
            } else {
                amountsByMethod = new LinkedHashMap<PaymentMethod, BigDecimal>(map);
            }
            String totalStr = savedInstanceState.getString(TOTAL_KEY);
            if(totalStr != null) {
                // Total is saved as its string form so BigDecimal scale survives, e.g. "12.50"
                // stays 12.50.
                this.total = new BigDecimal(totalStr);
            }
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if(this.amountsByMethod != null) {
            bundle.putSerializable(AMOUNTS_MAP_KEY, this.amountsByMethod);
            bundle.putSerializable(ORDERED_METHODS_KEY, new ArrayList<PaymentMethod>(this.amountsByMethod.keySet()));
            bundle.putSerializable(ORDERED_AMOUNTS_KEY, new ArrayList<BigDecimal>(this.amountsByMethod.values()));
        }
        if(this.total != null) {
            bundle.putString(TOTAL_KEY, this.total.toString());
        }

        return bundle;
    }

    /**
     * Return a copy of the map of amounts by PaymentMethod, so updates to it will not change the
     * amounts held here.
     *
     * @return copy of the amounts
     */
    public Map<PaymentMethod, BigDecimal> getAmounts() {
        return new LinkedHashMap<PaymentMethod, BigDecimal>(amountsByMethod);
    }

    public BigDecimal getTotal2() {
        return total;
    }

    /**
     * return true if the amounts add up to the total, or fall short of it while no credit card is
     * in the consumption map
     *
     * @return
     */
    public boolean isFullyPaid() {
        BigDecimal sum = CatalogItemUtil.sumAmounts(this.amountsByMethod, null, false);
        List<PaymentMethod> ccPaymentMethods = getCreditCardMethods();
        // With no credit card there is nothing to absorb a shortfall, so a sum below the total
        // still counts as paid; a sum above the total never does.
        return ((sum.compareTo(total)) == 0 || ((sum.compareTo(total) < 0) && ccPaymentMethods.isEmpty()));
    }

    /**
     * gets the amount associated with particular/specified payment method in the consumption map
     *
     * @param paymentMethod
     * @return BigDecimal
     */
    public BigDecimal getAmount(PaymentMethod paymentMethod) {
        return amountsByMethod.get(paymentMethod);
    }

    /**
     * Apply passed in payment method to a calculated amount (either its balance or the total).
     *
     * @param method
     */
    public void applyDefaultPayment(PaymentMethod method) {
        BigDecimal balance = method.getBalance();
        // A method with no balance is treated as able to cover the whole total.
        BigDecimal payment = balance == null ? total : balance;
        applyPayment(method, payment);
    }

    /**
     * Apply the passed in amount to a payment method, not to exceed the balance. Redistribute the
     * remaining amounts after application of the payment method.
     *
     * @param method
     * @param amount
     */
    public void applyPayment(PaymentMethod method, BigDecimal amount) {
        BigDecimal balance = method.getBalance();
        if (balance != null) {
            // Capped at the balance, e.g. 50 requested against a balance of 30 stores 30.
            BigDecimal adjustedAmount = amount.min(balance);
            putAmount(method, adjustedAmount);
        } else {
            putAmount(method, amount);
        }
        // distribute keeps the stored amount for this method and rebuilds the others from the
        // total and balances.
        rebalance(method);
    }

    /**
     * Reset the amounts of the given methods to zero, then recalculate.
     *
     * @param methods
     */
    public void resetAmounts(Collection<PaymentMethod> methods) {
        if (methods != null) {
            for (PaymentMethod method : methods) {
                putAmount(method, BigDecimal.ZERO);
            }
            recalculate();
        }
    }

    /**
     * Put an amount for the payment method without recalculating.
     *
     * @param method
     * @param amount
     */
    public void putAmount(PaymentMethod method, BigDecimal amount) {
        amountsByMethod.put(method, amount);
    }

    /**
     * Remove the amount associated with the payment method and recalculate the amounts.
     *
     * @param method
     */
    public void removeAmount(PaymentMethod method) {
        amountsByMethod.remove(method);
        recalculate();
    }

    /**
     * Remove the amount associated with payments of the specified type.
     *
     * @param type
     */
    public void removeAmountsOfType(String type) {
        Iterator<Map.Entry<PaymentMethod, BigDecimal>> it = amountsByMethod.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PaymentMethod, BigDecimal> entry = it.next();
            String methodType = entry.getKey().getType();
            // Every key must have a non-null type; a null type throws here.
            if (methodType.equalsIgnoreCase(type)) {
                it.remove();
            }
        }
        recalculate();
    }

    /**
     * remove those entries that contain a non-null balance amount (these payment methods cannot be
     * adjusted).
     *
     * @param amounts
     * @return
     */
    private LinkedHashMap<PaymentMethod, BigDecimal> removeBalancedEntries(LinkedHashMap<PaymentMethod, BigDecimal> amounts) {
        Set<Map.Entry<PaymentMethod, BigDecimal>> entries = amounts.entrySet();
        Iterator<Map.Entry<PaymentMethod, BigDecimal>> iter = entries.iterator();
        while (iter.hasNext()) {
            PaymentMethod method = iter.next().getKey();
            if (method.getBalance() != null) {
                iter.remove();
            }
        }
        return amounts;
    }

    /**
     * Recalculate the amounts for each payment amount
     */
    public void recalculate() {
        rebalance(null);
    }

    public void rebalance(PaymentMethod paymentMethod) {
        amountsByMethod = distribute(amountsByMethod, paymentMethod);
    }

    /**
     * Distribute the total over the payment methods. Methods other than credit cards are filled up
     * to their balance in priority order, and whatever remains goes to the deferred method (the
     * updated credit card, or else the first credit card in the map).
     *
     * @param amounts map representing the amounts
     * @param method  payment method
     */
    private LinkedHashMap<PaymentMethod, BigDecimal> distribute(LinkedHashMap<PaymentMethod, BigDecimal> amounts, PaymentMethod method) {
        LinkedHashMap<PaymentMethod, BigDecimal> distributed = new LinkedHashMap<PaymentMethod, BigDecimal>();
        // True for a credit card that is not an exchange card; such a card becomes the target of
        // whatever is left over.
        boolean isCashy = method != null && method.isCreditCard() && !method.isExchangeCard();

        // Get the list of credit cards in the consumption map and take the first one, if any.
        List<PaymentMethod> creditCards = getCreditCardMethods();
        PaymentMethod deferredMethod = null;
        if (!creditCards.isEmpty()) {
            deferredMethod = creditCards.get(0);
        }

        // An updated credit card that is not an exchange card takes the remaining amount.
        if (method != null && isCashy) {
            deferredMethod = method;
        }

        // Create a copy of the payments keys and remove any credit cards
        ArrayList<PaymentMethod> applicable = new ArrayList<PaymentMethod>(amounts.keySet());
        // Every method left here is expected to have a non-null balance, because each is filled
        // with getBalance().min(remaining).
        applicable.removeAll(creditCards);

        // Sort the remaining methods by priority; any other updated method goes first
        Collections.sort(applicable, CatalogItemUtil.PaymentMethodComparator.PRIORITY);
        // An updated method of another kind is moved first so it fills before the priority order.
        if (method != null && !isCashy) {
            applicable.remove(method);
            applicable.add(0, method);
        }

        BigDecimal remaining = total;

        Iterator<PaymentMethod> it = applicable.iterator();
        // Fill each method up to its balance while an amount remains
        while (it.hasNext() && remaining.compareTo(BigDecimal.ZERO) > 0) {
            PaymentMethod key = it.next();
            BigDecimal limit = (method != null && key.equals(method) && amounts.get(key) != null)
                    ? amounts.get(key) : key.getBalance();
            BigDecimal currentAmount = limit.min(remaining);
            remaining = remaining.subtract(currentAmount);
            distributed.put(key, currentAmount);
        }
        // set the deferred amount
        if (deferredMethod != null) {
            // The deferred method gets the remainder, which can be zero.
            distributed.put(deferredMethod, remaining);
        }

		/*
         * If a credit card was updated but no credit card is in the result, drop the entries with a
		 * balance, zero the deferred method and distribute again.
		 */
        if (method != null && isCashy && creditCardsOf(distributed.keySet()).isEmpty()) {
            LinkedHashMap<PaymentMethod, BigDecimal> updated = removeBalancedEntries(distributed);
            updated.put(deferredMethod, BigDecimal.ZERO);
            distributed = distribute(updated, null);
        }
        return distributed;
    }

    public List<PaymentMethod> getCreditCardMethods() {
        return creditCardsOf(amountsByMethod.keySet());
    }

    private List<PaymentMethod> creditCardsOf(Collection<PaymentMethod> methods) {
        return CatalogItemUtil.filterByType(methods, "CreditCard");
    }

    public Set<PaymentMethod> getMethods() {
        return amountsByMethod.keySet();
    }

    public boolean isEmpty2() {
        return amountsByMethod.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConsumptionMap that = (ConsumptionMap) o;

        if (amountsByMethod != null ? !amountsByMethod.equals(that.amountsByMethod) : that.amountsByMethod != null)
            return false;
        return total != null ? total.equals(that.total) : that.total == null;

    }

    @Override
    public int hashCode() {
        int result = amountsByMethod != null ? amountsByMethod.hashCode() : 0;
        result = 31 * result + (total != null ? total.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "POSConsumptionMap{consumptionMap=" + amountsByMethod + ", total=" + total + "}";
    }
}
