/*
 * Loads and shows the signed-in client's account screen: a profile row, a balance row with visits
 * from the last six months, recent client services, and a Facebook link option. Each refresh
 * starts four independent loads (programs then client services, payment configuration then visits,
 * countries then province, current user), and a background thread waits on loadLatch (count four)
 * before building the adapter on the UI thread. initLatch (count two) holds the province lookup
 * until the countries reply and the payment configuration outcome have arrived. onPause cancels
 * outstanding requests and drains both latches so the waiting threads can finish. The presenter is
 * carried across recreation through saveState/restoreState, and payment data through the
 * instance-state bundle.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.request.ClientServicesRequest;
import com.weldaza.fma.client.request.ProgramsRequest;
import com.weldaza.fma.client.request.VisitsRequest;
import com.weldaza.fma.domain.view.AccountPresenter;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.model.views.MyAccountItem.MyAccountType;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.util.PaymentSessionState;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.MyAccountAdapter;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.templates.PaymentUtils;
import com.galrelor.connect.utils.CatalogItemUtil;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import com.galrelor.android.util.log.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Fragment that displays client profile and presents options for modifying account credentials or
 * viewing membership information.
 */
public class MyAccountFragment extends VerifiedGatedFragment
        implements AccountPresenter.AccountView, RetainedStateFragment.EnrollmentResponseListener {

    /**
     * Source of the client, gym info and contact; read by each loader and by buildItems.
     */
    private AppSession session;

    /**
     * Filled by loadClientServices and sorted by date; when it is empty, buildItems adds the
     * pricing options section.
     */
    private List<ClientService> clientServices = new ArrayList<>();
    /**
     * Program list whose ids become the filter for the client services request.
     */
    private List<Program> programs = new ArrayList<>();
    /**
     * Visits from the last six months, passed to the balance row as unpaid classes; cleared when
     * there is no client or the visits request fails.
     */
    private List<Visit> visits = new ArrayList<>();

    /**
     * Counts the four loads that must finish before buildItems runs; each load path counts it down
     * once, or the waiting thread blocks until onPause drains it.
     */
    private CountDownLatch loadLatch;
    /**
     * Counts the two inputs the province lookup waits for: the countries reply and the payment
     * configuration outcome.
     */
    private CountDownLatch initLatch;

    /**
     * Request fields are kept so onPause and a repeated load can cancel them; most are set back to
     * null when their reply arrives.
     */
    private ProgramsRequest programsRequest;
    private ClientServicesRequest clientServicesRequest;
    private Request<WorldRegionCountry[]> countriesRequest;
    private Request<WorldRegionProvince[]> provincesRequest;
    private VisitsRequest visitsRequest;

    /**
     * Receives the Facebook login result that onActivityResult forwards, and hands it to
     * facebookCallback.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Set by the countries reply and searched by name in loadProvinces; it stays null if no
     * countries reply has succeeded.
     */
    private Set<WorldRegionCountry> countries;
    /**
     * country is matched by name from the user's profile and province by code; province is passed
     * to the adapter.
     */
    private WorldRegionCountry country;
    private WorldRegionProvince province;

    private AccountPresenter accountPresenter;
    /**
     * Restored in onCreate and written back in onSaveInstanceState; onPaymentConfigured fills it
     * and buildItems reads the account balance from its payment methods.
     */
    private PaymentSessionState savedState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = getApplicationInstance().getSession();

        // The SDK is initialised before LoginManager is used on the next statement.
        FacebookSdk.sdkInitialize(Application.getInstance().getApplicationContext());

        // Login results that pass through callbackManager are delivered to facebookCallback.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        savedState = PaymentSessionState.fromBundle(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding the Facebook login result would never reach facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_myaccount, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new presenter is created only when restoreState did not supply one, so a retained
        // presenter is reused.
        if (accountPresenter == null) {
            accountPresenter = new AccountPresenter();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the same full load.
        onVerificationRequired();
    }

    @Override
    protected void onVerificationRequired() {
        // With no adapter yet the blocking loading dialog is shown; once rows are on screen the
        // refresh indicator is used instead.
        if (getAdapter() == null) {
            getDialogHelper().showLoadingDialog();
        } else {
            setRefreshing(true);
        }

        // Fetch data to complete my account view
        loadLatch = new CountDownLatch(4);
        // Both latches are replaced on every load, so a new load never shares counts with an
        // earlier one.
        initLatch = new CountDownLatch(2);
        // loadPrograms, refreshBalance, loadProvinces and loadUser each count loadLatch once along
        // every path; refreshBalance and loadCountries each count initLatch.
        loadPrograms();
        refreshBalance();
        loadProvinces();
        loadUser();

        // The wait runs on its own thread because await blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wait until all client data has been fetched
                    loadLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The activity can be gone by the time the latch opens, so nothing is posted then.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The latch also opens when onPause drains it; this check keeps
                            // buildItems from running for a paused fragment.
                            if (isResumed()) {
                                buildItems();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected boolean requiresVerification() {
        return false;
    }

    @Override
    public void onResume() {
        // Paired with detachView in onPause.
        accountPresenter.attachView(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        accountPresenter.detachView();

        // Cancel pending requests when the fragment goes into the background
        if (this.getAdapter() != null) {
            // Dropping the adapter makes the next load show the loading dialog rather than the
            // refresh indicator.
            setAdapter(null);
        }

        if (programsRequest != null) {
            programsRequest.cancel();
            programsRequest = null;
        }
        if (clientServicesRequest != null) {
            clientServicesRequest.cancel();
            clientServicesRequest = null;
        }
        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }
        if (countriesRequest != null) {
            countriesRequest.cancel();
            countriesRequest = null;
        }
        if (provincesRequest != null) {
            provincesRequest.cancel();
            provincesRequest = null;
        }

        // Cancelled requests never call back, so the waiting threads are released here.
        releaseLatch(initLatch);
        releaseLatch(loadLatch);

        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * Counts down until zero regardless of how many steps remain, so every await returns even when
     * several loads were cancelled; a null latch means no load has started.
     */
    private static void releaseLatch(CountDownLatch latch) {
        if (latch != null) {
            while (latch.getCount() > 0) {
                latch.countDown();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that PaymentSessionState.fromBundle reads back in onCreate.
        outState.putBundle(PaymentSessionState.POS_CACHE_KEY, savedState.toBundle());
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> tokenEntities) {
        // The key matches the one saveState uses, the presenter's simple class name.
        accountPresenter = (AccountPresenter) tokenEntities.get(AccountPresenter.class.getSimpleName());
    }

    @Override
    public Map<String, Object> saveState() {
        HashMap<String, Object> tokenEntities = new HashMap<>();
        if (accountPresenter != null) {
            // Left out when no presenter exists, so restoreState then yields null and
            // onViewCreated creates one.
            tokenEntities.put(accountPresenter.getClass().getSimpleName(), accountPresenter);
        }
        return tokenEntities;
    }

    /**
     * Requests the client's payment configuration through the presenter.
     */
    private void refreshBalance() {

        // With no client, no payment request is made, so this branch counts both latches itself.
        if (!session.hasClient()) {
            if (visits != null) {
                visits.clear();
            }
            loadLatch.countDown();
            initLatch.countDown();
        } else {
            // The outcome arrives in onPaymentConfigured or onLoadFailed; one path or the other
            // counts each latch.
            accountPresenter.loadPaymentConfiguration();
        }
    }

    /**
     * Requests programs, then the client services for them.
     */
    private void loadPrograms() {
        // Cancelling the earlier request keeps its reply from arriving alongside the new one.
        if (programsRequest != null) {
            programsRequest.cancel();
        }

        if (!session.hasClient()) {
            if (programs != null) {
                programs.clear();
            }
            if (clientServices != null) {
                clientServices.clear();
            }
            // One count stands for the whole programs-then-services chain.
            loadLatch.countDown();
        } else {

            programsRequest = new ProgramsRequest(false, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (programs != null) {
                        programs.clear();
                    }
                    clientServicesRequest = null;
                    // Services are never requested on this path, so this is the chain's single
                    // count.
                    loadLatch.countDown();
                }

            }, new Response.Listener<GetProgramsResponse>() {

                @Override
                public void onResponse(GetProgramsResponse response) {
                    programsRequest = null;

                    if (response.isSuccess()) {
                        programs.clear();
                        programs.addAll(response.getPrograms());

                        // Success does not count here; loadClientServices counts instead, keeping
                        // the chain at one count.
                        loadClientServices();
                    } else {
                        // An unsuccessful reply skips the services request, and clientServices
                        // keeps its earlier contents.
                        loadLatch.countDown();
                    }
                }

            });
            programsRequest.send();
        }
    }

    /**
     * Fetches the current user, stores it in SessionManager and starts a user-state refresh whose
     * outcome is ignored; loadLatch is counted once whether not logged in, failed or succeeded.
     */
    private void loadUser() {
        if (SessionManager.isLoggedIn()) {
            ApiManager.getInstance().getUserApi().getCurrentUser(new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    SessionManager.setUser(user);

                    ApiManager.getInstance().getUserApi().refreshUserState(new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    // Counted without waiting for refreshUserState, so buildItems uses the user
                    // just stored.
                    loadLatch.countDown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadLatch.countDown();
                }
            });
        } else {
            loadLatch.countDown();
        }
    }

    /**
     * Requests the client services of the past two months for the loaded programs.
     */
    private void loadClientServices() {
        if (clientServicesRequest != null) {
            clientServicesRequest.cancel();
        }

        if (!session.hasClient()) {
            if (clientServices != null) {
                clientServices.clear();
            }
            loadLatch.countDown();
        } else {

            // The window runs from the same moment two calendar months earlier up to now.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.MONTH, -2);
            Date startDate = calendar.getTime();
            Date endDate = Calendar.getInstance().getTime();

            // Ids are copied in program order; three programs give a three-element array, and an
            // empty program list gives an empty array that is still sent.
            int[] programIds = new int[programs.size()];
            for (int i = 0; i < programs.size(); i++) {
                programIds[i] = programs.get(i).getId();
            }

            clientServicesRequest = new ClientServicesRequest(startDate, endDate, programIds,
                    null, false, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    clientServicesRequest = null;
                    loadLatch.countDown();
                }

            }, new Response.Listener<GetClientServicesResponse>() {

                @Override
                public void onResponse(GetClientServicesResponse response) {
                    clientServicesRequest = null;

                    if (response.isSuccess()) {
                        clientServices.clear();
                        clientServices.addAll(response.getClientServices());
                        // Sorted with the response's date comparator before the rows are built.
                        Collections.sort(clientServices,
                                GetClientServicesResponse.getSaleItemComparatorByDate());
                    }

                    // Counted on success and on an unsuccessful reply alike.
                    loadLatch.countDown();
                }

            });
            clientServicesRequest.send();
        }
    }


    /**
     * Runs on the UI thread after loadLatch opens; rows are ordered profile (when a user is
     * stored), balance (when a client exists), then one row per client service.
     */
    private void buildItems() {
        GymSettings gymSettings = null;
        if (session.getGymInfo() != null) {
            gymSettings = session.getGymInfo().getSettings();
        }
        Client client = session.getClient();
        // The edit listener is attached only when gym settings exist and allow profile editing.
        boolean isClientEditEnabled = (gymSettings != null) && gymSettings.getAllowEditProfile();

        List<MyAccountItem<?>> items = new ArrayList<>();
        // Service rows are created first but appended after the profile and balance rows.
        List<MyAccountItem<?>> listsItems =
                MyAccountItem.createList(clientServices, MyAccountType.AccountService);

        //Client Profile
        if (SessionManager.getUser() != null) {
            ClientAccountItem clientAccountItem = new ClientAccountItem(); // view model
            clientAccountItem.setMboUser(SessionManager.getUser()); // business model

            // Credit Card onClick Logic
            View.OnClickListener creditCardOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                    // Navigation goes through the host activity, which this cast requires to be a
                    // MainNavigationActivity.
                    activity.replaceContentFragment(NavigationHelper.listFragment());
                }
            };

            clientAccountItem.setMemberCreditCardOnClickListener(creditCardOnClickListener);

            // FaceBook onClick Logic
            View.OnClickListener facebookOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener dialogFacebookListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the positive button acts; any other button just closes the
                            // dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    AccessToken accessToken =
                                            AccessToken.getCurrentAccessToken();
                                    // With no usable token, a login starts whose result returns
                                    // through onActivityResult and facebookCallback; with a valid
                                    // one the account is linked directly.
                                    if (accessToken == null || accessToken.isExpired()) {
                                        List<String> permissions = new ArrayList<>();
                                        // The permission list is passed empty.
                                        LoginManager.getInstance().logInWithPublishPermissions(MyAccountFragment.this,
                                                permissions);
                                    } else {
                                        linkFacebookAccount(accessToken.getToken());
                                    }
                                    break;
                            }
                        }

                    };

                    getDialogHelper().showFacebookLinkDialog(dialogFacebookListener);
                }
            };

            clientAccountItem.setSyncFacebookOnClickListener(facebookOnClickListener);

            // Edit click logic.
            if (isClientEditEnabled) {
                View.OnClickListener editProfileOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                        activity.replaceContentFragment(NavigationHelper.scheduleFragment());
                    }
                };
                clientAccountItem.setClientEditOnClickListener(editProfileOnClickListener);
            }

            //view model
            MyAccountItem<ClientAccountItem> item = new MyAccountItem<>();
            item.setData(clientAccountItem);
            item.setType(MyAccountType.ClientInfo);
            items.add(item);
        }

        // Client Balance
        if (client != null) {
            ClientBalanceItem clientBalanceItem = new ClientBalanceItem(); //view model
            // Balance comes from the account payment method among the saved methods; it is zero
            // when there is no such method or it has no balance.
            PaymentMethod paymentMethod = CatalogItemUtil.getAccountPaymentMethod(savedState.getPaymentMethods());
            BigDecimal balance = paymentMethod != null && paymentMethod.getBalance() != null
                    ? paymentMethod.getBalance() : BigDecimal.ZERO;
            clientBalanceItem.setBalance(PaymentUtils.toDoubleOrZero(balance));
            clientBalanceItem.setUnpaidClasses(visits);// business model

            MyAccountItem<ClientBalanceItem> item = new MyAccountItem<>();
            item.setData(clientBalanceItem);
            item.setType(MyAccountType.BalanceInfo);
            items.add(item);
        }

        items.addAll(listsItems);
        MyAccountAdapter adapter = new MyAccountAdapter(getActivity(), session, items,
                new MyAccountAdapter.UnpaidClassesListener() {

                    @Override
                    public void onUnpaidClassesClick(String[] classes) {
                        // Shows the class strings as a plain list with no item click handling.
                        new AlertDialog.Builder(getContext()).setTitle(R.string.profile_myaccount_unpaid_classes)
                                .setItems(classes, null).show();
                    }

                }, province);
        // Pricing options will only appear if there are no client services.
        if (clientServices.size() == 0) {
            String[] titles = {getString(R.string.profile_myaccount_pricing_options)};
            adapter.addSections(titles);
        }

        // Replacing the adapter after the first load also stops the loading dialog and refresh
        // indicator below.
        setAdapter(adapter);
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * Success links the account with the new token; cancel and error each show an error dialog.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            linkFacebookAccount(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            getDialogHelper().showErrorDialog(
                    new AlertMessage(
                            MyAccountFragment.this.getString(R.string.dialog_facebook_user_cancel)));
        }

        @Override
        public void onError(FacebookException exception) {
            getDialogHelper().showErrorDialog(exception);
        }
    };

    /**
     * Links the Facebook token to the signed-in account using the session contact's site id and
     * the stored session token.
     */
    protected void linkFacebookAccount(String accessToken) {
        getDialogHelper().showLoadingDialog();
        // Linking proceeds only when a session token exists.
        if (SessionManager.getToken() != null) {
            String siteId = session.getContact().getSiteid();

            Token token = SessionManager.getToken();

            ApiManager.getInstance().getUserApi().linkThirdPartyAccount(siteId, token, "0", accessToken,
                    new Response.Listener<ThirdPartyProviderSignUpModel>() {

                        @Override
                        public void onResponse(ThirdPartyProviderSignUpModel response) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showDialog(
                                    getString(R.string.profile_link_facebook_success),
                                    (DialogInterface.OnClickListener) null);

                            // Track successful Facebook connection.
                            Analytics.getInstance()
                                    .trackEvent("(My Info) | Connected Facebook to existing account",
                                            new Object[]{"Error", false});
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showErrorDialog(error);

                            // Track failed Facebook connection.
                            Analytics.getInstance()
                                    .trackEvent("(My Info) | Connected Facebook to existing account",
                                            new Object[]{"Error", true});
                        }
                    });
        }
    }

    /**
     * Loads six months of visits; started from onPaymentConfigured, it supplies the payment
     * branch's single loadLatch count.
     */
    private void loadVisits() {
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.MONTH, -6);
        Date startDate = calendar.getTime();
        Date endDate = Calendar.getInstance().getTime();

        visitsRequest = new VisitsRequest(startDate, endDate, true,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        visitsRequest = null;
                        visits.clear();
                        loadLatch.countDown();
                    }
                }, new Response.Listener<GetVisitsResponse>() {
            @Override
            public void onResponse(GetVisitsResponse response) {
                visitsRequest = null;
                // Cleared even on an unsuccessful reply, so the balance row then shows no visits.
                visits.clear();

                if (response.isSuccess()) {

                    List<Visit> tempVisits = response.getVisits();

                    // Sort
                    Collections.sort(tempVisits, GetVisitsResponse.getVisitComparatorByDate());
                    // Reversed, the list ends up in the opposite of the comparator's order.
                    Collections.reverse(tempVisits);

                    visits.addAll(tempVisits);
                }

                loadLatch.countDown();
            }

        });
        visitsRequest.send();
    }

    /**
     * Starts the countries request, then a thread that waits on initLatch; each exit path counts
     * loadLatch once, directly or through the province reply.
     */
    private void loadProvinces() {
        loadCountries();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    initLatch.await();// wait for countries and payment configuration
                } catch (InterruptedException e) {
                    Logger.debug("Caught InterruptedException waiting to begin province request");
                    // The interrupted wait still counts loadLatch so buildItems is not blocked,
                    // and the thread's interrupt flag is set again.
                    loadLatch.countDown();
                    Thread.currentThread().interrupt();
                    return;
                }
                // Released by onPause; onResume loads again.
                if (!isResumed()) {
                    // Once onPause has drained the latches, the thread returns without counting,
                    // since loadLatch is already at zero.
                    return;
                }

                // Get the state and country strings from the user associated
                // with the sign in info
                final User user = SessionManager.getUser();
                String country = user.getCountry();
                final String state = user.getState();
                // A missing country or state leaves nothing to look up.
                if (country == null || country.isEmpty() ||
                        state == null || state.isEmpty()) {
                    loadLatch.countDown();
                    return;

                } else if (!state.matches("[0-9]+")) {
                    // State has been entered by user--
                    // we have what we need
                    loadLatch.countDown();
                    return;
                }

                // Identify the country from the list of available countries
                if (countries == null) {
                    loadLatch.countDown();
                    return;
                }
                Iterator itr = countries.iterator();
                while (itr.hasNext()) {
                    WorldRegionCountry c = (WorldRegionCountry) itr.next();
                    // The first country whose name equals the profile's country string is taken.
                    if (c.getName().equals(country)) {
                        MyAccountFragment.this.country = c;
                        break;
                    }
                }

                // If we still can't identify the country,
                // log and move on
                if (MyAccountFragment.this.country == null) {
                    Logger.debug("Couldn't identify user's country");
                    loadLatch.countDown();
                    return;
                }

                // Get the province/state code via network call
                if (provincesRequest != null) {
                    provincesRequest.cancel();
                }

                // Once we have provinces for the given country, select the province
                // based on code.
                provincesRequest =
                        ApiManager.getInstance().getUserApi().getWorldRegionProvinces(MyAccountFragment.this.country, new Response.Listener<WorldRegionProvince[]>() {
                            @Override
                            public void onResponse(WorldRegionProvince[] provinces) {
                                for (int i = 0; i < provinces.length; i++) {
                                    // The province whose code equals the digit string is chosen;
                                    // if none matches, province keeps its earlier value.
                                    if (provinces[i].getCode().equals(state)) {
                                        MyAccountFragment.this.province = provinces[i];
                                        break;
                                    }
                                }
                                // Counted after the search whether or not a province matched.
                                loadLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loadLatch.countDown();
                            }
                        });
            }
        }).start();
    }

    private void loadCountries() {
        if (countriesRequest != null) {
            countriesRequest.cancel();
        }

        if (countries != null && countries.size() > 0) {// countries already loaded
            initLatch.countDown();
        }

        // Sent on every load; a reply replaces the countries set and an error leaves it unchanged.
        countriesRequest =
                ApiManager.getInstance().getUserApi().getWorldRegionCountries(new Response.Listener<WorldRegionCountry[]>() {
                    @Override
                    public void onResponse(WorldRegionCountry[] countryArrays) {
                        countries = new HashSet<>(Arrays.asList(countryArrays));
                        initLatch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error still counts, so the province thread is not held waiting.
                        initLatch.countDown();
                    }
                });
    }

    @Override
    public void onPaymentConfigured(PaymentConfiguration paymentConfiguration) {
        // Counted first, so the province lookup can proceed while the visits load.
        initLatch.countDown();

        // The visits load supplies this branch's loadLatch count.
        loadVisits();

        savedState.setPaymentConfiguration(paymentConfiguration);
        // Stored for buildItems and onSaveInstanceState; the cast requires the configuration's
        // list to be an ArrayList.
        savedState.setPaymentMethods((ArrayList<PaymentMethod>)
                paymentConfiguration.getPaymentMethods());

    }

    @Override
    public void onLoadFailed(Exception e) {
        // Both latches are counted here because neither onPaymentConfigured nor loadVisits will
        // run for this load.
        loadLatch.countDown();
        initLatch.countDown();
    }


}
