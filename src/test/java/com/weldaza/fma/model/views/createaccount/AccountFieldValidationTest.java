package com.weldaza.fma.model.views.createaccount;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The checks the account form runs on its required fields before anything is sent: text fields
 * must not be blank, the opt-in only needs a value, the liability release must be agreed, the
 * email must look like one, and the birth date must parse and make the member at least 13.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFieldValidationTest {

    @Test
    public void requiredFieldsRefuseMissingValues() {
        ValidateEmptyText text = new ValidateEmptyText();
        // A null value and whitespace-only text are both refused, so blank counts the same as
        // missing.
        assertFalse(valid(text, null));
        assertFalse(valid(text, "   "));
        assertTrue(valid(text, "Ann"));

        // ValidateNull only needs a non-null value. The string "false" passes here, while
        // ValidateBoolean below refuses it.
        assertTrue(valid(new ValidateNull(), "false"));
        assertFalse(valid(new ValidateNull(), null));

        assertFalse(valid(new ValidateBoolean(), "false"));
        assertTrue(valid(new ValidateBoolean(), "true"));

        assertFalse(valid(new ValidateTextEmail(), "member@"));
        // Spaces around an otherwise valid address are accepted.
        assertTrue(valid(new ValidateTextEmail(), " member@example.com "));
    }

    @Test
    public void birthDateMustParseAndBeThirteenYearsAgo() {
        ValidateBirthDate birthDate = new ValidateBirthDate();
        assertFalse(valid(birthDate, null));
        // Only the yyyy-MM-dd form parses. A slash-separated date is refused even though it names
        // a real day.
        assertFalse(valid(birthDate, "07/03/1990"));
        assertTrue(valid(birthDate, "1990-03-07"));

        // Exactly thirteen years ago passes and one day later fails, so the limit includes the
        // birthday itself.
        Calendar thirteen = Calendar.getInstance();
        thirteen.add(Calendar.YEAR, -13);
        assertTrue(ValidateBirthDate.validateAge(field(format(thirteen))));
        thirteen.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(ValidateBirthDate.validateAge(field(format(thirteen))));
    }

    private static String format(Calendar date) {
        // Locale.US keeps the formatted digits in the yyyy-MM-dd form the validator accepts,
        // whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    private static CreateAccountFieldInfo field(String value) {
        CreateAccountFieldInfo field = new CreateAccountFieldInfo();
        field.setValue(value);
        return field;
    }

    private static boolean valid(ValidateField<CreateAccountFieldInfo> validator, String value) {
        return validator.validate(field(value));
    }
}
