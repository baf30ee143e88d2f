/*
 * Stand-in for Play services' API client (shrunk name com.google.android.gms.common.api.e) with
 * its builder a_2, connection callbacks b_2 and failure listener c_2. Connecting always succeeds:
 * the client is connected at once and the connection callbacks are told.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class e {

    private final List<b_2> connectionCallbacks;
    private boolean connected;

    private e(List<b_2> connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    /** Connects. */
    public void b() {
        // Connects at once and tells the callbacks before returning; Play services connects
        // asynchronously and may fail.
        connected = true;
        for (b_2 callback : connectionCallbacks) {
            callback.a((Bundle) null);
        }
    }

    /** Disconnects. */
    public void c() {
        connected = false;
    }

    /** Whether connected. */
    public boolean d() {
        return connected;
    }

    /** Connection callbacks. */
    public interface b_2 {

        /** Connected. */
        void a(Bundle connectionHint);

        /** Connection suspended. */
        void a(int cause);
    }

    /** Connection failure listener. */
    public interface c_2 {
        void a(ConnectionResult result);
    }

    /** Builder of the client. */
    public static class a_2 {

        private final List<b_2> connectionCallbacks = new ArrayList<>();

        public a_2(Context context) {
        }

        /** Adds an API. */
        public a_2 a(Api api) {
            return this;
        }

        public a_2 a(b_2 callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** Adds a failure listener; connecting never fails here. */
        public a_2 a(c_2 listener) {
            return this;
        }

        /** Builds the client. */
        public e b() {
            return new e(connectionCallbacks);
        }
    }
}
