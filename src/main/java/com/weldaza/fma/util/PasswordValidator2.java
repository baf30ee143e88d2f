package com.weldaza.fma.util;

import android.content.Context;

import com.weldaza.boxercise.R;
import com.weldaza.fma.error.PasswordCharacterException;
import com.weldaza.fma.error.PasswordLengthException;
import com.weldaza.fma.error.ServiceException;

public class PasswordValidator2
{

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

}
