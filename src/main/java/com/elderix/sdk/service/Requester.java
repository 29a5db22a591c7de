package com.elderix.sdk.service;

import com.elderix.sdk.cache.SdkController;

/**
 * Keeps the creative folder in step with the ad list.
 */
public interface Requester {
    void cleanExpiredTimeFiles(SdkController sdk);
    void onBackground(SdkController sdk);
    void removeUnreferencedFiles(SdkController sdk);
    /**
     * Runs the cleanup for the controller's current ad list.
     */
    void attach(SdkController sdk);
}
