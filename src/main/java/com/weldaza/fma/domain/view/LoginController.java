/*
 * Runs the sign-in flows for a screen: username and password login against the current site,
 * Facebook login and account linking, conversion of an existing account, client loading, and
 * password-reset or verification emails. Each flow is a chain of asynchronous Volley callbacks
 * through ApiManager and SessionManager, and results reach the caller only through LoginListener,
 * UsernameListener or ResetPasswordListener, never as return values. The password and Facebook
 * logins end in loadCurrentUser, which stores the user in SessionManager, clears the AppSession
 * client and reports the user. The Facebook login dialog completes only if the host calls
 * onCreate, to register the callback, and onActivityResult, to feed the CallbackManager. Calls
 * share state: the AppSession client and contact, the SessionManager token and user, the in-flight
 * request fields and the allowRetry flag.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.request.ForgotPasswordRequest;
import com.weldaza.fma.client.request.GetClientsRequest;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.error.ErrorMessage;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.StringUtils;
import com.galrelor.connect.utils.ErrorParser;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.apiModels.ErrorCodeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginController extends BasePresenter {

    /**
     * Receives the outcome of resetPassword. It is stored in passwordListener and cleared in
     * onStop, so results that arrive after the screen stops are dropped.
     */
    public interface ResetPasswordListener {
        void onPasswordResetSent();

        void onPasswordResetError(Exception e);
    }

    /**
     * Handed straight to loadUsername and captured by its callbacks rather than stored in a field.
     */
    public interface UsernameListener {
        void onUsernameLoaded(String email);

        void onUsernameError(Exception e);
    }

    /**
     * Success is also delivered through some of these methods: onUserError with a null exception
     * carries a loaded user, and onClientError with a null exception carries a loaded, possibly
     * null, client. onLoginCancelled ends a flow when there are no credentials or no session.
     */
    public interface LoginListener {
        void onClientError(Client client, Exception e);

        void onUserError(User user, Exception e);

        void onUserConverted(User user, String password);

        void onSessionExpired(String facebookToken);

        void onCredentialsRequired(String username, String password);

        void onEngageUserLoaded(String username, String password, EngageUser engageUser);

        void onFacebookAlreadyLinked(Exception e);

        void onEmailVerificationNeeded(String username);

        void onConversionRequired(String username, String password, EngageUser engageUser);

        void onLoginStarted();

        void onLoginCancelled();

        void onLogoutStarted();
    }

    /**
     * Supplies the contact's site id, the stored credentials and the current client. Most flows
     * call getContact() on it, so it must be set before they start; onStart fills it in when the
     * constructor got null.
     */
    private AppSession clientManager;
    private LoginListener listener;
    private Fragment fragment;
    private Activity activity;
    /**
     * The in-flight clients request, kept so that a new loadClients call can cancel it. It is set
     * back to null once it completes either way.
     */
    private GetClientsRequest clientsRequest;
    private ForgotPasswordRequest forgotPasswordRequest;
    /**
     * One per controller; the Facebook SDK delivers login results through it when onActivityResult
     * forwards them.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private ResetPasswordListener passwordListener;
    /**
     * When true, a 401 from the session login in checkSiteAndLogin is retried as an engage-user
     * login that asks for email verification. It defaults to false in the constructor.
     */
    private boolean allowRetry;
    /**
     * On success the Facebook access token goes to logOutFromFacebook, which exchanges it for a
     * site session. Cancel does nothing, so no listener callback follows. A FacebookException is
     * not a VolleyError, so notifyClientError wraps it in the invalid-login AlertMessage.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            logOutFromFacebook(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
            notifyClientError(null, e);
            Analytics.getInstance().trackEvent("(Login) | Login with Facebook tapped",
                    "Error", true);
        }
    };

    /**
     * Shared by both public constructors, which then set exactly one of fragment or activity;
     * getContext and loginWithFacebook choose between them.
     */
    private LoginController(AppSession clientManager, LoginListener listener) {
        this.clientManager = clientManager;
        this.listener = listener;
        this.allowRetry = false;
    }

    public LoginController(AppSession clientManager, Fragment fragment, LoginListener listener) {
        this(clientManager, listener);
        this.fragment = fragment;
    }

    public LoginController(AppSession clientManager, Activity activity, LoginListener listener) {
        this(clientManager, listener);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A controller built with a null AppSession gets the singleton here, so a flow started
        // before onStart would fail on clientManager.
        if (clientManager == null) {
            clientManager = AppSession.getInstance(getContext());
        }
    }

    /**
     * An existing session skips the credentials entirely and only reloads the user. Otherwise the
     * stored credentials are used; if either is empty, loginWithCredentials ends with
     * onLoginCancelled.
     */
    public void login() {
        if (SessionManager.isLoggedIn()) {
            loadCurrentUser();
        } else {
            loginWithCredentials(clientManager.getUsername(), clientManager.getPassword());
        }
    }

    public void loginWithCredentials(final String username, final String password) {
        if (listener != null) {
            listener.onLoginStarted();
        }
        // A client token is fetched first because checkUserExists needs one. It is saved in
        // SessionManager, where resetPassword later reads it back through getToken.
        ApiManager.getInstance().getTokenApi().fetchClientToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token siteToken) {
                SessionManager.setAccessToken(siteToken);
                // An empty username or password skips the server check, clears the client and
                // reports the end of the flow through onLoginCancelled.
                if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                    ApiManager.getInstance().getUserApi().checkUserExists(username, siteToken, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void success) {
                            checkSiteAndLogin(username, password, false);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A 404 means the username has no such account here, so the flow tries
                            // the site-scoped engage login with verificationNeeded false. Any
                            // other error, including a null one, clears the client and the user. A
                            // null error reaches notifyUserError as null and becomes the default
                            // invalid-login message.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                                LoginController.this.loginAsEngageUser(username, password, false);
                            } else {
                                clientManager.setClient(null);
                                SessionManager.setUser(null);
                                notifyUserError(null, error);
                            }
                        }
                    });
                } else {
                    clientManager.setClient(null);
                    notifyLoginFinished();
                }
            }
        }, new Response.ErrorListener() {
            // Any failure to get the client token is reported with the generic network message,
            // whatever the cause.
            @Override
            public void onErrorResponse(VolleyError error) {
                clientManager.setClient(null);
                notifyNetworkError(null);
            }
        });
    }

    /**
     * Opens the session with SessionManager.login, makes sure the user belongs to the contact's
     * site, then loads the user. requiresConversion is only reported to analytics.
     */
    private void checkSiteAndLogin(final String username, final String password, final boolean requiresConversion) {
        SessionManager.login(username, password, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                // Every outcome of the site lookup, success or failure, ends in loadCurrentUser,
                // so a failure to join the site never blocks the login itself.
                ApiManager.getInstance().getUserApi().getUserSites(new Response.Listener<UserSite[]>() {
                    @Override
                    public void onResponse(UserSite[] userSites) {
                        String siteid = clientManager.getContact().getSiteid();
                        // If the contact's site id does not parse, for example "abc", siteId stays
                        // 0, and only a returned site whose id is 0 counts as a match.
                        int siteId = 0;
                        boolean hasUserLoggedInSite = false;
                        try {
                            siteId = Integer.parseInt(siteid);
                        } catch (NumberFormatException e) {
                            //don't do anything
                        }
                        if (userSites != null && userSites.length > 0) {
                            for (UserSite userSite : userSites) {
                                if (userSite.getSiteId() == siteId) {
                                    hasUserLoggedInSite = true;
                                    break;
                                }
                            }
                        }
                        // The user is not yet on this site. The code gets a token scoped to the
                        // site with the same credentials and adds the user with that token.
                        // Failures at either step are ignored, and the flow still loads the user.
                        if (!hasUserLoggedInSite) {
                            ApiManager.getInstance().getTokenApi().loginWithCredentialsAndOrg(username, password, siteid,
                                    new Response.Listener<Token>() {
                                        @Override
                                        public void onResponse(final Token siteToken) {
                                            ApiManager.getInstance().getUserApi().addUserToSite(siteid, siteToken, new Response.Listener<Void>() {
                                                @Override
                                                public void onResponse(Void aVoid) {
                                                    loadCurrentUser();
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    loadCurrentUser();
                                                }
                                            });
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            loadCurrentUser();
                                        }
                                    });
                        } else {
                            loadCurrentUser();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadCurrentUser();
                    }
                });
                // Sent as soon as the site lookup is issued, before its result arrives.
                Analytics.getInstance().trackEvent("(Login) | Logged in with username and email",
                        "User exists", true,
                        "Required conversion", requiresConversion,
                        "Error", false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With allowRetry set, a 401 goes to loginAsEngageUser with verificationNeeded
                // true, which ends in onEmailVerificationNeeded. Otherwise the error is wrapped in
                // ErrorMessage and reported as a user error.
                if (allowRetry && error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    loginAsEngageUser(username, password, true);
                } else {
                    Exception e = new ErrorMessage(error);
                    notifyUserError(null, e);
                    Analytics.getInstance().trackEvent("(Login) | Logged in with username and email",
                            "User exists", "true",
                            "Required conversion", requiresConversion,
                            "Error", true);
                }
            }
        });
    }

    /**
     * Fetches a client token, then asks the server to update the given engage user for the
     * contact's site. On success the code either logs straight in or hands the converted user back
     * to the listener.
     */
    public void convertAccountToConnect(final String username, final String password, final EngageUser engageUser) {
        final String siteId = clientManager.getContact().getSiteid();
        ApiManager.getInstance().getTokenApi().fetchClientToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                ApiManager.getInstance().getUserApi().updateEngageUser(siteId,
                        token,
                        engageUser,
                        new Response.Listener<User>() {
                            @Override
                            public void onResponse(User user) {
                                int userId = user.getId();
                                Map<String, String> props = new HashMap<>();
                                props.put("Action", "User Converted to Connect");
                                props.put("UserID", "" + userId);
                                Analytics.getInstance().trackEvent("Conversion", props);
                                Analytics.getInstance().trackEvent("(Login) | Prompt", "MBAcctConvert", true,
                                        "Error", false);

                                final String REGEX = "(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";

                                if (Pattern.matches(REGEX, username)) {
                                    checkSiteAndLogin(username, password, true);
                                } else {
                                    if (listener != null) {
                                        listener.onUserConverted(user, password);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Known server error codes map to their own listener calls. Code
                                // 329 reports verification with a null username. An unknown code
                                // or a body that does not parse falls back to the generic network
                                // message.
                                ErrorCodeResponse errorCodeResponse = ErrorParser.parse(error);
                                if (errorCodeResponse != null) {
                                    switch (errorCodeResponse.ErrorCode) {
                                        case 618:
                                            if (listener != null) {
                                                listener.onConversionRequired(username, password, engageUser);
                                            }
                                            break;
                                        case 354:
                                            if (listener != null) {
                                                listener.onCredentialsRequired(username, password);
                                            }
                                            break;
                                        case 329:
                                            if (listener != null) {
                                                listener.onEmailVerificationNeeded(null);
                                            }
                                            break;
                                        default:
                                            notifyNetworkError(null);
                                            break;
                                    }
                                } else {
                                    notifyNetworkError(null);
                                }
                                // Both analytics events are sent for every conversion error,
                                // whichever branch was taken.
                                Analytics.getInstance().trackEvent("(Login) | Logged in with username and email",
                                        "User exists", "Requires Conversion",
                                        "Error", true);
                                Analytics.getInstance().trackEvent("(Login) | Prompt",
                                        "MBAcctConvert", true,
                                        "Error", true);
                            }
                        });
            }
        }, new Response.ErrorListener() {
            // A failure to get the client token is reported only as the generic network error.
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyNetworkError(null);
            }
        });
    }


    /**
     * Logs in scoped to the contact's site and wraps the token and password in an EngageUser. With
     * verificationNeeded true, which comes from the 401 retry, the listener gets
     * onEmailVerificationNeeded. With false, which comes from the 404 path, it gets
     * onEngageUserLoaded with the EngageUser that convertAccountToConnect later takes. With no
     * listener the token is discarded.
     */
    private void loginAsEngageUser(final String username, final String password, final boolean verificationNeeded) {
        String siteId = clientManager.getContact().getSiteid();
        ApiManager.getInstance().getTokenApi().loginWithCredentialsAndOrg(username, password, siteId, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                EngageUser engageUser = new EngageUser(token, password);
                if (listener != null) {
                    if (verificationNeeded) {
                        listener.onEmailVerificationNeeded(username);
                    } else {
                        listener.onEngageUserLoaded(username, password, engageUser);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure clears the client. notifyClientError wraps the VolleyError in
                // ErrorMessage.
                clientManager.setClient(null);
                notifyClientError(null, error);
            }
        });
    }

    /**
     * Resource strings for error messages come from here: the activity first, then the fragment's
     * host activity, then the application instance.
     */
    private Context getContext() {
        if (activity != null) {
            return activity;
        } else if (fragment != null) {
            return fragment.getActivity();
        } else {
            return Application.getInstance();
        }
    }

    /**
     * Ends the flow through onLoginCancelled; used when there are no credentials or no session.
     */
    private void notifyLoginFinished() {
        if (listener != null) {
            listener.onLoginCancelled();
        }
    }

    /**
     * A loaded user is reported through onUserError with a null exception.
     */
    private void notifyUserLoaded(User user) {
        if (listener != null) {
            listener.onUserError(user, null);
        }
    }

    /**
     * The client is stored in AppSession before the listener hears about it, so the listener can
     * read it from there. A null client clears the stored one.
     */
    private void notifyClientLoaded(Client client) {
        clientManager.setClient(client);
        if (listener != null) {
            listener.onClientError(client, null);
        }
    }

    private void notifyClientError(Client client, Exception e) {
        // A VolleyError becomes an ErrorMessage. Any other exception, or null, becomes an
        // AlertMessage with the invalid-login text and the original as its cause.
        Exception exception = (e instanceof VolleyError) ?
                new ErrorMessage((VolleyError) e) :
                new AlertMessage(getContext().getString(R.string.dialog_invalid_login_message), e);
        if (listener != null) {
            listener.onClientError(client, exception);
        }
    }

    private void notifyUserError(User user, Exception e) {
        // A null error gets the default invalid-login message; any other exception is passed on
        // unchanged.
        if (e == null) {
            e = new AlertMessage(getContext().getString(R.string.dialog_invalid_login_message));
        }
        if (listener != null) {
            listener.onUserError(user, e);
        }
    }

    /**
     * The message is always the generic network-operation text, and the cause is not kept. The
     * user argument is only passed through to the listener.
     */
    private void notifyNetworkError(User user) {
        Exception e = new Exception(getContext().getString(R.string.network_operation_error));
        if (listener != null) {
            listener.onUserError(user, e);
        }
    }

    /**
     * A current, unexpired access token is exchanged at once with no dialog. Otherwise the SDK
     * login starts with an empty permission list from the activity, or else the fragment, and its
     * result returns through onActivityResult, callbackManager and facebookCallback.
     */
    public void loginWithFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            logOutFromFacebook(accessToken.getToken());
        } else if (activity != null) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, new ArrayList<String>());
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(fragment, new ArrayList<String>());
        }
    }

    /**
     * Exchanges the Facebook token for a site session with SessionManager.refreshToken. The SDK
     * session is logged out in both outcomes, so from then on only the site session is used. On
     * success the user is loaded.
     */
    private void logOutFromFacebook(final String facebookToken) {
        if (listener != null) {
            listener.onLogoutStarted();
        }
        SessionManager.refreshToken(facebookToken, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token siteToken) {
                LoginManager.getInstance().logOut();
                loadCurrentUser();
                Analytics.getInstance().trackEvent("(Login) | Login with Facebook tapped",
                        "Error", false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginManager.getInstance().logOut();
                // A 401 hands the Facebook token back through onSessionExpired instead of failing,
                // so the caller still holds a token it can use, for example with
                // connectFacebookAccount.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    if (listener != null) {
                        listener.onSessionExpired(facebookToken);
                    }
                } else {
                    // Any other failure uses the server's message, clears the client and the user,
                    // and reports a user error.
                    Exception e = new AlertMessage(error.getMessage(), error);
                    clientManager.setClient(null);
                    SessionManager.setUser(null);
                    notifyUserError(null, e);
                }
                Analytics.getInstance().trackEvent("(Login) | Login with Facebook tapped",
                        "Error", true);
            }
        });
    }

    /**
     * With no session the flow ends through onLoginCancelled. Otherwise the current user is stored
     * in SessionManager and the AppSession client is cleared before the listener is told.
     */
    public void loadCurrentUser() {
        if (SessionManager.isLoggedIn()) {
            ApiManager.getInstance().getUserApi().getCurrentUser(new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    SessionManager.setUser(user);
                    clientManager.setClient(null);
                    // refreshUserState is fire-and-forget: its result is ignored, and the listener
                    // is notified without waiting for it.
                    ApiManager.getInstance().getUserApi().refreshUserState(new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void aVoid) {
                            //don't do anything
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //don't do anything
                        }
                    });
                    notifyUserLoaded(user);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyUserError(null, error);
                }
            });
        } else {
            notifyLoginFinished();
        }
    }

    /**
     * Loads the clients with the cache allowed and without refreshing all.
     */
    public void fetchClients() {
        loadClients(false, false);
    }

    public void loadClients(boolean skipCache, boolean refreshAll) {
        if (SessionManager.isLoggedIn()) {
            // Cancels any earlier request so that only the latest delivers a result, then stores
            // the new one before send so a later call can cancel it.
            if (clientsRequest != null) {
                clientsRequest.cancel();
            }
            clientsRequest = new GetClientsRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    clientsRequest = null;
                    clientManager.setClient(null);
                    // The client is cleared first in every error case. A status from 100 to 199,
                    // for example 102, is treated as success with no client. Any other status, or
                    // no response at all, is reported as a server data error with a null client.
                    if (error.networkResponse != null &&
                            error.networkResponse.statusCode >= 100 &&
                            error.networkResponse.statusCode < 200) {
                        notifyClientLoaded(null);
                    } else {
                        AlertMessage exception = new AlertMessage(getContext().getString(R.string.server_data_error), error);
                        if (listener != null) {
                            listener.onClientError(null, exception);
                        }
                    }
                }
            }, new Response.Listener<GetClientsResponse>() {
                @Override
                public void onResponse(GetClientsResponse response) {
                    clientsRequest = null;
                    // The response's client is stored in AppSession and reported through
                    // notifyClientLoaded.
                    notifyClientLoaded(response.getClient());
                }
            }, skipCache, refreshAll);
            clientsRequest.send();
        } else {
            notifyLoginFinished();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback must be registered before the Facebook login result comes back, or
        // facebookCallback would never run.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the CallbackManager, which picks out the Facebook login
        // result itself.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        // Only clears the password listener, so reset results that arrive after stop are dropped.
        // Other listeners are kept.
        setPasswordListener(null);
    }

    /**
     * Fetches a client token and signs up a new account on the contact's site from the Facebook
     * token. On success the same token goes through logOutFromFacebook, which opens the session
     * and loads the user.
     */
    public void connectFacebookAccount(final String facebookToken) {
        final ApiManager apiManager = ApiManager.getInstance();
        apiManager.getTokenApi().fetchClientToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                final String siteId = clientManager.getContact().getSiteid();
                apiManager.getUserApi().signUpWithThirdParty(siteId, token, "0", facebookToken,
                        new Response.Listener<ThirdPartyProviderSignUpModel>() {
                            @Override
                            public void onResponse(ThirdPartyProviderSignUpModel model) {
                                logOutFromFacebook(facebookToken);
                                Analytics.getInstance().trackEvent("(Registration) | Connected with Facebook to create a new account",
                                        "Error", false);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A 409 (conflict) means the Facebook account is already linked
                                // and gets its own message. Any other error is reported as a
                                // client error.
                                if (error.networkResponse != null && error.networkResponse.statusCode == 409) {
                                    handleFacebookAlreadyLinked(error);
                                } else {
                                    notifyClientError(null, error);
                                }
                                Analytics.getInstance().trackEvent("(Registration) | Connected with Facebook to create a new account",
                                        "Error", true);
                            }
                        });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyClientError(null, error);
            }
        });

    }

    /**
     * Logs the SDK session out so a later attempt starts again from the login dialog, then reports
     * the already-linked message with the original error as cause.
     */
    private void handleFacebookAlreadyLinked(Exception e) {
        LoginManager.getInstance().logOut();
        AlertMessage exception = new AlertMessage(getContext().getString(R.string.account_create_from_facebook_signup_already_linked), e);
        if (listener != null) {
            listener.onFacebookAlreadyLinked(exception);
        }
    }

    /**
     * Does nothing, with no callback at all, unless SessionManager holds a user. Otherwise it
     * requests access to the contact's site and, on success, reports the username that
     * SessionManager holds when the response arrives.
     */
    public void loadUsername(final UsernameListener listener) {
        String siteId = clientManager.getContact().getSiteid();
        if (SessionManager.getUser() != null) {
            ApiManager.getInstance().getUserApi().requestSiteAccess(siteId, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    String username = SessionManager.getUser().getUsername();
                    if (listener != null) {
                        listener.onUsernameLoaded(username);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the error's message is kept; the VolleyError itself is not attached as
                    // a cause.
                    Exception exception = new AlertMessage(error.getMessage());
                    if (listener != null) {
                        listener.onUsernameError(exception);
                    }
                }
            });
        }
    }

    /**
     * Read when a login error arrives, so the value at that moment decides the 401 retry in
     * checkSiteAndLogin.
     */
    public void setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    public void setPasswordListener(ResetPasswordListener listener) {
        this.passwordListener = listener;
    }

    /**
     * With no signed-in user, the code first checks that the username exists, using the token
     * SessionManager holds, such as the one loginWithCredentials stores. If it exists, the
     * verification email is sent; a signed-in user goes straight to that step.
     */
    public void resetPassword(final String username, final boolean allowFallback) {
        if (SessionManager.getUser() == null) {
            ApiManager.getInstance().getUserApi().checkUserExists(username, SessionManager.getToken(), new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    resendVerificationEmail(username);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A 404 falls back to the forgot-password request only when allowFallback is
                    // true. Otherwise, and for any other error, the raw error goes to the password
                    // listener.
                    if (allowFallback && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        sendForgotPasswordEmail(username); // fall back to the forgot-password request
                    } else if (passwordListener != null) {
                        passwordListener.onPasswordResetError(error);
                    }
                }
            });
        } else {
            resendVerificationEmail(username);
        }
    }


    /**
     * Uses its own request class rather than the user API. The reply's success flag decides the
     * outcome: false becomes an invalid-email AlertMessage whose text comes from the application
     * context.
     */
    private void sendForgotPasswordEmail(String email) {
        forgotPasswordRequest = new ForgotPasswordRequest(email,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The stored request is cleared on error before the listener hears of it.
                        forgotPasswordRequest = null;
                        if (passwordListener != null) {
                            passwordListener.onPasswordResetError(error);
                        }
                    }
                },
                new Response.Listener<BaseMindBodyResponse>() {
                    @Override
                    public void onResponse(BaseMindBodyResponse response) {
                        if (response.isSuccess()) {
                            if (passwordListener != null) {
                                passwordListener.onPasswordResetSent();
                            }
                        } else {
                            if (passwordListener != null) {
                                Exception e = new AlertMessage(Application.getInstance().getString(R.string.forgot_password_invalid_email));
                                passwordListener.onPasswordResetError(e);
                            }
                        }
                    }
                });
        forgotPasswordRequest.send();
    }

    /**
     * Calls the user API's resetPassword for the contact's site with the email and the current
     * session token. The outcomes map straight to the password listener, and the VolleyError is
     * passed on unwrapped.
     */
    private void resendVerificationEmail(String email) {
        String siteId = clientManager.getContact().getSiteid();

        ApiManager.getInstance().getUserApi().resetPassword(siteId, email, SessionManager.getToken(), new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (passwordListener != null) {
                    passwordListener.onPasswordResetSent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (passwordListener != null) {
                    passwordListener.onPasswordResetError(error);
                }
            }
        });
    }
}
