package com.elderix.sdk.service;

import com.elderix.sdk.model.AdData;

/**
 * Orders two cached ads; true when the first goes before the second.
 */
public interface EventSender {
    boolean compareItems(AdData o1, AdData o2, long keepCacheTime);
}
