/*
 * Rejects a null, empty or whitespace-only value, so a blank entry cannot pass as filled in.
 */
package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Accepts a value holding more than whitespace.
 */
public class ValidateEmptyText implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        // After trim, "   " has length 0 and fails, while " a " passes.
        return field.getValue() != null && field.getValue().trim().length() > 0;
    }
}
