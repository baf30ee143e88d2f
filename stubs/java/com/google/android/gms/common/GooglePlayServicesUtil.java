/*
 * Stand-in for Play services' availability check (com.google.android.gms.common.
 * GooglePlayServicesUtil): the stand-in services are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike Play services, which checks the device.
        return ConnectionResult.SUCCESS;
    }
}
