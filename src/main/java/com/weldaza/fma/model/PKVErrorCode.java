package com.weldaza.fma.model;

/**
 * One entry of a rewards response's "error_codes".
 */
public class PKVErrorCode {

    /**
     * The error codes the app treats specially; any other code is PKVUnknownError.
     */
    public enum PKVErrorCodes {
        PKVNotEnoughPointsError("NOT_ENOUGH_POINTS"),
        /**
         * A null code never matches any response code, so this entry is only reached as the
         * fallback.
         */
        PKVUnknownError(null);

        private final String code;

        PKVErrorCodes(String code) {
            this.code = code;
        }
    }

    private String message;
    private String code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public PKVErrorCodes getCodeType() {
        for (PKVErrorCodes type : PKVErrorCodes.values()) {
            // Case is ignored; a null code matches nothing and gives PKVUnknownError.
            if (type.code != null && type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return PKVErrorCodes.PKVUnknownError;
    }
}
