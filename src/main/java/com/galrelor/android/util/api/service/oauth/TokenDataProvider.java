package com.galrelor.android.util.api.service.oauth;

import com.android.volley.Response;
import com.galrelor.android.util.api.auth.oauth.BaseToken;
import com.galrelor.contracts.interfaces.TaskCallback;

/**
 * A source of valid access tokens, refreshing them when needed.
 */
public interface TokenDataProvider {

    /**
     * RequestExecutor sends the waiting request on success and delivers the error on failure.
     */
    void getValidToken(Response.Listener<BaseToken> listener, Response.ErrorListener errorListener);

    boolean isRefreshInProgress();

    void addTokenCallback(TaskCallback callback);
}
