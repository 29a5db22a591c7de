/*
 * Callback for a player plugin request: ready delivers the PlayerPluginInfo, error delivers the
 * exception that stopped the request.
 */
package com.youku.tv.plugin.managers.cp.callback;

import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;

/**
 * @see SimplePlayerPluginListener
 * @see com.youku.tv.plugin.managers.cp.callback.WeakPlayerPluginListener
 */
public interface OnPlayerPluginListener {

    void onPlayerPluginReady(PlayerPluginInfo playerPluginInfo);

    void onPlayerPluginError(Exception e);
}
