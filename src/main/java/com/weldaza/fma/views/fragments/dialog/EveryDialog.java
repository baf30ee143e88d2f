/*
 * Lets the user pick how often something repeats with two number pickers, an amount from the
 * every_amount string array and a unit from every_types. The current amount and type arrive in the
 * arguments and preselect the matching entries. On OK the chosen strings go to the listener;
 * cancel sends nothing.
 */
package com.weldaza.fma.views.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.weldaza.boxercise.R;

import java.util.Arrays;

/**
 * Picks how often a recurring reservation repeats: an amount from every_amount and a unit from
 * every_types.
 */
public class EveryDialog extends DialogFragment {

    public interface EveryListener {
        /**
         * Arguments come in the order type, then amount, the reverse of newInstance's amount, then
         * type.
         */
        void onEveryChanged(String type, String amount);
    }

    private EveryListener listener;

    public static EveryDialog newInstance(int titleId, String amount, String type, EveryListener listener) {
        EveryDialog dialog = new EveryDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putString("amount", amount);
        args.putString("type", type);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    public void setListener(EveryListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] amounts = getResources().getStringArray(R.array.every_amount);
        final String[] types = getResources().getStringArray(R.array.every_types);
        final NumberPicker amountPicker = picker(amounts, getArguments().getString("amount"));
        final NumberPicker typePicker = picker(types, getArguments().getString("type"));
        // The layout's default horizontal orientation places the two pickers side by side.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(amountPicker);
        layout.addView(typePicker);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Each picker's value is an index into its array, because its range
                            // starts at 0 and its displayed values are that array.
                            listener.onEveryChanged(types[typePicker.getValue()], amounts[amountPicker.getValue()]);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private NumberPicker picker(String[] values, String selected) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        // The range 0 to length - 1 maps each picker value to exactly one entry of values.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // indexOf returns -1 for a value that is not in the array, null included, so Math.max
        // falls back to the first entry. For example, "3" in {"1","2","3"} selects 2, while "7"
        // selects 0.
        picker.setValue(Math.max(0, Arrays.asList(values).indexOf(selected)));
        return picker;
    }
}
