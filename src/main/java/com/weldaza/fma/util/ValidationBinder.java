package com.weldaza.fma.util;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Ties an input to its layout's error: once the user edits the text, the error shown under it is
 * cleared.
 */
public class ValidationBinder {

    /**
     * Each bind adds another watcher, so binding the same input twice clears the error twice per
     * edit.
     */
    public static void bind(final TextInputLayout layout, EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clears on every change, including a setText from code, so an error set before
                // the field is filled in is wiped as well.
                layout.setError(null);
            }
        });
    }
}
