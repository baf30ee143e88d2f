/*
 * Supplies the sales API's OAuth token endpoint, request headers, refresh-token request body and
 * cache key, and leaves the client ID and secret to subclasses. The token URL is built from the
 * environment's base URL. The same client credentials feed both the Basic Authorization header and
 * the cache key.
 */
package com.galrelor.android.api.sales.oauth;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.galrelor.android.api.sales.config.Environment;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.api.auth.oauth.BaseToken;
import com.galrelor.android.util.api.auth.oauth.OAuthProvider;
import com.galrelor.android.util.api.model.RefreshTokenRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractOAuthProvider implements OAuthProvider {

    private Environment environment = Environment.PRODUCTION;

    public AbstractOAuthProvider() {
    }

    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public String getTokenUrl() {
        // The base URL is used as a prefix with no separator added, so it needs a trailing slash.
        return String.format(Locale.US, "%sissue/oauth2/token", environment.getBaseUrl());
    }

    @Override
    public Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + buildBasicAuthValue());
        headers.put("Mb-Api-Client-Id", getClientId());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private String buildBasicAuthValue() {
        String authValue = getClientId() + ":" + getClientSecret();
        // NO_WRAP keeps the Base64 output on one line; the default flags would insert line breaks
        // into the header value.
        return Base64.encodeToString(authValue.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String buildRefreshRequestBody(@NonNull BaseToken baseToken) {
        RefreshTokenRequest loginRequest = new RefreshTokenRequest(baseToken.getRefreshToken(), getAudience());
        return JsonUtils.toJson(loginRequest);
    }

    public String getAudience() {
        return "urn:mboframeworkapi";
    }

    @Override
    public String getCacheKey() {
        // The runtime subclass name is included, so two providers sharing a client ID still get
        // separate keys.
        return this.getClass().getSimpleName() + ":" + getClientId();
    }

}
