/*
 * Holds one optional statistics listener and passes status codes, a cpId and extra strings on to
 * it. Codes sent while no listener is set are dropped, and release clears the listener. No
 * broadcast receiver is registered.
 */
package com.youku.tv.plugin.managers.cp;

import android.content.Context;
import android.content.IntentFilter;

import com.youku.tv.plugin.common.singleton.ISingleton;
import com.youku.tv.plugin.managers.AbsManager;
import com.youku.tv.plugin.managers.cp.callback.OnPlayerPluginStatisticListener;

/**
 * 功能: 播放器组件统计回调接口
 *
 */
public class PlayerPluginStatisticManager extends AbsManager implements ISingleton {

    private OnPlayerPluginStatisticListener mExPlayerPluginStatisticListener;

    @Override
    public void initialize(Context context) {
    }

    public void setPlayerPluginStatisticListener(OnPlayerPluginStatisticListener l) {
        mExPlayerPluginStatisticListener = l;
    }

    public OnPlayerPluginStatisticListener getPlayerPluginStatisticListener() {
        return mExPlayerPluginStatisticListener;
    }

    /**
     * Calls the listener on the caller's thread; extInfo may be empty, as in the calls that pass
     * only a status code and cpId.
     */
    public void callbackPlayerPluginStatistic(int statusCode, final String cpId, String... extInfo) {
        if (mExPlayerPluginStatisticListener != null) {
            mExPlayerPluginStatisticListener.onPlayerPluginStatistic(statusCode, cpId, extInfo);
        }
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
    }

    @Override
    public void release() {
        super.release();
        mExPlayerPluginStatisticListener = null;
    }

}
