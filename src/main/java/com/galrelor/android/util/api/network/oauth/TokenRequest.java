package com.galrelor.android.util.api.network.oauth;

import com.galrelor.android.util.api.auth.oauth.BaseToken;
import com.android.volley.Response;
import com.galrelor.android.util.api.auth.oauth.OAuthProvider;
import com.galrelor.android.util.api.callback.JsonRequest;

/**
 * Exchanges a token's refresh token for a new token at the provider's token URL.
 */
public class TokenRequest extends JsonRequest<BaseToken> {

    public TokenRequest(OAuthProvider config, BaseToken token, Response.Listener<BaseToken> listener,
                        Response.ErrorListener errorListener) {
        // POSTs to the provider's token URL with its headers, and parses the response as a
        // BaseToken.
        super(Method.POST, config.getTokenUrl(), BaseToken.class, config.getAuthHeaders(),
                config.buildRefreshRequestBody(token), listener, errorListener);
    }
}
