package com.torrobex.sdk;

/**
 * Why no ad came.
 */
public class AdError extends AppAdError {
    public static final AdError INVALID_PLACEMENT = new AdError(1, "invalid placement");
    public static final AdError INVALID_SLOT = new AdError(2, "invalid slot");
    public static final AdError NOT_READY = new AdError(3, "ad not ready");
    public static final AdError NO_FILL = new AdError(4, "no fill");

    public AdError(int code, String message) {
        super(code, message);
    }
}
