package com.galrelor.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.Analytics;
import com.google.gson.Gson;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.android.util.api.callback.BaseApiRequest;
import com.galrelor.android.util.api.auth.oauth.BaseToken;
import com.galrelor.android.util.api.service.oauth.TokenDataProvider;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.connect.utils.AuthUtils;
import com.galrelor.connect.utils.ErrorParser;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.domain.RefreshTokenModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.galrelor.android.util.log.Logger;

/**
 * This class manages our Volley request queues and our authenticated asynchronous calls.
 */
public class ApiManager implements TokenDataProvider {

    private static final android.content.Context appContext = Application.getInstance();

    private static int apiVersion = -1;

    private static ApiManager instance;

    private RequestQueue requestQueue;
    // volley RequestQueue for asynchronous calls
    private RequestQueue imageQueue;
    private ImageLoader imageLoader;

    private TokenApi tokenApi;
    private VisitRequests visitRequests;
    private LocationRequests locationRequests;
    private ClassRequests classRequests;
    private RatingApi ratingApi;
    private UserApi userApi;

    private EnrollmentRequests enrollmentRequests;

    private static boolean suspended;
    private static FragmentActivity currentActivity;
    /**
     * Set by getValidToken while a refresh POST is in flight. enqueueRequest then parks requests
     * in pendingRequests until onRefreshComplete flushes them.
     */
    private AtomicBoolean refreshInProgress = new AtomicBoolean(false);
    private ArrayList<BaseApiRequest<?>> pendingRequests = new ArrayList<>();

    /**
     * Each callback is called at every successful flush and is never removed, so it fires on each
     * later refresh as well.
     */
    private List<TaskCallback<BaseToken>> tokenCallbacks = new ArrayList<>();
    private Gson gson = new Gson();

    public static void setApiVersion(int val) {
        apiVersion = val;
    }

    public static synchronized void setSuspended(boolean val) {
        suspended = val;
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public static synchronized void setCurrentActivity(FragmentActivity activity) {
        currentActivity = activity;
    }

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return ApiManager.instance;
    }

    private ApiManager() {
        this.initRequestQueue(ApiManager.appContext);
    }

    public static User getCurrentUser() {
        User dataCacheUser = SessionManager.getUser();
        dataCacheUser = (dataCacheUser != null ? dataCacheUser : new User());
        return dataCacheUser;
    }

    public Gson getGson(){
        return gson;
    }

    public void cancelRequests(final String url) {
        if (url != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return request.getUrl().equals(url);
                }
            });
        }
    }

    public void initRequestQueue(Context context) {
        // The API queue uses the socket factory from ErrorParser. The image queue below uses the
        // default stack.
        this.requestQueue = Volley.newRequestQueue(context, new HurlStack(null, ErrorParser.getSslSocketFactory()));
    }

    public void initImageQueue(Context context){
		this.imageQueue = Volley.newRequestQueue(context, new HurlStack());
	}

	public void initImageLoader() {
        this.imageLoader = new ImageLoader(this.getImageQueue(), new ImageLoader.ImageCache() {
            // Capacity is 50 entries, counted per bitmap rather than by bytes, since sizeOf is not
            // overridden.
            private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(50);

            @Override
            public Bitmap getBitmap(String url) {
                return this.bitmapCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                this.bitmapCache.put(url, bitmap);
            }
        });
    }

    public synchronized VisitRequests getVisitRequests() {
        if (visitRequests == null) {
            visitRequests = new VisitRequests(this);
        }
        return visitRequests;
    }

    public synchronized TokenApi getTokenApi() {
        if (tokenApi == null) {
            tokenApi = new TokenApi(this);
        }
        return tokenApi;
    }

	public synchronized UserApi getUserApi(){
		if (userApi == null){
			userApi = new UserApi(this);
		}
		return userApi;
	}

	public synchronized LocationRequests getLocationRequests(){
		if (locationRequests == null){
			locationRequests = new LocationRequests(this);
		}
		return locationRequests;
	}
	public synchronized ClassRequests getClassRequests() {
		if (classRequests == null) {
			classRequests = new ClassRequests(this);
		}
		return classRequests;
	}


    public synchronized RatingApi getRatingApi() {
        if (ratingApi == null) {
            ratingApi = new RatingApi(this);
        }
        return ratingApi;
    }

    public synchronized EnrollmentRequests getEnrollmentRequests() {
        if (enrollmentRequests == null) {
            enrollmentRequests = new EnrollmentRequests(this);
        }
        return enrollmentRequests;
    }

    /**
     * Gets the session's access token, refreshing it first when it needs a refresh.
     * The listener receives a valid token; the error listener is called when there
     * is no token or the refresh fails.
     *
     * @param listener handles the onResponse logic for the volley
     *                 request.
     * @param errorListener handles the error logic for the volley
     *                      request.
     */
    @Override
    public synchronized void getValidToken(@NonNull final Response.Listener<BaseToken> listener,
                                           @NonNull final Response.ErrorListener errorListener) {
        Token liveToken = SessionManager.getToken();
        if (liveToken == null) {
            // No token to use for refresh
            errorListener.onErrorResponse(new VolleyError(new NetworkResponse(401, null, null, false)));

        } else if (liveToken.needsRefresh()) {
            // Mark the refresh as in progress so other requests are queued until it completes.
            refreshInProgress.set(true);
            Logger.log("Refreshing user token...");
            // The refreshed token takes over the previous state, since the server response does
            // not carry it.
            final Token.TokenState previousTokenState = liveToken.getState();
            queueRequest(Request.Method.POST, ApiEndpoints.getRefreshTokenUrl(), Token.class,
                    ApiEndpoints.getRefreshTokenHeaders(),
                    new RefreshTokenModel(liveToken.getRefreshToken()),
                    new Response.Listener<Token>() {
                        @Override
                        public void onResponse(Token newToken) {
                            // If a valid token was not provided by the server...
                            if (newToken == null || newToken.getAccessToken() == null) {
                                // ...log the error response...
                                Logger.log("ERROR Refreshing user token: invalid response");
                                // ...and send an error response.
                                errorListener.onErrorResponse(new VolleyError(new NetworkResponse(
                                        500, null, null, false)));
                            } else {
                                // ...otherwise, set the new token's timestamp (and state to what the previous state was)
                                // and then invoke the onResponse method of our listener.
                                newToken.timeStamp();
                                newToken.setState(previousTokenState);
                                Logger.log("Refresh Token received");
                                SessionManager.setToken(newToken);
                                listener.onResponse(newToken);
                            }

                            // Resume our activity
                            onRefreshComplete();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log("ERROR Refreshing user token");
                            // invoke the "onErrorResponse" method in the callback
                            errorListener.onErrorResponse(error);
                            // Resume our activity
                            onRefreshComplete();
                        }
                    });

        } else {
            // The token is valid, hand it to the listener.
            listener.onResponse(liveToken);
        }
    }

    /**
     * Not synchronized itself. The flag is cleared before the flush so that requests arriving
     * during the flush go straight out.
     */
    public void onRefreshComplete() {
        this.refreshInProgress.set(false);
        this.flushPendingRequests();
    }

    public synchronized void flushPendingRequests() {
        // Make sure still have valid token
        if (SessionManager.getToken() != null) {
        // Iterate through all the saved requests...
            for (BaseApiRequest<?> request : pendingRequests) {
                // Add authorization keys to the request header
                request.addHeader("Authorization", "Bearer " + SessionManager.getToken().getAccessToken());
                // ...send the request
                this.requestQueue.add(request);
            }

            // ...and clear the pending request list
            pendingRequests.clear();
            for (TaskCallback<BaseToken> callback : tokenCallbacks) {
                // flush any pending callbacks
                callback.onTaskComplete(SessionManager.getToken());
            }
        } else {
            // No token left, so fail the saved requests and drop them
            List<BaseApiRequest<?>> dropped = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
            for (BaseApiRequest<?> request : dropped) {
                request.deliverError(new VolleyError(new NetworkResponse(401, null, null, false)));
            }
        }
    }

    public synchronized void enqueueRequest(final BaseApiRequest request, final Context context) {
        Token liveToken = SessionManager.getToken();
        // If our token is null...
        if (liveToken == null) {
            request.deliverError(new VolleyError(new NetworkResponse(401, null, null, false)));

        } else if (liveToken.needsRefresh() && isRefreshInProgress()) {
            // Queue the request until the refresh is done
            Logger.log("Queueing request: %s", request.getUrl());
            pendingRequests.add(request);

        } else {
            // Make sure the token is valid
            getValidToken(new Response.Listener<BaseToken>() {
                @Override
                public void onResponse(BaseToken token) {
                    // Remove our suspended flag
                    suspended = false;

                    // ...send the new request.
                    request.addHeader("Authorization", "Bearer " + token.getAccessToken());
                    requestQueue.add(request);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    /*
                    Whenever getValidToken() comes back as unsuccessful, we want to check to see if our original token
                    has any life left in it before anything else. If there is any time left on the original token, we
                    still want to send the request with the original token.

                    If we do not do this then as soon as a refresh token call fails (because our refreshing token is expired),
                    we have no fresh tokens and start logging out users even though there are still seconds left on their current
                    access tokens, where they were still able to make requests.
                     */

                    Token originalToken = SessionManager.getToken();
                    // If the original token is not null (because the user is logged in) and the original token is still valid...
                    if (originalToken!=null&&!originalToken.needsRefresh()){
                        // ...send the request with the original token
                        request.addHeader("Authorization", "Bearer " + originalToken.getAccessToken());
                        requestQueue.add(request);
                    } else {
                        // The user is logged out only when AuthUtils agrees. Otherwise the refresh
                        // error is passed to the request unchanged.
                        boolean shouldLogout = AuthUtils.shouldLogout(context);

                        if(shouldLogout) {
                            Map<String, String> eventData = new HashMap<>();
                            eventData.put("Action", "TokenExpired");
                            Analytics.getInstance().trackEvent("Auth", eventData);

                            Logger.log("Token received from refresh call is null, user must log out.");
                            SessionManager.logout();

                            VolleyError noTokenError = new VolleyError(new NetworkResponse(401, null, null, false));
                            request.deliverError(noTokenError);
                        } else {
                            request.deliverError(error);
                        }
                    }
                }
            });
        }
    }

    public <T> JsonRequest<T> sendRequest(final int method, final String url,
                                   final Class<T> responseModelClazz,
                                   final Map<String, String> additionalHeaders,
                                   final Response.Listener<T> listener,
                                   final Response.ErrorListener errorListener) {

        return ApiManager.this.sendRequestWithBody(method, url, responseModelClazz, additionalHeaders, null, listener,
                errorListener);
    }

    public <T> JsonRequest<T> sendRequestWithBody(final int method, final String url,
                                   final Class<T> responseModelClazz,
                                   final Map<String, String> additionalHeaders, final Object requestObject,
                                   final Response.Listener<T> listener,
                                   final Response.ErrorListener errorListener) {
        JsonRequest<T> request = buildRequest(method, url, responseModelClazz, additionalHeaders, requestObject,
                listener, errorListener);
        // Always authenticated through enqueueRequest, unlike queueRequest below.
        enqueueRequest(request, appContext);
        return request;
    }

    public <T> JsonRequest<T> queueRequest(final int method, final String url,
                                    final Class<T> responseModelClazz,
                                    final Map<String, String> additionalHeaders, final Object requestObject,
                                    final Response.Listener<T> listener,
                                    final Response.ErrorListener errorListener) {
        JsonRequest<T> request = buildRequest(method, url, responseModelClazz, additionalHeaders, requestObject,
                listener, errorListener);
        // Sent directly, without an authorization header
        this.requestQueue.add(request);
        return request;
    }

    public <T> JsonRequest<T> buildRequest(final int method, final String url,
                                 final Class<T> responseModelClazz,
                                 final Map<String, String> additionalHeaders, final Object requestObject,
                                 final Response.Listener<T> listener,
                                 final Response.ErrorListener errorListener) {

        String gsonBody = null;

        if (requestObject != null) {

            Gson gsonObj = this.getGson();
            // Routed through the New Relic instrumentation wrapper. The instanceof check is always
            // true for a non-null Gson.
            gsonBody = (gsonObj instanceof Gson) ? GsonInstrumentation.toJson(gsonObj, requestObject) : gsonObj.toJson(requestObject);
        }

        return new JsonRequest<>(method, url, responseModelClazz, additionalHeaders, gsonBody, listener,
                errorListener);
    }

    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    public RequestQueue getImageQueue() {
        if (imageQueue == null) {
            this.initImageQueue(ApiManager.appContext);
        }
        return this.imageQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            this.initImageLoader();
        }
        return this.imageLoader;
    }

    @Override
    public boolean isRefreshInProgress() {
        return this.refreshInProgress.get();
    }

    @Override
    public void addTokenCallback(TaskCallback callback) {
        // Duplicates are ignored by equals, so registering the same callback twice still gives one
        // call per flush.
        if (!this.tokenCallbacks.contains(callback)) {
            this.tokenCallbacks.add(callback);
        }
    }

}
