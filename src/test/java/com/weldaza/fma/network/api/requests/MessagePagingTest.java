/*
 * Registers a device with StandInBackend through the app's RestRequest classes, then reads its
 * messages one page at a time. Both listeners write into one shared slot, and send clears it,
 * sends the request and pumps the main looper until something lands there.
 */
package com.weldaza.fma.network.api.requests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.rest.RegisterDeviceRequest;
import com.weldaza.fma.rest.RestRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInBackend;

/**
 * Push messages come page by page: each page holds the next messages and the total tells when to
 * stop; a device not registered for the studio gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagePagingTest {

    /**
     * Single slot holding the last response or VolleyError; the test thread uses it for one
     * request at a time.
     */
    private final Object[] answer = new Object[1];

    private final Response.Listener<Object> listener = new Response.Listener<Object>() {
        @Override
        public void onResponse(Object response) {
            answer[0] = response;
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            answer[0] = error;
        }
    };

    @Test
    public void registeredDeviceReadsItsStudiosMessagesPageByPage() throws Exception {
        StandInBackend.start();
        // Registration comes first, and the pages below are read for the same device id.
        assertEquals(Boolean.TRUE, send(new RegisterDeviceRequest("101", "9001", "device-1", listener(), errorListener)));

        GetAndroidMessagesResponse first = send(new GetAndroidMessagesRequest("101", "device-1", 0, listener(), errorListener));
        GetAndroidMessagesResponse second = send(new GetAndroidMessagesRequest("101", "device-1", 1, listener(), errorListener));
        // Eleven messages, page 0 holding 10 and page 1 the remaining 1.
        assertEquals(11, first.getTotal());
        assertEquals(10, first.getMessages().size());
        assertEquals(1, second.getMessages().size());

        // A device id never registered reads a total of 0.
        assertEquals(0, send(new GetAndroidMessagesRequest("101", "device-2", 0, listener(), errorListener)).getTotal());
    }

    @SuppressWarnings("unchecked")
    private <T> Response.Listener<T> listener() {
        // The double cast lets one stored listener serve requests of any response type.
        return (Response.Listener<T>) (Response.Listener<?>) listener;
    }

    /** Sends the request as the app does and waits for its answer. */
    @SuppressWarnings("unchecked")
    private <T> T send(RestRequest<T> request) throws Exception {
        answer[0] = null;
        request.send();
        // Volley delivers answers on the main looper, which Robolectric holds until idled, so it
        // is pumped every 20 ms for at most 500 rounds, about 10 seconds; on timeout send returns
        // null.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (answer[0] instanceof VolleyError) {
            throw (VolleyError) answer[0];
        }
        return (T) answer[0];
    }
}
