package com.calvoria.ij.h;

/**
 * An ad error handed to the SDK's listeners: a code and a message.
 */
public class ADError {
    /**
     * The views copy the platform's error code and message into this when reporting play errors.
     */
    private final int code;
    private final String message;

    public ADError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
