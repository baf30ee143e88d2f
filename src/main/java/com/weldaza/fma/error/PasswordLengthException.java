package com.weldaza.fma.error;

/**
 * Thrown when a new password is shorter than the required length.
 */
public class PasswordLengthException extends Exception {

    public PasswordLengthException() {
        super();
    }

    /**
     * Carries a detail message; the no-argument form leaves it null.
     */
    public PasswordLengthException(String detailMessage) {
        super(detailMessage);
    }
}
