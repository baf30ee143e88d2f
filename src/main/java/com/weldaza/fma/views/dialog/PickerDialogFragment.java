/*
 * Shows a list of strings on a NumberPicker wheel in an alert dialog and reports the chosen string
 * and its index to a listener. newInstance stores the title, the items and a start position in the
 * arguments, and onCreateDialog rebuilds the wheel from them, falling back to the target fragment
 * as listener. setSelectedValue relies on the picker and items that onCreateDialog stores.
 */
package com.weldaza.fma.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.DialogHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

/**
 * This dialog fragment shows a picker in a dialog and notifies a listener when
 * a value is chosen.
 *
 */
@Instrumented
public class PickerDialogFragment extends DialogFragment implements TraceFieldInterface {

    private NumberPicker picker;
    private String[] displayedItems;
    private ValuePickedListener listener;

    public static PickerDialogFragment newInstance(int title, List<String> items, String selectedItem,
                                             ValuePickedListener listener) {
        PickerDialogFragment f = new PickerDialogFragment();

        Bundle args = new Bundle();
        f.listener = listener;

        args.putInt("title", title);

        String[] itemsArr = items.toArray(new String[items.size()]);
        // With items [W1, W2, W3], selecting W2 gives position 1; an item not in the list gives
        // indexOf -1, which max turns into 0.
        int selectedPos = 0;
        if (selectedItem != null) {
            // An item that is not in the list falls back to the first position.
            selectedPos = Math.max(0, items.indexOf(selectedItem));
        }

        args.putSerializable("items", itemsArr);
        // The picker opens on the selected item; use setSelectedValue after creation
        // to change it.
        args.putInt("selectedItemPosition", selectedPos);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog rebuilt after rotation has lost its listener; its target fragment takes it.
        if (listener == null && getTargetFragment() instanceof ValuePickedListener) {
            listener = (ValuePickedListener) getTargetFragment();
        }
        Bundle args = getArguments();
        if (args != null) {
            displayedItems = (String[]) args.getSerializable("items");
        }

        android.app.a_2.a_3 alertBuilder = DialogHelper.createAlertBuilder((Context) getActivity());

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater)
            alertBuilder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.single_week_picker, (ViewGroup)getView(), false);

        // Handle picker
        picker = (NumberPicker)view.findViewById(R.id.wheel);
        // The wheel's values are indices 0 to length - 1 labelled by the displayed strings, so 3
        // items give a range of 0 to 2, with value 1 showing the second string.
        picker.setMinValue(0);
        picker.setMaxValue(displayedItems.length - 1);
        picker.setDisplayedValues(displayedItems);
        int selectedItemPostion = args.getInt("selectedItemPosition");
        picker.setValue(selectedItemPostion);


        alertBuilder.a(args.getInt("title"));

        // OK is added as the neutral button, which is why the handler checks for BUTTON_NEUTRAL
        // before reporting.
        alertBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    if (listener != null) {
                        int value = picker.getValue();
                        // The wheel value is an index, so it picks the string back out of
                        // displayedItems before both are passed on.
                        listener.onValuePicked(picker, displayedItems[value], value);
                    }
                }
            }
        });

        alertBuilder.setView(view);

        return alertBuilder.create();
    }

    /**
     * Moves the wheel to the first item equal to value, or to position 0 when value is null or not
     * found; picker and displayedItems are set in onCreateDialog, so call it only after that.
     */
    public void setSelectedValue(String value) {
        int pos = 0;
        if (value != null) {
            for (int i = 0; i < displayedItems.length; i++) {
                if (displayedItems[i].equals(value)) {
                    pos = i;
                    break;
                }
            }
        }
        picker.setValue(pos);
    }

    public interface ValuePickedListener {
        void onValuePicked(NumberPicker picker, String value,
                           int index);
    }

    /**
     * Reports starts and stops to the application state monitor alongside the usual fragment
     * lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
