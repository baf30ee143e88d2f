/*
 * Stand-in for the sign-in SDK's access token (com.facebook.AccessToken). The stand-in login
 * never signs in, so there is no current token.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final long expiresAt;

    private AccessToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
