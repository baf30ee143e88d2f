package com.weldaza.fma.error;

/**
 * Thrown when a new password lacks a character of a required kind, such as a digit.
 */
public class PasswordCharacterException extends Exception {

    public PasswordCharacterException() {
        super();
    }

    /**
     * Carries a detail message; the no-argument form leaves it null.
     */
    public PasswordCharacterException(String detailMessage) {
        super(detailMessage);
    }
}
