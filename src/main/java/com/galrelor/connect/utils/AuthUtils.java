package com.galrelor.connect.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides what a failed token refresh means for the session.
 */
public class AuthUtils {

    /**
     * A refresh that failed while the device is online means the session is over; offline the
     * user stays signed in.
     */
    public static boolean shouldLogout(Context context) {
        // Without a context the network can't be checked, so the failure is treated as online and
        // ends the session.
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline, so the user stays signed in.
        NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
