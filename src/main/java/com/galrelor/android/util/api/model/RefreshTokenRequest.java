/*
 * Gson body of a refresh-token grant. The grant type is fixed, and the refresh token and audience
 * are set once in the constructor and not changed afterwards.
 */
package com.galrelor.android.util.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a refresh-token grant.
 */
public class RefreshTokenRequest {

    @SerializedName("grant_type")
    private final String grantType = "refresh_token";
    @SerializedName("refresh_token")
    private final String refreshToken;
    @SerializedName("audience")
    private final String audience;

    public RefreshTokenRequest(String refreshToken, String audience) {
        this.refreshToken = refreshToken;
        this.audience = audience;
    }
}
