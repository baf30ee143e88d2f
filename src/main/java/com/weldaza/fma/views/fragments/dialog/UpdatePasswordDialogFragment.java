/*
 * Collects a new password twice and checks the pair with PasswordValidator before the positive
 * action is passed on. The fields are built in onCreateDialog and kept in members, so getPassword
 * works only after the dialog has been created. Positive and negative taps both go through
 * notifyAction, which hands the button to the listener or, when there is none, dismisses the
 * dialog itself.
 */
package com.weldaza.fma.views.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldaza.boxercise.R;
import com.weldaza.fma.error.ServiceException;
import com.weldaza.fma.util.PasswordValidator;

/**
 * Asks for a new password, entered twice. The positive button reaches the listener only once the
 * password passes the password rules; the rule that fails is shown under the fields instead.
 */
public class UpdatePasswordDialogFragment extends DialogFragment {

    /**
     * Receives the button tapped (a DialogInterface.BUTTON_* value) together with this dialog.
     */
    public interface PasswordUpdateListener {
        void onAction(DialogFragment dialog, int which);
    }

    private PasswordUpdateListener listener;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    /**
     * Only the confirm field sits in a TextInputLayout, so validation errors appear below that
     * field.
     */
    private TextInputLayout confirmPasswordLayout;

    public void setListener(PasswordUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The first password entry as typed.
     */
    public CharSequence getPassword() {
        // passwordInput is null until onCreateDialog has run.
        return passwordInput.getText();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // The side padding uses appcompat's dialog padding; top and bottom get none.
        int padding = getResources().getDimensionPixelSize(android.support.v7.appcompat.R.dimen.abc_dialog_padding_material);
        content.setPadding(padding, 0, padding, 0);
        passwordInput = passwordField(R.string.hint_password);
        content.addView(passwordInput);
        confirmPasswordLayout = new TextInputLayout(getActivity());
        confirmPasswordInput = passwordField(R.string.hint_confirm_password);
        confirmPasswordLayout.addView(confirmPasswordInput);
        content.addView(confirmPasswordLayout);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_account_create_new_password_title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        notifyAction(which);
                    }
                })
                .create();
        // AlertDialog buttons exist only once the dialog is shown, so getButton has to wait for
        // onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Set here so that a failing password keeps the dialog open.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The validator throws when the pair breaks a rule, and its message is
                            // shown below the confirm field.
                            PasswordValidator.validatePassword(getActivity(),
                                    passwordInput.getText().toString(),
                                    confirmPasswordInput.getText().toString());
                            // On success with a listener, the dialog stays open; closing it is
                            // left to the listener.
                            notifyAction(DialogInterface.BUTTON_POSITIVE);
                        } catch (ServiceException e) {
                            confirmPasswordLayout.setError(e.getMessage());
                        } catch (Exception e) {
                            confirmPasswordLayout.setError(e.getMessage());
                        }
                    }
                });
            }
        });
        return dialog;
    }

    private EditText passwordField(int hintResId) {
        EditText field = new EditText(getActivity());
        // The password variation masks the typed characters.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setHint(hintResId);
        return field;
    }

    private void notifyAction(int which) {
        // The listener gets this fragment and a DialogInterface.BUTTON_* value.
        if (listener != null) {
            listener.onAction(this, which);
        } else {
            dismiss();
        }
    }
}
