/*
 * Stand-in for Play services' pending result (shrunk name com.google.android.gms.common.api.f).
 * The stand-in services finish at once, so the result is handed to the callback when it is set.
 */
package com.google.android.gms.common.api;

public class f<R> {

    private final R result;

    public f(R result) {
        this.result = result;
    }

    /** Sets the result callback. */
    public void a(i<R> callback) {
        callback.a(result);
    }
}
