package com.galrelor.android.util.api.auth.oauth;

import com.google.gson.annotations.SerializedName;

/**
 * An OAuth token as the token endpoint returns it; {@link #timeStamp()} turns its lifetime into
 * an expiration time.
 */
public class BaseToken {

    /**
     * Without SerializedName, expiration is read and written under its field name, so a saved
     * token keeps its stamp.
     */
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Lifetime in seconds, counted from when the token was received.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    /**
     * Epoch milliseconds at which the access token runs out; null until stamped.
     */
    private Long expiration;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Long getExpiration() {
        return expiration;
    }

    /**
     * Sets the expiration to now plus the token's lifetime.
     */
    public void timeStamp() {
        // Seconds to milliseconds: expiresIn 3600 gives now plus 3,600,000 ms.
        expiration = System.currentTimeMillis() + expiresIn * 1000L;
    }
}
