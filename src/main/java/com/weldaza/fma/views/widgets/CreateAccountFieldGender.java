package com.weldaza.fma.views.widgets;

import android.content.Context;

import com.galrelor.domain.Gender;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The gender field: the genders the API takes, stored in lower case as the client's gender is.
 */
public class CreateAccountFieldGender extends CreateAccountFieldSpinner {

    public CreateAccountFieldGender(Context context) {
        super(context);
        List<FieldSpinnerItem> items = new ArrayList<>();
        // Items follow the order of the enum.
        for (Gender gender : Gender.values()) {
            FieldSpinnerItem item = new FieldSpinnerItem();
            item.setName(context.getString(gender.getDisplayResource()));
            // Locale.US keeps the lower-casing independent of the device language, which matters
            // for letters such as the Turkish dotless i.
            item.setValue(gender.getApiString().toLowerCase(Locale.US));
            items.add(item);
        }
        setItems(items);
    }
}
