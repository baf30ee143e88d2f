package com.weldaza.fma.error;

/**
 * An error meant to be shown to the user. The display message is the text for the dialog; the
 * code is the server's error code, when there is one.
 */
public class AlertMessage extends Exception {

    private final String code;
    private final String displayMessage;

    public AlertMessage() {
        // No message, code or display text; all three stay null.
        this(null, null, null);
    }

    /**
     * The message is also the display message.
     */
    public AlertMessage(String displayMessage) {
        this(displayMessage, null, displayMessage);
    }

    /**
     * Keeps the cause. The code is always null here, and the message doubles as the display text.
     */
    public AlertMessage(String displayMessage, Throwable cause) {
        super(displayMessage, cause);
        this.code = null;
        this.displayMessage = displayMessage;
    }

    /**
     * @param message        the technical detail, for example the request that failed
     * @param code           the server's error code
     * @param displayMessage the text shown to the user, for example the server's message
     */
    public AlertMessage(String message, String code, String displayMessage) {
        // Message and display message may differ; only the display message is meant for the
        // dialog.
        super(message);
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
