package com.youku.tv.plugin.managers.cp.callback;

/**
 * Listen to the request of PlayerCpInfo.
 */
public interface OnPlayerCpInfoListener {

    /**
     * Only the failure path is declared; there is no success callback in this interface.
     */
    void onPlayerCpInfoError(Exception e);

}
