/*
 * Stand-in for Play services' result callback (shrunk name com.google.android.gms.common.api.i).
 */
package com.google.android.gms.common.api;

public interface i<R> {

    /** Receives the result. */
    void a(R result);
}
