/*
 * Checks three things against the backend started before each test: how a REST request builds its
 * query, how ApiManager treats a missing or an expired token, and a SOAP call's round trip. Result
 * collects either outcome of one request, and await runs the main looper until one arrives. The
 * token test changes session state through SessionManager, so its steps only hold in the order
 * they run.
 */
package com.galrelor.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.domain.Location;
import com.galrelor.domain.Token;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.request.GetLocationsRequest;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.rest.UnregisterDeviceRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBackend;

/**
 * The rules the network layer holds (RestRequest's query encoding, ApiManager's token handling) and
 * a SOAP round trip against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /** What a request delivered: its response or its error. */
    private static class Result<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * Whichever callback fires sets done; the field for the other outcome stays null.
         */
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

        Result<T> await() throws InterruptedException {
            // Up to 500 rounds of idling the main looper and sleeping 20 ms, at least ten seconds
            // of real time, before failing if nothing came.
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void setUp() {
        StandInBackend.start();
    }

    @Test
    public void restQueryEncodesValuesAndEndsWithAmpersand() {
        // A value with a space, an ampersand and a slash: form encoding turns them into +, %26 and
        // %2F, and every parameter, the last one included, is followed by &.
        String url = new UnregisterDeviceRequest("7", "a b&c/d", null, null).getUrl();

        assertTrue(url, url.startsWith(ApiEndpoints.getInstance().restUrl + "/gcm/unRegisterDevice?"));
        assertTrue(url, url.contains("gym_id=7&"));
        assertTrue(url, url.contains("device_id=a+b%26c%2Fd&"));
        assertTrue(url, url.endsWith("&"));
    }

    @Test
    public void apiManagerAnswers401WithoutTokenAndRefreshesAnExpiredOne() throws Exception {
        // Logging out first means no token is left over from an earlier test.
        SessionManager.logout();
        ApiManager api = ApiManager.getInstance();
        Result<Location[]> noToken = new Result<>();
        api.enqueueRequest(locationsRequest(noToken), Application.getInstance());
        // Read at once, without await, so the 401 must be delivered during enqueueRequest itself.
        assertEquals(401, noToken.error.networkResponse.statusCode);

        Token guest = guestToken();
        // The guest token's access and refresh tokens with an expiration of 1, which needsRefresh
        // reports as due.
        Token expired = JsonUtils.fromJson("{\"access_token\":\"" + guest.getAccessToken()
                + "\",\"refresh_token\":\"" + guest.getRefreshToken() + "\",\"expiration\":1}", Token.class);
        SessionManager.setAccessToken(expired);
        assertTrue(SessionManager.getToken().needsRefresh());

        Result<Location[]> refreshed = new Result<>();
        // Sent with the expired token, the request must still succeed and leave a new access token
        // in the session that no longer needs a refresh.
        api.enqueueRequest(locationsRequest(refreshed), Application.getInstance());
        refreshed.await();

        assertNotNull(String.valueOf(refreshed.error), refreshed.response);
        assertEquals(2, refreshed.response.length);
        assertNotEquals(guest.getAccessToken(), SessionManager.getToken().getAccessToken());
        assertFalse(SessionManager.getToken().needsRefresh());
    }

    @Test
    public void soapGetLocationsRoundTripsForTheSessionsSite() throws Exception {
        Contact contact = new Contact();
        // Site 5002 in the session's gym info chooses the site the SOAP request asks about; the
        // backend answers with one location.
        contact.setSiteid("5002");
        GymInfo gymInfo = new GymInfo();
        gymInfo.setContact(contact);
        Application.getInstance().getSession().setGymInfo(gymInfo);
        SessionManager.setAccessToken(guestToken());

        Result<GetLocationsResponse> result = new Result<>();
        new GetLocationsRequest(result, result).send();
        result.await();

        assertNotNull(String.valueOf(result.error), result.response);
        assertEquals(1, result.response.getLocations().size());
        assertEquals("Harbour", result.response.getLocations().get(0).getName());
    }

    private static JsonRequest<Location[]> locationsRequest(Result<Location[]> result) {
        // Site headers for 5001, for which the backend returns two locations.
        return new JsonRequest<>(Request.Method.GET, ApiEndpoints.locationsUrl(), Location[].class,
                ApiEndpoints.siteHeaders(5001), result, result);
    }

    private static Token guestToken() throws InterruptedException {
        Result<Token> token = new Result<>();
        // Waits for the guest token; if the fetch fails, the value returned is null.
        ApiManager.getInstance().getTokenApi().fetchGuestToken(token, token);
        return token.await().response;
    }
}
