/*
 * Base listener whose error callback ignores the exception unless a subclass overrides it.
 */
package com.youku.tv.plugin.managers.cp.callback;

public abstract class SimplePlayerCpInfoListener implements OnPlayerCpInfoListener {

    @Override
    public void onPlayerCpInfoError(Exception e) {
        // a simple abstract version.
    }

}
