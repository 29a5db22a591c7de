/*
 * Keeps an in-memory map of player plugin info records keyed by cp id, backed by a JSON list
 * stored on disk through ACache and refreshed from a server request. loadFromLocal starts a
 * LoadPluginInfoFromLocalTask that reads the stored JSON and looks up the requested id; when
 * nothing is found it falls back to loadFromServer. The server path parses the body inside the
 * callback, writes the raw JSON back to the cache only when it yields a non-empty list, then
 * merges each record into the map by comparing numeric version strings. Results go out as local
 * broadcasts on one action, told apart by an integer code.
 */
package com.youku.tv.plugin.managers.cp;

import android.os.Bundle;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import com.talvilin.okhttpplus.callback.AbsCallback;
import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.async.WeakAsyncTask;
import com.youku.tv.plugin.common.cache.ACache;
import com.youku.tv.plugin.common.gson.GsonPlus;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;
import com.youku.tv.plugin.serverapi.ServiceApi;
import com.youku.tv.plugin.utils.PLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalPluginInfoStore {

    private final static String TAG = ExternalPluginInfoStore.class.getSimpleName();
    private final static String PLUGIN_INFO_PATH = "plugin_infos";
    private static final String LOCAL_EXTERNAL_PLUGIN_INFOS_FILE = "external_plugin_infos.json";
    static final String DEFAULT_EXTERNAL_PACKAGE_INFO_FILE = "default_player_plugins.json";
    /**
     * Keyed by PlayerPluginInfo.id; written from the local task and from response handlers.
     * ConcurrentHashMap rejects null keys, so every put goes through callers that first skip
     * records with an empty id.
     */
    private Map<String, PlayerPluginInfo> playerPluginInfos = new ConcurrentHashMap<>(6);

    /**
     * Holds the whole server JSON list under the single key LOCAL_EXTERNAL_PLUGIN_INFOS_FILE.
     */
    private ACache aCache = null;

    /**
     * Only the latest local load is tracked; loadFromLocal and release cancel it.
     */
    private LoadPluginInfoFromLocalTask loadLocalTask;

    public ExternalPluginInfoStore() {
        // getPluginInfoPath creates the plugin_infos directory first, so the cache file has a
        // parent directory.
        File file = new File(getPluginInfoPath(), LOCAL_EXTERNAL_PLUGIN_INFOS_FILE);
        PLog.e("tlw"," acache path : "+file.getAbsolutePath());
        aCache = ACache.get(file);
    }

    public String getPluginInfoPath() {
        // Resolves to the root cache dir plus plugin_infos; the directory is created on first use.
        String acPath = ExternalPackageManager.getRootCacheDir() + File.separator + PLUGIN_INFO_PATH;
        File ac = new File(acPath);
        if (!ac.exists()) {
            ac.mkdirs();
        }

        return ac.getAbsolutePath();
    }

    //==============================================================================================
    // Public methods
    //==============================================================================================

    public PlayerPluginInfo getPlayerPluginInfo(String cpid) {
        // Returns null when no record exists for cpid; a null cpid throws, as
        // ConcurrentHashMap.get does not accept null.
        return playerPluginInfos.get(cpid);
    }

    /**
     * Clears both the memory map and the disk cache, so a later loadFromLocal finds nothing and
     * goes to the server.
     */
    public void clearPlayerPluginInfo() {
        if(playerPluginInfos != null) {
            playerPluginInfos.clear();
        }
        clearLocalPlayerPluginInfo();
    }

    /**
     * Affects memory only; the cached JSON still holds the record, so loadFromLocal can bring it
     * back.
     */
    public void removePlayerPluginInfo(String cpid) {
        if(playerPluginInfos != null) {
            playerPluginInfos.remove(cpid);
        }
    }

    public void clearLocalPlayerPluginInfo() {
        if (aCache != null) {
            aCache.clear();
        }
    }

    /**
     * Returns the live map itself, so callers see later updates and their changes reach the store.
     */
    public Map<String, PlayerPluginInfo> getPlayerPluginInfos() {
        return playerPluginInfos;
    }

    public void loadFromLocal(final String cpId) {
        // The previous task is cancelled and dropped before the new one starts.
        if(loadLocalTask != null) {
            loadLocalTask.cancel(true);
            loadLocalTask = null;
        }
        loadLocalTask = new LoadPluginInfoFromLocalTask(this, cpId);
        loadLocalTask.execute();
    }

    public void loadFromServer(final String cpId) {
        PLog.d(TAG, "loadFromServer cpId : " + cpId);

        // Each callback captures cpId and hands off to the matching handler method.
        AbsCallback<List<PlayerPluginInfo>> callback = new AbsCallback<List<PlayerPluginInfo>>() {

            @Override
            public List<PlayerPluginInfo> parseNetworkResponse(Response response) throws IOException {
                return handleNetworkResponse(response, cpId);
            }

            @Override
            public void onResponse(List<PlayerPluginInfo> response, Request request, Response raw) {
                handleOnResponse(response, cpId);
            }

            @Override
            public void onError(Call request, Response response, Exception e) {
                PLog.d(TAG, "onError cpId : " + cpId);
                handleOnError(cpId, request, response, e);
            }
        };

        // The request is tagged with TAG so release can cancel it through
        // ServiceApi.cancelRequest.
        ServiceApi.requestPlayerPluginInfos(cpId, callback, TAG);

    }

    /**
     * Entries with a null record or empty id are skipped. For cpId = "a", a response [a v3, b v2]
     * and a map holding a v2, "a" is newer, so it is stored and the update broadcast is sent; "b"
     * is absent, so it is stored and its download starts.
     */
    private void handleOnResponse(List<PlayerPluginInfo> response, String cpId) {
        PlayerPluginStatisticManager playerPluginStatisticManager = SingletonManager.getInstance().getSingleton(PlayerPluginStatisticManager.class);
        if (response != null && response.size() > 0) {
            boolean found = false;
            for (PlayerPluginInfo info : response) {
                if (info == null || TextUtils.isEmpty(info.id)) {
                    continue;
                }
                // For the requested id, a newer or unknown record is stored with an update
                // broadcast; an equal, older or unparseable version only sends the success
                // broadcast.
                if (info.id.equals(cpId)) {
                    found = true;
                    if (needUpdatePlayerPluginInfo(info)) {
                        updatePlayerPluginInfo(info);
                        sendPlayerPluginInfoUpdateBroadcast(info.id);
                    } else {
                        sendPlayerPluginInfoSuccessBroadcast(info.id);
                    }
                } else {
                    // Other ids are merged silently, but a new or newer record also triggers a
                    // plugin file download.
                    if (needUpdatePlayerPluginInfo(info)) {
                        updatePlayerPluginInfoAndDownload(info);
                    }
                }
            }
            // A non-empty list without the requested id still counts as failure for the caller.
            if (!found) {
                sendPlayerPluginInfoFailBroadcast(cpId, "plugin info for this cp id is not in the list.");
            }
        } else {
            playerPluginStatisticManager.callbackPlayerPluginStatistic(103, cpId);
            sendPlayerPluginInfoFailBroadcast(cpId, "plugin info is null or  plugin info id is empty.");
        }
    }

    /**
     * Runs on the parse step of the callback; every failure path records its own statistic code
     * and then throws IOException instead of returning.
     */
    private List<PlayerPluginInfo> handleNetworkResponse(Response response, String cpId) throws IOException {
        PlayerPluginStatisticManager playerPluginStatisticManager = SingletonManager.getInstance().getSingleton(PlayerPluginStatisticManager.class);

        // Any code other than 200, other 2xx codes included, and a null response count as failure.
        boolean isOk = response != null ? (response.code() == 200 ? true : false) : false;
        PLog.e(TAG, "tlw response code isOk : " + isOk);

        if (isOk) {
            String json = response.body().string();
            PLog.e(TAG, "tlw json content : " + json);
            if (!TextUtils.isEmpty(json)) {
                List<PlayerPluginInfo> infos = GsonPlus.toList(json, PlayerPluginInfo.class);
                PLog.e(TAG, "tlw, infos : " + infos);
                if (infos != null && infos.size() > 0) {
                    // The cache is overwritten only after the JSON parses to at least one entry,
                    // so an empty or unparseable body leaves the previous copy intact.
                    aCache.put(LOCAL_EXTERNAL_PLUGIN_INFOS_FILE, json);// 重新设置本地播放器插件列表信息
                    PLog.e(TAG, "tlw acache put key : "+LOCAL_EXTERNAL_PLUGIN_INFOS_FILE);
                    return infos;
                } else {
                    playerPluginStatisticManager.callbackPlayerPluginStatistic(100, cpId);
                    throw new IOException("player plugin info json string parse exception, please check json string");
                }
            } else {
                playerPluginStatisticManager.callbackPlayerPluginStatistic(102, cpId);
                throw new IOException("server response body is empty.");
            }
        } else {
            // A null response is reported with the code string "-1".
            String codeStr = response != null ? String.valueOf(response.code()) : "-1";
            playerPluginStatisticManager.callbackPlayerPluginStatistic(104, cpId, codeStr); //加入状态码
            throw new IOException("server response error code : " + codeStr);
        }
    }

    private void handleOnError(String cpId, Call request, Response response, Exception e) {
        PlayerPluginStatisticManager playerPluginStatisticManager = SingletonManager.getInstance().getSingleton(PlayerPluginStatisticManager.class);
        PLog.e(TAG, "okhttp exception ", e);
        playerPluginStatisticManager.callbackPlayerPluginStatistic(101, cpId);
        // e.getMessage() can be null, in which case the broadcast carries a null error extra.
        sendPlayerPluginInfoFailBroadcast(cpId, e.getMessage());
    }

    /**
     * Returns true when the id is not in the map, or when both versions parse as integers and the
     * online one is greater. For local "5" and online "7" it returns true; for online "5a"
     * parseInteger yields MIN_VALUE and it returns false; equal versions return false.
     */
    private boolean needUpdatePlayerPluginInfo(PlayerPluginInfo info) {
        if (playerPluginInfos != null && info != null) {
            if (!playerPluginInfos.containsKey(info.id)) {
                return true;
            } else {
                Integer localVersion = parseInteger(playerPluginInfos.get(info.id).version);
                Integer onLineVersion = parseInteger(info.version);

                if (localVersion == Integer.MIN_VALUE || onLineVersion == Integer.MIN_VALUE) {
                    return false;
                } else {
                    if (onLineVersion > localVersion) return true;
                }
            }
        }
        return false;
    }

    public void updatePlayerPluginInfo(PlayerPluginInfo info) {
        if (playerPluginInfos != null && info != null) {
            // Overwrites any existing record with the same id; a null info is ignored.
            playerPluginInfos.put(info.id, info);
        }

    }

    private void updatePlayerPluginInfoAndDownload(PlayerPluginInfo info) {
        updatePlayerPluginInfo(info);
        // The record is stored before the download request, so the map already holds it when the
        // download runs.
        SingletonManager.getInstance().getSingleton(ExternalPackageManager.class).downloadPluginFile(info.id,false);
    }

    /**
     * Cancels the tagged request, empties the memory map and cancels the local task; the disk
     * cache is kept for a later loadFromLocal.
     */
    public void release() {
        ServiceApi.cancelRequest(TAG);
        if(playerPluginInfos != null) {
            playerPluginInfos.clear();
        }
        if(loadLocalTask != null) {
            loadLocalTask.cancel(true);
        }
        loadLocalTask = null;
    }

    private Integer parseInteger(String num) {
        // MIN_VALUE is the failure sentinel; a null string also throws NumberFormatException and
        // lands here, so a real version of MIN_VALUE is treated as unparseable too.
        Integer result = Integer.MIN_VALUE;
        try {
            result = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void sendPlayerPluginInfoSuccessBroadcast(String playerName){
        Bundle extras = new Bundle();
        extras.putString("player_cp_id", playerName);
        // All three broadcasts share this action and the "player_cp_id" extra and differ only by
        // the integer code.
        PluginContext.getInstance().sendLocalBroadcast("action_cp_player_plugin_info_changed", 1048580,extras);
    }

    private void sendPlayerPluginInfoUpdateBroadcast(String playerName){
        Bundle extras = new Bundle();
        extras.putString("player_cp_id", playerName);
        PluginContext.getInstance().sendLocalBroadcast("action_cp_player_plugin_info_changed", 1048578,extras);
    }

    private void sendPlayerPluginInfoFailBroadcast(String playerName, String error){
        Bundle extras = new Bundle();
        extras.putString("player_cp_id", playerName);
        // Only the failure broadcast adds the "error" extra.
        extras.putString("error", error);
        PluginContext.getInstance().sendLocalBroadcast("action_cp_player_plugin_info_changed", 1048581,extras);
    }

    /**
     * The store is passed in as target to doInBackground and onPostExecute; cpId is the id this
     * load was started for.
     */
    static class LoadPluginInfoFromLocalTask extends WeakAsyncTask<String, Void, PlayerPluginInfo, ExternalPluginInfoStore> {

        private final String cpId;

        public LoadPluginInfoFromLocalTask(ExternalPluginInfoStore target, String cpId) {
            super(target);
            this.cpId = cpId;
        }

        @Override
        protected PlayerPluginInfo doInBackground(ExternalPluginInfoStore target, String... params) {
            // Reads the same key that handleNetworkResponse writes after a successful fetch.
            String json = target.aCache.getAsString(LOCAL_EXTERNAL_PLUGIN_INFOS_FILE);
            if (!TextUtils.isEmpty(json)) {
                List<PlayerPluginInfo> infos= GsonPlus.toList(json, PlayerPluginInfo.class);
                if (infos != null && infos.size() > 0) {
                    // When another id is requested, the first cached CP_YOUKU_ID record is added
                    // to the map only if the map lacks one; the loop stops at that first match
                    // either way.
                    if(!cpId.equals(PlayerPluginManager.CP_YOUKU_ID)) {
                        // add 默认优酷播放器
                        for (PlayerPluginInfo pi : infos) {
                            if (pi == null || TextUtils.isEmpty(pi.id)) {
                                continue;
                            }
                            if (pi.id.equals(PlayerPluginManager.CP_YOUKU_ID)) {
                                if(!target.playerPluginInfos.containsKey(PlayerPluginManager.CP_YOUKU_ID)) {
                                    target.updatePlayerPluginInfo(pi);
                                }
                                break;
                            }
                        }
                    }
                    // Returns the first record whose id equals cpId without storing it; storing
                    // and broadcasting happen in onPostExecute.
                    for (PlayerPluginInfo info : infos) {
                        if (info == null || TextUtils.isEmpty(info.id)) {
                            continue;
                        }
                        if (info.id.equals(cpId)) {
                            return info;
                        }
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(ExternalPluginInfoStore target, PlayerPluginInfo result) {
            // With an empty map the id is absent, so the record is stored and the update broadcast
            // is sent; a later load of the same cached version sends only the success broadcast.
            if (result != null) {
                if (target.needUpdatePlayerPluginInfo(result)) {
                    target.updatePlayerPluginInfo(result);
                    target.sendPlayerPluginInfoUpdateBroadcast(result.id);
                } else {
                    target.sendPlayerPluginInfoSuccessBroadcast(result.id);
                }
            } else {
                // No cached JSON, an empty list or no matching id all fall through to a server
                // request for the same cpId.
                target.loadFromServer(cpId);
            }
        }
    }


}
