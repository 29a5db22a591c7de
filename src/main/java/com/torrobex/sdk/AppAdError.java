package com.torrobex.sdk;

/**
 * The error handed to the app's listeners.
 */
public class AppAdError {
    private final int code;
    private final String message;

    public AppAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * The error's message.
     */
    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return this.code + " " + this.message;
    }
}
