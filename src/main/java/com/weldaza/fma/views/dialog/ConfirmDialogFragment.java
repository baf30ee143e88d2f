package com.weldaza.fma.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.DialogHelper;

/**
 * Asks an existing user to upgrade the account to the new login; the message ends with a link to
 * the terms of service. The listener gets BUTTON_POSITIVE to upgrade, BUTTON_NEGATIVE to decline.
 */
public class ConfirmDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener listener;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpannableStringBuilder message = new SpannableStringBuilder(getString(R.string.account_upgrade_prompt));
        message.append(' ');
        // Taken after the space, so the span covers only the terms text.
        int linkStart = message.length();
        message.append(getString(R.string.account_upgrade_terms));
        // EXCLUSIVE_EXCLUSIVE keeps any text added at either edge of the terms out of the link.
        message.setSpan(new ConfirmDialogLinkSpan(this), linkStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Labels go neutral, positive, negative, matching the listener contract and
        // QuickPickerDialog's use. No neutral label is given here.
        SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(null,
                getString(R.string.account_upgrade_accept_title), getString(R.string.account_upgrade_decline_title));
        return DialogHelper.buildAlertBuilder(getActivity(), null, message, buttons, listener).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The message view exists once the dialog is shown; it has to pass taps on to the link.
        TextView messageView = (TextView) getDialog().findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
