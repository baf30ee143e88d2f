/*
 * Stand-in for a Play services API token, the type of com.google.android.gms.location.g.a (the
 * code never names this type, so it keeps the unshrunk name).
 */
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
