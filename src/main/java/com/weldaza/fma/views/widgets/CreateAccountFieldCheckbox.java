/*
 * Checkbox field whose checked state is copied into the shared field info as "true" or "false"
 * through updateValue, both when the user taps and when a value is pushed in.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;

/**
 * A yes/no account field, stored as "true" or "false". The label is the box's own text.
 */
public class CreateAccountFieldCheckbox extends CreateAccountFieldView<CheckBox> {

    public CreateAccountFieldCheckbox(Context context) {
        super(context);
    }

    @Override
    protected CheckBox createWidget(Context context) {
        CheckBox checkBox = new CheckBox(context);
        // The listener fires for user taps and for programmatic setChecked changes alike.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateValue(String.valueOf(isChecked));
            }
        });
        return checkBox;
    }

    @Override
    public void setInfo(CreateAccountFieldInfo info) {
        super.setInfo(info);
        // The separate label is hidden because the label text goes on the box itself; a label of 0
        // means there is none.
        labelView.setVisibility(View.GONE);
        if (info.getLabel() != 0) {
            widget.setText(info.getLabel());
        }
    }

    @Override
    public void setWidgetValue(String value) {
        widget.setChecked(Boolean.parseBoolean(value));
        // Written back explicitly because setChecked fires no change event when the state is
        // unchanged; any value other than "true" (ignoring case), including null, becomes "false".
        updateValue(String.valueOf(widget.isChecked()));
    }
}
