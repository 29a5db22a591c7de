package com.elderix.sdk.service;

import android.content.Context;

import com.elderix.sdk.model.AdData;

/**
 * Records when an ad's creatives were stored.
 */
public interface Storage {
    void recordTime(Context context, AdData adData);
}
