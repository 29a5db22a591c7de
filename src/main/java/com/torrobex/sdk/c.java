package com.torrobex.sdk;

/**
 * The ad handed to the app's listeners; NativeAd and j are ones.
 */
public interface c extends Ad {
}
