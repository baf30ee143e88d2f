/*
 * Validates an entered email and asks LoginController.resetPassword to send the reset mail; the
 * outcome comes back through the two ResetPasswordListener callbacks. The controller is created
 * once in onCreate, started and handed this listener in onResume, and stopped in onPause. A
 * loading dialog covers the request, and either callback or pausing dismisses it.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.createaccount.ValidateTextEmail;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ValidationBinder;
import com.weldaza.fma.views.fragments.BaseFragment;

/**
 * The forgot-password screen: takes the account's email address and has a reset email sent to
 * it. An address the account service does not know falls back to the studio's own password email.
 */
public class EmailEntryFragment extends BaseFragment implements LoginController.ResetPasswordListener {

    private LoginController presenter;
    private TextInputLayout emailLayout;
    private EditText emailInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginController(getApplicationInstance().getSession(), this, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_entry, container, false);
        emailLayout = (TextInputLayout) view.findViewById(R.id.emailInputLayout);
        emailInput = (EditText) view.findViewById(R.id.email);
        Button sendButton = (Button) view.findViewById(R.id.button_next);
        ButtonStyler.styleButton(sendButton, ContextCompat.getColor(getContext(), R.color.successAction));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail();
            }
        });
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action takes the same path as the button; returning false
                // leaves the event unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendResetEmail();
                }
                return false;
            }
        });
        // Once an invalid address has set an error, the next edit clears it.
        ValidationBinder.bind(emailLayout, emailInput);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
        // The controller drops its password listener when stopped.
        presenter.setPasswordListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
        // A loading dialog left over from a request in flight is closed when the screen leaves the
        // foreground.
        getDialogHelper().dismissProgressDialog();
    }

    private void sendResetEmail() {
        // Surrounding spaces are trimmed before validation, so an address typed with a trailing
        // space is checked and sent without it.
        String email = emailInput.getText().toString().trim();
        CreateAccountFieldInfo field = new CreateAccountFieldInfo();
        field.setValue(email);
        // ValidateTextEmail works on a CreateAccountFieldInfo, so the address is wrapped in one
        // just for the check; a refused address shows the error and nothing is sent.
        if (!new ValidateTextEmail().validate(field)) {
            emailLayout.setError(getString(R.string.forgot_password_invalid_email));
            return;
        }
        getDialogHelper().showLoadingDialog();
        presenter.resetPassword(email, true);
    }

    @Override
    public void onPasswordResetSent() {
        getDialogHelper().dismissProgressDialog();
        // The dialog's button calls navigateBack on the host, which pops this fragment, or
        // finishes the activity when this fragment is the root; the host must be an FMAActivity
        // for the cast to work.
        getDialogHelper().showDialog(getString(R.string.forgot_password_success), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((FMAActivity) getActivity()).navigateBack();
            }
        });
    }

    @Override
    public void onPasswordResetError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        // Only an AlertMessage has its own text shown; any other exception is reported as a
        // network failure.
        if (e instanceof AlertMessage) {
            getDialogHelper().showErrorDialog(e);
        } else {
            getDialogHelper().showNetworkErrorDialog();
        }
    }
}
