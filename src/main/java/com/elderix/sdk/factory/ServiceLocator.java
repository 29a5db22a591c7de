/*
 * Creates each service the first time its getter is called and keeps it in a field, so every later
 * call returns that same object. Each getter follows one pattern: if the field is null, build the
 * matching implementation, then return the stored reference. The getters share no state with one
 * another, and none depends on another having been called first.
 */
package com.elderix.sdk.factory;

import com.elderix.sdk.cache2.FileTimeRecorder;
import com.elderix.sdk.cache2.TimeItemComparator;
import com.elderix.sdk.device.SessionManagerImpl;
import com.elderix.sdk.device.SettingsImpl;
import com.elderix.sdk.events.cleanup.CacheCleaner;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.layout.impl.CacheStoreImpl;
import com.elderix.sdk.service.CacheStore;
import com.elderix.sdk.service.EventSender;
import com.elderix.sdk.service.Requester;
import com.elderix.sdk.service.SessionManager;
import com.elderix.sdk.service.Settings2;
import com.elderix.sdk.service.Storage;
import com.elderix.sdk.service.Tracker;
import com.elderix.sdk.tracker.impl.TrackerImpl;

public class ServiceLocator {
    /**
     * Each field stays null until its getter first runs, and is never reset after that.
     */
    private Storage storage = null;
    private CacheStore cacheStore = null;
    private Requester requester = null;
    private Tracker tracker = null;
    private EventSender eventSender = null;
    private SessionManager sessionManager = null;
    private Settings2 settings = null;

    public Storage getStorage() {
        if (storage == null) {
            // Storage is backed by FileTimeRecorder, Requester by CacheCleaner and EventSender by
            // TimeItemComparator, so replacing an implementation means editing only the matching
            // getter.
            storage = new FileTimeRecorder();
        }
        return storage;
    }

    public CacheStore getCacheStore() {
        if (cacheStore == null) {
            cacheStore = new CacheStoreImpl();
        }
        return cacheStore;
    }

    public Requester getRequester() {
        if (requester == null) {
            requester = new CacheCleaner();
        }
        return requester;
    }

    public Tracker getTracker() {
        if (tracker == null) {
            tracker = new TrackerImpl();
        }
        return tracker;
    }

    public EventSender getEventSender() {
        if (eventSender == null) {
            eventSender = new TimeItemComparator();
        }
        return eventSender;
    }

    /**
     * The appContext argument is used only on the first call; later calls ignore it and return the
     * manager built with the first context.
     */
    public SessionManager getSessionManager(AppContext appContext) {
        if (sessionManager == null) {
            sessionManager = new SessionManagerImpl(appContext);
        }
        return sessionManager;
    }

    public Settings2 getSettings() {
        if (settings == null) {
            settings = new SettingsImpl();
        }
        return settings;
    }
}
