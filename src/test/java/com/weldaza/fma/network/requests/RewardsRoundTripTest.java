/*
 * Drives the rewards requests through a real Volley queue against StandInBackend and checks the
 * answers. Each helper builds a request with the business id and credentials, hands it to send
 * with a Result that is both its listener and error listener, and gets the parsed response back.
 * The redeem test reads balance and voucher count first and compares afterwards, so it works from
 * whatever state the backend already holds.
 */
package com.weldaza.fma.network.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.model.Perk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBackend;

/**
 * The rewards requests against the stand-in backend: perks, balance, a redeem that deducts the
 * points and lists the voucher, one refused for too few points, and a refused invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsRoundTripTest {
    private static final String BUSINESS = "4242";
    private static final String USER = "boxercise-rewards";
    private static final String SECRET = "Jab-Cross-Hook-7";
    private static final String EMAIL = "alex.morgan@boxercise.test";

    private RequestQueue queue;

    /** What a request delivered: its response or its error. */
    private static class Result<T> implements Response.Listener<T>, Response.ErrorListener {
        T response;
        VolleyError error;
        boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() {
        // Started before every test, with a fresh queue bound to the Robolectric application.
        StandInBackend.start();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    private <T> T send(Request<T> request, Result<T> result) throws InterruptedException {
        queue.add(request);
        // Main-looper delivery needs idling under Robolectric; up to 500 rounds of 20 ms, about 10
        // seconds.
        for (int i = 0; i < 500 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", result.done);
        // Only the response is returned; when the error callback fired it is null.
        return result.response;
    }

    private int balance() throws InterruptedException {
        Result<GetBalanceResponse> r = new Result<>();
        GetBalanceResponse balance = send(new BalanceRequest(BUSINESS, EMAIL, USER, SECRET, r, r), r);
        // Checks the account is active as well as the call succeeding before reading its points.
        assertTrue(balance.isSuccess() && balance.getEntity().isActive());
        return balance.getEntity().getBalance();
    }

    private Perk perk(String title) throws InterruptedException {
        Result<PKVGetPerksResponse> r = new Result<>();
        // Returns the first perk whose title matches exactly; none matching fails the test.
        for (Perk perk : send(new PerksRequest(BUSINESS, USER, SECRET, r, r), r).getPerks()) {
            if (perk.getTitle().equals(title)) {
                return perk;
            }
        }
        throw new AssertionError("no perk " + title);
    }

    private PKVRedeemPointsResponse redeem(Perk perk) throws InterruptedException {
        Result<PKVRedeemPointsResponse> r = new Result<>();
        // The perk id is sent as a string along with the member email.
        return send(new RedeemPointsRequest(EMAIL, String.valueOf(perk.getId()), "50011", BUSINESS, USER, SECRET, r, r), r);
    }

    private int unusedVouchers(String title) throws InterruptedException {
        Result<PKVGetVouchersResponse> r = new Result<>();
        int unused = 0;
        // Counts only unused vouchers of the given perk title in the expanded list.
        for (PKVVoucher voucher : send(new VouchersRequest(BUSINESS, EMAIL, USER, SECRET, r, r), r).getExpanded()) {
            if (voucher.isUnused() && voucher.getPerkTitle().equals(title)) {
                unused++;
            }
        }
        return unused;
    }

    @Test
    public void redeemDeductsPointsAndCreatesVoucher() throws InterruptedException {
        int before = balance();
        Perk shake = perk("Free protein shake");
        int vouchers = unusedVouchers(shake.getTitle());
        assertTrue(redeem(shake).isSuccess());
        // E.g. a 100-point perk on a 500 balance must leave exactly 400.
        assertEquals(before - shake.getPoints(), balance());
        assertEquals(vouchers + 1, unusedVouchers(shake.getTitle()));

        PKVRedeemPointsResponse refused = redeem(perk("Boxercise gloves"));
        assertFalse(refused.isSuccess());
        // The refusal carries the not-enough-points code, and the balance is the same as after the
        // first redeem.
        assertEquals(PKVErrorCode.PKVErrorCodes.PKVNotEnoughPointsError, refused.getErrors().get(0).getCodeType());
        assertEquals(before - shake.getPoints(), balance());
    }

    @Test
    public void inviteToARefusedAddressAnswersAnErrorCode() throws InterruptedException {
        Result<PKVGenericResponse> r = new Result<>();
        PKVGenericResponse refused = send(new RecommendRequest(EMAIL, "jamie.lee@boxercise.test", "50011", BUSINESS, USER, SECRET, r, r), r);
        assertTrue(refused.isFailure());
        // A refused invitation is a failure with a non-empty error message.
        assertFalse(refused.getErrors().get(0).getMessage().isEmpty());

        Result<PKVGenericResponse> ok = new Result<>();
        assertTrue(send(new RecommendRequest(EMAIL, "sam.new@example.test", "50011", BUSINESS, USER, SECRET, ok, ok), ok).isSuccess());

        Result<PKVGenericResponse> wrong = new Result<>();
        // The same invitation with a secret other than SECRET does not succeed.
        assertFalse(send(new RecommendRequest(EMAIL, "sam.new@example.test", "50011", BUSINESS, USER, "guess", wrong, wrong), wrong).isSuccess());
    }
}
