package com.elderix.sdk.model;

/**
 * How a placement takes its ads: one at a time, or as a stream of entries in a list.
 */
public enum Delivery {
    NORMAL,
    STREAM,
}
