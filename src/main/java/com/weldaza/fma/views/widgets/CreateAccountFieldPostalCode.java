/*
 * Text field that asks the keyboard for capitals throughout; this is a keyboard hint, not a filter
 * on the stored value.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputType;

/**
 * A postal code, in capitals.
 */
public class CreateAccountFieldPostalCode extends CreateAccountFieldText {

    public CreateAccountFieldPostalCode(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }
}
