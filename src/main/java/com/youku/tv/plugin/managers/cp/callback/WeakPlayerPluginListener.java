/*
 * Forwards plugin callbacks to a target held only weakly, so a pending request does not keep that
 * target alive. Subclasses implement the two-argument versions, which run only while the target
 * still exists.
 */
package com.youku.tv.plugin.managers.cp.callback;

import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;

import java.lang.ref.WeakReference;

public abstract class WeakPlayerPluginListener<WeakTarget> implements OnPlayerPluginListener {

    protected WeakReference<WeakTarget> mTarget;

    public WeakPlayerPluginListener(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    protected abstract void onPlayerPluginReady(WeakTarget target, PlayerPluginInfo playerPluginInfo);

    protected abstract void onPlayerPluginError(WeakTarget target, Exception e);

    @Override
    public void onPlayerPluginReady(PlayerPluginInfo playerPluginInfo) {
        // If the target has been collected, the result is dropped silently with no fallback.
        WeakTarget t = mTarget.get();
        if (t != null) {
            onPlayerPluginReady(t, playerPluginInfo);
        }
    }

    @Override
    public void onPlayerPluginError(Exception e) {
        WeakTarget t = mTarget.get();
        if (t != null) {
            onPlayerPluginError(t, e);
        }
    }

}
