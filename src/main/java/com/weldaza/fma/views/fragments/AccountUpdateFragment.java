/*
 * Shows the signed-in client's profile as an editable form, built from the fields
 * CreateAccountViewDomain reports, and saves the changes through that domain. onCreate creates the
 * domain and registers the fragment for both its field/save callbacks and its country/province
 * callbacks. onResume requests countries, and the callbacks then build field views, fill the
 * country spinner and, when a State field exists, load provinces for each country picked. The
 * update button leads through a confirmation dialog and validation to saveUser, whose outcome
 * arrives in onAccountSaved or onSaveError. In-progress edits survive recreation as a parcelled
 * client, and a signature result sets a flag that is applied to the client on the next field
 * build.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.LiabilitySignatureActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCountry;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldProvinceSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.UserHelper;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import com.galrelor.android.util.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This fragment provides a view to update client details
 */

public class AccountUpdateFragment extends SessionGatedFragment implements
        CreateAccountViewDomain.CreateAccountListener,
        CreateAccountViewDomain.WorldRegionListener {

    /**
     * Bundle key for the partly edited client; written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String SAVED_MODIFIED_CLIENT = "SAVED_MODIFIED_CLIENT";
    /**
     * Request code for LiabilitySignatureActivity; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int REQUEST_CODE_LIABILITY = 900;

    /**
     * Receives every built field view plus the section header rows; confirmUpdate walks its
     * children and uses each child's AccountField tag to find invalid fields.
     */
    private ViewGroup fieldContainer;
    private CreateAccountViewDomain domain;

    /**
     * Client whose values fill the form: restored from saved state, otherwise taken from the
     * session or built from the SessionManager user in onFieldsRequired, and refreshed from the
     * fields before being saved.
     */
    private Client client;

    /**
     * Countries and the index of the default one, set together by onCountriesLoaded;
     * populateCountries needs both.
     */
    private WorldRegionCountry[] countries;
    private int defaultCountryIndex;
    /**
     * Provinces of the selected country; null until the first province load, so populateProvinces
     * does nothing before then.
     */
    private WorldRegionProvince[] provinces;
    /**
     * The spinners are kept after creation so that data arriving later can fill them; the populate
     * methods check both view and data, so either may arrive first.
     */
    private CreateAccountFieldProvinceSpinner provinceSpinner;
    private CreateAccountFieldCountry countrySpinner;
    /**
     * Set by a RESULT_OK from the signature activity; applyLiabilityRelease copies it into the
     * client once and then clears it.
     */
    private boolean liabilityAgreed;
    /**
     * Becomes true once a State field view has been built; only then does choosing a country start
     * a province load.
     */
    private boolean stateFieldAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession session = getApplicationInstance().getSession();
        // The fragment is registered as the CreateAccountListener here and as the
        // WorldRegionListener on the next line, so all domain results come back to it.
        domain = new CreateAccountViewDomain(session, this);
        domain.setWorldRegionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the create-account layout; the button is relabelled and restyled for updating.
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);

        fieldContainer = (ViewGroup) view.findViewById(R.id.field_container);

        final Button updateButton = (Button) view.findViewById(R.id.create_account);
        updateButton.setText(R.string.profile_updatemyinfo_update_account);
        ButtonStyler.styleButton(updateButton, ContextCompat.getColor(getContext(), R.color.successAction));
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmUpdate();
            }
        });

        // A restored client takes precedence, because onFieldsRequired fetches a client only while
        // this field is still null.
        if (savedInstanceState != null) {
            client = savedInstanceState.getParcelable(SAVED_MODIFIED_CLIENT);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Countries are requested on every resume, since onPause cancels pending domain requests;
        // onCountriesLoaded refills the spinner if it already exists.
        domain.loadCountries();
    }

    /**
     * Asks for confirmation first; on "yes", it checks all fields and then the age rule, and
     * submits only when both pass, otherwise it shows one error dialog.
     */
    protected void confirmUpdate() {
        hideKeyboard();

        String dialogTitle = getString(R.string.profile_updatemyinfo_update_account);
        String dialogMessage = getString(R.string.profile_updatemyinfo_confirmation_message);

        getDialogHelper().showYesNoDialog(dialogTitle, dialogMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (domain.validateAll()) {
                        // The age check runs only when BirthDate is required, and a failed age
                        // shows its own message instead of the list of fields.
                        if (CreateAccountViewDomain.AccountField.BirthDate.isRequired() &&
                                !ValidateBirthDate.validateAge(CreateAccountViewDomain.AccountField.BirthDate.getInfo())) {
                            AlertMessage message = new AlertMessage(getString(R.string.create_account_birthday_validation_error));
                            getDialogHelper().showErrorDialog(message);
                        } else {
                            // All fields must be valid at this point in the flow
                            submitUpdate();
                        }
                    } else {
                        // Collects each invalid field's label followed by a newline, and the whole
                        // list is inserted into a single error message.
                        StringBuilder invalidFieldListBuilder = new StringBuilder();

                        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                            View view = fieldContainer.getChildAt(i);
                            Object tag = view.getTag();

                            // Children without an AccountField tag are skipped.
                            if (tag instanceof CreateAccountViewDomain.AccountField) {
                                CreateAccountViewDomain.AccountField field = (CreateAccountViewDomain.AccountField) tag;
                                if (view instanceof CreateAccountFieldView) {
                                    // The flag passed on is true only for a field that is both
                                    // invalid and not visible.
                                    boolean required = !field.isValid() && !field.isVisible();
                                    ((CreateAccountFieldView) view).setFieldViewAsInvalid(required);
                                }
                                // Labels are gathered for every invalid field, whether or not its
                                // view is a CreateAccountFieldView.
                                if (!field.isValid()) {
                                    invalidFieldListBuilder.append(getString(field.getLabelResId()));
                                    invalidFieldListBuilder.append("\n");
                                }
                            }
                        }

                        AlertMessage message = new AlertMessage
                                (getString(R.string.create_account_invalid_fields, invalidFieldListBuilder.toString()));
                        getDialogHelper().showErrorDialog(message);
                    }
                }
            }
        });
    }

    /**
     * The loading dialog stays up until onAccountSaved or onSaveError dismisses it; the loaded
     * country array is handed over with the save.
     */
    private void submitUpdate() {
        getDialogHelper().showLoadingDialog();
        domain.saveUser(countries);
    }

    /**
     * Clears the built views before asking the domain to refresh, so that rebuilt fields are not
     * appended after the old ones.
     */
    @Override
    protected void onAccountMissing() {
        fieldContainer.removeAllViews();
        domain.refreshAll();
        getDialogHelper().showLoadingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any loading dialog is dropped and pending domain requests are cancelled; onResume starts
        // a fresh country load.
        getDialogHelper().dismissProgressDialog();
        domain.cancelRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current field values into the client before it is parcelled, so unsaved edits
        // are restored in onCreateView.
        domain.applyFieldsToClient(client);
        outState.putParcelable(SAVED_MODIFIED_CLIENT, client);
    }

    /**
     * Keeps only the listed profile fields. Any other field has its required flag cleared and is
     * then removed, so it is neither built nor left demanding a value.
     */
    private void removeUnsupportedFields(List<CreateAccountViewDomain.AccountField> fields) {
        for (Iterator<CreateAccountViewDomain.AccountField> iterator = fields.iterator(); iterator.hasNext(); ) {
            CreateAccountViewDomain.AccountField field = iterator.next();
            switch (field) {
                // Leave these supported fields in
                case FirstName:
                case LastName:
                case Gender:
                case AddressLine1:
                case City:
                case Country:
                case State:
                case BirthDate:
                case EmailOptIn:
                case MobilePhone:
                    break;

                // All other fields are not supported and are not preserved
                default:
                    // AccountField is an enum, so this flag change stays on the shared constant
                    // beyond this list.
                    field.setRequired(false);
                    iterator.remove();
            }
        }
    }

    /**
     * Chooses the client, applies a pending signature, fills the field values, then builds one
     * view per field in list order; several fields get extra setup, and section headers are added
     * before the emergency-contact and liability views.
     */
    @Override
    public void onFieldsRequired(List<CreateAccountViewDomain.AccountField> fields) {
        // The order of precedence is the restored client, then the session client, then one built
        // from the SessionManager user; the field list is trimmed only in that last case.
        if (client == null) {
            client = getApplicationInstance().getSession().getClient();

            if (client == null && SessionManager.getUser() != null) {
                client = UserHelper.clientFromUser(SessionManager.getUser(), client);

                // Remove leftover profile fields which aren't supported
                removeUnsupportedFields(fields);
            }
        }

        // Runs before populateFields, so a signature completed since the last build reaches the
        // client before its values fill the fields.
        applyLiabilityRelease();
        domain.populateFields(client);

        View view;

        for (CreateAccountViewDomain.AccountField field : fields) {
            view = field.createView(getActivity());

            if (field.equals(CreateAccountViewDomain.AccountField.ReferredBy)) {

                // These casts rely on createView returning the matching widget type for each of
                // these fields.
                CreateAccountFieldSpinner spinner = (CreateAccountFieldSpinner) view;
                spinner.setStringItems(domain.getReferralTypes());
                spinner.setWidgetValue(CreateAccountViewDomain.AccountField.ReferredBy.getInfo().getValue());

            } else if (field.equals(CreateAccountViewDomain.AccountField.HomeLocation)) {

                CreateAccountFieldSpinner spinner = (CreateAccountFieldSpinner) view;

                List<CreateAccountFieldSpinner.FieldSpinnerItem> items = new ArrayList<>();

                // Each location becomes an item showing its name, with its id as a string for the
                // value, so the stored HomeLocation value can select it.
                for (Location loc : domain.getLocations()) {
                    CreateAccountFieldSpinner.FieldSpinnerItem item = new CreateAccountFieldSpinner.FieldSpinnerItem();
                    item.setName(loc.getName());
                    item.setValue(String.valueOf(loc.getId()));
                    items.add(item);
                }

                spinner.setItems(items);
                spinner.setWidgetValue(CreateAccountViewDomain.AccountField.HomeLocation.getInfo().getValue());

            } else if (field.equals(CreateAccountViewDomain.AccountField.BirthDate)) {

                // Starts at the current time, so when parsing fails the date picker opens on
                // today.
                Calendar date = Calendar.getInstance();
                // The birth date value is parsed in yyyy-MM-dd format
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    date.setTime(sdf.parse(CreateAccountViewDomain.AccountField.BirthDate.getInfo().getValue()));
                } catch (ParseException e) {
                    Logger.debug("Failed to parse birthdate");
                }
                ((CreateAccountFieldDate) view).setDialogHelper(getDialogHelper());
                ((CreateAccountFieldDate) view).setDefaultDate(date);
                ((CreateAccountFieldDate) view).updateDialogListener();

            } else if (field.equals(CreateAccountViewDomain.AccountField.EmergencyContactInfoName)) {

                // The header is added straight to the container, ahead of the field's own view, so
                // the section title sits above it.
                View headerView = getActivity().getLayoutInflater().inflate(R.layout.collapsible_header_row, fieldContainer, false);
                TextView header = (TextView) headerView.findViewById(android.R.id.text1);
                header.setText(R.string.create_account_label_emergency_contact_info_header);
                fieldContainer.addView(headerView);

            } else if (field.equals(CreateAccountViewDomain.AccountField.LiabilityRelease)) {

                View headerView = getActivity().getLayoutInflater().inflate(R.layout.collapsible_header_row, fieldContainer, false);
                TextView header = (TextView) headerView.findViewById(android.R.id.text1);
                header.setText(R.string.create_account_label_liability_release);
                fieldContainer.addView(headerView);

                // The contact session is captured now; its site id string is turned into an int
                // extra only when the signature button is tapped.
                final ApiSession apiSession = AppSession.getInstance(getContext()).getContact();
                ((CreateAccountFieldAgreeText) view).setAgreementText(domain.getLiabilityRelease().getText());
                ((CreateAccountFieldAgreeText) view).setSignatureOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The result of this activity arrives in onActivityResult under
                        // REQUEST_CODE_LIABILITY.
                        Intent i = new Intent(getContext(), LiabilitySignatureActivity.class);
                        Bundle extras = new Bundle();
                        extras.putParcelable("KEY_BUNDLE_LIABILITY_RELEASE", domain.getLiabilityRelease());
                        extras.putInt("KEY_BUNDLE_SITEID", Integer.valueOf(apiSession.getSiteid()));
                        i.putExtras(extras);
                        startActivityForResult(i, REQUEST_CODE_LIABILITY);
                    }
                });
            } else if (field.equals(CreateAccountViewDomain.AccountField.State)) {
                // Fills the province spinner now if provinces are already loaded; otherwise
                // onProvincesLoaded fills it later.
                stateFieldAdded = true;
                provinceSpinner = (CreateAccountFieldProvinceSpinner) view;
                populateProvinces();
            } else if (field.equals(CreateAccountViewDomain.AccountField.Country)) {
                // Fills the country spinner now if countries are already loaded; otherwise
                // onCountriesLoaded does it.
                countrySpinner = (CreateAccountFieldCountry) view;
                populateCountries();
            }

            // some fields may have no view and will not be added to the container
            if (view != null) {
                fieldContainer.addView(view);
            }
        }

        // Change the ime action to "Done" for the last item that is a TextView
        for (int i = fieldContainer.getChildCount() - 1; i > 0; i--) {
            View child = fieldContainer.getChildAt(i);
            if (child instanceof CreateAccountFieldView) {
                CreateAccountFieldView fieldView = (CreateAccountFieldView) child;
                if (fieldView.getWidget() instanceof TextView) {
                    ((TextView) fieldView.getWidget()).setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                }
            }
        }

        // Closes the loading dialog shown by onAccountMissing once the form is built.
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * Works only once both the spinner and the countries exist. Each country becomes a name/code
     * item, and the default name is remembered by position: with three countries and
     * defaultCountryIndex 1, the second country's name is kept. That name is used only when the
     * stored Country value is null or empty.
     */
    private void populateCountries() {
        if (countrySpinner != null && countries != null) {
            List<CreateAccountFieldSpinner.FieldSpinnerItem> items = new ArrayList<>();
            int i = 0;
            String defaultCountryName = "";
            for (WorldRegionCountry country : countries) {
                CreateAccountFieldSpinner.FieldSpinnerItem item = new CreateAccountFieldSpinner.FieldSpinnerItem();
                item.setName(country.getName());
                item.setValue(country.getCode());
                items.add(item);
                if (i == defaultCountryIndex) {
                    defaultCountryName = country.getName();
                }
                i += 1;
            }

            countrySpinner.setItems(items);
            countrySpinner.setCountries(countries);

            String countryValue = CreateAccountViewDomain.AccountField.Country.getInfo().getValue();
            if (countryValue != null && !countryValue.isEmpty()) {
                countrySpinner.setWidgetValue(countryValue);
            } else if (!defaultCountryName.isEmpty()) {
                countrySpinner.setWidgetValue(defaultCountryName);
            }

            // Registered last, after items and value are set; later selection changes then reach
            // onCountrySelected.
            countrySpinner.setOnCountryChangedListener(this);
        }
    }

    private void populateProvinces() {
        if (provinceSpinner != null && provinces != null) {
            provinceSpinner.setUpProvinces(provinces);
            // An empty province list sets the spinner to "" instead of the stored State value.
            String provinceValue = provinces.length > 0 ? CreateAccountViewDomain.AccountField.State.getInfo().getValue() : "";
            provinceSpinner.setWidgetValue(provinceValue);
        }
    }

    @Override
    public void onFieldsError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(e);
    }

    @Override
    public void onCountriesLoaded(WorldRegionCountry[] countries, int defaultCountryIndex) {
        // Drops any loading dialog before storing the countries and filling the spinner.
        getDialogHelper().dismissProgressDialog();
        this.countries = countries;
        this.defaultCountryIndex = defaultCountryIndex;
        populateCountries();
    }

    @Override
    public void onCountriesError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onCountrySelected(WorldRegionCountry country) {
        // Without a State field, no province request is made and no loading dialog appears;
        // otherwise onProvincesLoaded or onProvincesError closes the dialog.
        if (stateFieldAdded) {
            // set up provinces if necessary.
            domain.loadProvinces(country);
            getDialogHelper().showLoadingDialog();
        }
    }

    @Override
    public void onProvincesLoaded(WorldRegionProvince[] provinces) {
        getDialogHelper().dismissProgressDialog();
        this.provinces = provinces;
        populateProvinces();
    }

    @Override
    public void onProvincesError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onAccountSaved(AddOrUpdateClientResponse response) {
        getDialogHelper().dismissProgressDialog();
        // On success, acknowledging the dialog returns to the previous screen through
        // popBackStackWithResult; on failure, the response's message resource is placed into the
        // update-error text.
        if (response.isSuccess()) {
            getDialogHelper().showDialog(
                    getString(R.string.profile_updatemyinfo_success),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainNavigationActivity) getActivity()).popBackStackWithResult(4095);
                        }
                    });
        } else {

            String errorMessage = getString(response.getHumanizedMessageResource());
            AlertMessage message = new AlertMessage(getString(R.string.profile_updatemyinfo_error_updating, errorMessage));
            getDialogHelper().showErrorDialog(message);
        }
    }

    @Override
    public void onSaveError(Exception saveError) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored, and result codes other than cancelled or OK leave the
        // flag unchanged.
        if (requestCode == REQUEST_CODE_LIABILITY) {
            switch (resultCode) {
                case LiabilitySignatureActivity.RESULT_CANCELED:
                    liabilityAgreed = false;
                    break;
                case LiabilitySignatureActivity.RESULT_OK:
                    liabilityAgreed = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies a signature only once: the flag is cleared after it is copied, and it is kept while
     * no client exists yet.
     */
    private void applyLiabilityRelease() {
        if (liabilityAgreed && client != null) {
            client.setLiabilityRelease(true);
            liabilityAgreed = false;
        }
    }
}
