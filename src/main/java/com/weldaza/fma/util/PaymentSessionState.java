/*
 * Holds the payment methods, payment configuration, consumption map and cart of one checkout so
 * they survive a saved instance state. toBundle writes each part under its own key. The
 * configuration and cart go in as JSON strings, the methods list as a Serializable, and the map
 * through ConsumptionMap.toBundle. The Bundle constructor reads them back the same way, and
 * fromBundle expects that whole bundle nested under POS_CACHE_KEY or a caller-supplied key.
 */
package com.weldaza.fma.util;

import android.os.Bundle;

import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Point-of-sale payment state that can be saved to and restored from a Bundle.
 *
 * fromBundle(Bundle) restores the state stored under POS_CACHE_KEY, or returns an empty state.
 */
public class PaymentSessionState {
    public static final String TAG = PaymentSessionState.class.getSimpleName();
    private static final String ALL_PAYMENT_METHODS_KEY = TAG + ".SAVED_INSTANCE_STATE_ALL_PAYMENT_METHODS";
    private static final String PAYMENT_CONFIGURATION_KEY = TAG + ".SAVED_INSTANCE_STATE_PAYMENT_CONFIGURATION";
    private static final String CONSUMPTION_MAP_KEY = TAG + ".SAVED_INSTANCE_STATE_CONSUMPTION_MAP";
    private static final String CART_KEY = TAG + ".SAVED_INSTANCE_STATE_CART";
    /**
     * Callers must store the result of toBundle under this key in their own bundle for
     * fromBundle(Bundle) to find it.
     */
    public static final String POS_CACHE_KEY = TAG + ".SAVED_INSTANCE_STATE_POS_CACHE";

    private ArrayList<PaymentMethod> paymentMethods;
    private PaymentConfiguration paymentConfiguration;
    private ConsumptionMap consumptionMap;
    private Cart cart;

    public static PaymentSessionState fromBundle(Bundle savedState) {
        return fromBundle(POS_CACHE_KEY, savedState);
    }

    public static PaymentSessionState fromBundle(String key, Bundle savedState) {
        PaymentSessionState posState = null;
        if(savedState != null) {
            // If the key is absent, getBundle returns null and the constructor leaves every field
            // null, so the result is never null but its fields can be.
            Bundle cacheBundle = savedState.getBundle(key);
            posState = new PaymentSessionState(cacheBundle);
        }
        return (posState != null? posState : new PaymentSessionState());
    }

    public PaymentSessionState() {
    }

    public PaymentSessionState(Bundle savedState) {
        if (savedState != null) {
            Bundle mapBundle = savedState.getBundle(CONSUMPTION_MAP_KEY);
            // A ConsumptionMap is always created here, even when no map was saved, in which case
            // it is empty with a zero total.
            consumptionMap = new ConsumptionMap(mapBundle);
            paymentConfiguration = JsonUtils.fromJson(savedState.getString(PAYMENT_CONFIGURATION_KEY), PaymentConfiguration.class);
            List<PaymentMethod> list = (List<PaymentMethod>) savedState.getSerializable(ALL_PAYMENT_METHODS_KEY);
            if (list != null) {
                paymentMethods = new ArrayList<PaymentMethod>(list);
            }
            // The methods list is saved apart from the configuration, so it is handed back to the
            // restored configuration here; this needs both parts present.
            if (paymentMethods != null && paymentConfiguration != null) {
                paymentConfiguration.setPaymentMethods(paymentMethods);
            }
            cart = JsonUtils.fromJson(savedState.getString(CART_KEY), Cart.class);
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Only the consumption map is skipped when null; the other parts are written whatever
        // their value.
        bundle.putSerializable(ALL_PAYMENT_METHODS_KEY, paymentMethods);
        bundle.putString(PAYMENT_CONFIGURATION_KEY, JsonUtils.toJson(paymentConfiguration));
        if(consumptionMap != null) {
            bundle.putBundle(CONSUMPTION_MAP_KEY, consumptionMap.toBundle());
        }
        bundle.putString(CART_KEY, JsonUtils.toJson(cart));
        return bundle;
    }

    public boolean addPaymentMethod(PaymentMethod method) {
        boolean added = false;
        // paymentMethods and paymentConfiguration must both be set first; a method already in the
        // list by equals is not added again and false is returned.
        if (!paymentMethods.contains(method)) {
            added = paymentMethods.add(method);
            paymentConfiguration.setPaymentMethods(paymentMethods);
        }
        return added;
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public PaymentConfiguration getPaymentConfiguration() {
        return paymentConfiguration;
    }

    public void setPaymentConfiguration(PaymentConfiguration paymentConfiguration) {
        this.paymentConfiguration = paymentConfiguration;
    }

    public ConsumptionMap getConsumptionMap() {
        return consumptionMap;
    }

    public void setConsumptionMap(ConsumptionMap consumptionMap) {
        this.consumptionMap = consumptionMap;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public void clear() {
        // The consumption map and cart are kept; only the method list and configuration are
        // dropped, which leaves addPaymentMethod unusable until they are set again.
        this.paymentMethods = null;
        this.paymentConfiguration = null;
    }
}
