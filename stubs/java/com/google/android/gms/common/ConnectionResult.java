/*
 * Stand-in for Play services' connection result (com.google.android.gms.common.ConnectionResult).
 * Play services are not rebuilt here; the stand-ins always connect, so SUCCESS is the only code.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
