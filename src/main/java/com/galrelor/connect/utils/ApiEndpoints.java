/*
 * Collects the request targets of the app's backends. Static builders append paths and query
 * strings to the identity API base, header factories return fresh maps that callers may extend,
 * and TokenModel factories give the bodies posted to the token URL. Base URLs and client
 * credentials are read from AppSettings once, when the class or the instance is initialised, so
 * later setting changes do not reach them. Bearer headers either take a token passed in or read
 * the session's token at call time, while Basic headers carry the app's client credentials.
 */
package com.galrelor.connect.utils;

import android.net.Uri;
import android.util.Base64;

import com.galrelor.connect.utils.time.DateFormatter;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Token;
import com.google.gson.annotations.SerializedName;
import com.weldaza.fma.util.AppSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * URLs, headers and token request bodies of the app's backends. Base URLs come from
 * settings.properties: the SOAP and REST servers as fields of the instance, the identity
 * ("connect") API behind the static URL builders.
 */
public class ApiEndpoints {

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static ApiEndpoints instance;

    /**
     * Read once when the class loads; every static URL builder below starts from this base.
     */
    private static final String connectUrl = AppSettings.getProperty("connect.application.api_server");
    private static final String clientId = AppSettings.getProperty("connect.application.client_id");
    private static final String clientSecret = AppSettings.getProperty("connect.application.client_secret");

    /**
     * Base of the SOAP services; the service path ("/0_5/ClientService.asmx") is appended.
     */
    public final String soapUrl = AppSettings.getProperty("mbo.application.soap_server");

    /**
     * Base of the app server; "/api2/..." and "/gcm/..." paths are appended.
     */
    public final String restUrl = AppSettings.getProperty("fma.application.rest_server");

    /**
     * Synchronized so that concurrent first calls still make only one instance.
     */
    public static synchronized ApiEndpoints getInstance() {
        if (instance == null) {
            instance = new ApiEndpoints();
        }
        return instance;
    }

    /**
     * Body of a request to the token URL; fields left null are not sent.
     */
    public static class TokenModel {
        /**
         * Gson writes these fields under the names in the annotations, e.g. siteId as site_id.
         * Each factory below fills only the fields its grant uses.
         */
        @SerializedName("grant_type")
        final String grantType;
        @SerializedName("username")
        String username;
        @SerializedName("password")
        String password;
        @SerializedName("site_id")
        String siteId;
        @SerializedName("user_id")
        String userId;
        @SerializedName("pin")
        String pin;
        @SerializedName("token")
        String token;

        /**
         * Package-private, so code outside this package gets models only from the factories and
         * shared constants here.
         */
        TokenModel(String grantType) {
            this.grantType = grantType;
        }
    }

    /**
     * An anonymous (guest) session.
     */
    public static final TokenModel guestTokenModel = new TokenModel("guest");

    /**
     * The app's own client-credentials token.
     */
    public static final TokenModel clientTokenModel = new TokenModel("client_credentials");

    /**
     * Password grant without a site; the three-argument form adds site_id on top of this one.
     */
    public static TokenModel credentialsModel(String username, String password) {
        TokenModel model = new TokenModel("password");
        model.username = username;
        model.password = password;
        return model;
    }

    /**
     * A password login to one site (organisation).
     */
    public static TokenModel credentialsModel(String username, String password, String siteId) {
        TokenModel model = credentialsModel(username, password);
        model.siteId = siteId;
        return model;
    }

    /**
     * Third-party grant: the Facebook access token travels in the token field, with grant type
     * "facebook".
     */
    public static TokenModel facebookModel(String facebookToken) {
        TokenModel model = new TokenModel("facebook");
        model.token = facebookToken;
        return model;
    }

    /**
     * The PIN grant sets username, user id and pin together and leaves site_id unset.
     */
    public static TokenModel pinModel(String username, String userId, String pin) {
        TokenModel model = new TokenModel("pin");
        model.username = username;
        model.userId = userId;
        model.pin = pin;
        return model;
    }

    // ---- headers ----

    /**
     * JSON headers with the session's Bearer token, when there is one.
     */
    public static Map<String, String> getHeaders() {
        // A new map on each call, so callers can add keys such as SiteId without touching other
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        addAuthHeaders(headers);
        return headers;
    }

    /**
     * Uses only the token passed in, not the session. A null token, or one without an access
     * token, yields the Accept header alone.
     */
    public static Map<String, String> authHeaders(Token token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        if (token != null && token.getAccessToken() != null) {
            headers.put("Authorization", "Bearer " + token.getAccessToken());
        }
        return headers;
    }

    /**
     * The given token's Bearer header for the given site.
     */
    public static Map<String, String> authHeaders(Token token, String siteId) {
        Map<String, String> headers = authHeaders(token);
        // siteId is put as given, null included, since HashMap accepts null values.
        headers.put("SiteId", siteId);
        return headers;
    }

    /**
     * Session headers for the given site.
     */
    public static Map<String, String> authHeaders(String siteId) {
        // Session variant: the Bearer value comes from SessionManager at this call, not from a
        // token argument.
        Map<String, String> headers = getHeaders();
        headers.put("SiteId", siteId);
        return headers;
    }

    /**
     * Numeric site ids are sent through their decimal string form, e.g. 42 becomes "42".
     */
    public static Map<String, String> siteHeaders(int siteId) {
        return authHeaders(String.valueOf(siteId));
    }

    public static Map<String, String> deviceHeaders(String siteId) {
        // Device registration uses the session headers for the site, the same as
        // authHeaders(siteId).
        return authHeaders(siteId);
    }

    /**
     * The app's client credentials (Basic) for the given site.
     */
    public static Map<String, String> resetHeaders(String siteId) {
        // Starts from the Basic client-credentials headers rather than a Bearer token, so it needs
        // no session token.
        Map<String, String> headers = tokenHeaders();
        headers.put("SiteId", siteId);
        return headers;
    }

    /**
     * As authHeaders(token, siteId); the multipart body sets its own content type.
     */
    public static Map<String, String> uploadHeaders(Token token, String siteId) {
        return authHeaders(token, siteId);
    }

    /**
     * The app's client credentials as Basic authorization.
     */
    public static Map<String, String> tokenHeaders() {
        // Authorization is "Basic " followed by the Base64 of clientId:clientSecret on one line
        // (NO_WRAP). It is rebuilt on each call from the values read at class load.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        String credentials = clientId + ":" + clientSecret;
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        return headers;
    }

    public static Map<String, String> getRefreshTokenHeaders() {
        return tokenHeaders();
    }

    /**
     * Sets the content type only, with no Accept and no Authorization, unlike the JSON header
     * sets.
     */
    public static Map<String, String> soapHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/xml; charset=utf-8");
        return headers;
    }

    /**
     * Adds the session's Bearer token, when there is one.
     */
    public static void addAuthHeaders(Map<String, String> headers) {
        // Read at call time, so headers built before a sign-in or token refresh keep the old
        // value.
        Token token = SessionManager.getToken();
        if (token != null && token.getAccessToken() != null) {
            headers.put("Authorization", "Bearer " + token.getAccessToken());
        }
    }

    /**
     * Accept only, with no authorization of any kind.
     */
    public static Map<String, String> restHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Headers of the rewards API, merged over its Basic authorization.
     */
    public static Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    // ---- tokens ----

    public static String tokenUrl() {
        // getRefreshTokenUrl returns this same address.
        return connectUrl + "/token";
    }

    /**
     * The token URL; the refresh token in the body makes it a refresh.
     */
    public static String getRefreshTokenUrl() {
        return tokenUrl();
    }

    // ---- users ----

    public static String getUserEndpoint(long userId) {
        // userUrl returns this same address; url() writes the id in decimal.
        return url("/users/%d", userId);
    }

    public static String userUrl(long userId) {
        return getUserEndpoint(userId);
    }

    public static String currentUserUrl() {
        return connectUrl + "/users/me";
    }

    public static String updateUserWithTokenUrl() {
        return connectUrl + "/users";
    }

    public static String updateEngageUserUrl() {
        return connectUrl + "/users/engage";
    }

    public static String signUpWithThirdPartyUrl() {
        return connectUrl + "/users/thirdparty";
    }

    public static String linkThirdPartyUrl() {
        return connectUrl + "/users/me/thirdparty";
    }

    public static String deactivateUrl(long userId) {
        return url("/users/%d/deactivate", userId);
    }

    public static String registerDeviceUrl() {
        return connectUrl + "/devices";
    }

    public static String unregisterDeviceUrl(long userId) {
        return url("/users/%d/devices/unregister", userId);
    }

    public static String billingInfoUrl(long userId) {
        return url("/users/%d/billinginfo", userId);
    }

    public static String profileImageUrl(long userId) {
        return url("/users/%d/profileimage", userId);
    }

    public static String userSitesUrl(long userId) {
        return url("/users/%d/sites", userId);
    }

    public static String removeSiteLinkUrl(long userId, long siteId) {
        return url("/users/%d/sites/%d", userId, siteId);
    }

    public static String siteAccessUrl(long userId, String siteId) {
        // The site id is a string here, so it is percent-encoded before it goes into the path.
        return url("/users/%d/sites/%s/access", userId, Uri.encode(siteId));
    }

    /**
     * The sites of the user the Bearer token was issued for; a POST links the user to the site
     * named by the SiteId header.
     */
    public static String tokenUserSitesUrl() {
        return connectUrl + "/users/me/sites";
    }

    public static String refreshUserStateUrl(long userId) {
        return url("/users/%d/refresh", userId);
    }

    public static String resetPasswordUrl() {
        return connectUrl + "/users/passwordreset";
    }

    public static String checkEmailUrl(String email) {
        // Percent-encoded like checkUserUrl, so characters such as '@' or spaces cannot break the
        // path.
        return url("/users/emails/%s", Uri.encode(email));
    }

    public static String checkUserUrl(String username) {
        // Uri.encode keeps the name inside one path segment, e.g. "a/b c" becomes "a%2Fb%20c".
        return url("/users/usernames/%s", Uri.encode(username));
    }

    public static String worldRegionCountriesUrl() {
        return connectUrl + "/worldregions/countries";
    }

    public static String worldRegionProvincesUrl(long countryId) {
        return url("/worldregions/countries/%d/provinces", countryId);
    }

    // ---- classes, enrollments, visits ----

    public static String addClientToClassUrl(long userId) {
        return url("/users/%d/classes", userId);
    }

    public static String addClientToWaitlistUrl(long userId) {
        return url("/users/%d/waitlist", userId);
    }

    public static String deleteClientVisitUrl(long userId, long classId) {
        return url("/users/%d/classes/%d", userId, classId);
    }

    public static String deleteEnrollmentUrl(long userId, long enrollmentId) {
        return url("/users/%d/enrollments/%d", userId, enrollmentId);
    }

    public static String clientVisitUrl(long userId, long visitId) {
        return url("/users/%d/visits/%d/cancel", userId, visitId);
    }

    public static String classPaymentStatusUrl(long classId, long userId) {
        // The query is part of the format string, so its values are not encoded; both are numbers,
        // which need no encoding.
        return url("/classes/%d/paymentstatus?userId=%d", classId, userId);
    }

    public static String classDetailsUrl(long classId, long userId) {
        return url("/classes?classId=%d&userId=%d", classId, userId);
    }

    /**
     * The class search; null arguments are left out of the query.
     */
    public static String favoriteClassesUrl(String searchText, Integer offset, Integer limit, int[] locationIds,
                                            Integer favoriteLocationId, Calendar startDate, Calendar endDate,
                                            long userId, Boolean favoritesOnly) {
        // Uri.Builder percent-encodes each query value, so free text in searchText needs no
        // encoding here.
        Uri.Builder builder = Uri.parse(connectUrl + "/classes").buildUpon();
        param(builder, "searchText", searchText);
        param(builder, "offset", offset);
        param(builder, "limit", limit);
        params(builder, "locationIds", locationIds);
        param(builder, "favoriteLocationId", favoriteLocationId);
        param(builder, "startDate", startDate != null ? DateFormatter.API_FORMAT.format(startDate) : null);
        param(builder, "endDate", endDate != null ? DateFormatter.API_FORMAT.format(endDate) : null);
        // userId is a primitive long and is never null, so it is always in the query, 0 included.
        param(builder, "userId", userId);
        param(builder, "favoritesOnly", favoritesOnly);
        return builder.build().toString();
    }

    public static String serviceCategoriesUrl() {
        return connectUrl + "/servicecategories";
    }

    /**
     * The enrollment search; null arguments are left out of the query.
     */
    public static String enrollmentsUrl(int clientId, Integer status, int[] locationIds, Integer[] classIds,
                                        Integer limit, Calendar startDate, Calendar endDate, long userId) {
        Uri.Builder builder = Uri.parse(connectUrl + "/enrollments").buildUpon();
        // Likewise, clientId is an int and is always sent.
        param(builder, "clientId", clientId);
        param(builder, "status", status);
        params(builder, "locationIds", locationIds);
        // Each class id becomes its own classIds pair, and param drops null entries.
        if (classIds != null) {
            for (Integer classId : classIds) {
                param(builder, "classIds", classId);
            }
        }
        param(builder, "limit", limit);
        param(builder, "startDate", startDate != null ? DateFormatter.API_FORMAT.format(startDate) : null);
        param(builder, "endDate", endDate != null ? DateFormatter.API_FORMAT.format(endDate) : null);
        param(builder, "userId", userId);
        return builder.build().toString();
    }

    // ---- locations ----

    public static String locationsUrl() {
        return connectUrl + "/locations";
    }

    public static String liabilityReleaseUrl() {
        return connectUrl + "/liabilityrelease";
    }

    public static String uploadFileUrl() {
        return connectUrl + "/files";
    }

    // ---- ratings ----

    public static String ratingUrl(long ratingId) {
        return url("/ratings/%d", ratingId);
    }

    public static String deleteRatingUrl(long ratingId) {
        return ratingUrl(ratingId);
    }

    public static String ratingsByDateUrl(int year, int month, int day) {
        // Zero-pads the parts of the query value, e.g. month 3 and day 9 become "03" and "09".
        return url("/ratings?date=%04d-%02d-%02d", year, month, day);
    }

    public static String currentUserRatingsUrl(long userId) {
        return url("/users/%d/ratings", userId);
    }

    public static String userRelationUrl(long ratingId) {
        return url("/ratings/%d/userrelation", ratingId);
    }

    public static String postReviewUrl() {
        return connectUrl + "/ratings";
    }

    public static String respondToRatingUrl(long ratingId) {
        return url("/ratings/%d/responses", ratingId);
    }

    public static String flagRatingUrl(long ratingId) {
        return url("/ratings/%d/flags", ratingId);
    }

    private static String url(String pathFormat, Object... args) {
        // Locale.US keeps the digits ASCII whatever the device locale; e.g. url("/users/%d", 42)
        // gives the base plus "/users/42".
        return connectUrl + String.format(Locale.US, pathFormat, args);
    }

    private static void param(Uri.Builder builder, String key, Object value) {
        // Skips nulls, so optional filters leave no empty key. Other values go through
        // String.valueOf, e.g. Boolean true becomes "true".
        if (value != null) {
            builder.appendQueryParameter(key, String.valueOf(value));
        }
    }

    private static void params(Uri.Builder builder, String key, int[] values) {
        if (values != null) {
            // Repeats the key once per value, in array order, e.g. {3, 5} gives
            // locationIds=3&locationIds=5. An empty array adds nothing.
            for (int value : values) {
                builder.appendQueryParameter(key, String.valueOf(value));
            }
        }
    }
}
