/*
 * Checks the birth-date field of account creation. validate only requires a non-null value that
 * parses as yyyy-MM-dd. The static validateAge parses through the same parseBirthday and also
 * rejects anyone under 13, unless AppSettings.disableCoppaAgeRestriction is set.
 */
package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.views.widgets.calendarview.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValidateBirthDate implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        // A null value fails at once, so parseBirthday is only reached with a string.
        boolean valid = field.getValue() != null;
        if (valid) {
            try {
                parseBirthday(field);
            } catch (ParseException e) {
                valid = false;
            }
        }
        return valid;
    }

    public static boolean validateAge(CreateAccountFieldInfo field) {
        boolean valid = true;
        if (!AppSettings.disableCoppaAgeRestriction) {
            try {
                Date birthDate = parseBirthday(field);
                int age = CalendarUtils.getAge(birthDate);
                // CalendarUtils.getAge computes the age; an age of 13 passes and 12 fails.
                valid = age >= 13;// must be 13 or older to register
            } catch (ParseException e) {
                valid = false;
            }
        }
        return valid;
    }

    private static Date parseBirthday(CreateAccountFieldInfo field) throws ParseException {
        String value = field.getValue();
        // A new formatter is made per call, and Locale.US keeps parsing independent of the device
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.parse(value);
    }

}
