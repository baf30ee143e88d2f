/*
 * Lets the user pick one gym from the session's gym list through three chained spinners (country,
 * state, studio), then stores that choice in the session and starts loading the gym's info. The
 * studio spinner's listener records the chosen gym id and enables the save button, and pressing
 * save (or having exactly one gym) calls selectLocation. GymSetupPresenter and LoginController
 * report back through the callbacks here. A missing gym leads to a client fetch, while a cancelled
 * login or a user error with an exception first fetches a guest token and then reloads gym data.
 * onLoaded moves on to main navigation, and errors show a dialog that can finish the activity.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.domain.view.GymSetupPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.GcmHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SelectionItemFactory;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.List;

/**
 * A fragment that allows the user to choose which site (gym, studio, location,
 * or whatever you have) that they want to be associated with
 */
public class LocationPickerFragment extends BaseFragment implements LoginController.LoginListener,
        GymSetupPresenter.GymSetupCallbacks {


    /**
     * Id of the gym chosen in the studio spinner. It stays null until a gym is picked or
     * auto-selected, and the save click does nothing while it is null.
     */
    private String selectedGymId;
    private Button saveButton;
    /**
     * Session shared with both presenters. selectLocation clears it and then sets the new gym id
     * before anything is loaded.
     */
    private AppSession gymStore;
    private GymSetupPresenter studioPresenter;
    private LoginController locationPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_picker, container, false);
        gymStore = getApplicationInstance().getSession();
        List<Gym> gyms = gymStore.getGyms();
        saveButton = (Button) rootView.findViewById(R.id.save_location);
        // Save stays disabled until the studio spinner reports an item whose value is a gym.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedGymId != null) {
                    selectLocation(selectedGymId);
                }
            }
        });

        SmartSpinner country = (SmartSpinner) rootView.findViewById(R.id.country);
        SmartSpinner state = (SmartSpinner) rootView.findViewById(R.id.state);
        SmartSpinner studio = (SmartSpinner) rootView.findViewById(R.id.studio);

        // The spinners are chained country to state to studio, and country and state are flagged
        // to be visible only when they hold more than one item.
        country.setNextSmartSpinner(state);
        country.setVisibleOnlyWithMultipleItems(true);
        country.setHint(R.string.spinner_country_hint);
        state.setNextSmartSpinner(studio);
        state.setVisibleOnlyWithMultipleItems(true);
        state.setHint(R.string.spinner_state_hint);
        studio.setHint(R.string.spinner_studio_hint);
        // Only called when the final location spinner is chosen
        studio.setOnItemSelectedListener(createSelectionListener());
        // Only the first spinner is filled directly, with items built from the whole gym list; the
        // others are reached through the setNextSmartSpinner links above.
        country.setSelectionItems(SelectionItemFactory.create(gyms));

        ButtonStyler.styleButton(saveButton, ContextCompat.getColor(getContext(), R.color.primaryAction));

        // Both presenters must exist before the auto-select below, because selectLocation calls
        // studioPresenter.loadGymInfo.
        studioPresenter = new GymSetupPresenter(gymStore, this);
        studioPresenter.onCreate(savedInstanceState);
        locationPresenter = new LoginController(gymStore, this, this);
        locationPresenter.onCreate(savedInstanceState);

        // Autoselect if there is only one
        if (gyms.size() == 1) {
            // With exactly one gym the choice is made at once without waiting for save. With zero
            // gyms nothing is selected and the save button stays disabled.
            selectedGymId = gyms.get(0).getId();
            selectLocation(selectedGymId);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the gym-setup presenter and drops any loading dialog that selectLocation left
        // open; the login controller is not stopped here.
        studioPresenter.onStop();
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * Stores the chosen gym in a freshly cleared session, registers the device for push with the
     * current user's id (an empty string when there is no user), shows a loading dialog and asks
     * the presenter to load that gym's info. The outcome arrives through the callbacks below.
     */
    protected void selectLocation(final String gymId) {
        // This must be read before the session is cleared. It is true when no gym was selected
        // yet, and it picks which analytics event is sent.
        boolean loginFlag = Application.getInstance().getSelectedGym() == null;
        gymStore.clear();
        gymStore.setGymId(gymId);

        User user = SessionManager.getUser();
        String identifier  = user != null ? String.valueOf(user.getId()) : "";

        GcmHelper.registerDevice(getActivity(), identifier, false);
        getDialogHelper().showLoadingDialog();
        studioPresenter.loadGymInfo(gymId);

        // The gym is looked up after the session has been reset to the new id, and no event is
        // tracked when findGymById returns null.
        Gym gym = gymStore.findGymById(gymId);
        if (gym != null && loginFlag) {
            Analytics.getInstance().trackEvent("(Registration) | Select Location",
                    "Studio ID Selected", gym.getStudioID(), "Location ID Selected", gym.getLocationID());
        } else if (gym != null) {
            Analytics.getInstance().trackEvent("(Location changed)",
                    "Studio ID Selected", gym.getStudioID(), "Location ID Selected", gym.getLocationID());
        }
    }

    private AdapterView.OnItemSelectedListener createSelectionListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Enabled before the item is checked; if the item carries no gym,
                // onNothingSelected turns the button off again.
                saveButton.setEnabled(true);
                SelectionItem selectedItem = (SelectionItem) adapterView.getItemAtPosition(i);
                Gym gym = (Gym) selectedItem.getValue();
                if (gym != null) {
                    selectedGymId = gym.getId();
                } else {
                    // An item whose value is null counts as no selection, and selectedGymId keeps
                    // whatever value it had before.
                    this.onNothingSelected(adapterView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                saveButton.setEnabled(false);
            }
        };
    }

    @Override
    public void onLoginStarted() {

    }

    @Override
    public void onClientError(Client client, Exception exception) {
        // A client error is not shown to the user; the fragment falls back to reloading gym data.
        studioPresenter.loadGymData();
    }

    @Override
    public void onUserConverted(User user, String clientId) {

    }

    @Override
    public void onLoginCancelled() {
        // On cancel, the fragment switches to a guest session: it fetches a guest token, clears
        // the stored user, saves the token and reloads gym data. If the token request fails, the
        // error dialog is shown instead.
        ApiManager.getInstance().getTokenApi().fetchGuestToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                saveToken(response);
            }

            public void saveToken(Token token) {
                SessionManager.setUser(null);
                SessionManager.setAccessToken(token);
                studioPresenter.loadGymData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorDialog(error);
            }
        });
    }

    @Override
    public void onUserError(User user, Exception exception) {
        // With an exception, the same guest-token fallback as a cancelled login is used. Without
        // one, the flow goes on to fetch clients.
        if (exception != null) {
            ApiManager.getInstance().getTokenApi().fetchGuestToken(new Response.Listener<Token>() {
                @Override
                public void onResponse(Token response) {
                    saveToken(response);
                }

                public void saveToken(Token token) {
                    SessionManager.setUser(null);
                    SessionManager.setAccessToken(token);
                    studioPresenter.loadGymData();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showErrorDialog(error);
                }
            });
        } else {
            locationPresenter.fetchClients();
        }
    }


    @Override
    public void onGymNotFound(AppSession account) {
        // When the gym is not found, the flow goes to fetching clients through the login
        // controller.
        locationPresenter.fetchClients();
    }


    @Override
    public void onLoaded(AppSession account) {
        // Gym data has finished loading, so the loading dialog is closed and the app leaves this
        // picker for main navigation.
        closeSession();
    }

    @Override
    public void onError(Exception e) {
        showErrorDialog(e);
    }

    private void showErrorDialog(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(e, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button finishes the host activity; other buttons leave it
                // open.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getActivity().finish();
                }
            }
        });
    }

    private void closeSession() {
        getDialogHelper().dismissProgressDialog();
        // Main navigation is started from the application object with a null second argument.
        NavigationHelper.startMainNavigation(getActivity().getApplication(), null);
    }

    @Override
    public void onLogoutStarted() {

    }

    @Override
    public void onEngageUserLoaded(String email, String password, EngageUser engageUser) {
        // Once the engage user is loaded, gym data is reloaded through the gym-setup presenter.
        studioPresenter.loadGymData();
    }

    @Override
    public void onConversionRequired(String userEmail, String password, EngageUser engageUser) {

    }

    @Override
    public void onCredentialsRequired(String message, String buttonCaption) {

    }

    @Override
    public void onEmailVerificationNeeded(String email) {

    }

    @Override
    public void onSessionExpired(String message) {

    }

    @Override
    public void onFacebookAlreadyLinked(Exception exception) {

    }
}
