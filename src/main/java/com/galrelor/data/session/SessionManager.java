/*
 * Keeps the session token and user in static fields and mirrors them to default shared preferences
 * as JSON under "token_key" and "user_key". The getters load from preferences lazily on first use,
 * while the login, refresh and store methods set the token's state and timestamp before saving it.
 * setApplication must run first, because every preferences read and write uses that context.
 * setUser also reports the user's profile to Analytics and tracks the first time an account is
 * seen as verified. logout clears memory, preferences and the DataCache, then notifies an optional
 * callback.
 */
package com.galrelor.data.session;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.weldaza.fma.util.Analytics;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.android.util.api.auth.oauth.BaseToken;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.data.cache.DataCache;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

/**
 * Manages session information across the lifetime of the application.
 * <p/>
 * This class managers a singleton instance of the Token and User object
 * and is updated through the getters and setters provided by this class
 * <p/>
 * Manager class for the user's information associated with a session
 */
public class SessionManager {

	/**
	 * Context for every preferences access; loadUser returns null while it is unset.
	 */
	private static Application application;

	// There are 2 different tokens that can be stored: "access" token and "user" token
	private static BaseToken token;

	/**
	 * In-memory copy of the user, filled either by setUser or lazily from preferences in getUser.
	 */
	private static User user;

	/**
	 * Callback invoked when the session is cleared.
	 */
	private static TaskCallback<?> logoutCallback;

	public static void setApplication(Application application) {
		SessionManager.application = application;
	}

	/**
	 * The first call loads the saved token and also passes it to SalesApi, so both hold the same
	 * token. Later calls return the cached one without reading preferences.
	 */
	public synchronized static Token getToken() {
		if (token == null) {
			token = loadToken();
			SalesApi.setToken(token);
		}
		return (Token) token;
	}

	/**
	 * Sets the current user, keeping the previous profile image URL if the new user has none
	 */
	public static void setUser(User user) {
		String profileImageUrl = null;
		if (SessionManager.user != null) {
			profileImageUrl = SessionManager.user.profileImageUrl;
		}

		SessionManager.user = user;
		if (SessionManager.user != null && SessionManager.user.profileImageUrl == null) {
			SessionManager.user.profileImageUrl = profileImageUrl;
		}
		trackUserState(SessionManager.user);
		// The argument itself is saved, so a null user is saved as null JSON, and the kept profile
		// image URL is stored only because it was set on that same object.
		saveUser(user);
	}

	private static void trackUserState(User user) {
		// Uses a separate preference file from the token and user, so logout's removal of those
		// two keys leaves the verification flag in place.
		SharedPreferences sp = com.weldaza.fma.Application.getInstance().getSharedPreferences("FMAPref", 0);

		if (user != null) {

			Analytics.getInstance().identify(user.getId());

			Analytics.getInstance().trackEvent("Verified", user.isVerified(),
			                              "Exchange user", user.isExchangeUser(),
			                              "Opted in to marketing", user.isMarketingOptIn(),
			                              "State", user.getState(),
			                              "City", user.getCity(),
			                              "Gender", user.getGender(),
			                              "Country", user.getCountry(),
			                              "Is anonymous", false
			);

			// Verification tracking runs only for users with a username.
			if (user.getUsername() != null) {
				if (!user.isVerified()) {
					sp.edit().putBoolean("MBAuth.UserVerified", false).apply();
				}
				else {
					// The flag defaults to true, so the event fires only after an unverified state
					// was stored: unverified writes false, the next verified pass reads false,
					// fires once and writes true.
					if (!sp.getBoolean("MBAuth.UserVerified", true))
						//first verification detected - track the event
					{
						Analytics.getInstance().trackEvent("(Registration) | User verified account");
					}
					sp.edit().putBoolean("MBAuth.UserVerified", true).apply();
				}
			}
		}
		else {
			Analytics.getInstance().reset();
			Analytics.getInstance().trackEvent("Is anonymous", true);
			// Resetting to true on sign-out means a later verified user does not trigger the event
			// unless an unverified state is seen first.
			sp.edit().putBoolean("MBAuth.UserVerified", true).apply();
		}
	}

	public synchronized static User getUser() {
		if (user != null) {
			return user;
		}
		else if (loadUser() != null) {
			user = loadUser();
			return user;
		}
		else {
			return user;
		}
	}

	/**
	 * Boolean to check is a use is logged in or not
	 * We only consider a user to be logged in if they are logged in with credentials and not an access token
	 */
	public static boolean isLoggedIn() {
		// Loads the saved token lazily but, unlike getToken, does not pass it to SalesApi.
		if (token == null) {
			token = loadToken();
		}
		Token mToken = (Token) token;
		return mToken != null && mToken.getState() == Token.TokenState.User;
	}

	/**
	 * Login request
	 */
	public static void login(String email, String password, final Response.Listener<Token> listener, Response.ErrorListener errorListener) {

		Response.Listener<Token> responseListener = new Response.Listener<Token>() {
			@Override
			public void onResponse(Token token) {
				// The token is marked as a user token and timestamped before saving, so isLoggedIn
				// returns true after the listener runs.
				token.setState(Token.TokenState.User);
				SessionManager.token = token;
				SessionManager.token.timeStamp();
				SessionManager.saveToken(SessionManager.token);
				if (listener != null)
					listener.onResponse(token);
			}
		};
		ApiManager.getInstance().getTokenApi().loginWithCredentials(email, password, responseListener, errorListener);
	}

	/**
	 * Login-with-pin request
	 */
	public static void loginWithPin(String email, String userId, String pin,
									final Response.Listener<Token> listener, Response.ErrorListener errorListener) {

		Response.Listener<Token> responseListener = new Response.Listener<Token>() {
			@Override
			public void onResponse(Token token) {
				if (listener != null)
					listener.onResponse(token);
			}
		};
		// The returned token is only forwarded; nothing is stored in the session here.
		ApiManager.getInstance().getTokenApi().loginWithPin(email, userId, pin, responseListener, errorListener);
	}


	/**
	 * The parameter is the token string sent to the server; the Token from the response then
	 * replaces the session token.
	 */
	public static void refreshToken(String token, final Response.Listener<Token> listener, Response.ErrorListener errorListener) {

		Response.Listener<Token> responseListener = new Response.Listener<Token>() {
			@Override
			public void onResponse(Token token) {
				SessionManager.token = token;
				token.setState(Token.TokenState.User);
				SessionManager.token.timeStamp();
				SessionManager.saveToken(SessionManager.token);
				if (listener != null)
					listener.onResponse(token);
			}
		};
		ApiManager.getInstance().getTokenApi().refreshToken(token, responseListener, errorListener);
	}

	/**
	 * Logout account and clear cache
	 */
	public static void logout() {
		token = null;
		user = null;
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(application).edit();
		prefs.remove("token_key");
		prefs.remove("user_key");
		prefs.apply();
		// Clears cached API data as well, so nothing from the previous account is left behind.
		DataCache.getInstance().clear();

		if (logoutCallback != null)
			logoutCallback.onTaskComplete(null);
	}

	private static void saveToken(BaseToken token) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(application).edit();
		prefs.putString("token_key", JsonUtils.toJson(token));
		// commit() writes synchronously, so the token is on disk before the login listener is
		// called.
		prefs.commit();
	}

	private static Token loadToken() {
		String savedUser = PreferenceManager.getDefaultSharedPreferences(application).getString("token_key", null);
		return JsonUtils.fromJson(savedUser, Token.class);
	}

	private static void saveUser(User user) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(application).edit();
		prefs.putString("user_key", JsonUtils.toJson(user));
		prefs.commit();
	}

	private static User loadUser() {
		User loaded = null;
		try {
			loaded = application == null ? null :
					 JsonUtils.fromJson(PreferenceManager.getDefaultSharedPreferences(application)
											.getString("user_key", null), User.class);
		} catch (NullPointerException e) {
			// treated as no saved user
		}
		return loaded;
	}

	public static void storeToken(BaseToken token, Token.TokenState tokenState) {
		SessionManager.token = token;
		SalesApi.setToken(SessionManager.token);
		// The state is set only on Token instances; other BaseToken types are stored unchanged.
		if (token != null && token instanceof Token) {
			((Token) SessionManager.token).setState(tokenState);
		}

		// Timestamps only tokens that have no expiration, so one that already has an expiration
		// keeps it.
		if (SessionManager.token.getExpiration() == null) {
			SessionManager.token.timeStamp();
		}

		saveToken(token);
	}

	public static void setToken(BaseToken token) {
		storeToken(token, Token.TokenState.User);
	}

	public static void setAccessToken(BaseToken token) {
		storeToken(token, Token.TokenState.Access);
	}

	public static void setLogoutCallback(TaskCallback<?> callback) {
		SessionManager.logoutCallback = callback;
	}

}
