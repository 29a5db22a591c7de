/*
 * Keeps one plugin context per process and uses the extra parameters map to configure the HTTP
 * client, URL host, log domain and server domain. The expected order is instance(), then
 * setPluginExtraParams, then initialize. Parameters set after initialize reach UrlContainer and
 * PLog only through a later configChange, and the user agent and HTTP debug flag are read only in
 * initialize. release hands shutdown to the player plugin and external package singletons when
 * they exist.
 */
package com.youku.tv.plugin.application;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvilin.okhttpplus.OkHttpPlus;
import com.talvilin.okhttpplus.cookie.store.PersistentCookieStore;
import com.talvilin.okhttpplus.model.HttpHeaders;
import com.talvilin.okhttpplus.model.HttpParams;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.managers.cp.ExternalPackageManager;
import com.youku.tv.plugin.managers.cp.PlayerPluginManager;
import com.youku.tv.plugin.serverapi.UrlContainer;
import com.youku.tv.plugin.utils.PLog;
import com.youku.tv.plugin.utils.YoukuUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件Context
 * 
 */
public class PluginContext extends AbsContext {
    private static final String TAG = PluginContext.class.getSimpleName();
    
    private static PluginContext instance;
    
    private PluginContext(Context base) {
        super(base);
    }
    
    @Override
    public void initialize() {
        PLog.d(TAG, "PluginContext initialize start.");
        
        //初始化单例工厂
        SingletonManager.createInstance(appContext);
        
        // The HTTP client and URL settings are applied before checkPluginInfo runs, and that check
        // uses CP_YOUKU_ID as it may have been overridden by setPluginExtraParams.
        configOkHttpPlus();
        configChange();
        
        //检查插件信息
        SingletonManager.getInstance().getSingleton(PlayerPluginManager.class)
                .checkPluginInfo(PlayerPluginManager.CP_YOUKU_ID);
        
		PLog.d(TAG, "PluginContext initialize end.");
	}
	
	/**
	 * Only a case-insensitive "true" under "is_debug" gives true, so "TRUE" counts while "yes" or
	 * a missing key gives false.
	 */
	private boolean isDebug() {
        boolean isDebug = false;
        try{
            if(appExtraParams.containsKey("is_debug")){
                isDebug = Boolean.toString(true).equalsIgnoreCase(appExtraParams.get("is_debug"));
            } 
        }catch(Exception e){
            
        }
        Log.d(TAG, "plugin_init isDebug : " + isDebug);
        return isDebug;
    }
    
    /**
     * Defaults to 11; a value such as "abc" makes parseInt throw, the exception is swallowed and
     * 11 is kept.
     */
    private int getServerDomain(){
        int mServerDomain = 11;
        try{
            if(appExtraParams.containsKey("server_domain")){
                mServerDomain = Integer.parseInt(appExtraParams.get("server_domain"));
            }
        }catch(Exception e){
            
        }
        Log.d(TAG, "plugin_init ServerDomain : " + mServerDomain);
        return mServerDomain;
    }

    /**
     * Same rule as isDebug, applied to the "test_host" key.
     */
    private boolean isTestHost(){
        boolean isTestHost = false;
        try{
            if(appExtraParams.containsKey("test_host")){
                isTestHost = Boolean.toString(true).equalsIgnoreCase(appExtraParams.get("test_host"));
            }
        }catch(Exception e){
            
        }
        Log.d(TAG, "plugin_init isTestHost : " + isTestHost);
        return isTestHost;
    }

    /**
     * Rereads all three parameters on each call, so calling it again after setPluginExtraParams
     * pushes the new values into UrlContainer and PLog.
     */
    public void configChange(){
        UrlContainer.setHost(isTestHost());
        PLog.setDomain(isDebug());
        UrlContainer.setServerDomain(getServerDomain());
    }

    private void configOkHttpPlus(){
        //===============必须初始化================
        OkHttpPlus.initialize(appContext);
        // A missing or empty "ua" falls back to the user agent from the utility class.
        String ua = appExtraParams.get("ua");
        if(TextUtils.isEmpty(ua)){
            ua = YoukuUtils.getUA();
        }
        HttpHeaders headers = new HttpHeaders();
        HttpHeaders.setUserAgent(ua);
        HttpParams params = new HttpParams();
        // HTTP debug logging is on only when is_debug reads true; the connect, read and write
        // timeouts are each 60 000 ms.
        if(isDebug()){
            OkHttpPlus.getInstance().debug("OKHTTP");
        }
        OkHttpPlus.getInstance()
                .setConnectTimeout(1000 * 60)               //全局的连接超时时间
                .setReadTimeOut(1000 * 60)                  //全局的读取超时时间
                .setWriteTimeOut(1000 * 60)                 //全局的写入超时时间
                .setCookieStore(new PersistentCookieStore())
                .addCommonHeaders(headers)                  //设置全局公共头
                .addCommonParams(params);
    }
    
	/**
	 * 设置插件参数
	 * 
	 * @param params 插件参数
	 */
    public void setPluginExtraParams(HashMap<String, String> params) {
        // A null map or a missing or empty "pid" throws before anything is assigned, so
        // appExtraParams keeps its previous value.
        if (params == null) {
            throw new NullPointerException("params is null.");
        }
        
        String pid = params.get("pid");
        if (TextUtils.isEmpty(pid)) {
            throw new IllegalArgumentException("pid is null.");
        }
        
        // The static default CP id is replaced only by a non-empty value, and that changes the id
        // initialize checks.
        String youkuCp = params.get("plugin_default_cp_youku");
        if (!TextUtils.isEmpty(youkuCp)) {
            PlayerPluginManager.CP_YOUKU_ID = youkuCp;
        }
        
        // The caller's map is stored by reference, so the caller's later edits show through
        // getPluginExtraParams and the getters above.
        appExtraParams = params;
        
        PLog.d(TAG, "ygd, appExtraParams : " + appExtraParams.toString());
	}
	
	/**
	 * 获取插件参数
	 * @return 插件参数
	 */
	public Map<String, String> getPluginExtraParams() {
	    return appExtraParams;
	}
		
	/**
	 * Init PluginContext
	 * @param base Android应用Context
	 */
	public static void instance(Context base) {
	    // The unlocked check skips locking once the instance exists, and syncInit checks again
	    // under the class lock so that only one instance is built.
	    if (instance == null) {
	        syncInit(base);
		}
	}

	private static synchronized void syncInit(Context base) {
		if (instance == null) {
			instance = new PluginContext(base);
		}
	}
	
	/**
	 * 获取PluginContext实例
	 * @return PluginContext
	 */
	public static PluginContext getInstance() {
		// Returns null until instance(Context) has been called.
		return instance;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
        PLog.d(TAG, "release start");
        
        // Each manager is released only if the singleton factory returns one.
        PlayerPluginManager mPlayerPluginManager =
                SingletonManager.getInstance().getSingleton(PlayerPluginManager.class);
        if (mPlayerPluginManager != null) {
            mPlayerPluginManager.release();
        }
        
        ExternalPackageManager mExternalPackageManager =
                SingletonManager.getInstance().getSingleton(ExternalPackageManager.class);
        if (mExternalPackageManager != null) {
            mExternalPackageManager.release();
        }
        PLog.d(TAG, "release end");
	}
}
