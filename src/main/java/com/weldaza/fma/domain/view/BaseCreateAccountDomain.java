/*
 * Runs the account checks that must pass before a subclass's proceed step is called.
 * continueAfterLogin either loads the current user through LoginController or goes straight to
 * prepareAccountCreation. prepareAccountCreation creates a latch, asks for the client list and
 * refreshes the account fields. When the field refresh finishes, onFieldsRequired or onFieldsError
 * counts the latch down. The client outcome arrives in onClientError, which waits on a background
 * thread for the latch and then posts its decision through the Handler: report an error, call
 * onSuccess, call onDone, or call proceed. The loading flag and the listener are shared with
 * subclasses.
 */
package com.weldaza.fma.domain.view;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.AppSession;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.User;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BaseCreateAccountDomain<T, L extends
        BaseCreateAccountDomain.CreateAccountCallback> extends BasePresenter implements CreateAccountViewDomain.CreateAccountListener, LoginController.LoginListener {
    protected CreateAccountViewDomain createAccountDomain;
    /**
     * Built when this object is constructed, so it posts to the Looper of that thread, which is
     * where onClientError delivers its decision.
     */
    private Handler handler = new Handler();
    private LoginController loginController;
    /**
     * A new latch is created for each prepareAccountCreation call. The field-refresh callbacks
     * release it, and onClientError waits on it.
     */
    private CountDownLatch latch;
    /**
     * Cleared in onStop, which is why every callback checks for null before calling it.
     */
    private L listener;
    private AppSession session;
    private boolean loading;

    /**
     * Both helpers report back to this object, so login and account-field events arrive through
     * the overrides below.
     */
    public BaseCreateAccountDomain(Fragment fragment, AppSession session, L listener) {
        this.listener = listener;
        this.loginController = new LoginController(session, fragment, this);
        this.createAccountDomain = new CreateAccountViewDomain(session, this);
        this.session = session;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (loginController != null) {
            loginController.onStart();
        }

        // If the session passed to the constructor was null, the shared app session is used
        // instead.
        if (session == null) {
            session = AppSession.getInstance(Application.getInstance());
        }

        if (createAccountDomain != null) {
            createAccountDomain.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        setListener(null);
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /**
     * Sets loading before either path. An unverified user is loaded first, and the result comes
     * back through onUserError.
     */
    protected void continueAfterLogin() {
        final User user = SessionManager.getUser();
        setLoading(true);
        if (!user.isVerified()) {
            loginController.loadCurrentUser();
        } else {
            prepareAccountCreation();
        }
    }

    /**
     * The latch must exist before refreshAll runs, so that the field callbacks count down this
     * flow's latch.
     */
    private void prepareAccountCreation() {
        latch = new CountDownLatch(1);
        updateCreateAccountState();
        requestAccountData();
    }

    /**
     * Asks for a client update only when the gym allows account creation and the session has no
     * client yet.
     */
    private void updateCreateAccountState() {
        GymSettings gymSettings = session.getGymInfo() != null?session.getGymInfo().getSettings():null;
        boolean checkCreateAccount = gymSettings != null ? gymSettings.getEnableCreateAccount() : false;
        boolean updateClient = checkCreateAccount && !session.hasClient();
        loginController.loadClients(true, updateClient);
    }

    private void requestAccountData() {
        createAccountDomain.refreshAll();
    }

    private boolean checkAccountReady() {
        createAccountDomain.prefillFromSession();
        return createAccountDomain.validateAll();
    }

    /**
     * Allowed when no billing info is missing, or when a valid credit card is on file.
     */
    private boolean isAccountCreationAllowed() {
        return !session.hasMissingBillingInfo() || session.hasValidCreditCard();
    }

    private void finishFlow() {
        setLoading(false);
        if (listener != null) {
            listener.onDone();
        }
    }

    protected abstract void proceed();

    protected AppSession getSession() {
        return session;
    }

    @Override
    public void onLoginStarted() {

    }

    /**
     * If the user is still unverified after loading, the flow is cancelled. Otherwise it moves on
     * to the account checks.
     */
    @Override
    public void onUserError(User user, Exception error) {
        if (!SessionManager.getUser().isVerified()) {
            setLoading(false);
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            prepareAccountCreation();
        }
    }

    /**
     * Stores the client, which may be null, in the app session. The wait on the latch runs on a
     * new thread because await blocks.
     */
    @Override
    public void onClientError(final Client client, final Exception error) {
        Application.getInstance().getSession().setClient(client);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Give the account field refresh up to 10 seconds to finish
                try {
                    // Continues after the countdown or after 10 seconds, whichever comes first.
                    // After a timeout, the checks below use whatever field state exists at that
                    // moment.
                    latch.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GymSettings gymSettings = session.getGymInfo() != null?session.getGymInfo().getSettings():null;
                        boolean checkCreateAccount = gymSettings != null ? gymSettings.getEnableCreateAccount() : false;
                        boolean checkEditProfile = gymSettings != null ? gymSettings.getAllowEditProfile() : false;
                        // The else branch of the next check is reached only when account creation
                        // is enabled, which forces error to be non-null there, so error.getMessage
                        // cannot fail on null.
                        if (error != null || (client == null && !checkCreateAccount)) {
                            AlertMessage alertMessage;
                            if (!checkCreateAccount) {
                                String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                alertMessage = new AlertMessage(message, error);
                            } else {
                                alertMessage = new AlertMessage(error.getMessage(), error);
                            }
                            setLoading(false);
                            if (listener != null) {
                                listener.onError(alertMessage);
                            }
                        } else {
                            // When the fields are valid, proceed runs only if billing allows it.
                            // Otherwise the flow ends with onSuccess if profile editing is
                            // allowed, or with the disabled-creation error if it is not.
                            if (checkAccountReady()) {
                                if (!isAccountCreationAllowed()) {
                                    setLoading(false);
                                    if (!checkEditProfile) {
                                        String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                        AlertMessage alertMessage = new AlertMessage(message);
                                        if (listener != null) {
                                            listener.onError(alertMessage);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                } else {
                                    proceed();
                                }
                            } else {
                                // When the fields are not valid, the flow ends with onDone if
                                // profile editing is allowed, or with the disabled-creation error
                                // if it is not.
                                if (!checkEditProfile) {
                                    String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                    AlertMessage alertMessage = new AlertMessage(message);
                                    setLoading(false);
                                    if (listener != null) {
                                        listener.onError(alertMessage);
                                    }
                                } else {
                                    finishFlow();
                                }
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onEngageUserLoaded(String campaignName, String campaignType, EngageUser engageUser) {

    }

    @Override
    public void onLoginCancelled() {
        // Goes through onClientError with a null client and a non-null alert, so it always ends in
        // onError. The credentials-expired text is shown only when account creation is enabled.
        onClientError(null, new AlertMessage(Application.getInstance()
                .getString(R.string.user_credentials_expired)));
    }

    @Override
    public void onUserConverted(User user, String emailOrUsername) {

    }

    @Override
    public void onCredentialsRequired(String campaignName, String campaignType) {

    }

    @Override
    public void onFieldsRequired(List<CreateAccountViewDomain.AccountField> missingFields) {
        // Either field callback releases the thread that onClientError is running.
        latch.countDown();
    }
    @Override
    public void onConversionRequired(String username, String password, EngageUser engageUser) {
    }

    @Override
    public void onAccountSaved(AddOrUpdateClientResponse response) {

    }

    @Override
    public void onSaveError(Exception error) {

    }

    @Override
    public void onFieldsError(Exception error) {
        latch.countDown();
    }

    /**
     * Sets loading but does not clear it here; the login callbacks below clear it on their failure
     * paths.
     */
    public void loadUsername(LoginController.UsernameListener usernameListener) {
        setLoading(true);

        loginController.loadUsername(usernameListener);
    }

    @Override
    public void onLogoutStarted() {

    }

    @Override
    public void onSessionExpired(String message) {

        setLoading(false);

    }

    @Override
    public void onFacebookAlreadyLinked(Exception error) {

        setLoading(false);

    }

    @Override
    public void onEmailVerificationNeeded(String emailOrUsername) {

        setLoading(false);

    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public interface CreateAccountCallback {
        void onError(Exception error);

        void onSuccess();

        void onCancel();

        void onDone();
    }

}
