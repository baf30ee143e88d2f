/*
 * Stand-in for the sign-in SDK's set-up (com.facebook.FacebookSdk): nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing, unlike the SDK, which sets itself up here.
     */
    public static void sdkInitialize(Context context) {
    }
}
