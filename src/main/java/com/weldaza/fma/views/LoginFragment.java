/*
 * Login screen fragment that takes a username and password, checks them locally, and passes them
 * to a LoginController, which reports back through the listener methods below. It also starts
 * Facebook login, and it handles session, account-conversion and password-reset outcomes by
 * showing dialogs. Each lifecycle callback is forwarded to the controller, which the fragment
 * builds in onCreate with itself as both listener. A loginAttempts counter is shared by
 * attemptLogin, the username text watcher and onPasswordResetSent. Once it reaches its limit,
 * pressing login offers a password reset instead of submitting again. The screen ends by finishing
 * the host activity, either after a successful client load or after a guest token is stored.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.error.ErrorMessage;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.fragments.BaseFragment;
import com.weldaza.fma.views.fragments.dialog.UpdatePasswordDialogFragment;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment implements LoginController.LoginListener, LoginController.ResetPasswordListener {

    /**
     * Bundle key for the prefilled email. It is only written when newInstance receives a non-empty
     * email, so the fragment may have no arguments at all.
     */
    private static final String ARG_PREPOPULATED_EMAIL = "LoginFragment.ARG_PREPOPULATED_EMAIL";
    /**
     * Created in onCreate with the app session and this fragment as both the login and the
     * reset-password listener. All later lifecycle and login calls go through this instance.
     */
    private LoginController presenter;
    private EditText usernameField;
    private EditText passwordField;
    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;
    private Button loginButton;
    private Button forgotPasswordButton;
    private IconButton facebookLoginButton;
    /**
     * Counts credential submissions, starting from -1. Values -1, 0 and 1 let attemptLogin submit,
     * and 2 switches the login button to the reset-password offer.
     */
    private int loginAttempts = -1;

    /**
     * Creates a new instance of a {@link LoginFragment}.
     *
     * @param email
     *            An optional pre-populated username/email for the login process.
     * @return A new instance of {@link LoginFragment}
     */
    public static LoginFragment newInstance(@Nullable String email) {
        // An empty or null email yields a fragment with no arguments, and onViewCreated then
        // leaves the username field blank.
        LoginFragment fragment = new LoginFragment();
        if (!StringUtils.isEmpty(email)) {
            Bundle args = new Bundle();
            args.putString(ARG_PREPOPULATED_EMAIL, email);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession appSession = getApplicationInstance().getSession();
        presenter = new LoginController(appSession, this, this);
        // Retry starts enabled. It is later turned off on the email-verification path and whenever
        // an account conversion is started.
        presenter.setAllowRetry(true);
        presenter.onCreate(savedInstanceState);
        // A freshly created fragment always starts with the full three submissions before the
        // reset offer appears.
        loginAttempts = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself. The casts depend on the ids in fragment_login having these widget types.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        loginButton = (Button) view.findViewById(R.id.login);
        forgotPasswordButton = (Button) view.findViewById(R.id.forgot_password);
        usernameField = (TextInputEditText) view.findViewById(R.id.username);
        passwordField = (TextInputEditText) view.findViewById(R.id.password);
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.emailInputLayout);
        passwordInputLayout = (TextInputLayout) view.findViewById(R.id.passwordInputLayout);
        facebookLoginButton = (IconButton) view.findViewById(R.id.fb_login);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are null when newInstance got no email, so the field is only prefilled when an
        // email was supplied.
        Bundle args = getArguments();
        if (args != null) {
            String prepopulatedEmail = args.getString(ARG_PREPOPULATED_EMAIL);
            usernameField.setText(prepopulatedEmail);
        }
        AppSession appSession = getApplicationInstance().getSession();
        // With no gym info or no settings, both flags below default to false, so the Facebook and
        // forgot-password buttons stay visible.
        GymSettings gymSettings =  appSession.getGymInfo() != null ? appSession.getGymInfo().getSettings() : null;
        boolean hideFacebookButton = gymSettings != null ? gymSettings.getHideFacebookLogin() : false;
        boolean disableForgotPassword = gymSettings != null ? gymSettings.getDisableForgotPassword() : false;
        ButtonStyler.styleButton(loginButton, ContextCompat.getColor(getContext(), R.color.successAction));
        ButtonStyler.styleButton(facebookLoginButton, ContextCompat.getColor(getContext(), R.color.facebook));
        ButtonStyler.styleButton(forgotPasswordButton, ContextCompat.getColor(getContext(), R.color.neutralAction));
        forgotPasswordButton.setVisibility(disableForgotPassword ? View.GONE : View.VISIBLE);
        // Prefixes the layout's label with Font Awesome icon markup in braces, which IconButton
        // renders as the icon. The text is read from the freshly inflated view, so recreating the
        // view does not stack the prefix.
        facebookLoginButton.setText(String.format("{%s}  %s", FontAwesomeIcons.fa_facebook.key(),
                facebookLoginButton.getText()));
        facebookLoginButton.setVisibility(hideFacebookButton ? View.GONE : View.VISIBLE);
        setupClickListeners();

        IconDrawable userIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(18);
        usernameField.setCompoundDrawablesWithIntrinsicBounds(userIcon, null, null, null);

        // reset login attempt on username field change
        usernameField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int position, int count, int after) { }
            public void onTextChanged(CharSequence charSequence, int position, int before, int count) { }
            public void afterTextChanged(Editable editable) { loginAttempts=-1; }
        });


        IconDrawable passwordIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_lock)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(18);
        passwordField.setCompoundDrawablesWithIntrinsicBounds(passwordIcon, null, null, null);
        // Pressing done on the keyboard in the password field acts like the login button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                // Returning false leaves the IME action to the framework's default handling after
                // the login attempt starts.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reset-password listener, which the controller drops on stop, is set again on every
        // resume, after the controller has started. Callbacks then reach the current instance
        // after it was paused.
        presenter.onStart();
        presenter.setPasswordListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller is stopped before the progress dialog is dismissed, so no loading dialog
        // stays on screen while the fragment is paused.
        presenter.onStop();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    private void setupClickListeners() {
        // One listener serves all three buttons and dispatches by comparing the clicked view's
        // identity. The forgot-password branch casts the host to FMAActivity, so the fragment must
        // be hosted by that activity type or a ClassCastException follows.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == forgotPasswordButton) {
                    ((FMAActivity)getActivity()).showFragment(NavigationHelper.forgotPasswordFragment());
                } else if (view == loginButton) {
                    attemptLogin();
                } else if (view == facebookLoginButton) {
                    loginWithFacebook();
                }
            }
        };
        facebookLoginButton.setOnClickListener(listener);
        forgotPasswordButton.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
    }

    protected void loginWithFacebook() {
        presenter.loginWithFacebook();
    }

    protected void attemptLogin() {
        // The username is trimmed before it is validated and sent, but the password is sent
        // exactly as typed.
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString();

        // Example: from -1, three valid submissions move the counter to 0, 1 and then 2, so the
        // fourth press shows the reset dialog. Failed local validation never counts.
        if (loginAttempts < 2) {

            try {
                // Each validator sets its layout error and throws. An error on the username
                // therefore stops the password from being checked at all.
                validateUsername(username);
                emailInputLayout.setError(null);
                validatePassword(password);
                passwordInputLayout.setError(null);
                // The counter is raised only once both fields pass, and before the controller is
                // called, so a login the server rejects still counts.
                loginAttempts++;
                presenter.loginWithCredentials(username, password);

            } catch (AlertMessage e) {
                // the validation error is already shown on the input layout
            }

        } else {

            // after repeated attempts, offer to reset the password instead
            SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(
                    getString(android.R.string.no),
                    getString(android.R.string.yes),
                    null);

            // The username shown in the message is the trimmed value that will be sent. Only the
            // positive button starts a reset, and the loading dialog stays up until
            // onPasswordResetSent or onPasswordResetError dismisses it.
            getDialogHelper().showDefaultDialog2(
                    getString(R.string.dialog_account_create_new_password_title),
                    getString(R.string.dialog_account_create_new_password_message, username),
                    buttons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    getDialogHelper().showLoadingDialog();
                                    // Uses the same trimmed username as the message. The dialog is
                                    // dismissed first so only the loading dialog stays up during
                                    // the request.
                                    presenter.resetPassword(username, false);
                                    break;
                            }
                        }
                    });
        }
    }

    private static boolean isBlank(String str) {
        // Whitespace-only input counts as blank. The password is trimmed here only for this check,
        // so a password of spaces is rejected while surrounding spaces in a real password are
        // kept.
        return str == null || "".equals(str.trim());
    }

    private void validateUsername(String username) throws AlertMessage {
        if (isBlank(username)) {
            emailInputLayout.setError(getString(R.string.dialog_invalid_username_message));
            // Throwing aborts attemptLogin before the counter is raised or the controller is
            // called.
            throw new AlertMessage(getString(R.string.dialog_invalid_username_message));
        }
    }

    private void validatePassword(String password) throws AlertMessage {
        if (isBlank(password)) {
            passwordInputLayout.setError(getString(R.string.dialog_invalid_password_message));
            throw new AlertMessage(getString(R.string.dialog_invalid_password_message));
        }
    }

    @Override
    public void onClientError(Client client, Exception exception) {
        getDialogHelper().dismissProgressDialog();
        // A null exception means the client load succeeded: the host activity gets RESULT_OK and
        // is finished. If the activity is already gone, nothing else happens.
        if (exception == null && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (exception != null) {
            // ErrorMessage failures are shown inline under the password field. Any other exception
            // opens an error dialog.
            if (exception instanceof ErrorMessage) {
                passwordInputLayout.setError(exception.getMessage());
            } else {
                getDialogHelper().showErrorDialog(exception);
            }
        }
    }

    @Override
    public void onUserConverted(final User user, final String password) {
        // Skipped when the fragment is not attached, since getString and the dialog helper need a
        // host.
        if (isAdded()) {
            getDialogHelper().showDefaultDialog(
                    getString(R.string.conversion_success_title),
                    getString(R.string.conversion_username_created_email, user.getUsername()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After conversion, pressing the dialog button logs in again with the
                            // converted user's username and the password used for the conversion.
                            presenter.loginWithCredentials(user.getUsername(), password);
                        }
                    });
        }
    }

    @Override
    public void onCredentialsRequired(String title, String message) {
        // The progress dialog is dismissed even when the fragment is detached; only the prompt is
        // guarded by isAdded.
        getDialogHelper().dismissProgressDialog();
        if (isAdded()) {
            SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(
                    getString(R.string.button_continue),
                    null,
                    null);
            getDialogHelper().showDefaultDialog2(getString(R.string.username_email_address_donotexist_title),
                    getString(R.string.username_email_address_donotexist),
                    buttons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The single continue button proceeds as a guest through
                            // fetchTokenAndFinish. The title and message passed to this method are
                            // not used.
                            fetchTokenAndFinish();
                        }
                    });
        }
    }

    @Override
    public void onEmailVerificationNeeded(String title) {
        if (isAdded()) {
            getDialogHelper().dismissProgressDialog();
            // A null title shows the account-already-exists alert, and any other title shows the
            // resend-activation dialog.
            if (title == null) {
                getDialogHelper().showAlertDialog(R.string.dialog_account_already_exists_username_title, R.string.dialog_account_already_exists_username_message);
            } else {
                getDialogHelper().showResendActivationDialog(null);
            }
            // Retry is turned off on both branches once email verification is required.
            presenter.setAllowRetry(false);
        }
    }

    @Override
    public void onUserError(User user, Exception exception) {
        // A non-null exception ends the attempt, shown inline or as a dialog. A null exception
        // leaves the progress dialog up and has the controller fetch the user's clients next.
        if (exception != null) {
            getDialogHelper().dismissProgressDialog();
            if (exception instanceof ErrorMessage) {
                passwordInputLayout.setError(exception.getMessage());
            } else {
                getDialogHelper().showErrorDialog(exception);
            }
        } else {
            presenter.fetchClients();
        }
    }

    @Override
    public void onLoginStarted() {
        getDialogHelper().showLoadingDialog();
    }

    @Override
    public void onLoginCancelled() {
        // Cancellation is reported through onClientError's error branch with a non-null
        // AlertMessage, so the activity is not finished.
        onClientError(null, new AlertMessage(getString(R.string.dialog_invalid_login_message)));
    }

    @Override
    public void onEngageUserLoaded(final String username, final String password, final EngageUser engageUser) {
        // Returns before any dialog work when the fragment has no host, because the dialogs below
        // need getActivity.
        if (isDetached() || !isAdded()) {
            return;
        }

        // Prompt the user to ask them if they want to convert their account to connect
        getDialogHelper().dismissProgressDialog();
        // If the user declines, ask once more before skipping the conversion
        DialogHelper.showConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getDialogHelper().showLoadingDialog();
                        // On the first dialog, retry is disabled before conversion starts. The
                        // second dialog's positive branch below does the same two calls in the
                        // opposite order.
                        presenter.setAllowRetry(false);
                        presenter.convertAccountToConnect(username, password, engageUser);
                        break;
                    default:
                        SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(
                                getString(R.string.account_upgrade_decline_title),
                                getString(R.string.account_upgrade_accept_title),
                                null);
                        getDialogHelper().showDefaultDialog(getString(R.string.dialog_are_you_sure_title),
                                getString(R.string.account_upgrade_prompt_second_time),
                                buttons, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                getDialogHelper().showLoadingDialog();
                                                presenter.convertAccountToConnect(username, password, engageUser);
                                                presenter.setAllowRetry(false);
                                                break;
                                            default:
                                                // The tracked action text includes the username.
                                                // Declining twice tracks two events and then
                                                // continues as a guest through fetchTokenAndFinish.
                                                String action = "User " + username + " canceled conversion to MB Login";
                                                Map<String, String> eventTracking = new HashMap<String, String>();
                                                eventTracking.put("Action", action);
                                                Analytics.getInstance().trackEvent("ConversionCanceled", eventTracking);
                                                fetchTokenAndFinish();
                                                Analytics.getInstance().trackEvent("(Login) | Conversion skipped");
                                                break;
                                        }
                                    }
                                });
                        break;
                }
            }
        });
    }

    @Override
    public void onSessionExpired(final String token) {
        getDialogHelper().dismissProgressDialog();
        // Built by hand with neutral and positive keys only, so this prompt has no negative
        // button.
        SparseArray<CharSequence> buttons = new SparseArray<>();
        buttons.put(DialogInterface.BUTTON_NEUTRAL, getString(R.string.account_create_from_facebook_button_cancel));
        buttons.put(DialogInterface.BUTTON_POSITIVE, getString(R.string.account_create_from_facebook_button_signup));
        getDialogHelper().showDefaultDialog(getString(R.string.account_create_from_facebook_title),
                getString(R.string.account_create_from_facebook),
                buttons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sign-up shows the loading dialog and has the controller link the
                        // Facebook token. Cancel only dismisses the prompt.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                getDialogHelper().showLoadingDialog();
                                presenter.connectFacebookAccount(token);
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onFacebookAlreadyLinked(Exception e) {
        getDialogHelper().dismissProgressDialog();
        // Shown with the Facebook account title so the user can see which flow the error came
        // from.
        getDialogHelper().showErrorDialog(getString(R.string.account_create_from_facebook_title), e);
    }

    @Override
    public void onLogoutStarted() {
        getDialogHelper().showLoadingDialog();
    }

    /**
     * Continues without an account. A guest token is fetched, and on success the stored user is
     * cleared, the token is saved, and the host activity is finished without setting a result.
     */
    private void fetchTokenAndFinish() {
        getDialogHelper().showLoadingDialog();
        ApiManager.getInstance().getTokenApi()
                .fetchGuestToken(new Response.Listener() {
                    @Override
                    public void onResponse(Object object) {
                        // The raw Volley listener passes an Object, which is cast to Token here.
                        handleToken((Token) object);
                    }

                    public void handleToken(Token token) {
                        // The user is cleared before the guest token is stored, so the session
                        // holds the token with no user attached.
                        SessionManager.setUser((User) null);
                        SessionManager.setAccessToken(token);
                        getDialogHelper().dismissProgressDialog();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the activity stays open, and only an error dialog is shown.
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                });
    }

    @Override
    public void onConversionRequired(final String username, final String password, final EngageUser engageUser) {
        // Dismissed before the isAdded check, matching onCredentialsRequired.
        getDialogHelper().dismissProgressDialog();

        if (isAdded()) {
            UpdatePasswordDialogFragment fragment = new UpdatePasswordDialogFragment();
            fragment.setListener(new UpdatePasswordDialogFragment.PasswordUpdateListener() {
                @Override
                public void onAction(DialogFragment dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            UpdatePasswordDialogFragment fragment = (UpdatePasswordDialogFragment) dialog;
                            // The password typed in the dialog replaces the one passed to this
                            // method. It is written into the EngageUser and also sent to the
                            // conversion call.
                            String updatePassword = fragment.getPassword().toString();
                            getDialogHelper().showLoadingDialog();
                            engageUser.setPassword(updatePassword);
                            presenter.convertAccountToConnect(username, updatePassword, engageUser);
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        default:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            // Shown with the fragment manager. Every button dismisses the dialog, but only the
            // positive one starts a conversion.
            fragment.show(getFragmentManager(), "UpdatePasswordFragmentDialog");
        }
    }

    @Override
    public void onPasswordResetSent() {
        getDialogHelper().dismissProgressDialog();
        String message = getString(R.string.forgot_password_success);
        // A plain success message with no click handler, closed by its default button.
        getDialogHelper().showDialog(message, (DialogInterface.OnClickListener) null);
        // A sent reset gives the user the full three submissions again.
        loginAttempts = -1;
    }

    @Override
    public void onPasswordResetError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        // AlertMessage failures show their own message, and every other exception is reported as a
        // network error.
        if (e instanceof AlertMessage) {
            getDialogHelper().showErrorDialog(e);
        } else {
            getDialogHelper().showNetworkErrorDialog();
        }
    }
}
