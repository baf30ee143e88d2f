/*
 * Obtains access tokens from the server. Every method builds a JsonRequest that POSTs a
 * Gson-serialized model and expects a Token back; all but refreshToken use the token URL with
 * tokenHeaders. Each request is tagged with the current activity and added straight onto
 * ApiManager's Volley queue rather than going through its send helpers. The username/password and
 * Facebook logins also clear ApiManager's suspended flag once the request is queued, while the
 * guest, client, PIN and refresh calls leave that flag untouched.
 */
package com.galrelor.data.cache;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.domain.RefreshTokenModel;
import com.galrelor.domain.Token;

public class TokenApi {

    /**
     * Supplies both the Gson used to serialize request bodies and the Volley request queue. It is
     * set once by the constructor.
     */
    private ApiManager apiClient;

    public TokenApi(ApiManager apiClient) {
        this.apiClient = apiClient;
    }

    public void fetchGuestToken(Response.Listener<Token> successListener, Response.ErrorListener errorListener) {
        JsonRequest<Token> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.tokenUrl(), Token.class, ApiEndpoints.tokenHeaders(),
                                                       apiClient.getGson().toJson(ApiEndpoints.guestTokenModel), successListener, errorListener);
        // Tagging with the current activity lets pending requests be found by that tag on the
        // Volley queue, for example with RequestQueue.cancelAll(tag).
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void fetchClientToken(Response.Listener<Token> successListener, Response.ErrorListener errorListener) {
        // Same request as fetchGuestToken, but the body is the client token model instead of the
        // guest one.
        JsonRequest<Token> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.tokenUrl(), Token.class, ApiEndpoints.tokenHeaders(),
                                                       apiClient.getGson().toJson(ApiEndpoints.clientTokenModel), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void loginWithCredentials(String username, String password, Response.Listener<Token> successListener, Response.ErrorListener errorListener) {
        JsonRequest<Token> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.tokenUrl(), Token.class, ApiEndpoints.tokenHeaders(),
                                                       apiClient.getGson().toJson(ApiEndpoints.credentialsModel(username, password)), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
        // The flag is cleared as soon as the request is queued, before the server answers, so it
        // stays false even if this login then fails.
        ApiManager.setSuspended(false);
    }

    public void loginWithCredentialsAndOrg(String username, String password, String org, Response.Listener<Token> successListener, Response.ErrorListener errorListener) {
        // Same as loginWithCredentials, except the serialized model also carries the organization.
        JsonRequest<Token> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.tokenUrl(), Token.class, ApiEndpoints.tokenHeaders(),
                                                       apiClient.getGson().toJson(ApiEndpoints.credentialsModel(username, password, org)), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
        ApiManager.setSuspended(false);
    }

    public void loginWithFacebook(String facebookToken, Response.Listener<Token> successListener, Response.ErrorListener errorListener) {
        JsonRequest<Token> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.tokenUrl(), Token.class, ApiEndpoints.tokenHeaders(),
                                                       apiClient.getGson().toJson(ApiEndpoints.facebookModel(facebookToken)), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
        ApiManager.setSuspended(false);
    }

    public void loginWithPin(String username, String userId, String pin, Response.Listener<Token> successListener, Response.ErrorListener errorListener) {
        // The body carries the username, user id and PIN. Unlike the other logins, this path does
        // not change the suspended flag.
        JsonRequest<Token> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.tokenUrl(), Token.class, ApiEndpoints.tokenHeaders(),
                                                       apiClient.getGson().toJson(ApiEndpoints.pinModel(username, userId, pin)), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    /**
     * Exchanges a refresh token for a new token, as ApiManager does when the session token runs out.
     */
    public void refreshToken(String refreshToken, Response.Listener<Token> successListener, Response.ErrorListener errorListener) {
        // Uses the refresh URL and refresh headers instead of the token URL and tokenHeaders. The
        // raw refresh token string is wrapped in a RefreshTokenModel before it is serialized.
        JsonRequest<Token> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.getRefreshTokenUrl(), Token.class, ApiEndpoints.getRefreshTokenHeaders(),
                                                       apiClient.getGson().toJson(new RefreshTokenModel(refreshToken)), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

}
