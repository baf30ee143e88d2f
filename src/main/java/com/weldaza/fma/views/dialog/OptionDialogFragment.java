package com.weldaza.fma.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.DialogHelper;

/**
 * Tells that an account already exists for the entered e-mail and offers to log in with it. The
 * listener gets BUTTON_POSITIVE for "log in" and BUTTON_NEGATIVE for cancel.
 */
public class OptionDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener listener;
    private boolean allowCancel = true;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * False keeps the dialog open on back and outside taps, so only a button closes it.
     */
    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // allowCancel is read only when the dialog is built, so setAllowCancel must come before
        // the dialog is shown.
        setCancelable(allowCancel);
        // No neutral label; "log in" is the positive button and cancel the negative.
        SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(null,
                getString(R.string.login), getString(android.R.string.cancel));
        return DialogHelper.buildAlertBuilder(getActivity(),
                getString(R.string.dialog_account_already_exists_username_title),
                getString(R.string.dialog_account_already_exists_username_message),
                buttons, listener).create();
    }
}
