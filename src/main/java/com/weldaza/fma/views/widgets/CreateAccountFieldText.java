/*
 * Single-line EditText field whose every change is copied into the shared info by a text watcher,
 * so both typing and setWidgetValue update the stored value. setInfo adds an optional hint on top
 * of the label. Subclasses change the keyboard through setInputType after construction.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;

/**
 * A free-text account field.
 */
public class CreateAccountFieldText extends CreateAccountFieldView<EditText> {

    public CreateAccountFieldText(Context context) {
        super(context);
    }

    @Override
    protected EditText createWidget(Context context) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextColor(ContextCompat.getColor(context, R.color.menuPrimaryText));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText from setWidgetValue, so the info always
                // holds the widget's current text.
                updateValue(s.toString());
            }
        });
        return editText;
    }

    @Override
    public void setInfo(CreateAccountFieldInfo info) {
        super.setInfo(info);
        // A hint of 0 means there is none, and the widget keeps no hint.
        if (info.getHint() != 0) {
            widget.setHint(info.getHint());
        }
    }

    @Override
    public void setWidgetValue(String value) {
        widget.setText(value);
    }

    public void setInputType(int inputType) {
        widget.setInputType(inputType);
    }
}
