/*
 * Runs a two-step account sign-up screen driven by CreateAccountPresenter. In the EMAIL_CHECK step
 * only the email field is editable and the other fields are hidden; Next validates the address and
 * asks the presenter to check it. The presenter's callbacks then move to CREATE_ACCOUNT, offer
 * another screen when the address is taken, or show a network error. In CREATE_ACCOUNT the email
 * is locked, the name, password, gender and country fields are shown, and Next sends them with the
 * session's site ID to the presenter. updateFieldVisibility ties the email field's enabled state
 * to the step, and validateInputs reads that state to pick which fields to check.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.CreateAccountPresenter;
import com.weldaza.fma.error.ServiceException;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.util.PasswordValidator;
import com.weldaza.fma.util.ValidationBinder;
import com.weldaza.fma.views.AuthenticationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.domain.WorldRegionCountry;

import java.util.Locale;

/**
 * Acts as its own click, editor-action and presenter-callback listener, so every asynchronous
 * result comes back through the callback methods in this class.
 */
public class ConnectAccountFragment extends BaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, CreateAccountPresenter.CreateAccountCallbacks {

    private TextInputLayout firstNameLayout;
    private TextInputEditText firstNameInput;
    private TextInputLayout lastNameLayout;
    private TextInputEditText lastNameInput;
    private TextInputLayout emailLayout;
    private TextInputEditText emailInput;
    private TextInputLayout passwordLayout;
    private TextInputEditText passwordInput;
    private TextInputLayout confirmPasswordLayout;
    private TextInputEditText confirmPasswordInput;
    private Toolbar toolbar;
    private View fieldsContainer;
    private Button nextButton;
    private Spinner genderSpinner;
    private Spinner countrySpinner;

    /**
     * Created in onCreateView, separately from BaseFragment's lazy helper. It shows the loading
     * dialog, and every presenter callback here uses it to dismiss that dialog.
     */
    private DialogHelper dialogHelper2;

    private CreateAccountPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_connect_account, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.create_account);

        // Picks the back chevron by the default locale's layout direction so it points toward the
        // start edge: right-pointing in right-to-left locales, left-pointing otherwise.
        boolean isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;

        IconDrawable imageDrawable = new IconDrawable(getContext(),
                isRtl ? FontAwesomeIcons.fa_chevron_right : FontAwesomeIcons.fa_chevron_left)
                .colorRes(R.color.navigationBarItems)
                .actionBarSize();
        toolbar.setNavigationIcon(imageDrawable);

        // Back navigation casts the host to AuthenticationActivity, so this fragment must be
        // hosted by that activity or the click throws ClassCastException.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).navigateBack();
            }
        });

        // Email view
        emailLayout = (TextInputLayout) view.findViewById(R.id.container_email);
        emailInput= (TextInputEditText) view.findViewById(R.id.email);
        IconDrawable emailIcon = new IconDrawable(getContext(), FontAwesomeIcons.fa_envelope_o)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(24);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emailInput, emailIcon, null, null, null);

        // First Name view
        firstNameLayout = (TextInputLayout) view.findViewById(R.id.container_first_name);
        firstNameInput = (TextInputEditText) view.findViewById(R.id.first_name);
        IconDrawable userIcon = new IconDrawable(getContext(), FontAwesomeIcons.fa_user)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(24);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(firstNameInput, userIcon, null, null, null);

        // Last Name view
        lastNameLayout = (TextInputLayout) view.findViewById(R.id.container_last_name);
        lastNameInput = (TextInputEditText) view.findViewById(R.id.last_name);

        // Fields container
        fieldsContainer = view.findViewById(R.id.create_account_fields);

        // Gender view
        genderSpinner = (Spinner) view.findViewById(R.id.gender);

        // Country view
        countrySpinner = (Spinner) view.findViewById(R.id.country);


        // Password view
        passwordLayout = (TextInputLayout) view.findViewById(R.id.container_password);
        confirmPasswordInput = (TextInputEditText) view.findViewById(R.id.verify_password);

        // Confirm password view
        confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.container_password_confirmation);
        passwordInput = (TextInputEditText) view.findViewById(R.id.password);

        // One lock drawable instance is set as the start icon on both password fields.
        IconDrawable lockIcon = new IconDrawable(getContext(), FontAwesomeIcons.fa_lock)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(24);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(passwordInput, lockIcon, null, null, null);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(confirmPasswordInput, lockIcon, null, null, null);

        // Next button
        nextButton = (Button) view.findViewById(R.id.button_next);
        ButtonStyler.styleButton(nextButton, ContextCompat.getColor(getContext(), R.color.successAction));
        nextButton.setOnClickListener(this);


        lastNameInput.setOnEditorActionListener(this);

        dialogHelper2 = new DialogHelper(getActivity());
        presenter = new CreateAccountPresenter(this);

        // The step is set to EMAIL_CHECK before any saved state is handed to presenter.onCreate.
        // The fields for whichever step the presenter then reports are laid out later, in
        // onResume.
        presenter.setStep(CreateAccountPresenter.CreateAccountStep.EMAIL_CHECK);

        if (savedInstanceState != null) {
            presenter.onCreate(savedInstanceState);
        }

        // Gender labels come from the presenter. The selected spinner position is later turned
        // back into an API value with getGenderApiString, so the adapter keeps the presenter's
        // order.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(), R.layout.create_account_spinner_selected_row, presenter.getGenderDisplayNames(getActivity()));
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        // Each name hint colour is derived from that field's default text colour through
        // ColorUtils.scaleAlpha with factor 0.7.
        firstNameInput.setHintTextColor(ColorUtils.scaleAlpha(firstNameInput.getTextColors().getDefaultColor(), .7f));
        lastNameInput.setHintTextColor(ColorUtils.scaleAlpha(lastNameInput.getTextColors().getDefaultColor(), .7f));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onStart();

            // Load countries if needed
            if (countrySpinner.getAdapter() == null) {
                presenter.loadCountries();
            }

        }
        // Reapplies the field layout for the presenter's current step, including a step restored
        // from saved state.
        updateFieldVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Validation runs before the step switch, so field errors appear on every press, even
            // when no request is sent.
            boolean inputsValid = validateInputs();

            switch (presenter.getStep()) {
                case EMAIL_CHECK:
                    if (inputsValid) {
                        dialogHelper2.showLoadingDialog();
                        final String email = emailInput.getText().toString().trim();
                        presenter.checkEmail(email);
                    }
                    break;
                case CREATE_ACCOUNT:
                    if (inputsValid) {
                        dialogHelper2.showLoadingDialog();

                        // The site ID is read through session, gym info and contact; every link in
                        // that chain has to be non-null at this point.
                        final String siteId = Application.getInstance()
                                .getSession()
                                .getGymInfo().getContact()
                                .getSiteid();

                        final String firstName = firstNameInput.getText().toString().trim();
                        final String lastName = lastNameInput.getText().toString().trim();
                        final String password = passwordInput.getText().toString().trim();
                        final String gender = presenter.getGenderApiString(genderSpinner.getSelectedItemPosition());
                        WorldRegionCountry selectedCountry = (WorldRegionCountry) countrySpinner.getSelectedItem();
                        // With no country selected, for example before the list has loaded, an
                        // empty name is sent.
                        final String country = selectedCountry != null ? selectedCountry.getName() : "";
                        // The email is re-read from the now-disabled field, so it is the same
                        // address that passed the check.
                        presenter.createAccount(siteId, firstName, lastName, emailInput.getText().toString().trim(), password, gender, country);
                    }
                    break;
            }
        }
    }


    /**
     * Runs on every validation pass, pairing each layout with its input through ValidationBinder.
     */
    private void bindInputValidators() {
        ValidationBinder.bind(emailLayout, emailInput);
        ValidationBinder.bind(passwordLayout, passwordInput);
        ValidationBinder.bind(confirmPasswordLayout, confirmPasswordInput);
        ValidationBinder.bind(firstNameLayout, firstNameInput);
        ValidationBinder.bind(lastNameLayout, lastNameInput);
    }

    /**
     * Which fields are checked depends on whether the email input is enabled, and
     * updateFieldVisibility sets that from the step. When enabled (EMAIL_CHECK), only the email is
     * checked; when disabled (CREATE_ACCOUNT), passwords and names are checked and the email is
     * not revisited. Every check in the chosen branch runs, so several errors can show at once:
     * with both names empty, each layout gets an error and the method returns false.
     */
    private boolean validateInputs() {
        boolean hasErrors = false;
        bindInputValidators();
        if (emailInput.isEnabled()) {
            // An empty email gets the generic error. A non-empty one goes to
            // presenter.validateEmail, which has its own message.
            if (TextUtils.isEmpty(emailInput.getText())) {
                emailLayout.setError(getString(R.string.generic_validation_error));
                hasErrors = true;
            } else if (!presenter.validateEmail(emailInput.getText().toString())) {
                emailLayout.setError(getString(R.string.create_account_email_validation_error));
                hasErrors = true;
            }
        } else {
            try {
                PasswordValidator.validatePassword(getContext(), passwordInput.getText().toString(), confirmPasswordInput.getText().toString());
            } catch (ServiceException e) {
                confirmPasswordLayout.setError(e.getMessage());
                hasErrors = true;
            } catch (Exception e) {
                passwordLayout.setError(e.getMessage());
                confirmPasswordLayout.setError(e.getMessage());
                hasErrors = true;
            }


            if (TextUtils.isEmpty(firstNameInput.getText())) {
                firstNameLayout.setError(getString(R.string.generic_validation_error));
                hasErrors = true;
            }

            if (TextUtils.isEmpty(lastNameInput.getText())) {
                lastNameLayout.setError(getString(R.string.generic_validation_error));
                hasErrors = true;
            }
        }

        return !hasErrors;
    }


    @Override
    public void onEmailAvailable() {
        dialogHelper2.dismissProgressDialog();
        presenter.setStep(CreateAccountPresenter.CreateAccountStep.CREATE_ACCOUNT);
        updateFieldVisibility();
    }

    @Override
    public void onEmailTaken() {
        dialogHelper2.dismissProgressDialog();
        DialogHelper.showOptionDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button shows the fragment that NavigationHelper.fragmentForTab
                // returns for the entered email; any other button just closes the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((AuthenticationActivity) getActivity()).showFragment(NavigationHelper.fragmentForTab(emailInput.getText().toString()));
                        break;
                    default:
                        break;
                }
            }
        }, false);
    }

    @Override
    public void onError(Exception ex) {
        dialogHelper2.dismissProgressDialog();
        dialogHelper2.showNetworkErrorDialog();

        // Records the failure under the same event name that onAccountCreated uses, with the flag
        // true instead of false.
        Analytics.getInstance().trackEvent("(Registration) | Created account with email", new Object[]{"Error", true});
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Acts only on the Done action coming from the email field while it holds text.
        if (v == emailInput && actionId == EditorInfo.IME_ACTION_DONE) {
            if (emailInput.getText().length() > 0) {
                // When Next is disabled, null is passed, and onClick ignores it because it reacts
                // only to nextButton.
                Button button = nextButton.isEnabled() ? nextButton : null;
                onClick(button);
            }
        }
        // Returning false leaves the action unconsumed, so the framework's default editor handling
        // still runs.
        return false;
    }

    /**
     * Keeps the email field's enabled state in step with the presenter, which validateInputs
     * relies on to choose its checks.
     */
    private void updateFieldVisibility() {
        switch (presenter.getStep()) {
            case CREATE_ACCOUNT:
                fieldsContainer.setVisibility(View.VISIBLE);
                emailInput.setEnabled(false);
                break;
            case EMAIL_CHECK:
                fieldsContainer.setVisibility(View.GONE);
                emailInput.setEnabled(true);
                break;
        }
    }


    @Override
    public void onCountriesLoaded(WorldRegionCountry[] result, int usCountryPostion) {
        dialogHelper2.dismissProgressDialog();
        // ArrayAdapter shows each WorldRegionCountry through its toString, and getSelectedItem in
        // onClick returns the same objects.
        ArrayAdapter<WorldRegionCountry> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_account_spinner_selected_row, result);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countrySpinner.setAdapter(adapter);
        // Preselects the position the presenter supplies with the results.
        countrySpinner.setSelection(usCountryPostion);
    }

    @Override
    public void onCountriesError(Exception ex) {
        dialogHelper2.dismissProgressDialog();
        dialogHelper2.showNetworkErrorDialog();
    }

    @Override
    public void onAccountCreated() {
        dialogHelper2.dismissProgressDialog();
        // Reports success to the caller with RESULT_OK; the sign-up screen then saves its fields.
        getActivity().setResult(Activity.RESULT_OK);
        ((AuthenticationActivity) getActivity()).navigateBack();
        Analytics.getInstance().trackEvent("(Registration) | Created account with email", new Object[]{"Error", false});
    }
}
