package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Accepts any value that is set, including an empty one.
 */
public class ValidateNull implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        // Only null fails; an empty or blank string passes, unlike ValidateEmptyText.
        return field.getValue() != null;
    }
}
