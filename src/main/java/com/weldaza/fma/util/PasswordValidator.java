package com.weldaza.fma.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.weldaza.boxercise.R;
import com.weldaza.fma.error.PasswordCharacterException;
import com.weldaza.fma.error.PasswordLengthException;
import com.weldaza.fma.error.ServiceException;

import java.util.regex.Pattern;

public class PasswordValidator {

    /**
     * Validates the given password and confirmPassword strings.
     *
     * @param password The new password string to verify
     * @param confirmPassword The verification password string.
     *
     * @throws PasswordLengthException if password is not at least 8 characters long
     * @throws ServiceException if password and confirmPassword are not equal
     * @throws PasswordCharacterException if password does not contain at least one digit (number 0 - 9)
     */
    public static void validatePassword(@NonNull String password, @NonNull String confirmPassword) throws
            ServiceException, PasswordLengthException, PasswordCharacterException {

        // Checks run in this order, so a short password gives the length error even when the
        // confirmation does not match.
        if(password.length() < 8) {
            throw new PasswordLengthException();
        }
        if (!password.equals(confirmPassword)) {
            // A mismatch between the two entries is reported as a generic ServiceException, not a
            // password-specific error.
            throw new ServiceException();
        }

        if (!containsDigit(password)) {
            throw new PasswordCharacterException();
        }
    }

    /**
     * Validates the password and rethrows any failure with a localized message.
     *
     * @throws ServiceException if the passwords do not match
     * @throws PasswordLengthException if the password is too short
     * @throws PasswordCharacterException if the password lacks a number or special character
     */
    public static void validatePassword (Context context, String password, String confirmPassword)
            throws ServiceException, PasswordLengthException, PasswordCharacterException
    {
        try {
            PasswordValidator.validatePassword(password, confirmPassword);
        } catch (ServiceException exception) {
            throw new ServiceException(context.getString(R.string.password_must_match));
        } catch (PasswordLengthException exception) {
            throw new PasswordLengthException(context.getString(R.string.password_must_have_length));
        } catch (PasswordCharacterException exception) {
            throw new PasswordCharacterException(context.getString(R.string.password_must_contain_number_or_special_char));
        }
    }

    private static boolean containsDigit(String newPassword) {
        // Only ASCII digits 0 to 9 count; the whole string must match, so the .* parts are needed.
        String digitFormat = ".*[0-9]+.*";
        return Pattern.matches(digitFormat, newPassword);
    }
}
