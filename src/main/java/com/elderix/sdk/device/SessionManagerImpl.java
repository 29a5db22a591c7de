package com.elderix.sdk.device;

import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.service.SessionManager;

public class SessionManagerImpl implements SessionManager {
    private AppContext appContext;

    public SessionManagerImpl(AppContext appContext) {
        this.appContext = appContext;
    }
}
