/*
 * Text field whose keyboard is set up for person names, with each word capitalised; these flags
 * replace the parent's plain text type.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputType;

/**
 * A person's name, each word capitalised.
 */
public class CreateAccountFieldName extends CreateAccountFieldText {

    public CreateAccountFieldName(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }
}
