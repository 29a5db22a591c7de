package com.youku.tv.plugin.application;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.youku.tv.plugin.common.localbroadcast.DataBroadcast;

import java.util.HashMap;

/**
 * Context扩展
 * 
 */
public abstract class AbsContext extends ContextWrapper {
    /**
     * 当前应用的Context
     */
    protected final Context appContext;
    /**
     * EXTRA PARAMETERS
     */
    protected HashMap<String, String> appExtraParams = new HashMap<String, String>();
    
    /**
     * 本地广播
     */
    private final DataBroadcast dataBroadcast;
    
    public AbsContext(Context base) {
        super(base);
        // Taken from the application so it outlives the component passed as base; the broadcaster
        // below is still built on base itself.
        appContext = base.getApplicationContext();
        dataBroadcast = new DataBroadcast(base);
    }

    /**
     * 初始化Context
     */
    public abstract void initialize();
    
    /**
     * 返回Context
     * @return Application Context
     */
    public Context getAppContext() {
        return appContext;
    }
    
    /**
     * 获取DataBroadcast
     * @return DataBroadcast
     */
    public DataBroadcast getDataBroadcast() {
        return dataBroadcast;
    }
    
    /**
     * 发送广播
     * 
     * @param action 广播Action
     * @param flags Flag
     * @param extras 参数
     */
    public void sendLocalBroadcast(String action, int flags, Bundle extras) {
        getDataBroadcast().sendBroadcast(action, flags, extras);
    }
    
     /**
     * 发送广播
     * 
     * @param action 广播Action
     * @param extras 参数
     */
    public void sendLocalBroadcast(String action, Bundle extras) {
        // Uses the same default flag value, 1048576, as the action-only overload, so every
        // defaulted form sends the same flags.
        getDataBroadcast().sendBroadcast(action, 1048576, extras);
    }
    
    /**
     * 发送广播
     * 
     * @param action 广播Action
     */
    public void sendLocalBroadcast(String action) {
        // The broadcast carries no extras and uses the default flag value.
        sendLocalBroadcast(action, 1048576);
    }
    
    /**
     * 发送广播
     * 
     * @param action 广播Action
     * @param flags Flag
     */
    public void sendLocalBroadcast(String action, int flags) {
        getDataBroadcast().sendBroadcast(action, flags, null);
    }
}
