package com.galrelor.android.util.api.auth.oauth;

import com.galrelor.android.util.api.auth.oauth.BaseToken;

import java.util.Map;

/**
 * The OAuth client settings a request executor signs and refreshes tokens with.
 */
public interface OAuthProvider {

    String getClientId();

    String getClientSecret();

    String getTokenUrl();

    /**
     * Headers sent with the token request.
     */
    Map<String, String> getAuthHeaders();

    /**
     * The body TokenRequest posts to the token URL for this token.
     */
    String buildRefreshRequestBody(BaseToken baseToken);

    String getCacheKey();
}
