/*
 * newInstance packs the title resource, the balance holder and the perk into the arguments, so
 * onCreateDialog can rebuild the message after recreation. The listener is kept only in a field
 * and, when it is missing, is looked up from the fragments and activity around the dialog.
 */
package com.weldaza.fma.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.util.DialogHelper;

/**
 * Asks the member to confirm redeeming a perk: names the perk, its points and the balance left
 * after it. The listener gets BUTTON_POSITIVE to redeem, BUTTON_NEGATIVE to cancel.
 */
public class RedeemConfirmDialog extends DialogFragment {
    private static final String ARG_TITLE = "RedeemConfirmDialog.ARG_TITLE";
    private static final String ARG_ENTITY = "RedeemConfirmDialog.ARG_ENTITY";
    private static final String ARG_PERK = "RedeemConfirmDialog.ARG_PERK";

    private DialogInterface.OnClickListener listener;

    public static RedeemConfirmDialog newInstance(@StringRes int titleId, PKVEntity entity, Perk perk,
            DialogInterface.OnClickListener listener) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleId);
        args.putParcelable(ARG_ENTITY, entity);
        args.putParcelable(ARG_PERK, perk);
        RedeemConfirmDialog dialog = new RedeemConfirmDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    public Perk getPerk() {
        // Reads the perk back from the arguments, so a caller holding the dialog can tell which
        // perk was confirmed.
        return getArguments().getParcelable(ARG_PERK);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        PKVEntity entity = args.getParcelable(ARG_ENTITY);
        Perk perk = args.getParcelable(ARG_PERK);
        // Without an entity the balance counts as 0, so the remaining figure turns negative. A
        // 50-point perk with a balance of 120 shows 70 left; with no entity it shows -50.
        int balance = entity != null ? entity.getBalance() : 0;
        String message = getString(R.string.pkv_redeem_confirm, perk.getTitle(), perk.getPoints(),
                balance - perk.getPoints());

        // A dialog the system recreates has a null field here. The listener is then taken from the
        // target fragment, else the parent fragment, else the activity, whichever first implements
        // OnClickListener. If none does, it stays null.
        if (listener == null) {
            if (getTargetFragment() instanceof DialogInterface.OnClickListener) {
                listener = (DialogInterface.OnClickListener) getTargetFragment();
            } else if (getParentFragment() instanceof DialogInterface.OnClickListener) {
                listener = (DialogInterface.OnClickListener) getParentFragment();
            } else if (getActivity() instanceof DialogInterface.OnClickListener) {
                listener = (DialogInterface.OnClickListener) getActivity();
            }
        }

        // Neutral is null, so only the redeem and cancel buttons appear.
        SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(null,
                getString(R.string.pkv_redeem_points), getString(android.R.string.cancel));
        return DialogHelper.buildAlertBuilder(getActivity(), getString(args.getInt(ARG_TITLE)), message,
                buttons, listener).create();
    }
}
