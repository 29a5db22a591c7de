package com.torrobex.sdk;

/**
 * What the offer screen shows; the ordinal travels as the intent extra "ACTIVITY_TYPE".
 */
public enum ActivityType {
    SINGLE_OFFER,
    MULTI_OFFER,
}
