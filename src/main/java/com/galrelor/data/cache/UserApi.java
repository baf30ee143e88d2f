/*
 * Covers the user account endpoints: third-party sign-up and linking, profile reads and updates,
 * device registration, site links and access, password reset, existence checks and world-region
 * lookups. Requests reach the server through the shared ApiManager in three ways: added straight
 * onto its Volley queue, passed to enqueueRequest with a context, or sent with its sendRequest
 * helpers. Some calls take an explicit Token and client id and build auth headers from them.
 * Session calls use ApiEndpoints.getHeaders() and take the user id from getUserOrNew. Results are
 * delivered only to the listeners passed in.
 */
package com.galrelor.data.cache;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.android.api.sales.model.payments.BillingInfoItem;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.session.request.CacheableRequest;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

public class UserApi {

    /**
     * Application-wide context handed to enqueueRequest by every enqueueRequest call here except
     * getWorldRegionProvinces, which passes the current activity instead.
     */
    private Context context = Application.getInstance();
    private ApiManager apiClient;

    public UserApi(ApiManager apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * The auth headers come from the given token and client id, not from the session. The user is
     * serialized with Gson, and the server's answer is parsed as an Integer.
     */
    public void updateUserWithToken(String clientId, User user, Token token, Response.Listener<Integer> successListener, Response.ErrorListener errorListener) {
        JsonRequest<Integer> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.updateUserWithTokenUrl(), Integer.class,
                ApiEndpoints.authHeaders(token, clientId), apiClient.getGson().toJson(user), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void signUpWithThirdParty(String clientId, Token token, String thirdPartyProvider, String thirdPartyToken, Response.Listener<ThirdPartyProviderSignUpModel> successListener, Response.ErrorListener errorListener) {
        // The provider name and its token are wrapped in a ThirdPartyProviderSignUpModel and
        // posted with auth headers from the given token. The response is parsed back into the same
        // model type.
        JsonRequest<ThirdPartyProviderSignUpModel> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.signUpWithThirdPartyUrl(), ThirdPartyProviderSignUpModel.class,
                ApiEndpoints.authHeaders(token, clientId), apiClient.getGson().toJson(new ThirdPartyProviderSignUpModel(thirdPartyProvider, thirdPartyToken)), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void linkThirdPartyAccount(String clientId, Token token, String thirdPartyProvider, String thirdPartyToken, Response.Listener<ThirdPartyProviderSignUpModel> successListener, Response.ErrorListener errorListener) {
        // Same body and headers as signUpWithThirdParty, sent to the link URL instead.
        JsonRequest<ThirdPartyProviderSignUpModel> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.linkThirdPartyUrl(), ThirdPartyProviderSignUpModel.class,
                ApiEndpoints.authHeaders(token, clientId), apiClient.getGson().toJson(new ThirdPartyProviderSignUpModel(thirdPartyProvider, thirdPartyToken)), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void getCurrentUser(Response.Listener<User> successListener, Response.ErrorListener errorListener) {
        JsonRequest<User> request = new JsonRequest<>(Request.Method.GET, ApiEndpoints.currentUserUrl(), User.class, ApiEndpoints.getHeaders(), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        // Goes through enqueueRequest with the application context rather than being added
        // straight onto the queue.
        apiClient.enqueueRequest(request, context);
    }

    public void deactivateCurrentUser(Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // The user id comes from getUserOrNew, so with no session user the URL is built from a
        // freshly created User's id.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.deactivateUrl(getUserOrNew().getId()), Void.class, ApiEndpoints.getHeaders(), "", successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void registerDevice(String clientId, Token token, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // The access token is escaped with JsonUtils and sent as the raw body. The headers are
        // device headers built from the client id, not auth headers.
        String accessToken = JsonUtils.escape(token.getAccessToken());
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.registerDeviceUrl(), Void.class, ApiEndpoints.deviceHeaders(clientId), accessToken, successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void unregisterDevice(String clientId, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // Posts an empty body to a URL keyed by the session user's id and goes through
        // enqueueRequest, unlike registerDevice, which adds its request straight onto the queue.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.unregisterDeviceUrl(getUserOrNew().getId()), Void.class, ApiEndpoints.deviceHeaders(clientId), "", successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.enqueueRequest(request, context);
    }

    public Request<Void> updateUser(User user, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.PUT, ApiEndpoints.userUrl(getUserOrNew().getId()), Void.class, ApiEndpoints.getHeaders(), apiClient.getGson().toJson(user), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        // Caching is switched off before the request is enqueued. The request is returned so the
        // caller can hold on to it or cancel it.
        request.setShouldCache(false);
        apiClient.enqueueRequest(request, context);
        return request;
    }

    public void getBillingInfo(Response.Listener<BillingInfoItem[]> successListener, Response.ErrorListener errorListener) {
        apiClient.sendRequest(Request.Method.GET, ApiEndpoints.billingInfoUrl(getUserOrNew().getId()), BillingInfoItem[].class, ApiEndpoints.getHeaders(), successListener, errorListener);
    }

    public void removeUserSiteLink(long siteId, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        apiClient.sendRequest(Request.Method.DELETE, ApiEndpoints.removeSiteLinkUrl(getUserOrNew().getId(), siteId), Void.class, ApiEndpoints.getHeaders(), successListener, errorListener);
    }

    public void getProfileImage(Response.Listener<ProfileImageResponse> successListener, Response.ErrorListener errorListener) {
        // When the id from getUserOrNew is 0, the method returns without sending anything and
        // neither listener is ever called, so the caller gets no callback.
        if ((getUserOrNew() == null || getUserOrNew().getId() == 0))
            return;

        JsonRequest<ProfileImageResponse> request = new JsonRequest<>(Request.Method.GET, ApiEndpoints.profileImageUrl(getUserOrNew().getId()), ProfileImageResponse.class, ApiEndpoints.getHeaders(), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.enqueueRequest(request, context);
    }

    public void resetPassword(String clientId, String email, Token token, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // The email string is the entire body and the headers come from resetHeaders with the
        // client id. Unlike the other direct queue additions here, this request gets no activity
        // tag.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.resetPasswordUrl(), Void.class, ApiEndpoints.resetHeaders(clientId), email, successListener, errorListener);
        apiClient.getRequestQueue().add(request);
    }

    public void checkEmailAvailability(String clientId, Token token, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // The client id is placed in the URL, while the headers are built from the given token
        // alone.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.GET, ApiEndpoints.checkEmailUrl(clientId), Void.class, ApiEndpoints.authHeaders(token), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    /**
     * Succeeds when the username has an account; a 404 means it has none.
     */
    public void checkUserExists(String username, Token token, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // The username is placed in the URL. The headers carry only the given token, not the
        // session's.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.GET, ApiEndpoints.checkUserUrl(username), Void.class, ApiEndpoints.authHeaders(token), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    /**
     * Links the user the site token was issued for to the site.
     */
    public void addUserToSite(String siteId, Token siteToken, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // The URL carries no user or site id, so the site is identified only by the headers built
        // from the site token and site id, and the body is empty.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.tokenUserSitesUrl(), Void.class, ApiEndpoints.authHeaders(siteToken, siteId), "", successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.getRequestQueue().add(request);
    }

    public void requestSiteAccess(String siteId, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        // The URL combines the session user's id with the site id. An empty body is posted through
        // sendRequestWithBody.
        apiClient.sendRequestWithBody(Request.Method.POST, ApiEndpoints.siteAccessUrl(getUserOrNew().getId(), siteId), Void.class, ApiEndpoints.getHeaders(), "", successListener, errorListener);
    }

    /**
     * Asks the server to bring the session user's state (site links, client records) up to date.
     */
    public void refreshUserState(Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        apiClient.sendRequestWithBody(Request.Method.POST, ApiEndpoints.refreshUserStateUrl(getUserOrNew().getId()), Void.class, ApiEndpoints.getHeaders(), "", successListener, errorListener);
    }

    public JsonRequest getUserSites(Response.Listener<UserSite[]> successListener, Response.ErrorListener errorListener) {
        // Returns the JsonRequest produced by sendRequest so the caller keeps a handle on the
        // in-flight request.
        return apiClient.sendRequest(Request.Method.GET, ApiEndpoints.userSitesUrl(getUserOrNew().getId()), UserSite[].class, ApiEndpoints.getHeaders(), successListener, errorListener);
    }

    public Request<WorldRegionCountry[]> getWorldRegionCountries(Response.Listener<WorldRegionCountry[]> successListener, Response.ErrorListener errorListener) {
        // Builds a CacheableRequest whose headers come from the session token rather than
        // getHeaders(). The request is returned to the caller.
        CacheableRequest<WorldRegionCountry[]> request = new CacheableRequest<>(Request.Method.GET, ApiEndpoints.worldRegionCountriesUrl(), WorldRegionCountry[].class, ApiEndpoints.authHeaders(SessionManager.getToken()), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        apiClient.enqueueRequest(request, context);
        request.setShouldCache(true);
        return request;
    }

    public Request<WorldRegionProvince[]> getWorldRegionProvinces(WorldRegionCountry country, Response.Listener<WorldRegionProvince[]> successListener, Response.ErrorListener errorListener) {
        // The country's id goes into the URL. Caching is enabled before enqueueing, and the
        // current activity is passed to enqueueRequest as the context.
        CacheableRequest<WorldRegionProvince[]> request = new CacheableRequest<>(Request.Method.GET, ApiEndpoints.worldRegionProvincesUrl(country.getId()), WorldRegionProvince[].class, ApiEndpoints.authHeaders(SessionManager.getToken()), successListener, errorListener);
        request.setTag(ApiManager.getCurrentActivity());
        request.setShouldCache(true);
        apiClient.enqueueRequest(request, ApiManager.getCurrentActivity());
        return request;
    }

    /**
     * Returns the session user, or a new User when none is set, so callers can read getId()
     * without a null check. The new object is only returned and is not stored in the session.
     */
    public User getUserOrNew() {
        User user = SessionManager.getUser();

        if (user == null) {
            user = new User();
        }

        return user;
    }

	public void updateEngageUser(String clientId, Token token, EngageUser userModel, Response.Listener<User> successListener, Response.ErrorListener errorListener) {
		// Posts the Gson-serialized EngageUser with auth headers from the given token and client
		// id, and parses the answer as a User.
		JsonRequest<User> request = new JsonRequest<>(Request.Method.POST, ApiEndpoints.updateEngageUserUrl(), User.class,
				ApiEndpoints.authHeaders(token, clientId), apiClient.getGson().toJson(userModel), successListener, errorListener);
		request.setTag(ApiManager.getCurrentActivity());
		apiClient.getRequestQueue().add(request);
	}
}
