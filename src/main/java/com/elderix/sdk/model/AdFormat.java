package com.elderix.sdk.model;

/**
 * Where a card is shown; cards size and lay themselves out by it.
 */
public enum AdFormat {
    UNKNOWN,
    SPLASH,
    MULTIOFFER,
    VIEW,
    STREAM,
    NATIVE,
}
