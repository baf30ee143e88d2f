/*
 * Holds the body of a token refresh: Gson writes the fixed grant type and the given refresh token
 * under snake_case keys.
 */
package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the token refresh call.
 */
public class RefreshTokenModel {

    @SerializedName("grant_type")
    private final String grantType = "refresh_token";

    @SerializedName("refresh_token")
    private final String refreshToken;

    public RefreshTokenModel(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
