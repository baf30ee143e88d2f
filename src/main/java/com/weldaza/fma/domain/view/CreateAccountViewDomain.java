/*
 * Backs the create or edit account form. The AccountField enum holds, for each form field, its
 * label, widget class, input type, validator, required flag and a CreateAccountFieldInfo that the
 * widget shares, so field values live in static enum state common to every instance of this
 * domain. refreshAll resets that state and starts the locations, liability release and
 * required-fields loads, and the last of these may start the referral types load; loadCountries
 * must be called separately. Each successful load sets a flag, and only when all five flags are
 * set does finishLoading hand the required fields to onFieldsRequired, while any load error
 * cancels every pending request and reports onFieldsError. Saving runs saveUser, which copies
 * field values onto the session client and updates the user, then submitAccount when the session
 * has a client.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.client.request.AddOrUpdateClientRequest;
import com.weldaza.fma.data.client.request.GetClientReferralTypesRequest;
import com.weldaza.fma.client.request.GetLocationsRequest;
import com.weldaza.fma.data.client.request.GetRequiredClientFieldsRequest;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientHelper;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.model.views.createaccount.ValidateBoolean;
import com.weldaza.fma.model.views.createaccount.ValidateEmptyText;
import com.weldaza.fma.model.views.createaccount.ValidateNull;
import com.weldaza.fma.session.ApiSession;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCheckbox;
import com.weldaza.fma.views.widgets.CreateAccountFieldCountry;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldGender;
import com.weldaza.fma.views.widgets.CreateAccountFieldLength50;
import com.weldaza.fma.views.widgets.CreateAccountFieldName;
import com.weldaza.fma.views.widgets.CreateAccountFieldPhoneNumber;
import com.weldaza.fma.views.widgets.CreateAccountFieldPostalCode;
import com.weldaza.fma.views.widgets.CreateAccountFieldProvinceSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldText;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.User;
import com.galrelor.domain.UserHelper;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.galrelor.android.util.log.Logger;

/**
 * Domain object for handling new account creation
 * 
 */
public class CreateAccountViewDomain extends ViewDomain {

    /**
     * Receives the country and province lists fetched by loadCountries and loadProvinces, with the
     * index of the preselected country; errors from those two loads come here rather than to
     * CreateAccountListener.
     */
    public interface WorldRegionListener {
        public void onCountrySelected(WorldRegionCountry country);

        public void onCountriesLoaded(WorldRegionCountry[] countries, int selectedCountry);

        public void onProvincesLoaded(WorldRegionProvince[] provinces);

        public void onCountriesError(Exception error);

        public void onProvincesError(Exception error);
    }

    /**
     * Form fields in declaration order; getSelectedFields and submitAccount walk values() in this
     * order. Because each constant owns its mutable info, required flag and validator, field state
     * is static and shared by every CreateAccountViewDomain instance.
     */
    public static enum AccountField {
        /**
         * Each constant passes label and hint resources, a widget class, an optional InputType
         * mask for text widgets, the default required flag and, for some, a non-default validator.
         * Country passes 0 as its hint, and HomeLocation reads AppSettings.homeLocationRequired
         * once, when the enum is initialised.
         */
        FirstName(R.string.create_account_label_first_name,
                R.string.create_account_label_first_name, CreateAccountFieldName.class, true), MiddleName(
                R.string.create_account_label_middle_name, R.string.create_account_label_middle_name,
                CreateAccountFieldName.class, false), LastName(R.string.create_account_label_last_name,
                R.string.create_account_label_last_name, CreateAccountFieldName.class, true), EmailOptIn(
                R.string.create_account_label_email_optin, R.string.create_account_label_email_optin,
                CreateAccountFieldCheckbox.class, true, new ValidateNull()), HomeLocation(
                R.string.create_account_label_homelocation, R.string.create_account_label_homelocation,
                CreateAccountFieldSpinner.class, AppSettings.homeLocationRequired), Gender(
                R.string.create_account_label_gender, R.string.create_account_label_gender,
                CreateAccountFieldGender.class, false), AddressLine1(R.string.create_account_label_address_line1,
                R.string.create_account_label_address_line1, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                false), City(R.string.create_account_label_city, R.string.create_account_label_city,
                CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                false), State(R.string.create_account_label_state, R.string.create_account_label_state,
                CreateAccountFieldProvinceSpinner.class, false), Country(
                R.string.create_account_label_country, 0,
                CreateAccountFieldCountry.class, true), PostalCode(
                R.string.create_account_label_postal_code, R.string.create_account_label_postal_code,
                CreateAccountFieldPostalCode.class, false), MobilePhone(
                R.string.create_account_label_mobile_phone, R.string.create_account_label_mobile_phone,
                CreateAccountFieldPhoneNumber.class, false), HomePhone(
                R.string.create_account_label_home_phone, R.string.create_account_label_home_phone,
                CreateAccountFieldPhoneNumber.class, false), WorkPhone(
                R.string.create_account_label_work_phone, R.string.create_account_label_work_phone,
                CreateAccountFieldPhoneNumber.class, false), BirthDate(
                R.string.create_account_label_birth_date, R.string.create_account_label_birth_date,
                CreateAccountFieldDate.class, false, new ValidateBirthDate()), ReferredBy(
                R.string.create_account_label_referred_by, R.string.create_account_label_referred_by,
                CreateAccountFieldSpinner.class, false), EmergencyContactInfoName(
                R.string.create_account_label_emergency_contact_info_name,
                R.string.create_account_label_emergency_contact_info_name,
                CreateAccountFieldLength50.class,
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                false), EmergencyContactInfoRelationship(
                R.string.create_account_label_emergency_contact_info_relationship,
                R.string.create_account_label_emergency_contact_info_relationship,
                CreateAccountFieldLength50.class, false), EmergencyContactInfoPhone(
                R.string.create_account_label_emergency_contact_info_phone,
                R.string.create_account_label_emergency_contact_info_phone,
                CreateAccountFieldPhoneNumber.class, false), LiabilityRelease(
                R.string.create_account_label_liability_release,
                R.string.create_account_label_liability_release,
                CreateAccountFieldAgreeText.class, false, new ValidateBoolean());

        private int labelResId;
        /**
         * -1 means no input type was declared; createView applies only values of zero or more, and
         * only to CreateAccountFieldText widgets.
         */
        private int inputType = -1;
        /**
         * Instantiated reflectively through its (Context) constructor in createView.
         */
        private Class<? extends CreateAccountFieldView<?>> viewClass;
        private boolean visible;
        /**
         * Current required flag, raised by setRequired after server loads; getSelectedFields
         * treats the required fields as the ones passed to the listener, validated and submitted.
         */
        private boolean required;
        /**
         * The declared default; resetFields copies it back into required, so marks set during an
         * earlier load are undone.
         */
        private boolean requiredInConsumerMode;
        /**
         * Shared with the widget built by createView, so widget edits and values written by
         * populateFields or resetFields meet in this one object.
         */
        private CreateAccountFieldInfo info;
        /**
         * Checked against info in isValid; ValidateEmptyText unless the constant supplied another.
         */
        private ValidateField<CreateAccountFieldInfo> validator;

        /**
         * Base constructor: required and requiredInConsumerMode start equal, and the parameter
         * name is the constant's name(), which submitAccount uses as the request key, e.g.
         * "FirstName".
         */
        private AccountField(int labelResId, int hintResId,
                Class<? extends CreateAccountFieldView<?>> viewClass,
                boolean required) {
            this.required = required;
            this.requiredInConsumerMode = required;
            this.viewClass = viewClass;
            info = new CreateAccountFieldInfo();
            info.setHint(hintResId);
            info.setLabel(labelResId);
            info.setParameterName(name());
            validator = new ValidateEmptyText();
            this.labelResId = labelResId;
        }

        /**
         * Limited to CreateAccountFieldText subclasses because createView applies the input type
         * only to those.
         */
        private AccountField(int labelResId, int hintResId,
                Class<? extends CreateAccountFieldText> viewClass, int inputType, boolean required) {
            this(labelResId, hintResId, viewClass, required);
            this.inputType = inputType;
        }

        /**
         * Replaces the default empty-text validator, as EmailOptIn, BirthDate and LiabilityRelease
         * do.
         */
        private AccountField(int labelResId,
                int hintResId, Class<? extends CreateAccountFieldView<?>> viewClass,
                boolean required, ValidateField<CreateAccountFieldInfo> validator) {
            this(labelResId, hintResId, viewClass, required);
            this.validator = validator;
        }

        /**
         * Builds the widget for this field, or returns null when viewClass is null or its
         * (Context) constructor throws; the exception is only printed. The view is tagged with
         * this constant so a caller can map it back to its field.
         */
        public View createView(Context context) {
            // Try and ensure only values specific to the view class are transferred
            String value = info.getValue();
            CreateAccountFieldView<?> view = null;
            if (viewClass != null) {
                try {
                    view = viewClass.getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (view != null) {
                view.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                view.setInfo(info);  // Set info so that info object and view share a reference
                // Both checks are needed: only CreateAccountFieldText has setInputType, and -1
                // means none was declared.
                if (view instanceof CreateAccountFieldText && inputType >= 0) {
                    ((CreateAccountFieldText)view).setInputType(inputType);
                }
                view.setTag(this);
                view.setWidgetValue(value);
            }
            return view;
        }

        public CreateAccountFieldInfo getInfo() {
            return info;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * Runs the field's validator on the shared info, so the result reflects whatever value the
         * widget last wrote there.
         */
        public boolean isValid() {
            return validator.validate(info);
        }

        public boolean isRequiredInConsumerMode() {
            return requiredInConsumerMode;
        }

        public int getLabelResId() {
            return labelResId;
        }
    }

    /**
     * Results of loading the field set and of saving. onFieldsRequired fires at most once per
     * complete load, and load failures go to onFieldsError.
     */
    public static interface CreateAccountListener {
        /**
         * Called after a save with the server response, or with a locally built Success response
         * when only the user was updated; it is called even when the response does not report
         * success.
         */
        public void onAccountSaved(AddOrUpdateClientResponse response);

        /**
         * Receives the required fields in enum order once every load has finished since the last
         * reset.
         */
        public void onFieldsRequired(List<AccountField> fields);

        public void onFieldsError(Exception error);

        /**
         * Receives update-user and add-or-update client errors; load errors go to onFieldsError
         * instead.
         */
        public void onSaveError(Exception error);
    }

    /**
     * Source of the current client, the contact's site id and the site settings; a successful
     * submit stores the saved client back here.
     */
    private AppSession session;

    private GetRequiredClientFieldsRequest requiredFieldsRequest;
    private AddOrUpdateClientRequest addOrUpdateRequest;
    private GetClientReferralTypesRequest referralTypesRequest;

    /**
     * Set when the server lists State as required; resetFields does not clear it, so it stays true
     * for the life of this instance.
     */
    private boolean stateRequired = false;

    /**
     * Readiness flags, one per load; isReady needs all five, and resetFields clears them.
     */
    private boolean referralTypesLoaded = false;
    private boolean requiredFieldsLoaded = false;
    private boolean liabilityLoaded = false;
    private boolean countriesLoaded = false;
    private boolean locationsLoaded = false;

    /**
     * Null until the liability load succeeds; finishLoading reports an error if it is still null.
     */
    private LiabilityRelease liabilityRelease;
    /**
     * Kept as the same list object for the whole instance; loads clear and refill it, so the list
     * returned by getReferralTypes follows later loads. The locations list works the same way.
     */
    private List<String> referralTypes = new ArrayList<String>();

    private GetLocationsRequest locationsRequest;
    private List<Location> locations = new ArrayList<Location>();

    private CreateAccountListener resultListener;
    private WorldRegionListener regionListener;

    /**
     * Held so that a newer call of the same load, or cancelRequests, can cancel the request in
     * flight.
     */
    private Request<WorldRegionCountry[]> countriesRequest;
    private Request<WorldRegionProvince[]> provincesRequest;
    private Request<Void> saveUserRequest;

    /**
     * Resets the shared field state at once, discarding values left in the enum by any earlier
     * instance.
     */
    public CreateAccountViewDomain(AppSession session, CreateAccountListener listener) {
        this.session = session;
        this.resultListener = listener;
        resetFields();
    }

    @Override
    public void cancelRequests() {
        if (requiredFieldsRequest != null) {
            requiredFieldsRequest.cancel();
            requiredFieldsRequest = null;
        }

        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
            addOrUpdateRequest = null;
        }

        if (referralTypesRequest != null) {
            referralTypesRequest.cancel();
            referralTypesRequest = null;
        }

        if (locationsRequest != null) {
            locationsRequest.cancel();
            locationsRequest = null;
        }

        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
            addOrUpdateRequest = null;
        }

        if (countriesRequest != null) {
            countriesRequest.cancel();
            countriesRequest = null;
        }

        if (provincesRequest != null) {
            provincesRequest.cancel();
            provincesRequest = null;
        }

        if (saveUserRequest != null) {
            saveUserRequest.cancel();
            saveUserRequest = null;
        }
    }

    /** Reset all of the field values and readiness flags */
    private void resetFields() {
        referralTypesLoaded = false;
        countriesLoaded = false;
        locationsLoaded = false;
        liabilityLoaded = false;
        requiredFieldsLoaded = false;
        for (AccountField field : AccountField.values()) {
            if (AccountField.EmailOptIn.equals(field)) {
                field.getInfo().setValue("false");
            }
            else {
                field.getInfo().setValue("");
            }

            field.setRequired(field.isRequiredInConsumerMode());
        }
    }

    /**
     * Starts from the session client, or a blank Client when there is none, merges in the current
     * SessionManager user through ClientHelper.updateClient, then fills only the fields that are
     * still unfilled.
     */
    public void prefillFromSession() {
        Client client = session.getClient();
        if (client == null) {
            client = new Client();
        }
        ClientHelper.updateClient(client, SessionManager.getUser());
        populateFields(client);
    }

    /** Fill the empty field values with the values from the supplied client */
    public void populateFields(Client client) {
        if (client != null) {
            for (AccountField field : AccountField.values()) {
                if (TextUtils.isEmpty(field.getInfo().getValue())
                        || field.getInfo().getValue().equals("false")) {
                    Integer locId;
                    switch (field) {
                        case EmailOptIn:
                            // Lower-cased, so a value such as "True" becomes "true".
                            field.getInfo().setValue(client.getEmailOptIn().toLowerCase());
                            break;
                        case FirstName:
                            field.getInfo().setValue(client.getFirstName());
                            break;
                        case MiddleName:
                            field.getInfo().setValue(client.getMiddleName());
                            break;
                        case LastName:
                            field.getInfo().setValue(client.getLastName());
                            break;
                        case Gender:
                            if (client.getGender() != null) {
                                // A null gender leaves the field as it was.
                                field.getInfo().setValue(client.getGender().toLowerCase());
                            }
                            break;
                        case AddressLine1:
                            field.getInfo().setValue(client.getAddressLine1());
                            break;
                        case Country:
                            field.getInfo().setValue(client.getCountry());
                            break;
                        case City:
                            field.getInfo().setValue(client.getCity());
                            break;
                        case State:
                            field.getInfo().setValue(client.getState());
                            break;
                        case PostalCode:
                            field.getInfo().setValue(client.getPostalCode());
                            break;
                        case MobilePhone:
                            field.getInfo().setValue(client.getMobilePhone());
                            break;
                        case HomePhone:
                            field.getInfo().setValue(client.getHomePhone());
                            break;
                        case WorkPhone:
                            field.getInfo().setValue(client.getWorkPhone());
                            break;
                        case BirthDate:
                            // Formatted as yyyy-MM-dd in the US locale, the same pattern that
                            // applyFieldsToClient parses; 5 March 1990 becomes "1990-03-05". A
                            // null birth date leaves the field unchanged.
                            if (client.getBirthDate() != null) {
                                SimpleDateFormat format =
                                        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                String text = format.format(client.getBirthDate());
                                field.getInfo().setValue(text);
                            }
                            break;
                        case ReferredBy:
                            field.getInfo().setValue(client.getReferredBy());
                            break;
                        case EmergencyContactInfoName:
                            field.getInfo().setValue(client.getEmergencyContactInfoName());
                            break;
                        case EmergencyContactInfoRelationship:
                            field
                                    .getInfo()
                                    .setValue(client.getEmergencyContactInfoRelationship());
                            break;
                        case EmergencyContactInfoPhone:
                            field.getInfo().setValue(client.getEmergencyContactInfoPhone());
                            break;
                        case HomeLocation:
                            // The location id is stored as text, e.g. 12 becomes "12"; with no
                            // home location, or no id on it, the value becomes null.
                            locId =
                                    client.getHomeLocation() != null ? client.getHomeLocation()
                                            .getId() : null;
                            field.getInfo().setValue(locId != null ? String.valueOf(locId) : null);
                            break;
                        case LiabilityRelease:
                            // A null liability release means not accepted and becomes "false";
                            // Boolean.TRUE becomes "true".
                            String value =
                                    client.getLiabilityRelease() != null ? client
                                            .getLiabilityRelease().toString() : "false";
                            field.getInfo().setValue(value);
                            break;
                    }
                }

            }
        }

    }

    /** Apply the edited fields to the supplied Client */
    public Client applyFieldsToClient(Client client) {
        if (client != null) {
            for (AccountField field : AccountField.values()) {
                // When State is required and its value is null, the client's state is blanked. The
                // null value is then skipped by the copy below, so the client ends with "" instead
                // of its old state.
                if (stateRequired && field.equals(AccountField.State)) {
                    if (field.getInfo().getValue() == null) {
                        client.setState("");
                    }
                }
                // Empty and null values are skipped, so clearing a field in the form does not
                // clear the client's value.
                if (field.getInfo().getValue() != null && !"".equals(field.getInfo().getValue())) {
                    switch (field) {
                        case EmailOptIn:
                            client.setEmailOptIn(field.getInfo().getValue());
                            break;
                        case FirstName:
                            client.setFirstName(field.getInfo().getValue());
                            break;
                        case MiddleName:
                            client.setMiddleName(field.getInfo().getValue());
                            break;
                        case LastName:
                            client.setLastName(field.getInfo().getValue());
                            break;
                        case Gender:
                            client.setGender(field.getInfo().getValue());
                            break;
                        case AddressLine1:
                            client.setAddressLine1(field.getInfo().getValue());
                            break;
                        case Country:
                            client.setCountry(field.getInfo().getValue());
                            break;
                        case City:
                            client.setCity(field.getInfo().getValue());
                            break;
                        case State:
                            client.setState(field.getInfo().getValue());
                            break;
                        case PostalCode:
                            client.setPostalCode(field.getInfo().getValue());
                            break;
                        case MobilePhone:
                            client.setMobilePhone(field.getInfo().getValue());
                            break;
                        case HomePhone:
                            client.setHomePhone(field.getInfo().getValue());
                            break;
                        case WorkPhone:
                            client.setWorkPhone(field.getInfo().getValue());
                            break;
                        case BirthDate:
                            // Parses the same yyyy-MM-dd form that populateFields writes; text
                            // that does not parse is logged and the client's birth date is left as
                            // it was.
                            try {
                                SimpleDateFormat format =
                                        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                Date birthDate = format.parse(field.getInfo().getValue());
                                client.setBirthDate(birthDate);
                            }
                            catch (ParseException e) {
                                Logger.debug("Failed to parse birthdate");
                            }
                            break;
                        case ReferredBy:
                            client.setReferredBy(field.getInfo().getValue());
                            break;
                        case EmergencyContactInfoName:
                            client.setEmergencyContactInfoName(field.getInfo().getValue());
                            break;
                        case EmergencyContactInfoRelationship:
                            client.setEmergencyContactInfoRelationship(field.getInfo().getValue());
                            break;
                        case EmergencyContactInfoPhone:
                            client.setEmergencyContactInfoPhone(field.getInfo().getValue());
                            break;
                        case HomeLocation:
                            // Only the id is set on a new Location; text that is not an integer
                            // makes Integer.valueOf throw NumberFormatException out of this
                            // method.
                            Location loc = new Location();
                            loc.setId(Integer.valueOf(field.getInfo().getValue()));
                            client.setHomeLocation(loc);
                            break;
                        case LiabilityRelease:
                            // Boolean.valueOf yields true only for "true" in any letter case; any
                            // other text becomes false.
                            client.setLiabilityRelease(Boolean.valueOf(field.getInfo().getValue()));
                            break;
                    }
                }
            }
        }
        else {
            client = null;
        }
        return client;
    }

    /** Fetch all of the fields used on the create account screen */
    public void refreshAll() {
        resetFields();
        // Load locations
        loadLocations();
        // Load liability release
        loadLiabilityRelease();
        // Load required fields (and referral types)
        loadRequiredFields();
    }

    /**
     * Requests locations only when AppSettings.homeLocationRequired is set; otherwise the flag is
     * set at once, with no readiness check here.
     */
    public void loadLocations() {
        if (AppSettings.homeLocationRequired) {
            locationsLoaded = false;
            if (locationsRequest != null) {
                locationsRequest.cancel();
            }
            locationsRequest =
                    new GetLocationsRequest(new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error empties the list and goes through notifyError, which also
                            // cancels the other loads.
                            locations.clear();
                            notifyError(error);
                        }
                    }, new Listener<GetLocationsResponse>() {
                        @Override
                        public void onResponse(GetLocationsResponse response) {
                            locations.clear();
                            locations.addAll(response.getLocations());
                            // Only the first success after a reset sets the flag and checks
                            // readiness; a later response still refreshes the list.
                            if (!locationsLoaded) {
                                locationsLoaded = true;
                                notifyIfReady();
                            }
                        }
                    });
            locationsRequest.send();
        }
        else {
            locationsLoaded = true;
        }
    }

    /**
     * Started from the required-fields response only when the server lists ReferredBy. Any earlier
     * referral request is cancelled first, so only the newest one can deliver.
     */
    private void loadReferralTypes() {
        if (referralTypesRequest != null) {
            referralTypesRequest.cancel();
        }
        referralTypesRequest =
                new GetClientReferralTypesRequest(new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        referralTypes.clear();
                        notifyError(error);
                    }
                }, new Listener<GetClientReferralTypesResponse>() {
                    @Override
                    public void onResponse(GetClientReferralTypesResponse response) {
                        referralTypes.clear();
                        referralTypes.addAll(response.getClientReferralTypes());
                        // After readiness, finishLoading fails if ReferredBy is required and this
                        // list came back empty.
                        if (!referralTypesLoaded) {
                            referralTypesLoaded = true;
                            notifyIfReady();
                        }
                    }
                });
        referralTypesRequest.send();
    }

    private void loadLiabilityRelease() {
        // The liability release is fetched for the contact's site id, parsed with Integer.valueOf.
        // With no contact nothing is requested and liabilityLoaded stays false.
        ApiSession contact = session.getContact();
        if (contact != null) {
            ApiManager.getInstance()
                    .getLocationRequests()
                    .getLiabilityRelease(Integer.valueOf(contact.getSiteid()), new Listener<LiabilityRelease>() {
                        @Override
                        public void onResponse(LiabilityRelease response) {
                            liabilityRelease = response;
                            // Mark liability required if the site requires it in consumer mode
                            if (liabilityRelease.isRequireInConsumerMode()) {
                                // This only raises the flag; resetFields restores the declared
                                // default before the next load.
                                AccountField.LiabilityRelease.setRequired(true);
                            }
                            liabilityLoaded = true;
                            notifyIfReady();
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            liabilityRelease = null;
                            notifyError(error);
                        }
                    });
        }
    }

    /**
     * Marks the fields the server names as required, then decides whether the referral types load
     * is needed. Most server names match enum names, but EmergContact marks all three emergency
     * contact fields and IsMale marks Gender; unrecognised names are ignored.
     */
    private void loadRequiredFields() {
        if (requiredFieldsRequest != null) {
            requiredFieldsRequest.cancel();
        }
        requiredFieldsRequest =
                new GetRequiredClientFieldsRequest(new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Will not receive requiredFields or referralTypes notifications
                        notifyError(error);
                    }
                }, new Listener<GetRequiredClientFieldsResponse>() {
                    @Override
                    public void onResponse(GetRequiredClientFieldsResponse response) {
                        // Records whether ReferredBy appeared in the server's list.
                        boolean referralTypesProcessed = false;
                        // Set the fields that the server has marked as required
                        for (String fieldName : response.getRequiredClientFields()) {
                            if (AccountField.AddressLine1.name().equals(fieldName)) {
                                AccountField.AddressLine1.setRequired(true);
                            }
                            else if (AccountField.State.name().equals(fieldName)) {
                                stateRequired = true;
                                AccountField.State.setRequired(true);
                            }
                            else if (AccountField.City.name().equals(fieldName)) {
                                AccountField.City.setRequired(true);
                            }
                            else if (AccountField.PostalCode.name().equals(fieldName)) {
                                AccountField.PostalCode.setRequired(true);
                            }
                            else if (AccountField.HomePhone.name().equals(fieldName)) {
                                AccountField.HomePhone.setRequired(true);
                            }
                            else if (AccountField.MiddleName.name().equals(fieldName)) {
                                AccountField.MiddleName.setRequired(true);
                            }
                            else if (AccountField.BirthDate.name().equals(fieldName)) {
                                AccountField.BirthDate.setRequired(true);
                            }
                            else if (AccountField.MobilePhone.name().equals(fieldName)) {
                                AccountField.MobilePhone.setRequired(true);
                            }
                            else if (AccountField.WorkPhone.name().equals(fieldName)) {
                                AccountField.WorkPhone.setRequired(true);
                            }
                            else if ("EmergContact".equals(fieldName)) {
                                AccountField.EmergencyContactInfoName.setRequired(true);
                                AccountField.EmergencyContactInfoPhone.setRequired(true);
                                AccountField.EmergencyContactInfoRelationship.setRequired(true);
                            }
                            else if ("IsMale".equals(fieldName)) {
                                AccountField.Gender.setRequired(true);
                            }
                            else if (AccountField.ReferredBy.name().equals(fieldName)) {
                                AccountField.ReferredBy.setRequired(true);
                                // Load referral types if we need to have it as a required field
                                loadReferralTypes();
                                referralTypesProcessed = true;
                            }
                        }
                        // Without ReferredBy, any referral request left from an earlier load is
                        // cancelled and its flag is set directly, so readiness does not wait for
                        // it.
                        if (!referralTypesProcessed) {
                            if (referralTypesRequest != null) {
                                referralTypesRequest.cancel();
                            }
                            referralTypesLoaded = true;
                        }
                        // isReady can only be true here if requiredFieldsLoaded was already set by
                        // an earlier response without a reset, so this guard keeps finishLoading
                        // from running twice.
                        if (!isReady()) {
                            requiredFieldsLoaded = true;
                            notifyIfReady();
                        }
                    }
                });
        requiredFieldsRequest.send();
    }

    /**
     * A null error is replaced with the generic network error message before being passed to
     * onFieldsError.
     */
    private void notifyError(Exception error) {
        cancelRequests();
        if (resultListener != null) {
            if (error == null) {
                error =
                        new Exception(Application.getInstance().getString(
                                R.string.network_operation_error));
            }
            resultListener.onFieldsError(error);
        }
    }

    /**
     * True only when all five loads have finished since the last reset.
     */
    private synchronized boolean isReady() {
        return referralTypesLoaded && requiredFieldsLoaded && liabilityLoaded && countriesLoaded && locationsLoaded;
    }

    private void notifyIfReady() {
        if (isReady()) {
            finishLoading();
        }
    }

    /**
     * Runs once readiness is reached. A required ReferredBy with no referral types, or a missing
     * liability release, reports the generic network error through notifyError(null); otherwise
     * the required fields go to onFieldsRequired.
     */
    private void finishLoading() {
        // If the referredBy is a required field and we have no items, we can't submit
        if ((AccountField.ReferredBy.isRequired() && referralTypes.isEmpty())
                || liabilityRelease == null) {
            // Notify that we have failed to retrieve data
            notifyError(null);
        }
        else {
            // Process the field list and notify that required fields have been loaded
            List<AccountField> fields = getSelectedFields();
            resultListener.onFieldsRequired(fields);
        }
    }

    /**
     * Returns the required fields in enum declaration order. Optional fields are never included,
     * so they are not passed to onFieldsRequired, validated by validateAll or submitted by
     * submitAccount.
     */
    private List<AccountField> getSelectedFields() {
        List<AccountField> fields = new ArrayList<AccountField>();
        for (AccountField field : AccountField.values()) {
            if (field.isRequired()) {
                fields.add(field);
            }
        }
        return fields;
    }

    public LiabilityRelease getLiabilityRelease() {
        return liabilityRelease;
    }

    public List<String> getReferralTypes() {
        return referralTypes;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Must be set before the countries response arrives: without a listener that response is
     * dropped and countriesLoaded is never set.
     */
    public void setWorldRegionListener(WorldRegionListener listener) {
        this.regionListener = listener;
    }

    /**
     * Fetches countries, picks a preselected index and reports it to regionListener, then sets
     * countriesLoaded and checks readiness. The country code comes from the site's location code,
     * else the studio code, else the device locale's country. All of this runs only when
     * regionListener and session.getMboSettings() are both non-null.
     */
    public void loadCountries() {
        // Get country list
        if (countriesRequest != null) {
            countriesRequest.cancel();
        }
        countriesRequest =
                ApiManager.getInstance().getUserApi()
                        .getWorldRegionCountries(new Listener<WorldRegionCountry[]>() {
                            @Override
                            public void onResponse(WorldRegionCountry[] countries) {
                                if (regionListener != null) {
                                    // Get the country from the site settings
                                    String code = null;
                                    if (session.getMboSettings() != null) {
                                        final String locationCountryCode =
                                                session.getMboSettings().getLocationCountryCode();
                                        final String studioCountryCode =
                                                session.getMboSettings().getStudioCountryCode();
                                        if (locationCountryCode != null
                                                && !locationCountryCode.isEmpty()) {
                                            code = locationCountryCode;
                                        }
                                        else if (studioCountryCode != null
                                                && !studioCountryCode.isEmpty()) {
                                            code = studioCountryCode;
                                        }
                                        else {
                                            code = Locale.getDefault().getCountry();
                                        }

                                        // The first exact code match wins; e.g. code "CA" with
                                        // countries [US, CA, MX] gives 1. No code, or no match,
                                        // selects index 0.
                                        int selectedCountry = 0;
                                        boolean countrySelected = false;
                                        if (code != null && !code.isEmpty()) {
                                            int i = 0;
                                            for (WorldRegionCountry country : countries) {
                                                if (code.equals(country.getCode())) {
                                                    selectedCountry = i;
                                                    countrySelected = true;
                                                    break;
                                                }
                                                ++i;
                                            }
                                        }
                                        if (!countrySelected) {
                                            selectedCountry = 0; // Select the first country
                                        }

                                        // Notify listener
                                        regionListener.onCountriesLoaded(countries, selectedCountry);
                                        countriesLoaded = true;
                                        notifyIfReady();
                                    }
                                }
                            }
                        },
                                new ErrorListener() {
                                    // Errors go only to regionListener; countriesLoaded stays
                                    // false and notifyError is not called, so onFieldsRequired
                                    // does not fire.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (regionListener != null) {
                                            regionListener.onCountriesError(error);
                                        }
                                    }
                                });
    }

    /**
     * Provinces for the chosen country go straight to regionListener, and this load has no
     * readiness flag. A newer call cancels the previous request.
     */
    public void loadProvinces(WorldRegionCountry country) {
        if (provincesRequest != null) {
            provincesRequest.cancel();
        }
        provincesRequest =
                ApiManager.getInstance().getUserApi()
                        .getWorldRegionProvinces(country, new Listener<WorldRegionProvince[]>() {
                            @Override
                            public void onResponse(WorldRegionProvince[] provinces) {
                                if (regionListener != null) {
                                    regionListener.onProvincesLoaded(provinces);
                                }
                            }
                        },
                                new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (regionListener != null) {
                                            regionListener.onProvincesError(error);
                                        }
                                    }
                                });
    }

    /**
     * Uses &= rather than && so each required field's validator runs even after one fails;
     * validators returning true, false, true give false with all three run.
     */
    public boolean validateAll() {
        boolean valid = true;
        List<AccountField> fields = getSelectedFields();
        for (AccountField field : fields) {
            valid &= field.isValid();
        }
        return valid;
    }

    /**
     * Sends only the required fields, keyed by parameter name (the enum name) with their raw
     * values. For an update (isCreate false) the id comes from session.getClient(), so a session
     * client must exist; for a create the id stays null.
     */
    public void submitAccount(boolean isCreate) {
        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
        }
        Map<String, String> fieldValues = new HashMap<String, String>();
        for (AccountField field : getSelectedFields()) {
            CreateAccountFieldInfo info = field.getInfo();
            fieldValues.put(info.getParameterName(), info.getValue());
        }
        Client client = new Client();
        String clientId = null;
        if (!isCreate) {
            clientId = session.getClient().getId();
        }
        client.setId(clientId);
        addOrUpdateRequest =
                new AddOrUpdateClientRequest(client, fieldValues, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared so that a later submitAccount does not try to cancel a request
                        // that has already finished.
                        addOrUpdateRequest = null;
                        if (resultListener != null) {
                            resultListener.onSaveError(error);
                        }
                    }
                }, new Listener<AddOrUpdateClientResponse>() {
                    @Override
                    public void onResponse(AddOrUpdateClientResponse response) {
                        Client updatedClient = response.getClient();
                        // The session client is replaced only when the response reports success,
                        // but onAccountSaved receives the response either way, so the listener has
                        // to check it.
                        if (response.isSuccess()) {
                            session.setClient(updatedClient);
                        }
                        addOrUpdateRequest = null;
                        if (resultListener != null) {
                            resultListener.onAccountSaved(response);
                        }
                    }
                });
        addOrUpdateRequest.send();
    }

    /**
     * Copies field values onto the session client in place, or onto a blank Client, builds a User
     * from it and the SessionManager user, and sends an update. countries turns the user's country
     * code into a country name, matched case-insensitively, so "ca" takes the name of the country
     * with code "CA"; it must be non-null whenever the user has a country.
     */
    public void saveUser(final WorldRegionCountry[] countries) {
        if (saveUserRequest != null) {
            saveUserRequest.cancel();
        }
        Client client = session.getClient();
        if (client == null) {
            client = new Client();
        }
        client = applyFieldsToClient(client);
        final User user = UserHelper.userFromClient(client, SessionManager.getUser());
        if (!StringUtils.isEmpty(user.getCountry())) {
            for (WorldRegionCountry c : countries) {
                if (user.getCountry().equalsIgnoreCase(c.getCode())) {
                    user.setCountry(c.getName());
                    break;
                }
            }
        }
        saveUserRequest =
                ApiManager.getInstance()
                        .getUserApi()
                        .updateUser(user, new Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // On success the session user is replaced. A session with a client
                                // then continues with submitAccount(false), whose result reaches
                                // onAccountSaved or onSaveError; otherwise a Success response is
                                // built locally.
                                SessionManager.setUser(user);
                                if (session.hasClient()) {
                                    // If we have a client already, we should submit with
                                    // the client id
                                    submitAccount(false);
                                }
                                else if (resultListener != null) {
                                    // Only the user object is being updated
                                    AddOrUpdateClientResponse response2 =
                                            new AddOrUpdateClientResponse();
                                    response2.setStatus("Success");
                                    resultListener.onAccountSaved(response2);
                                }
                            }
                        },
                                new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Update-user errors go to onSaveError, and submitAccount
                                        // is not reached.
                                        if (resultListener != null) {
                                            resultListener.onSaveError(error);
                                        }
                                    }
                                });
    }
}
