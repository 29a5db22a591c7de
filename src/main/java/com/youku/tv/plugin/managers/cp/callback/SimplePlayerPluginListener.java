package com.youku.tv.plugin.managers.cp.callback;

import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;

/**
 * Both callbacks are no-ops, so subclasses override only the events they care about.
 */
public abstract class SimplePlayerPluginListener implements OnPlayerPluginListener {

    @Override
    public void onPlayerPluginReady(PlayerPluginInfo playerPluginInfo) {
        // default no-op, subclasses override as needed.
    }

    @Override
    public void onPlayerPluginError(Exception e) {
        // default no-op, subclasses override as needed.
    }

}
