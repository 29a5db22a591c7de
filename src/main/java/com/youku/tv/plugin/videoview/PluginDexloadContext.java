/*
 * A Context wrapper that gives code loaded through ApkClassLoader its own class loader, resources,
 * assets and theme, built from the plugin APK path. The package manager, system services and the
 * default package name come from the wrapped host context. The constructor calls configAsset,
 * which must run before any resource, asset or theme getter, or those getters would return null.
 * Layout inflaters are cloned onto this wrapper, so inflation goes through its overrides.
 */
package com.youku.tv.plugin.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.youku.tv.plugin.classloader.ApkClassLoader;

import java.lang.reflect.Method;

public class PluginDexloadContext extends ContextWrapper {
    private final ApkClassLoader apkClassLoader;
    private Context appContext;

    private Resources resources;
    private AssetManager assetManager;
    private Theme theme;

    private String packageName;

    public PluginDexloadContext(Context context, ApkClassLoader apkClassLoader) {
        super(context);

        this.apkClassLoader = apkClassLoader;

        this.appContext = context;
        configAsset();
    }

    protected void configAsset(){
        try {
            // The AssetManager constructor and addAssetPath are not public API, so reflection is
            // used. If either step fails, the host's assets are used instead, and getResources
            // then serves host resources.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method mAddAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            mAddAssetPath.invoke(assetManager, this.apkClassLoader.getApkFilePath());
            this.assetManager = assetManager;
        } catch (Exception e) {
            e.printStackTrace();
            this.assetManager = appContext.getAssets();
        }

        Resources superRes = appContext.getResources();
        // The new Resources reads the chosen assets but reuses the host's display metrics and
        // configuration, so density and locale qualifiers resolve as they do in the host.
        resources = new Resources(this.assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
        theme = resources.newTheme();
    }


    public Context getAppContext() {
        return appContext;
    }

    /**
     * 宿主界面
     */
    public Activity getHostActivity() {
        // Returns null when the wrapped context is not an Activity, for example when it is an
        // application context.
        return appContext instanceof Activity ? (Activity) appContext : null;
    }

    public String getSoLibPath() {
        return apkClassLoader.getSoLibPath();
    }

    @Override
    public ClassLoader getClassLoader() {
        return apkClassLoader.asClassLoader();
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public AssetManager getAssets() {
        return assetManager;
    }

    @Override
    public Theme getTheme() {
        return theme;
    }

    @Override
    public String getPackageName() {
        // A null or empty value from setPackageName falls back to the host's package name.
        return TextUtils.isEmpty(packageName) ? appContext.getPackageName() : packageName;
    }

    @Override
    public PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }

    @Override
    public Object getSystemService(String name) {
        Object object = appContext.getSystemService(name);
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Cloning binds the inflater to this wrapper, so inflated views receive this context
            // and its plugin resources instead of the host's.
            object = ((LayoutInflater) object).cloneInContext(this);
        }
        return object;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
