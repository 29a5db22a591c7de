package com.elderix.sdk.service;

/**
 * A service role the ServiceLocator hands out; no caller uses a member of it.
 */
public interface SessionManager {
}
