/*
 * Stand-in for the sign-in SDK's exception (com.facebook.FacebookException).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
