/*
 * Lets the user tick weekdays in a multi-choice list and hands back the day names with their ticks
 * on OK. The day names, the first ticks and the title id live in the arguments bundle. The
 * listener is a field set in newInstance or later through setListener. Cancel closes the dialog
 * without calling the listener.
 */
package com.weldaza.fma.views.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Picks the weekdays of a recurring reservation from the days its schedule runs on.
 */
public class DayPickerDialog extends DialogFragment {

    public interface DayPickerListener {
        /**
         * The two arrays are parallel: selections[i] is the tick for days[i].
         */
        void onDaysSelected(String[] days, boolean[] selections);
    }

    private DayPickerListener listener;

    public static DayPickerDialog newInstance(int titleId, String[] days, boolean[] selections,
                                              DayPickerListener listener) {
        DayPickerDialog dialog = new DayPickerDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putStringArray("days", days);
        args.putBooleanArray("selections", selections);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    public void setListener(DayPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] days = getArguments().getStringArray("days");
        // The clone makes taps edit a copy, not the argument array, so cancelling leaves the
        // arguments as given and a rebuilt dialog starts from the original ticks. The array must
        // be present and as long as days.
        final boolean[] selections = getArguments().getBooleanArray("selections").clone();
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMultiChoiceItems(days, selections, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the index of the tapped day within days.
                        selections[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, OK simply closes the dialog.
                        if (listener != null) {
                            listener.onDaysSelected(days, selections);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
