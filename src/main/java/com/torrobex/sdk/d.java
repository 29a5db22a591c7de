package com.torrobex.sdk;

/**
 * The error handed to the app's listeners.
 */
public class d {
    private final int code;
    private final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * The error's message.
     */
    public String a() {
        return this.message;
    }

    @Override
    public String toString() {
        return this.code + " " + this.message;
    }
}
