/*
 * Places a player plugin file for a given cpId into a per-id directory under the root cache
 * directory. It gets the file in one of two ways: by downloading an archive, checking its MD5,
 * unzipping it and copying the named entry into place, or by copying the file from the app assets
 * on a background task. checkAndDownloadPluginFile skips the network when the file is already
 * present, and both the download and the asset copy check the id and file name with isPathName and
 * isInside before they write anything. Outcomes reach listeners as local broadcasts on one action,
 * told apart by a numeric code, and failures are also reported to PlayerPluginStatisticManager.
 * The only shared state is the pending asset copy task, which a new copyAssetFile call cancels and
 * replaces.
 */
package com.youku.tv.plugin.managers.cp;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import com.talvilin.okhttpplus.callback.FileCallback;
import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.async.WeakAsyncTask;
import com.youku.tv.plugin.common.encrypt.Signature;
import com.youku.tv.plugin.common.io.IOUtils;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.common.zip.ZipUtils;
import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;
import com.youku.tv.plugin.serverapi.ServiceApi;
import com.youku.tv.plugin.utils.PLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ExternalPluginFileStore {
    
    public static final String PLAYER_PLUGIN_PATH = "player_plugin";
    private static final String TAG = ExternalPluginFileStore.class.getSimpleName();
    /**
     * Combined with EXTERNAL_APP_DOWNLOAD_DIR below, this forms a relative suffix that is appended
     * only in the last two storage fallbacks of getPluginFileDownloadPath.
     */
    private static final String EXTERNAL_PACKAGE_DIR = File.separator + "com.youku.ott.tv";
    private static final String EXTERNAL_APP_DOWNLOAD_DIR = EXTERNAL_PACKAGE_DIR + File.separator + "downloads";
    /**
     * Appended to the app's internal files directory in the second fallback of
     * getPluginFileDownloadPath.
     */
    private static final String APP_DOWNLOAD_DIR = File.separator + "downloads";
    
    /**
     * Holds the most recently started asset copy so that the next copyAssetFile call can cancel
     * it, and is null until the first call.
     */
    private CopyAssetFileTask copyAssetFileTask;
    
    /**
     * Reuses an existing plugin file when the id and name are valid and the file is already on
     * disk. In that case it sends a success broadcast and does no network work. Every other case,
     * including an invalid id or name, falls through to a notifying download, which repeats the
     * validation and sends the failure broadcast itself.
     */
    public void checkAndDownloadPluginFile(PlayerPluginInfo playerPluginInfo) {
        if (isPathName(playerPluginInfo.id)) {
            File pluginDir = new File(getPluginFilePath(playerPluginInfo.id));
            if (isInside(pluginDir, playerPluginInfo.file_name)) {
                String targetPath = pluginDir.getAbsolutePath() + File.separator + playerPluginInfo.file_name;
                File targetFile = new File(targetPath);
                if (targetFile.exists()) {
                    // The update flag is false here, marking that the file was reused rather than
                    // newly written.
                    sendPlayerPluginFileSuccessBroadcast(playerPluginInfo.id, false);
                    return;
                }
            }
        }
        downloadPluginFile(playerPluginInfo, true);
    }

    /**
     * Accepts only a single path segment. For example "cp1" passes, while "a/b", ".", "..", an
     * empty string and null are rejected. Both '/' and the platform separator are checked.
     */
    private static boolean isPathName(String name) {
        return !TextUtils.isEmpty(name) && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Resolves dir/name canonically and requires the result to stay under dir. For example, with
     * dir "/x/player_plugin", the name "../f" resolves to "/x/f" and is rejected. A null dir or an
     * empty name also returns false.
     */
    private static boolean isInside(File dir, String name) {
        if (dir == null || TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            // The trailing separator stops a sibling such as "/x/player_plugin2" from matching the
            // prefix "/x/player_plugin".
            String dirPath = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads the plugin archive for pluginInfo into a per-id download directory, then moves the
     * extracted plugin file into the plugin directory. Broadcasts are sent only when isNotify is
     * true, while statistics are reported either way.
     */
    public void downloadPluginFile(final PlayerPluginInfo pluginInfo, final boolean isNotify) {
        final PlayerPluginStatisticManager ppsm = SingletonManager.getInstance()
                .getSingleton(PlayerPluginStatisticManager.class);
        final String url = pluginInfo.url;
        final String cpId = pluginInfo.id;
        // Because of short-circuiting, getPluginFilePath, which creates the plugin directory as a
        // side effect, runs only once the id has passed isPathName.
        if (!isPathName(cpId) || !isInside(new File(getPluginFilePath(cpId)), pluginInfo.file_name)) {
            if (isNotify) {
                sendPlayerPluginFileFailBroadcast(cpId, "plugin file name is not validate.");
            }
            return;
        }
        // This is null when the URL yields no file name or when no storage location is available.
        String plugin_download_dir = getPluginFileDownloadPath(url, cpId);
        PLog.e(TAG, "plugin_download_dir :" + plugin_download_dir);
        FileCallback callback = new FileCallback(plugin_download_dir, getFileNameFromUrl(url)) {

            @Override
            public File parseNetworkResponse(Response response) throws IOException {
                // The superclass writes the response body into the download directory under the
                // URL's file name. A null result is reported as statistic 200 and leads to a null
                // return.
                File outputFile = super.parseNetworkResponse(response);
                File targetFile = null;
                if (outputFile != null) {
                    //下载成功之后的开始的相关操作
                    PLog.e(TAG, "server downloadFile : " + outputFile.getAbsolutePath());
                    String md5 = Signature.getMD5(outputFile);
                    String serverMd5 = pluginInfo.md5;
                    PLog.e(TAG, "ygd local:  " + md5);
                    PLog.e(TAG, "ygd server: " + serverMd5);
                    // The comparison ignores case, so hex digests that differ only in letter case
                    // still match.
                    if (serverMd5.equalsIgnoreCase(md5)) {
                        // The entry named file_name must resolve inside the archive's own
                        // directory, because that is where it is read from after extraction.
                        if (!isInside(outputFile.getParentFile(), pluginInfo.file_name)) {
                            ppsm.callbackPlayerPluginStatistic(203, cpId, "plugin file name is not validate.");
                            throw new IOException("plugin file name is not validate.");
                        }
                        String unzipDownloadDir = outputFile.getParent();
                        try {
                            // Extracts next to the archive, so the plugin file is expected at
                            // zipFilePath afterwards.
                            ZipUtils.upZipFile(outputFile, unzipDownloadDir);
                        }catch (IOException e){
                            ppsm.callbackPlayerPluginStatistic(202, cpId,e.getMessage());
                            throw new IOException("download file upZipFile failed, check failed.");
                        }
                       
                        
                        PLog.e(TAG, "downloadPluginFile parseNetworkResponse unzipDownloadDir : " + unzipDownloadDir
                                + " ,downloadFile : " + outputFile.getAbsolutePath());
                        String targetPath = getPluginFilePath(cpId) + File.separator + pluginInfo.file_name;
                        String zipFilePath = outputFile.getParent() + File.separator + pluginInfo.file_name;
                        // The previous plugin file is removed before the new one is copied in.
                        IOUtils.delete(new File(targetPath));
                        if (IOUtils.copy(zipFilePath, targetPath)) {
                            PLog.e(TAG, "ygd downloadAndCopy File : "+targetPath);
                            targetFile = new File(targetPath);
                            // The archive and the extracted entry are deleted only after a
                            // successful copy. When the copy fails, both stay in the download
                            // directory.
                            IOUtils.delete(outputFile);
                            IOUtils.delete(new File(zipFilePath));
                        } else {
                            ppsm.callbackPlayerPluginStatistic(203, cpId, "copy download file failed.");
                            throw new IOException("file downloaded but copy failed.");
                        }
                    } else {
                        ppsm.callbackPlayerPluginStatistic(201, cpId, md5, serverMd5);
                        throw new IOException("download file is failed, check failed.");
                    }
                } else {
                    ppsm.callbackPlayerPluginStatistic(200, cpId);
                }
                return targetFile;
            }

            @Override
            public void onResponse(File file, Request request, Response response) {
                // A null file comes from the branch where the superclass wrote nothing, so it is
                // reported as a failed download.
                if (file != null) {
                    PLog.e(TAG, "ygd  downloadSuccess isNotify : "+isNotify+" ,cpId : "+cpId);
                    if (isNotify) {
                        sendPlayerPluginFileSuccessBroadcast(cpId, true);
                    }
                } else {
                    if (isNotify) {
                        sendPlayerPluginFileFailBroadcast(cpId, "file download failed!");
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                PLog.e(TAG, "ygd  downloadError isNotify : "+isNotify+" cpId : "+cpId, e);
                if (isNotify) {
                    sendPlayerPluginFileFailBroadcast(cpId, e.getMessage());
                }
                // The statistic is reported even when isNotify is false.
                ppsm.callbackPlayerPluginStatistic(204, cpId, e.getMessage());
            }
        };

        // Requests are tagged TAG + cpId, so this check starts at most one download per id. A
        // repeat call while a download for the same id is still recorded as executed sends no
        // broadcast at all.
        if (!ServiceApi.isRequestExecuted(TAG + cpId)) {
            PLog.e(TAG, "ygd downloadFile start..................  cpid :  " + cpId);
            // A non-network URL never starts a request. The caller hears about it only when
            // isNotify is true.
            if (URLUtil.isNetworkUrl(url)) {
                ServiceApi.downloadPlayerPluginFile(url, callback, TAG + cpId);
            } else {
                if (isNotify) {
                    sendPlayerPluginFileFailBroadcast(cpId, "ygd downloadError url is not validate.");
                }
                
            }
        }
    }

    /**
     * Builds <root cache dir>/<cpId>/player_plugin and creates it if missing, then returns the
     * absolute path. A failure of mkdirs is not detected, so the path is returned even if the
     * directory could not be created.
     */
    public String getPluginFilePath(String cpId) {
        String path = ExternalPackageManager.getRootCacheDir() + File.separator + cpId + File.separator
                + PLAYER_PLUGIN_PATH;
        File pathFile = new File(path);
        pathFile.canWrite();
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        return pathFile.getAbsolutePath();
    }

    /**
     * Picks the first available location in this order: app external Downloads/<cpId>, app
     * files/downloads/<cpId>, public Downloads/<cpId> plus the package suffix, and external
     * storage root/<cpId> plus the same suffix. Each chosen directory is created if missing. The
     * result is null when the URL has no file name or when every location is null.
     */
    public String getPluginFileDownloadPath(String url, String cpId) {
        String path = null;
        String filename = getFileNameFromUrl(url);
        if (!TextUtils.isEmpty(filename)) {
            PLog.d(TAG, "Url: " + url);

            Context context = PluginContext.getInstance().getAppContext();
            // /storage/sdcard/Android/data/element_package/files/downloads/
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File file;
            if (externalFilesDir != null) {
                path = externalFilesDir.getAbsolutePath() + File.separator + cpId;
                file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                PLog.d(TAG, "getExternalFilesDir result: " + file.getAbsolutePath());
                path = file.getAbsolutePath();
            } else {
                PLog.d(TAG, "getExternalFilesDir null");
                // /data/user/0/element_package/files
                File filesDir = context.getFilesDir();
                if (filesDir != null) {
                    path = filesDir.getAbsolutePath() + APP_DOWNLOAD_DIR + File.separator + cpId;
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    PLog.d(TAG, "context.getFileDir() result: " + file.getAbsolutePath());
                    path = file.getAbsolutePath();
                } else {
                    PLog.d(TAG, "conext.getFilesDir() is null");
                    // storage/sdcard/Download/
                    File externalStoragePublicDirectory = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (externalStoragePublicDirectory != null) {
                        path = externalStoragePublicDirectory.getAbsolutePath() + File.separator + cpId;
                        file = new File(path);
                        // For example, a public Downloads directory "/d" and cpId "cp1" give
                        // "/d/cp1" followed by the package directory and then "downloads".
                        file = new File(file.getAbsolutePath() + EXTERNAL_APP_DOWNLOAD_DIR);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        PLog.d(TAG, "getExternalStoragePublicDirectory: " + file.getAbsolutePath());
                        path = file.getAbsolutePath();
                    } else {
                        PLog.d(TAG, "getExternalStoragePublicDirectory null");
                        // /storage/sdcard
                        File externalStorageDirectory = Environment.getExternalStorageDirectory();
                        if (externalStorageDirectory != null) {
                            // The same layout as the public Downloads fallback, but rooted at the
                            // external storage directory.
                            path = externalStorageDirectory.getAbsolutePath() + File.separator + cpId;
                            file = new File(path);
                            file = new File(file.getAbsolutePath() + EXTERNAL_APP_DOWNLOAD_DIR);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            PLog.d(TAG, "getExternalStorageDirectory: " + file.getAbsolutePath());
                            path = file.getAbsolutePath();
                        } else {
                            PLog.d(TAG, "getExternalStorageDirectory null");
                        }
                    }

                }
            }

        }

        return path;
    }

    /**
     * Returns the text after the last separator. For example, "a/b/plugin.zip" gives "plugin.zip",
     * and a string ending in the separator gives an empty name. It returns null for a null input
     * or for input with no separator.
     */
    public String getFileNameFromUrl(String url) {
        String filename = null;
        if (url != null) {
            if (url.lastIndexOf(File.separator) >= 0) {
                filename = url.substring(url.lastIndexOf(File.separator) + 1);
            }
        }
        return filename;
    }
    
    /**
     * Copies every given plugin from assets into the plugin directory of the single cpId argument,
     * ignoring each info's own id. Any copy still pending is cancelled first, so only the latest
     * call's task reports its result.
     */
    public void copyAssetFile(String cpId, PlayerPluginInfo... pluginInfos){
        if (copyAssetFileTask != null) {
            copyAssetFileTask.cancel(true);
            copyAssetFileTask = null;
        }
        copyAssetFileTask = new CopyAssetFileTask(this, cpId, pluginInfos);
        copyAssetFileTask.execute();
    }
    
    /**
     * Cancels requests tagged with TAG alone.
     */
    public void release() {
        ServiceApi.cancelRequest(TAG);
    }

    /**
     * Success and failure broadcasts share one action. They differ in the numeric code and the
     * extras: success carries "update", while failures carry "error".
     */
    private void sendPlayerPluginFileSuccessBroadcast(String cpId, boolean isUpdate) {
        Bundle data = new Bundle();
        data.putString("player_cp_id", cpId);
        data.putBoolean("update", isUpdate);
        PluginContext.getInstance().sendLocalBroadcast("action_cp_player_plugin_file_changed",
                1048580, data);
    }

    private void sendPlayerPluginFileFailBroadcast(String cpId, String errorMsg) {
        Bundle data = new Bundle();
        data.putString("error", errorMsg);
        data.putString("player_cp_id", cpId);
        PluginContext.getInstance().sendLocalBroadcast("action_cp_player_plugin_file_changed",
                1048581, data);
    }

    private void sendPlayerPluginFileAssetsCopyFailBroadcast(String cpId, String errorMsg) {
        Bundle data = new Bundle();
        data.putString("error", errorMsg);
        data.putString("player_cp_id", cpId);
        PluginContext.getInstance().sendLocalBroadcast("action_cp_player_plugin_file_changed",
                65545, data);
    }
    
    /**
     * Runs the asset copy off the caller's thread. It receives the store as the target argument of
     * each callback instead of keeping a field for it.
     */
    static class CopyAssetFileTask extends WeakAsyncTask<Void, Void, ArrayList<Boolean>, ExternalPluginFileStore> {
        private String cpId;
        private PlayerPluginInfo[] infos;
        
        public CopyAssetFileTask(ExternalPluginFileStore target, String cpId, PlayerPluginInfo... pluginInfos) {
            super(target);
            this.cpId = cpId;
            this.infos = pluginInfos;
        }

        @Override
        protected ArrayList<Boolean> doInBackground(ExternalPluginFileStore target, Void... params) {
            AssetManager assetManager = PluginContext.getInstance().getAssets();
            ArrayList<Boolean> results = new ArrayList<Boolean>();
            // Each plugin is handled on its own, so one failure does not stop the remaining
            // copies.
            for (PlayerPluginInfo pluginInfo : infos) {
                InputStream inputStream = null;
                try {
                    if (!isPathName(cpId) || !isInside(new File(target.getPluginFilePath(cpId)), pluginInfo.file_name)) {
                        throw new IOException("plugin file name is not validate.");
                    }
                    String targetPath = target.getPluginFilePath(cpId) + File.separator + pluginInfo.file_name;
                    // The asset is looked up by file_name at the root of the assets.
                    inputStream = assetManager.open(pluginInfo.file_name);
                    IOUtils.delete(new File(targetPath));
                    boolean result = IOUtils.copyAssetFile(inputStream, targetPath);
                    if (!result) {
                        results.add(result);
                    }
                } catch (IOException e) {
                    results.add(false);
                    e.printStackTrace();
                    // This per-file failure broadcast is sent during the loop, in addition to the
                    // summary failure broadcast sent later by onPostExecute.
                    target.sendPlayerPluginFileAssetsCopyFailBroadcast(cpId, e.getMessage());
                } finally {
                    // The stream is closed in every case, and any close error is ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }

                    }
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(ExternalPluginFileStore target, ArrayList<Boolean> results) {
            // A single false anywhere counts as failure. With no plugin infos at all, the list is
            // empty and a success broadcast with update true is sent.
            if (results.contains(false)) {
                PlayerPluginStatisticManager ppsm = SingletonManager.getInstance().getSingleton(PlayerPluginStatisticManager.class);
                ppsm.callbackPlayerPluginStatistic(303, cpId);
                target.sendPlayerPluginFileAssetsCopyFailBroadcast(cpId,
                        "download plugin file failed and copy asset plugin file failed !");
            } else {
                PLog.d(TAG, "sendPlayerPluginFileSuccessBroadcast.");
                target.sendPlayerPluginFileSuccessBroadcast(cpId, true);
            }
        }
        
    }
}
