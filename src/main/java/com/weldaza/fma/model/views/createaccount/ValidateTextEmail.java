package com.weldaza.fma.model.views.createaccount;

import android.util.Patterns;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Accepts a value shaped like an email address (surrounding whitespace ignored).
 */
public class ValidateTextEmail implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        // Null fails before trimming, and matches() needs the whole trimmed value to fit the
        // pattern, not just part of it.
        return field.getValue() != null
                && Patterns.EMAIL_ADDRESS.matcher(field.getValue().trim()).matches();
    }
}
