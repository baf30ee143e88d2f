/*
 * Extends the default spinner rows of account-form field items by giving their text a color state
 * list, so a disabled row shows the primary menu color with its alpha scaled by 0.7.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;

import java.util.List;

public class FieldSpinnerAdapter extends ArrayAdapter<CreateAccountFieldSpinner.FieldSpinnerItem> {


    public FieldSpinnerAdapter(Context context, int resource, List<CreateAccountFieldSpinner.FieldSpinnerItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Only freshly created rows are recolored. A recycled row already carries the color state
        // list from when it was created.
        if (convertView == null) {
            TextView defaultRow = (TextView) row.findViewById(android.R.id.text1);

            int textPrimary = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
            int textDisabled = ColorUtils.scaleAlpha(textPrimary, 0.7f);
            // A negated state attribute matches when that state is absent. The entries are checked
            // in order, so enabled rows take the first color and all other rows take the faded
            // one.
            int[][] colorStates = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};
            int[] colors = {textPrimary, textDisabled};
            defaultRow.setTextColor(new ColorStateList(colorStates, colors));
        }

        return row;
    }
}
