/*
 * Drives the sales API end to end against the backend that StandInBackend starts. One shared
 * AtomicReference carries each answer: the into listeners fill it, the failed listener stores the
 * error, and await waits for it and then clears it. The calls therefore run one after another,
 * each awaited before the next starts, since a second answer in flight would overwrite the first.
 */
package com.galrelor.android.api.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;

import com.galrelor.data.session.SessionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInBackend;

/**
 * Buying through the sales API: the catalog feed is polled until ready, the cart's total carries
 * the tax of its items, and abandoning the cart empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesRoundTripTest {

    private static final int SITE = 5001;

    /**
     * Up to 500 rounds, each moving the main looper's clock 100 ms so delayed posts such as feed
     * polling run, plus 20 ms of real sleep for Volley's background threads; a VolleyError becomes
     * a test failure.
     */
    private static <T> T await(AtomicReference<Object> result) throws Exception {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (result.get() instanceof VolleyError) {
            throw new AssertionError(result.get());
        }
        assertNotNull("no answer", result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        // Cleared so the next await waits for a fresh answer instead of returning this one.
        result.set(null);
        return value;
    }

    private static <T> Response.Listener<T> into(final AtomicReference<Object> result) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null response is stored as an empty string, because await reads null as no
                // answer yet.
                result.set(response == null ? "" : response);
            }
        };
    }

    @Test
    public void catalogCartTotalsAndAbandon() throws Exception {
        StandInBackend.start();
        final AtomicReference<Object> result = new AtomicReference<>();
        Response.ErrorListener failed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.set(error);
            }
        };

        // The member logs in as the app does; the sales calls then carry that token.
        SessionManager.login("alex.morgan@boxercise.test", "Punch2024!", into(result), failed);
        await(result);

        SalesApi.loadCatalogFeed(SITE, null, null, 0, 20, SalesRoundTripTest.<CatalogFeedResponse>into(result), failed);
        CatalogFeedResponse feed = await(result);
        assertEquals(5, feed.getItems().length);
        assertEquals("Drop-in class", feed.getItems()[0].getItem().getName());

        SalesApi.addCartItemById(SITE, 501, into(result), failed);
        await(result);
        SalesApi.addCartItemById(SITE, 502, into(result), failed);
        await(result);
        SalesApi.getCart(SITE, SalesRoundTripTest.<Cart>into(result), failed);
        Cart cart = await(result);
        // Two adds give two lines, and the total of 170.00 times 1.08 keeps two decimals, which
        // toPlainString shows as 183.60.
        assertEquals(2, cart.getItems().length);
        // 20.00 + 150.00, with 8% tax on each
        assertEquals("183.60", cart.getTotals().getTotal().toPlainString());

        // A reset with the reason text "test"; the cart read after it must be empty.
        SalesApi.abandonCart(SITE, new CartAbandonReason().setAsReset("test"), into(result), failed);
        await(result);
        SalesApi.getCart(SITE, SalesRoundTripTest.<Cart>into(result), failed);
        cart = await(result);
        assertEquals(0, cart.getItems().length);
    }
}
