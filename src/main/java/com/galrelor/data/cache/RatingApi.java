/*
 * Wraps the rating and review endpoints of the server. Each method builds its URL with
 * ApiEndpoints, attaches the headers from ApiEndpoints.getHeaders() and passes the HTTP method,
 * the expected response class and the caller's Volley listeners to the shared ApiManager. Calls
 * without a payload go through sendRequest and posts go through sendRequestWithBody. Every method
 * returns at once, and the result or failure reaches the caller only through those listeners.
 */
package com.galrelor.data.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Rating;
import com.galrelor.domain.UserRelationToReview;
import com.galrelor.domain.apiModels.VisitReview;

public class RatingApi {

    private Context context = Application.getInstance();
    /**
     * ApiManager supplied by the constructor. Every request in this class is sent through it, so
     * it has to be non-null before any method is called.
     */
    private ApiManager apiClient;

    public RatingApi(ApiManager apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Re-reads the rating from the server using only its id. The passed object is neither changed
     * nor sent.
     */
    public void fetchRating(Rating rating, Response.Listener<Rating> successListener, Response.ErrorListener errorListener) {
        getRatingById(rating.getId(), successListener, errorListener);
    }

    public void getRatingById(long id, Response.Listener<Rating> successListener, Response.ErrorListener errorListener) {
        apiClient.sendRequest(Request.Method.GET, ApiEndpoints.ratingUrl(id), Rating.class, ApiEndpoints.getHeaders(), successListener, errorListener);
    }

    public void getRatingsByDate(int year, int month, int day, Response.Listener<Rating[]> successListener,
                                 Response.ErrorListener errorListener) {
        // The response is parsed as a Rating array, so the listener gets the whole parsed array
        // for that date in a single callback.
        apiClient.sendRequest(Request.Method.GET, ApiEndpoints.ratingsByDateUrl(year, month, day), Rating[].class,
                ApiEndpoints.getHeaders(), successListener, errorListener);
    }

    public void postReview(@NonNull VisitReview review, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        apiClient.sendRequestWithBody(Request.Method.POST, ApiEndpoints.postReviewUrl(), Void.class, ApiEndpoints.getHeaders(), review, listener, errorListener);
    }

    public void respondToRating(@NonNull Rating rating, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // The body is an empty string, so the rating id in the URL is the only thing identifying
        // the rating. flagRating below sends its request the same way.
        apiClient.sendRequestWithBody(Request.Method.POST, ApiEndpoints.respondToRatingUrl(rating.getId()), Void.class, ApiEndpoints.getHeaders(), "", listener, errorListener);
    }

    public void flagRating(@NonNull Rating rating, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        apiClient.sendRequestWithBody(Request.Method.POST, ApiEndpoints.flagRatingUrl(rating.getId()), Void.class, ApiEndpoints.getHeaders(), "", listener, errorListener);
    }

    public void deleteRating(long id, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        apiClient.sendRequest(Request.Method.DELETE, ApiEndpoints.deleteRatingUrl(id), Void.class, ApiEndpoints.getHeaders(), listener, errorListener);
    }

    public void getUserRelationToReview(@NonNull Rating rating, Response.Listener<UserRelationToReview> listener, Response.ErrorListener errorListener) {
        apiClient.sendRequest(Request.Method.GET, ApiEndpoints.userRelationUrl(rating.getId()), UserRelationToReview.class, ApiEndpoints.getHeaders(), listener, errorListener);
    }

    public void getCurrentUserRatings(Response.Listener<Rating[]> listener, Response.ErrorListener errorListener) {
        // With no session user the id falls back to 0 and the request is still sent with 0 in the
        // URL. SessionManager.getUser() is called a second time to read the id.
        int userId = SessionManager.getUser() != null ? SessionManager.getUser().getId() : 0;
        apiClient.sendRequest(Request.Method.GET, ApiEndpoints.currentUserRatingsUrl(userId), Rating[].class, ApiEndpoints.getHeaders(), listener, errorListener);
    }
}
