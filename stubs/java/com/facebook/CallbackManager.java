/*
 * Stand-in for the sign-in SDK's callback manager (com.facebook.CallbackManager). The stand-in
 * login never opens a sign-in screen, so no activity result belongs to it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Hands on an activity result; returns whether it was a sign-in result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK answers true for the results of its own sign-in
                    // screen.
                    return false;
                }
            };
        }
    }
}
