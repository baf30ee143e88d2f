package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.weldaza.boxercise.R;
import com.weldaza.fma.error.PasswordCharacterException;
import com.weldaza.fma.error.PasswordLengthException;
import com.weldaza.fma.error.ServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The password rules of sign-up and of the new-password dialog: at least 8 characters (checked
 * first), both entries equal, at least one digit; PasswordValidator reports each with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rulesApplyInOrderWithTheirMessages() throws Exception {
        // Too short wins over a mismatch.
        assertRule(PasswordLengthException.class, R.string.password_must_have_length, "abc1", "xyz");
        // Both entries are long enough and hold a digit but differ. The mismatch is a plain
        // ServiceException.
        assertRule(ServiceException.class, R.string.password_must_match, "abcdefg1", "abcdefg2");
        // Equal and long enough, but without a digit: the character rule is the one left to fail.
        assertRule(PasswordCharacterException.class, R.string.password_must_contain_number_or_special_char,
                "abcdefgh", "abcdefgh");
        // Eight characters with a digit, entered twice, is accepted without an exception.
        PasswordValidator.validatePassword(context, "abcdefg1", "abcdefg1");
    }

    private void assertRule(Class<? extends Exception> expected, int message, String password, String confirm) {
        try {
            PasswordValidator.validatePassword(context, password, confirm);
            fail("accepted " + password);
        } catch (Exception e) {
            // Classes are compared exactly, so a subclass of the expected exception would fail.
            assertEquals(expected, e.getClass());
            // The message must equal the string resource resolved through the same context.
            assertEquals(context.getString(message), e.getMessage());
        }
    }
}
