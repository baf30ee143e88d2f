/*
 * Stand-in for Play services' call status (com.google.android.gms.common.api.Status). The
 * stand-in services answer every call with success.
 */
package com.google.android.gms.common.api;

public final class Status {

    @Override
    public String toString() {
        return "Status{statusCode=SUCCESS}";
    }
}
