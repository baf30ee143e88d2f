package com.weldaza.fma.error;

/**
 * An error meant to be shown to the user. The display message is the text for the dialog; the code
 * is the server's error code when the error came from a response.
 */
public class AlertMessage extends Exception {

    private String code;
    private String displayMessage;

    public AlertMessage() {
        super();
    }

    /**
     * The message is both the detail and the text shown to the user.
     */
    public AlertMessage(String message) {
        super(message);
        this.displayMessage = message;
    }

    public AlertMessage(String message, Throwable cause) {
        super(message, cause);
        this.displayMessage = message;
    }

    /**
     * @param detailMessage text for logs
     * @param code the server's error code
     * @param displayMessage text shown to the user
     */
    public AlertMessage(String detailMessage, String code, String displayMessage) {
        super(detailMessage);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
