/*
 * Text field whose keyboard switches to the phone pad, replacing the parent's plain text input
 * type.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputType;

/**
 * A phone number.
 */
public class CreateAccountFieldPhoneNumber extends CreateAccountFieldText {

    public CreateAccountFieldPhoneNumber(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
