/*
 * Application entry point that sets up the TV player module in the app's own process.
 * initTvPlayerModule checks the process, then calls initModules. initModules creates the
 * PluginContext, PlayerManager and SingletonManager singletons from appContext. It then builds one
 * parameter map and hands it to both PlayerManager and PluginContext, and registers the statistic
 * listener last. Code elsewhere that calls PlayerManager.getInstance() gets null until this
 * sequence has run.
 */
package com.youku.tv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import androidx.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.tv.BaseApplication;
import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.youku.util.log.Logger;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.util.ProcessUtils;
import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.managers.cp.PlayerPluginStatisticManager;
import com.youku.tv.plugin.managers.cp.callback.OnPlayerPluginStatisticListener;

import java.util.HashMap;

public class Youku extends TvApplication {
    private static int screenWidth;
    private static int screenHeight;
    protected Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void initTvPlayerModule() {
        String processName = getApplicationInfo().processName;
        Logger.e("Youku", "jdx_initTvPlayerModule start ....................");
        // Setup runs only when ProcessUtils accepts the application's declared process name for
        // this process; in any other process none of the modules are created.
        if (ProcessUtils.isProcessNamed(this, processName)) {
            Logger.e("Youku", "jdx  Youku_Applicaton ...............");
            initModules();
            PluginContext.getInstance().initialize();
            Logger.e("Youku", "jdx_initTvPlayerModule end ....................");
            PlayerManager.getInstance().release();
        }

    }

    @Override
    public void initModules(){
        // These three creations must come first. The lines below call PlayerManager.getInstance()
        // and PluginContext.getInstance(), and initUTAnalytics calls
        // SingletonManager.getInstance().
        PluginContext.instance(appContext);
        PlayerManager.init(appContext);
        SingletonManager.createInstance(appContext);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", BaseApplication.getChannelName());
        String plugin = "cp_youku";
        String main_app_type= "youku_cibn";
        // Example: a package name containing "com.youku.tv" gives main_app_type "youku_xl" and
        // plugin "cp_youku_xl". Any other package keeps "youku_cibn" and "cp_youku".
        if(getPackageName().contains("com.youku.tv")){
            main_app_type = "youku_xl";
            plugin = "cp_youku_xl";
        }
        params.put("main_app_type", main_app_type);
        params.put("ua", UA);
        // The value is the string "10" for a CIBN build and "11" otherwise.
        params.put("server_domain", String.valueOf(AppSettings.isCibnBuild() ? 10 : 11));
        params.put("plugin_default_cp_youku", plugin);
        params.put("is_debug", String.valueOf(BaseApplication.getPrefBoolean("player_log", false)));
        // The value is "true" only when the configured domain type is exactly "dev".
        params.put("test_host", String.valueOf(AppSettings.getDomainType(getApplicationContext()).equals("dev")));
        params.put("app_version", String.valueOf(getVersionCode()));
        // PlayerManager stores this same map object rather than a copy, so later changes to params
        // are visible through it.
        PlayerManager.getInstance().setExtraParams(params);
        PluginContext.getInstance().setPluginExtraParams(params);
        PluginContext.getInstance().configChange();

        initUTAnalytics();
    }

    public void initUTAnalytics(){
        PlayerPluginStatisticManager plugin = SingletonManager.getInstance()
                .getSingleton(PlayerPluginStatisticManager.class);
        // If no PlayerPluginStatisticManager singleton is registered, no listener is attached and
        // statistics go nowhere.
        if (null == plugin) {
            return;
        }
        plugin.setPlayerPluginStatisticListener(statisticListener);
    }

    final OnPlayerPluginStatisticListener statisticListener = new OnPlayerPluginStatisticListener() {
        @Override
        public void onPlayerPluginStatistic(int statisticCode,
                String methodName, String... args) {
        }
    };

    /**
     * Stores the activity's display size in pixels in static fields that every instance shares. It
     * needs an Activity because the size is read through its WindowManager.
     */
    public static void cacheScreenSize(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after super.attachBaseContext, before onCreate. Classes
        // packed in secondary dex files cannot load until it has run.
        MultiDex.install(this);
    }
}
