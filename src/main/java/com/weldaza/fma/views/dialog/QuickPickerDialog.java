/*
 * Builds an alert with one row per studio passed to newInstance and a neutral button that opens
 * the full location choice. The studio list travels in the arguments, so it survives recreation.
 * onCreateDialog sorts it and builds the row labels in that order. One click listener turns row
 * indexes back into studio ids and turns the neutral button into onSwitchStudioRequested.
 */
package com.weldaza.fma.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.network.urls.GymComparators;
import com.weldaza.fma.util.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Switches studio in one tap: lists the studios, favourites and those in the current studio's
 * state first, and offers the full location choice for any other.
 */
public class QuickPickerDialog extends DialogFragment {

    private static final String ARG_GYMS = "QuickPickerDialog.ARG_GYMS";

    public interface QuickPickerListener {
        /**
         * @param siteId the id of the chosen studio, as Gym.getId gives it
         */
        void onStudioChanged(String siteId);

        void onSwitchStudioRequested();
    }

    /**
     * May be null; clicks then only dismiss the dialog.
     */
    private QuickPickerListener listener;

    public static QuickPickerDialog newInstance(ArrayList<Gym> gyms) {
        QuickPickerDialog dialog = new QuickPickerDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GYMS, gyms);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(QuickPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<Gym> gyms = (ArrayList<Gym>) getArguments().getSerializable(ARG_GYMS);
        // The sort must come before the names are built, so that an item's index in names matches
        // its place in gyms when the click arrives.
        Collections.sort(gyms, GymComparators.comparatorByFavorite(Application.getInstance().getSelectedGym()));
        CharSequence[] names = new CharSequence[gyms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = gyms.get(i).getName();
        }

        // Taps on a studio give its index, taps on the buttons a negative BUTTON_ constant.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses on every click, including cancel, which calls neither listener method.
                dialog.dismiss();
                if (listener == null) {
                    return;
                }
                if (which >= 0) {
                    listener.onStudioChanged(gyms.get(which).getId());
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onSwitchStudioRequested();
                }
            }
        };
        // The first argument is the neutral button, as the BUTTON_NEUTRAL branch above expects. No
        // positive button is added.
        SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(
                getString(R.string.quick_picker_other_studio), null, getString(android.R.string.cancel));
        // The same listener serves the items and the buttons, so both paths run through the index
        // check.
        return DialogHelper.buildAlertBuilder(getActivity(), getString(R.string.switch_studio), null, buttons, clickListener)
                .setItems(names, clickListener)
                .create();
    }
}
