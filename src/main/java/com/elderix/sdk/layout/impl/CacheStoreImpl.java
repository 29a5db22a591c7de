package com.elderix.sdk.layout.impl;

import com.elderix.sdk.service.CacheStore;

public class CacheStoreImpl implements CacheStore {
}
