/*
 * Drives the loading of player plugins, each identified by a cpId. Plugin info comes through the
 * ExternalPackageManager singleton, with the info bundled in assets as the fallback. Once a plugin
 * file is in place, one ApkClassLoader per cpId is built on a background ClassLoaderTask, and
 * getVideoView creates the plugin's IVideoView from that loader. Broadcasts handled in onReceive
 * move the flow along: info success or update starts a file download, file success builds class
 * loaders, and failures fall back to assets. The apkClassLoaders map is written by the background
 * task and read on the caller's thread, and initialize must run before any method that uses it.
 */
package com.youku.tv.plugin.managers.cp;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.classloader.ApkClassLoader;
import com.youku.tv.plugin.common.async.WeakAsyncTask;
import com.youku.tv.plugin.common.singleton.ISingleton;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.managers.AbsManager;
import com.youku.tv.plugin.managers.cp.callback.OnPlayerPluginListener;
import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;
import com.youku.tv.plugin.shareprefs.SharePrefs;
import com.youku.tv.plugin.utils.PLog;
import com.youku.tv.plugin.videoview.PluginDexloadContext;
import com.youku.videoplayer.videoview.IVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能 ： 播放器组件管理者
 *
 */
public final class PlayerPluginManager extends AbsManager implements ISingleton {

    private static final String TAG = PlayerPluginManager.class.getSimpleName();

    /**
     * 如果需要使用优酷片源appID，为cp_youku
     */
    public static String CP_YOUKU_ID = "cp_youku";

    /**
     * 当前cpId, 也就是插件的id
     */
    private String currentCpId;


    /**
     * 存储载入的classLoader
     */
    private Map<String, ApkClassLoader> apkClassLoaders;

    /**
     * At most one class loader task is kept; loadPluginClassLoader cancels the previous one before
     * starting another.
     */
    private ClassLoaderTask classLoaderTask;

    /**
     * 外部接口回调接口
     */
    private OnPlayerPluginListener exPlayerPluginListener;

    /**
     * 统计回调接口
     */
    private PlayerPluginStatisticManager playerPluginStatisticManager;

    /**
     * Creates the loader cache as a ConcurrentHashMap because ClassLoaderTask.doInBackground puts
     * into it off the calling thread while other methods read it.
     */
    @Override
    public void initialize(Context context) {
        apkClassLoaders = new ConcurrentHashMap<String, ApkClassLoader>();
    }

    /**
     * @return return the current cpId/pluginId
     */
    public String getCurrentCpId() {
        return currentCpId;
    }

    @Override
    public void release() {
        // Cancels any running load and drops every cached class loader, so the next
        // loadPluginClassLoader or getVideoView call has to rebuild them.
        super.release();
        if (classLoaderTask != null) {
            classLoaderTask.cancel(true);
        }
        classLoaderTask = null;
        if (apkClassLoaders != null) {
            apkClassLoaders.clear(); // clear the memory which the classLoader is
            // occupied
        }
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        // These three actions are the only ones onReceive dispatches on.
        intentFilter.addAction("action_cp_player_plugin_info_changed");
        intentFilter.addAction("action_cp_player_plugin_file_changed");
        intentFilter.addAction("action_cp_player_plugin_classloader_changed");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundleValue) {
        // Dispatches first by action, then by numeric type, and each type matches the label logged
        // beside it; any action or type not listed here is ignored.
        Log.e(TAG, "ygd  broadcast  action : " + action);
        if (action.equals("action_cp_player_plugin_info_changed")) {
            if (type == 1048578) {
                Log.e(TAG, "ygd  broadcast  type : type_operation_update");
                handlePlayerPluginInfoUpdate(bundleValue);
            } else if (type == 1048580) {
                Log.e(TAG, "ygd  broadcast  type : type_operation_succeed");
                handlePlayerPluginInfoSuccess(bundleValue);
            } else if (type == 1048581) {
                Log.e(TAG, "ygd  broadcast  type : type_operation_failed");
                handlePlayerPluginInfoFailed(bundleValue);
            }
        } else if (action.equals("action_cp_player_plugin_file_changed")) {
            if (type == 1048580) {
                Log.e(TAG, "ygd  broadcast  type : type_operation_succeed");
                handlePlayerPluginFileSuccess(bundleValue);
            } else if (type == 1048581) {
                Log.e(TAG, "ygd  broadcast  type : type_operation_failed");
                handlePlayerPluginFileFailed(bundleValue);
            } else if (type == 65545) {
                Log.e(TAG, "ygd  broadcast  type : type_operation_assets_copy_failed");
                handlePlayerPluginFileAssetsCopyFailed(bundleValue);
            }
        } else if (action.equals("action_cp_player_plugin_classloader_changed")) {
            if (type == 1048581) {
                Log.e(TAG, "ygd  broadcast  type : type_operation_classloader_failed");
                handlePlayerPluginClassloaderFailed(bundleValue);
            }
        }
    }

    /**
     * 处理classLoader 失败的回调
     */
    private void handlePlayerPluginClassloaderFailed(Bundle bundle) {
        PLog.e(TAG, "ygd_classloaer error 2222222222222222");
        // This handler reads the bundle without a null check, unlike the success handlers.
        String cpId = bundle.getString("player_cp_id");
        classloaderFailedFromAssetsReload(cpId);
    }

    private void classloaderFailedFromAssetsReload(String cpId) {
        // Clears the stored info for every plugin, not only this cpId, then re-reads from assets
        // with isFromServer false. If the assets have no info for this cpId, the listener
        // therefore gets an error rather than a server retry.
        clearPluginInfos();
        if (!TextUtils.isEmpty(cpId)) {
            handlePlayerPluginInfoFromAssets(cpId, false);
            PLog.e(TAG, "ygd_classloaer error 3333333333333333333333");
        }
    }

    /**
     * 处理插件下发的success回调
     */
    private void handlePlayerPluginFileSuccess(Bundle bundle) {
        if (bundle != null) {
            String cpId = bundle.getString("player_cp_id");
            boolean isUpdate = bundle.getBoolean("update", false);
            // The file is in place, so the next step is building its class loader;
            // loadPluginClassLoader restarts checkPluginInfo if the info has disappeared
            // meanwhile.
            loadPluginClassLoader(cpId);
        }
    }

    private void handlePlayerPluginFileAssetsCopyFailed(Bundle bundle) {
        if (bundle != null) {
            // The broadcast's error text is only passed to the external listener, wrapped in an
            // IOException; nothing is retried.
            String error = bundle.getString("error");
            if (exPlayerPluginListener != null) {
                exPlayerPluginListener.onPlayerPluginError(new IOException(error));
            }
        }
    }

    /**
     * 处理插件下发的failed回调
     */
    private void handlePlayerPluginFileFailed(Bundle bundle) {
        String cpId = bundle.getString("player_cp_id");
        // A failed plugin download falls back to the copy bundled in assets, with no further
        // server attempt.
        handlePlayerPluginInfoFromAssets(cpId, false);
    }

    /**
     * 处理插件信息下发的failed回调
     */
    private void handlePlayerPluginInfoFailed(Bundle bundle) {
        String cpId = bundle.getString("player_cp_id");
        PLog.d(TAG, "handlePlayerPluginInfoFailed : cpId : " + cpId);
        handlePlayerPluginInfoFromAssets(cpId, false);
    }

    /**
     * 通过安装，更新或从assets资源中的载入插件信息
     */
    private void handlePlayerPluginInfoFromAssets(String cpId, boolean isFromServer) {
        // Removes the stored info for cpId and the local info first, so the assets read starts
        // fresh. If assets yield info for cpId, the asset files are copied. If they yield none,
        // isFromServer true retries through checkPluginInfo, which repeats the version check
        // against the value stored on the first pass; isFromServer false reports an error. An
        // empty cpId does nothing at all, not even a callback.
        PLog.d(TAG, "handlePlayerPluginInfoFromAssets : cpId : " + cpId);
        if (!TextUtils.isEmpty(cpId)) {
            ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                    ExternalPackageManager.class);
            final ExternalPluginInfoStore epInfoStore = externalPackageManager.getEpInfoStore();
            if (epInfoStore != null) {
                epInfoStore.removePlayerPluginInfo(cpId);
                epInfoStore.clearLocalPlayerPluginInfo();
            }
            boolean isReadAssetInfoOk = externalPackageManager.readAssetPlayerPluginInfos(cpId);
            PLog.d(TAG, "handlePlayerPluginInfoFromAssets : isReadAssetInfoOk : " + isReadAssetInfoOk);
            if (isReadAssetInfoOk) {
                PlayerPluginInfo info = epInfoStore.getPlayerPluginInfo(cpId);
                if (info != null) {
                    externalPackageManager.copyAssetPlayerPluginFiles(cpId);
                } else {
                    if (isFromServer) {
                        checkPluginInfo(cpId); // 从assets 载入不存在，再从服务端下载
                    } else {
                        Exception e = new IOException("assets plugin file not found or copy assets plugin file failed !");
                        if (exPlayerPluginListener != null) {
                            exPlayerPluginListener.onPlayerPluginError(e);
                        }
                    }

                }
            } else {
                // 如果 从服务端下载文件失败，从assets中读取也失败，应该返回error信息
                Exception e = new IOException("download plugin file failed and copy asset plugin file failed !");
                if (exPlayerPluginListener != null) {
                    exPlayerPluginListener.onPlayerPluginError(e);
                }
            }
        }
    }

    /**
     * 处理插件信息下发success回调
     */
    private void handlePlayerPluginInfoSuccess(Bundle bundle) {
        if (bundle != null) {
            String cpId = bundle.getString("player_cp_id");
            if (!TextUtils.isEmpty(cpId)) {
                ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                        ExternalPackageManager.class);
                PlayerPluginInfo playerPluginInfo = externalPackageManager.getEpInfoStore().getPlayerPluginInfo(cpId);
                if (playerPluginInfo != null) {
                    // The file is only checked and downloaded when the info store really holds an
                    // entry for cpId; otherwise the broadcast is ignored.
                    externalPackageManager.checkAndDownloadPluginFile(cpId);
                }

            }
        }
    }

    /**
     * 处理更新信息下发回调
     */
    private void handlePlayerPluginInfoUpdate(Bundle bundle) {
        if (bundle != null) {
            String cpId = bundle.getString("player_cp_id");
            if (!TextUtils.isEmpty(cpId)) {
                ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                        ExternalPackageManager.class);
                PlayerPluginInfo playerPluginInfo = externalPackageManager.getEpInfoStore().getPlayerPluginInfo(cpId);
                if (playerPluginInfo != null) {
                    // Unlike the success path, an update calls downloadPluginFile directly instead
                    // of checkAndDownloadPluginFile.
                    externalPackageManager.downloadPluginFile(cpId);
                }

            }
        }
    }

    /**
     * 获取是否需要强制更新
     */
    private boolean getIsNeedForceUpdate() {
        // Defaults to true when the param map or the "force_update" key is missing. With the key
        // present, only the exact string "true" keeps it true: "TRUE", "1" or null give false, and
        // any exception also gives false.
        boolean isUpdate = true;
        final Map<String, String> extraParams = PluginContext.getInstance().getPluginExtraParams();
        try {
            if (extraParams != null && extraParams.containsKey("force_update")) {
                isUpdate = Boolean.toString(true).equals(extraParams.get("force_update"));
            }
        } catch (Exception e) {
            isUpdate = false;
        }
        PLog.d(TAG, "getIsNeedForceUpdate : " + isUpdate);
        return isUpdate;
    }

    /**
     * 获取是否需要更新，主app版本变化
     */
    private boolean isMainAppVersionChange(String cpId) {
        // Compares the host's "app_version" param with the value stored per cpId and writes the
        // new value back when they differ. For example, stored 100 and param "101" return true and
        // store 101, so an identical call afterwards returns false. A missing key, or a
        // non-numeric value that makes parseInt throw, returns false and stores nothing.
        boolean isChange = false;
        int oldVersion = -1;
        int newVersion = -1;
        final Map<String, String> extraParams = PluginContext.getInstance().getPluginExtraParams();
        try {
            if (extraParams != null && extraParams.containsKey("app_version")) {
                newVersion = Integer.parseInt(extraParams.get("app_version"));
                oldVersion = SharePrefs.getInt(getContext(), "sp_cp_main_app_version_code",
                        SharePrefs.getSpCpMainAppVersionCodeKey(cpId));
                PLog.d(TAG, "ygd_isMainAppVersionChange, oldVersion : " + oldVersion + "  newVersion : " + newVersion);
                if (newVersion != oldVersion) {
                    isChange = true;
                    SharePrefs.putIntByApply(getContext(), "sp_cp_main_app_version_code",
                            SharePrefs.getSpCpMainAppVersionCodeKey(cpId), newVersion);
                }
            }
        } catch (Exception e) {
            isChange = false;
        }
        return isChange;
    }

    /**
     * 检查插件信息
     */
    public void checkPluginInfo(String cpId) {
        // Records cpId as current, then picks one path. A host version change clears all info and
        // loads from assets, with a server retry. Without force update, it loads from assets only.
        // When the server is needed, it fetches info from the server. Otherwise it uses info
        // cached in memory, or else reports status 304 and loads local info.
        this.currentCpId = cpId;
        PlayerPluginStatisticManager playerPluginStatisticManager = SingletonManager.getInstance().getSingleton(
                PlayerPluginStatisticManager.class);
        ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                ExternalPackageManager.class);
        boolean isNeedFromServer = externalPackageManager.needLoadFromServer();
        boolean isNeedForceUpdate = getIsNeedForceUpdate();
        if (isMainAppVersionChange(cpId)) {
            clearPluginInfos();
            handlePlayerPluginInfoFromAssets(cpId, true);
            PLog.d(TAG, "ygd_isMainAppVersionChange, clearClassloaderAndPluginInfos.......");
        } else {
            PLog.d(TAG, "checkPluginInfo cpid " + cpId + " ,isNeedFromServer : " + isNeedFromServer
                    + " ,isForceUpdate : " + isNeedForceUpdate);
            if (!isNeedForceUpdate) {
                handlePlayerPluginInfoFromAssets(cpId, false);
            } else if (isNeedFromServer) {
                // 需要重新从服务器上下载插件所有信息
                externalPackageManager.loadPluginInfoFromServer(cpId);
            } else {
                // 不需要重新从服务器上下载插件所有信息
                final ExternalPluginInfoStore epInfoStore = externalPackageManager.getEpInfoStore();
                PlayerPluginInfo playerPluginInfo = epInfoStore.getPlayerPluginInfo(cpId);
                if (playerPluginInfo != null) {
                    PLog.e(TAG, "ygd checkPluginInfo from Local memory.");
                    externalPackageManager.checkAndDownloadPluginFile(cpId);
                } else {
                    PLog.e(TAG, "ygd checkPluginInfo from local assets");
                    playerPluginStatisticManager.callbackPlayerPluginStatistic(304, cpId);
                    externalPackageManager.loadPluginInfoFromLocal(cpId);
                }
            }
        }
    }

    /**
     * 检查插件信息
     */
    public void checkPluginInfo(String cpId, OnPlayerPluginListener listener) {
        PLog.d(TAG, "checkPluginInfo listener cpid " + cpId);
        // Replaces the single external listener, so a caller registering here stops callbacks to
        // any earlier listener.
        exPlayerPluginListener = listener;
        checkPluginInfo(cpId);
    }

    /**
     * 清空插件信息
     */
    public void clearPluginInfos() {
        // Clears the info of all plugins; both the singleton and its store may be null, and then
        // this does nothing.
        ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                ExternalPackageManager.class);
        if (externalPackageManager != null && externalPackageManager.getEpInfoStore() != null) {
            externalPackageManager.getEpInfoStore().clearPlayerPluginInfo();
        }
    }

    /**
     * 装载classLoader
     */
    private void loadPluginClassLoader(String cpId) {
        // The cp_youku plugin counts as ready once its own loader is cached. Any other plugin also
        // needs the cp_youku loader, which ClassLoaderTask builds first. Missing info clears
        // everything and restarts checkPluginInfo. A cached loader reports ready at once, and
        // anything else starts a new task.
        if (CP_YOUKU_ID.equals(cpId)) {
            ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                    ExternalPackageManager.class);
            final ExternalPluginInfoStore epInfoStore = externalPackageManager.getEpInfoStore();

            PlayerPluginInfo pluginInfo = epInfoStore.getPlayerPluginInfo(cpId);
            if (pluginInfo == null) {
                PLog.e(TAG, "loadPluginClassLoader111111 pluginInfo == null");
                clearPluginInfos();
                checkPluginInfo(cpId);
            } else if (apkClassLoaders != null && apkClassLoaders.containsKey(cpId)) {
                if (exPlayerPluginListener != null) {
                    exPlayerPluginListener.onPlayerPluginReady(pluginInfo);
                }
            } else {
                // cancel previous task
                if (classLoaderTask != null) {
                    classLoaderTask.cancel(true);
                    classLoaderTask = null;
                }

                classLoaderTask = new ClassLoaderTask(this, cpId);
                classLoaderTask.execute();
            }
        } else {
            ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                    ExternalPackageManager.class);
            final ExternalPluginInfoStore epInfoStore = externalPackageManager.getEpInfoStore();

            PlayerPluginInfo pluginInfo = epInfoStore.getPlayerPluginInfo(cpId);
            if (pluginInfo == null) {
                PLog.e(TAG, "loadPluginClassLoader2222222222 pluginInfo == null");
                clearPluginInfos();
                checkPluginInfo(cpId);
            } else if (apkClassLoaders != null && apkClassLoaders.containsKey(cpId)
                    && apkClassLoaders.containsKey(CP_YOUKU_ID)) {
                if (exPlayerPluginListener != null) {
                    exPlayerPluginListener.onPlayerPluginReady(pluginInfo);
                }
            } else {
                // cancel previous task
                if (classLoaderTask != null) {
                    classLoaderTask.cancel(true);
                    classLoaderTask = null;
                }

                classLoaderTask = new ClassLoaderTask(this, cpId);
                classLoaderTask.execute();
            }
        }
    }

    /**
     * Builds class loaders for one cpId off the calling thread. The manager is passed in as t to
     * both doInBackground and onPostExecute instead of being read from an outer field.
     */
    static class ClassLoaderTask extends WeakAsyncTask<Void, Void, Void, PlayerPluginManager> {
        final String cpId;

        public ClassLoaderTask(PlayerPluginManager main, String cpId) {
            super(main);
            this.cpId = cpId;
        }

        @Override
        protected Void doInBackground(PlayerPluginManager t, Void... params) {
            ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                    ExternalPackageManager.class);
            // For any other plugin, the cp_youku loader is built first, but only when its info
            // exists, its apk file is on disk and no loader is cached yet. If the file is missing,
            // it is skipped silently.
            if (!CP_YOUKU_ID.equals(cpId)) {
                PlayerPluginInfo youkuPluginInfo = externalPackageManager.getEpInfoStore().getPlayerPluginInfo(
                        CP_YOUKU_ID);
                if (youkuPluginInfo != null) {
                    String youkuPath = externalPackageManager.getPluginFilePath(CP_YOUKU_ID);
                    String youkuApkFile = youkuPath + File.separator + youkuPluginInfo.file_name;
                    if (new File(youkuApkFile).exists() && !t.apkClassLoaders.containsKey(CP_YOUKU_ID)) {
                        ApkClassLoader apkClassLoader = new ApkClassLoader(youkuApkFile, youkuPath, IVideoView.class
                                .getClassLoader());
                        apkClassLoader.createBaseDexClassLoader();
                        t.apkClassLoaders.put(CP_YOUKU_ID, apkClassLoader);
                    }
                }
            }

            // If the info was removed meanwhile, no loader is built; onPostExecute sees the same
            // missing info and restarts the check.
            PlayerPluginInfo pluginInfo = externalPackageManager.getEpInfoStore().getPlayerPluginInfo(cpId);
            if (pluginInfo == null) {
                return null;
            }
            String pluginPath = externalPackageManager.getPluginFilePath(cpId);
            // The apk path is the plugin directory plus file_name, for example "/dir" and "a.apk"
            // give "/dir/a.apk"; the directory is also passed to ApkClassLoader.
            String apkFile = pluginPath + File.separator + pluginInfo.file_name;
            PLog.e(TAG, "ygd classloadtask doInBackground  apkFile : " + apkFile);
            // An existing loader for cpId is reused and never rebuilt here, so a changed file is
            // only picked up after the entry is removed by release or by a getVideoView failure.
            if (!t.apkClassLoaders.containsKey(cpId)) {
                ApkClassLoader apkClassLoader = new ApkClassLoader(apkFile, pluginPath, IVideoView.class
                        .getClassLoader());
                apkClassLoader.createBaseDexClassLoader();
                t.apkClassLoaders.put(cpId, apkClassLoader);
            }
            PLog.e(TAG, "ygd classloadtask doInBackground .......... map : " + t.apkClassLoaders.toString());
            return null;
        }

        @Override
        protected void onPostExecute(PlayerPluginManager t, Void result) {
            // Runs only when a listener is set; with no listener, neither the ready callback nor
            // the restart happens.
            if (t.exPlayerPluginListener != null) {
                ExternalPackageManager externalPackageManager = SingletonManager.getInstance().getSingleton(
                        ExternalPackageManager.class);
                final ExternalPluginInfoStore epInfoStore = externalPackageManager.getEpInfoStore();
                PlayerPluginInfo pluginInfo = epInfoStore.getPlayerPluginInfo(cpId);
                if (pluginInfo == null) {
                    PLog.e(TAG, "ClassLoaderTask 333333333333 pluginInfo == null");
                    t.clearPluginInfos();
                    t.checkPluginInfo(cpId);
                } else {
                    t.exPlayerPluginListener.onPlayerPluginReady(pluginInfo);
                }
            }
        }
    }

    /**
     * 使用classLoader创建指定的videoview
     * 
     * @return instance of IVideoView, if initialization fails, return null
     */
    public IVideoView getVideoView(PlayerPluginInfo pi) {
        // Looks up the cached loader for pi.id, loads pi.class_name from it and calls that class's
        // public constructor taking a Context. The constructor gets a PluginDexloadContext built
        // from the application context and the loader. Any exception removes the cached loader,
        // reloads info from assets and reports status 300 for a network url or 302 for an asset
        // url. The result is null on failure, when no loader is cached, or when getContext is
        // null.
        PlayerPluginStatisticManager stat = SingletonManager.getInstance().getSingleton(
                PlayerPluginStatisticManager.class);
        String currentCpId = pi.id;
        if (apkClassLoaders.containsKey(currentCpId)) {
            ApkClassLoader apkLoader = apkClassLoaders.get(currentCpId);
            try {
                PLog.e(TAG, "ygd  getVideoView ,class_name : " + pi.class_name);
                if (apkLoader == null) {
                    Exception e = new IOException("getVideoView classloader is null");
                    throw e;
                }
                Class<?> videoViewClazz = apkLoader.loadClass(pi.class_name);
                // With no context the try block falls through and null is returned, without
                // dropping the loader.
                if (getContext() != null) {
                    Constructor<?> constructFunc = videoViewClazz.getConstructor(Context.class);
                    return (IVideoView) constructFunc.newInstance(new PluginDexloadContext(getContext()
                            .getApplicationContext(), apkLoader));
                }
            } catch (Exception e) {
                PLog.e(TAG, "ygd_classloaer error 444444444444444444444444444");
                apkClassLoaders.remove(currentCpId);
                classloaderFailedFromAssetsReload(currentCpId);
                e.printStackTrace();
                PLog.e(TAG, "getVideoView cpId classLoader exception");
                if (URLUtil.isNetworkUrl(pi.url)) {
                    stat.callbackPlayerPluginStatistic(300, currentCpId);
                } else if (URLUtil.isAssetUrl(pi.url)) {
                    stat.callbackPlayerPluginStatistic(302, currentCpId);
                }
            }
        }

        PLog.e(TAG, "getVideoView cpId is not exist in apkClassLoader");

        return null;
    }

    /**
     * Returns the live map, not a copy, so callers that change it change the manager's cache.
     */
    public Map<String, ApkClassLoader> getApkClassLoaders() {
        return apkClassLoaders;
    }

    /**
     * Sets the same listener field as checkPluginInfo(cpId, listener), replacing any earlier one.
     */
    public void setOnPlayerPluginReady(OnPlayerPluginListener listener) {
        exPlayerPluginListener = listener;
    }
}
