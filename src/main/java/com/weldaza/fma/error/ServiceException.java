/*
 * Checked exception with an optional detail message, adding nothing to Exception.
 */
package com.weldaza.fma.error;

public class ServiceException extends Exception {

    public ServiceException() {
        super();
    }

    public ServiceException(String detailMessage) {
        super(detailMessage);
    }
}
