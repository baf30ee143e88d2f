package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Accepts only "true" (any case), as a ticked agreement stores it.
 */
public class ValidateBoolean implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        // Null, empty or any text other than "true" gives false, and parseBoolean does not throw.
        return Boolean.parseBoolean(field.getValue());
    }
}
