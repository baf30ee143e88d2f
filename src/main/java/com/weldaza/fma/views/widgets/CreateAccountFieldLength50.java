package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputFilter;

/**
 * A text field that takes at most 50 characters.
 */
public class CreateAccountFieldLength50 extends CreateAccountFieldText {

    public CreateAccountFieldLength50(Context context) {
        super(context);
        // Replaces any earlier filters. Typed or pasted text stops at 50 characters.
        widget.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }
}
