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
import com.galrelor.android.api.sales.oauth.AbstractOAuthProvider;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.api.auth.oauth.BaseToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInBackend;

/**
 * Buying through the sales API: the catalog feed is polled until ready, the cart's total carries
 * the tax of its items, and abandoning the cart empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesRoundTripTest {

    private static final int SITE = 5001;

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
        result.set(null);
        return value;
    }

    private static <T> Response.Listener<T> into(final AtomicReference<Object> result) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                result.set(response == null ? "" : response);
            }
        };
    }

    /** The member's token from the identity API, as the app's log-in gets it. */
    private static BaseToken memberToken() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/connect/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"grant_type\":\"password\",\"username\":\"alex.morgan@boxercise.test\",\"password\":\"Punch2024!\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        return JsonUtils.fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), BaseToken.class);
    }

    @Test
    public void catalogCartTotalsAndAbandon() throws Exception {
        StandInBackend.start();
        SalesApi.init(RuntimeEnvironment.getApplication(), new AbstractOAuthProvider() {
            @Override
            public String getClientId() {
                return "boxercise-android";
            }

            @Override
            public String getClientSecret() {
                return "stand-in-secret";
            }
        });
        SalesApi.setToken(memberToken());
        final AtomicReference<Object> result = new AtomicReference<>();
        Response.ErrorListener failed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.set(error);
            }
        };

        SalesApi.loadCatalogFeed(SITE, null, null, 0, 20, SalesRoundTripTest.<CatalogFeedResponse>into(result), failed);
        CatalogFeedResponse feed = await(result);
        assertEquals(3, feed.getItems().length);
        assertEquals("Drop-in class", feed.getItems()[0].getItem().getName());

        SalesApi.addCartItemById(SITE, 501, into(result), failed);
        await(result);
        SalesApi.addCartItemById(SITE, 502, into(result), failed);
        await(result);
        SalesApi.getCart(SITE, SalesRoundTripTest.<Cart>into(result), failed);
        Cart cart = await(result);
        assertEquals(2, cart.getItems().length);
        // 20.00 + 150.00, with 8% tax on each
        assertEquals("183.60", cart.getTotals().getTotal().toPlainString());

        SalesApi.abandonCart(SITE, new CartAbandonReason().setAsReset("test"), into(result), failed);
        await(result);
        SalesApi.getCart(SITE, SalesRoundTripTest.<Cart>into(result), failed);
        cart = await(result);
        assertEquals(0, cart.getItems().length);
    }
}
