/*
 * Drives the sign-up through two passes of onResume. On the first pass the container is empty, so
 * the domain loads the required fields and the countries. onFieldsRequired builds one view per
 * field and onCountriesLoaded fills the country list, in either order; picking a country then
 * loads the provinces for the State field. The create button checks the fields and hands on to the
 * activity. When the fragment later resumes out of guest mode with every field valid, the client
 * is fetched, stored in the session and the fields submitted. Both onAccountSaved and onSaveError
 * pass finishOnClick to their final dialog.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.GetClientsRequest;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.AccountField;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCountry;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldProvinceSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The sign-up screen shown when the studio allows creating an account: the client fields the
 * studio requires (loaded from the backend) are filled in and checked first; the account's login
 * (email and password) is then chosen on the info screen. Members with an account go to the
 * login screen from here. Back from the info screen with the account made, the new account's client
 * is loaded and the fields held here are saved on it.
 */
public class CreateAccountFragment extends BaseFragment implements
        CreateAccountViewDomain.CreateAccountListener,
        CreateAccountViewDomain.WorldRegionListener {

    /**
     * Holds the field values and the requests. It is made once in onCreate, with this fragment
     * listening for fields, save results and regions.
     */
    private CreateAccountViewDomain domain;
    /**
     * Its child count also serves as the flag for whether the fields have been built, and
     * onFieldsRequired empties and refills it.
     */
    private ViewGroup fieldContainer;
    /**
     * Set only when the fields include Country; populateCountries does nothing until it is set.
     */
    private CreateAccountFieldCountry countrySpinner;
    /**
     * Set only when the fields include State; without it a country change loads no provinces.
     */
    private CreateAccountFieldProvinceSpinner provinceSpinner;
    /**
     * Set by onCountriesLoaded. Together with defaultCountryIndex it picks a country when the
     * Country field holds no value.
     */
    private WorldRegionCountry[] countries;
    private int defaultCountryIndex;
    /** Closes the sign-up once the saved fields' answer has been read. */
    private final DialogInterface.OnClickListener finishOnClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Ends the sign-up after the last dialog, whether or not the save worked.
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        domain = new CreateAccountViewDomain(getApplicationInstance().getSession(), this);
        domain.setWorldRegionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        fieldContainer = (ViewGroup) view.findViewById(R.id.field_container);

        Button createButton = (Button) view.findViewById(R.id.create_account);
        createButton.setText(R.string.create_account);
        // The create button gets the successAction colour from resources.
        ButtonStyler.styleButton(createButton, ContextCompat.getColor(getContext(), R.color.successAction));
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFields();
            }
        });

        Button loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).showFragment(NavigationHelper.fragmentForTab((String) null));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This path is taken only when the session is out of guest mode and the held fields still
        // all pass validateAll. A guest with nothing built yet takes the loading branch.
        if (!getApplicationInstance().getSession().isGuestMode() && domain.validateAll()) {
            // The info screen has made the account: its client is loaded, then the fields saved.
            getDialogHelper().showLoadingDialog();
            new GetClientsRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed client fetch ends like a failed save: the dialog is shown and the
                    // activity then closes.
                    onSaveError(error);
                }
            }, new Response.Listener<GetClientsResponse>() {
                @Override
                public void onResponse(GetClientsResponse response) {
                    // The fetched client goes into the session before submitAccount(false), which
                    // saves the held fields onto it.
                    getApplicationInstance().getSession().setClient(response.getClient());
                    domain.submitAccount(false);
                }
            }, true, true).send();
        } else if (fieldContainer.getChildCount() == 0) {
            // The fields are loaded once; coming back from the next step keeps what was entered.
            getDialogHelper().showLoadingDialog();
            // onFieldsRequired or either error callback closes the loading dialog.
            // onCountriesLoaded leaves it open, because the countries may arrive before or after
            // the fields.
            domain.refreshAll();
            domain.loadCountries();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the load is cancelled here while the container is still empty, the next resume starts
        // it again.
        getDialogHelper().dismissProgressDialog();
        domain.cancelRequests();
    }

    /**
     * Checks every required field. Valid fields lead on to choosing the login; otherwise the
     * failing fields are marked and listed.
     */
    private void confirmFields() {
        hideKeyboard();
        if (domain.validateAll()) {
            // The age check applies only when the studio requires a birth date, and only after
            // every field has passed.
            if (AccountField.BirthDate.isRequired()
                    && !ValidateBirthDate.validateAge(AccountField.BirthDate.getInfo())) {
                getDialogHelper().showErrorDialog(new AlertMessage(getString(R.string.create_account_birthday_validation_error)));
            } else {
                ((AuthenticationActivity) getActivity()).handleLoginResult(false);
            }
        } else {
            StringBuilder invalidFields = new StringBuilder();
            for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                View view = fieldContainer.getChildAt(i);
                // Views without an AccountField tag, such as the headers this code adds in
                // addHeader, are skipped.
                if (view.getTag() instanceof AccountField && view instanceof CreateAccountFieldView) {
                    // Each field view's mark is set from the field's current state, so a field
                    // fixed since the last try loses its invalid mark.
                    AccountField field = (AccountField) view.getTag();
                    ((CreateAccountFieldView) view).setFieldViewAsInvalid(!field.isValid());
                    if (!field.isValid()) {
                        // Each failing label ends with a newline, and the whole list goes into the
                        // error message.
                        invalidFields.append(getString(field.getLabelResId())).append("\n");
                    }
                }
            }
            getDialogHelper().showErrorDialog(new AlertMessage(
                    getString(R.string.create_account_invalid_fields, invalidFields.toString())));
        }
    }

    @Override
    public void onFieldsRequired(List<AccountField> fields) {
        getDialogHelper().dismissProgressDialog();
        // Emptied first so that a second answer replaces the fields instead of adding to them.
        fieldContainer.removeAllViews();
        for (AccountField field : fields) {
            View view = field.createView(getActivity());
            // A field that gives no view gets no row.
            if (view == null) {
                continue;
            }
            switch (field) {
                case ReferredBy:
                    ((CreateAccountFieldSpinner) view).setStringItems(domain.getReferralTypes());
                    ((CreateAccountFieldSpinner) view).setWidgetValue(field.getInfo().getValue());
                    break;
                case HomeLocation:
                    List<CreateAccountFieldSpinner.FieldSpinnerItem> items = new ArrayList<>();
                    // Each location is offered by name, with its numeric ID as the value, and the
                    // held value is then selected again.
                    for (Location location : domain.getLocations()) {
                        CreateAccountFieldSpinner.FieldSpinnerItem item = new CreateAccountFieldSpinner.FieldSpinnerItem();
                        item.setName(location.getName());
                        item.setValue(String.valueOf(location.getId()));
                        items.add(item);
                    }
                    ((CreateAccountFieldSpinner) view).setItems(items);
                    ((CreateAccountFieldSpinner) view).setWidgetValue(field.getInfo().getValue());
                    break;
                case BirthDate:
                    // An empty or unreadable value opens the picker at today.
                    Calendar date = Calendar.getInstance();
                    try {
                        date.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(field.getInfo().getValue()));
                    } catch (ParseException e) {
                        // keep today
                    }
                    CreateAccountFieldDate dateView = (CreateAccountFieldDate) view;
                    dateView.setDialogHelper(getDialogHelper());
                    // The picker opens at the parsed birth date, or at today as set above.
                    dateView.setDefaultDate(date);
                    dateView.updateDialogListener();
                    break;
                case EmergencyContactInfoName:
                    // The header is added now, before the field's own view is added after the
                    // switch, so it sits directly above the emergency contact name.
                    addHeader(R.string.create_account_label_emergency_contact_info_header);
                    break;
                case LiabilityRelease:
                    ((CreateAccountFieldAgreeText) view).setAgreementText(domain.getLiabilityRelease().getText());
                    break;
                case Country:
                    countrySpinner = (CreateAccountFieldCountry) view;
                    // Fills the list at once only if the countries have already arrived; otherwise
                    // onCountriesLoaded fills it.
                    populateCountries();
                    break;
                case State:
                    provinceSpinner = (CreateAccountFieldProvinceSpinner) view;
                    break;
                default:
                    break;
            }
            // Every view, whether or not the switch handled it, is added in the order the domain
            // listed the fields.
            fieldContainer.addView(view);
        }
    }

    private void addHeader(int textResId) {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.collapsible_header_row, fieldContainer, false);
        ((TextView) headerView.findViewById(android.R.id.text1)).setText(textResId);
        fieldContainer.addView(headerView);
    }

    /**
     * Runs once both the country field and the countries exist, whichever comes last.
     */
    private void populateCountries() {
        // Called from both onFieldsRequired and onCountriesLoaded, so it fills the list only when
        // both the spinner and the array exist, whichever arrives last.
        if (countrySpinner != null && countries != null) {
            List<CreateAccountFieldSpinner.FieldSpinnerItem> items = new ArrayList<>();
            for (WorldRegionCountry country : countries) {
                CreateAccountFieldSpinner.FieldSpinnerItem item = new CreateAccountFieldSpinner.FieldSpinnerItem();
                item.setName(country.getName());
                item.setValue(country.getCode());
                items.add(item);
            }
            countrySpinner.setItems(items);
            countrySpinner.setCountries(countries);
            // Country changes come back through onCountrySelected.
            countrySpinner.setOnCountryChangedListener(this);
            String countryValue = AccountField.Country.getInfo().getValue();
            if (countryValue == null || countryValue.isEmpty()) {
                // A held value wins. Otherwise the default index picks a country if it is in
                // range: with 5 countries, index 2 selects the third country's code and index 5
                // selects null.
                countryValue = countries.length > defaultCountryIndex ? countries[defaultCountryIndex].getCode() : null;
            }
            countrySpinner.setWidgetValue(countryValue);
        }
    }

    @Override
    public void onFieldsError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(error);
    }

    @Override
    public void onCountriesLoaded(WorldRegionCountry[] countries, int selectedCountry) {
        this.countries = countries;
        // Position of the default country in the array, used only when the Country field holds no
        // value.
        this.defaultCountryIndex = selectedCountry;
        populateCountries();
    }

    @Override
    public void onCountriesError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onCountrySelected(WorldRegionCountry country) {
        if (provinceSpinner != null) {
            // Provinces are fetched only when a State field is shown.
            domain.loadProvinces(country);
        }
    }

    @Override
    public void onProvincesLoaded(WorldRegionProvince[] provinces) {
        if (provinceSpinner != null) {
            provinceSpinner.setUpProvinces(provinces);
            // Selects the held State value among the newly loaded provinces.
            provinceSpinner.setWidgetValue(AccountField.State.getInfo().getValue());
        }
    }

    @Override
    public void onProvincesError(Exception error) {
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onAccountSaved(AddOrUpdateClientResponse response) {
        getDialogHelper().dismissProgressDialog();
        // On failure the backend's humanized reason is wrapped in an AlertMessage and goes through
        // onSaveError, which also ends with finishOnClick.
        if (response.isSuccess()) {
            getDialogHelper().showDialog(getString(R.string.profile_create_account_success), finishOnClick);
        } else {
            onSaveError(new AlertMessage(getString(R.string.profile_updatemyinfo_error_updating,
                    getString(response.getHumanizedMessageResource()))));
        }
    }

    /**
     * The account exists either way: the error shows, then the member goes on logged in.
     */
    @Override
    public void onSaveError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(error, finishOnClick);
    }
}
