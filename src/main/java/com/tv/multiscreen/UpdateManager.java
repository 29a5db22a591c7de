/*
 * Checks a server for a newer app build, downloads the APK or a zip holding it, verifies it and
 * hands it to the system installer. checkUpdate fetches JSON, compares version codes and calls
 * handleUpdate, which starts a thread running downloadApk; the download either installs at once
 * or, on the UI thread, shows a dialog chosen by the update type. showUpdateDialog is the second
 * entry: it builds a progress dialog and starts downloadInBackground. One shared instance holds
 * the activity weakly, plus the mode flags, the downloaded files and the dialogs, so every caller
 * of get() changes the state the others see. Progress and failures reach the dialog through
 * UpdateHandler messages.
 */
package com.tv.multiscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tv.BaseApplication;
import com.tv.R;
import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.tv.data.UpdateInfo;
import com.tv.data.UpdateInfos;
import com.tv.http.RequestManager;
import com.tv.ui.widget.WeakHandler;
import com.tv.ui.widget.dialog.DownloadPercentDialog;
import com.tv.ui.widget.dialog.UpgradeDialog;
import com.tv.util.AppUtils;
import com.tv.util.ApkFileUtils;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.tv.util.ZipUtils2;
import com.youku.util.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateManager {

    /**
     * Log tag only.
     */
    private static String TAG = UpdateManager.class.getSimpleName();
    /**
     * Created eagerly and shared by every caller; reset() clears it and the next get() builds a
     * fresh one.
     */
    private static UpdateManager instance = new UpdateManager();

    /**
     * Held weakly so a pending download thread does not keep a closed activity alive; every use
     * first checks that get() is not null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set only by showUpdateDialog; installApk dismisses it, and the handler messages update it
     * only when it is not null.
     */
    private DownloadPercentDialog progressDialog = null;
    private UpgradeDialog optionalDialog;
    private UpgradeDialog mandatoryDialog;
    /**
     * The APK that installApk will open. downloadApk sets it for a plain APK and the unzip methods
     * set it to the extracted entry, so it must be set before installApk runs.
     */
    private File apkFile = null;
    /**
     * Temporary download target used only when the URL ends in ".zip".
     */
    private File zipFile = null;
    private UpdateListener listener;
    /**
     * Checked between reads in both download loops. It is set when a sized download comes up
     * short, and downloadInBackground is the only place that clears it.
     */
    private boolean cancelled = false;
    /**
     * Stops a second download thread from starting while one runs; the download threads set it and
     * clear it again after downloadApk returns or throws.
     */
    private boolean isApkDownloading = false;
    /**
     * When true, progress goes to progressDialog through the handler and a verified APK installs
     * with no dialog; when false, a toast is shown and the update-type dialog decides.
     */
    private boolean silentMode = false;
    private String downloadUrl;
    /**
     * Receives the progress and failure codes below from the download thread.
     */
    private UpdateHandler handler = new UpdateHandler(this);


    /**
     * Message codes for UpdateHandler; arg1 carries the percent for PROGRESS_UPDATE.
     */
    private static final int PROGRESS_UPDATE = 1;
    private static final int PROGRESS_FAIL = 2;
    private static final int PROGRESS_SHOW = 3;
    private static final int APP_INVALID = 4;
    private static final int DOWNLOAD_FINISHED = 99;

    /**
     * Private so that get() is the only way to obtain the manager.
     */
    private UpdateManager() {
    }

    /**
     * Rebinds the shared instance to the given activity and silent flag on every call, so the
     * latest caller's activity and mode apply to any download still running.
     */
    public static UpdateManager get(Activity activity, boolean isSilent) {
        Logger.debug(TAG, "set ===actvity:" + (activity != null ? (activity.hashCode()) : "activity is null"));
        if (instance == null) {
            instance = new UpdateManager();
        }
        instance.setActivity(activity);
        instance.setSilent(isSilent);
        return instance;
    }

    /**
     * The listener gets 1 when checking or downloading fails, when no download address exists or
     * when the user defers, and 3 when the user exits from the mandatory dialog.
     */
    public void setListener(UpdateListener updateManagerCallback) {
        this.listener = updateManagerCallback;
    }

    /**
     * Sends the check as a Volley GET and returns at once; the result arrives on the listener
     * below, and nothing is queued if the activity is already gone.
     */
    public void checkUpdate(final String updateURL) {
        Logger.debug(TAG, "updateURL:" + updateURL);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                updateURL,
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object object) {
                        // Volley hands the body back as Object, so it is cast to the JSONObject
                        // this request type produces.
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject response) {
                        Logger.debug(TAG, "response=" + response);
                        // The response can arrive after the activity is gone; then nothing is done
                        // at all.
                        if (hasActivity()) {
                            int curren_versionCode = AppUtils.getVersionCode(activityRef.get());
                            UpdateInfos infos = JSON.parseObject(response.toString(), UpdateInfos.class);
                            // Acts only when the server code is strictly higher; for example,
                            // installed 120 against server 121 updates, while 121 against 121
                            // falls to the cleanup branch.
                            if (infos != null && infos.update != null && curren_versionCode < infos.update.vercode) {
                                Logger.debug(TAG, "curren_versionCode:" + curren_versionCode + " vercode:" + infos.update.vercode
                                        + " download:" + infos.update.download + " type: " + infos.update.type);
                                // When the server gives no download address, or the check URL
                                // contains "githubusercontent", the address is replaced by a fixed
                                // debug or release APK address chosen by the app's debuggable
                                // flag.
                                if (infos.update.download == null || updateURL.contains("githubusercontent")) {
                                    if ((activityRef.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                        infos.update.download = "https://raw.githubusercontent.com/example-dev/tv/master/apk/app-debug.apk";
                                    } else {
                                        infos.update.download = "https://raw.githubusercontent.com/example-dev/tv/master/apk/app-release.apk";
                                    }
                                }
                                handleUpdate(infos.update);
                                reportUpdateVersion(curren_versionCode, infos.update, "首页");
                            } else {
                                //删除升级包
                                String fileName = TvApplication.getPrefStringOrEmpty("key_current_upgraded_apk_file_name");
                                Logger.debug(TAG, "last upgraded file:" + fileName);
                                if (!TextUtils.isEmpty(fileName)) {
                                    File file = new File(fileName);
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                }
                                // Cached files whose names start with this prefix are also
                                // removed, on a background thread.
                                PrefixFilter filter = new PrefixFilter("CIBN_APK_");
                                if (activityRef != null && activityRef.get() != null) {
                                    File[] files = activityRef.get().getCacheDir().listFiles(filter);
                                    if (files != null && files.length > 0) {
                                        deleteFiles(files);
                                    }
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "Error:" + error);
                        // A failed check is reported as 1, the same code used when no update can
                        // proceed.
                        listener.onResult(1);
                    }
                }
        );

        // The request is queued through the application context, so the queue holds no reference
        // to the activity.
        if (hasActivity()) {
            RequestManager.getInstance(activityRef.get().getApplicationContext()).getQueueHelper().addRequest(request);
        }
    }

    /**
     * Builds the text for the dialog and starts the download thread; errors and a missing download
     * address are reported to the listener as 1.
     */
    private void handleUpdate(UpdateInfo info) {
        try {
            Logger.info(TAG, "parseUpdate=" + info + "\n isApkDownloading:" + isApkDownloading);
            if (info != null && !TextUtils.isEmpty(info.download)) {
                this.downloadUrl = info.download;
                final UpdateInfo updateInfo = info;
                // The text is the version on its own line followed by the description, for example
                // version "2.1" and desc "fixes" give "2.1\nfixes"; with no version only the
                // description is used.
                final StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(info.version)) {
                    stringBuilder.append(info.version).append("\n");
                }
                final String description = stringBuilder.append(info.desc).toString();
                // A new thread starts only with a live activity, an available network and no
                // download already running; otherwise the call ends quietly.
                if (hasActivity() && CommonUtil.isNetworkAvailable(activityRef.get()) && !isApkDownloading) {
                    new Thread("app update download thread") {
                        @Override
                        public void run() {
                            try {
                                // The flag is set inside the thread rather than before start, and
                                // is cleared on both the normal and the exception path so a later
                                // check can download again.
                                isApkDownloading = true;
                                Logger.debug(TAG, "==isApkDownloading");
                                downloadApk(downloadUrl, description, updateInfo);
                                Logger.debug(TAG, "==isApkDownloaded");
                                isApkDownloading = false;
                            } catch (Exception e) {
                                isApkDownloading = false;
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            } else {
                listener.onResult(1);
            }
        } catch (Exception e) {
            listener.onResult(1);
            Logger.warn(TAG, "parseUpdate Exception =", e);
        }
    }

    /**
     * Shows a non-cancellable dialog whose only ways out are installing or exiting. Any earlier
     * mandatory dialog is dismissed and dropped first so two never stack.
     */
    public void showMandatoryDialog(String desc) {
        if (hasActivity() && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
            if (mandatoryDialog != null) {
                // Dismissing while the activity is finishing can throw, so the state is checked
                // again and any exception is swallowed.
                if (mandatoryDialog.isShowing() && hasActivity() && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
                    try {
                        mandatoryDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
                mandatoryDialog = null;
            }
            mandatoryDialog = new UpgradeDialog(activityRef.get(), R.style.YoukuTVDialogWithAnim);
            mandatoryDialog.setTitle(activityRef.get().getString(R.string.init_can_update));
            mandatoryDialog.setMessage(desc);
            mandatoryDialog.setPositiveButton(activityRef.get().getString(R.string.init_update_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // installApk needs apkFile, which the download set before this dialog
                        // could be shown.
                        installApk();
                        reportUpdateClick("首页升级");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            mandatoryDialog.setNegativeButton(
                    activityRef.get().getString(R.string.lib_exit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Code 3 asks the listener to exit, since the user declined a
                            // mandatory update.
                            listener.onResult(3);
                            reportUpdateClick("首页退出");
                        }
                    }
            );
            // Back cannot close the dialog, so the user must press one of the two buttons.
            mandatoryDialog.setCancelable(false);
            // The activity may have begun finishing while the dialog was built, so its state is
            // checked again right before showing.
            if (hasActivity() && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
                try {
                    mandatoryDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the server update type: 3 shows the mandatory dialog, 2 the optional one and 1 installs
     * with no prompt; any other value does nothing.
     */
    private void showInstallDialog(String desc, int type) {
        Logger.debug(TAG, "showInstallDialog updateType:" + type);
        if (type == 3) {
            showMandatoryDialog(desc);
        } else if (type == 2) {
            showOptionalDialog(desc);
        } else if (type == 1) {
            try {
                installApk();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a worker thread. It writes the file, verifies it and then installs or shows a
     * dialog, so it must never run on the UI thread; I/O errors reach the calling thread's catch.
     */
    private void downloadApk(final String url, final String desc, UpdateInfo info) throws IOException {
        if (hasActivity()) {
            // A ".zip" suffix picks the archive path, whose MD5 is checked before the first entry
            // is extracted as the APK.
            boolean isZip = url != null && url.endsWith(".zip");
            File apkFolder = activityRef.get().getCacheDir();
            String fileName = ApkFileUtils.getApkCachePath(activityRef.get(), url);
            int old_percent = 0;
            FileOutputStream fos;
            final int type = info.type;
            if (isZip) {
                Logger.debug(TAG, "isZip...");
                // A unique temporary name in the cache folder, so a zip download never reuses an
                // old file.
                zipFile = File.createTempFile("cibn_zip", ".zip", apkFolder);
                zipFile.deleteOnExit();
                fos = new FileOutputStream(zipFile);
            } else {
                // Saving the path lets a later check with no newer version delete this file.
                TvApplication.putPrefString("key_current_upgraded_apk_file_name", fileName);
                apkFile = new File(fileName);
                Logger.debug(TAG, "apk file path:" + apkFile.getAbsoluteFile().getName());
                // An APK left by an earlier run is reused when it still passes checkApkValid,
                // which saves the download; a file that fails is deleted and downloaded again.
                if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
                    Logger.debug(TAG, "apk exists, isApkLegal:" + checkApkValid(fileName, info.md5, url));
                    // checkApkValid reads the MD5 from apkFile, which was just pointed at
                    // fileName.
                    if (checkApkValid(fileName, info.md5, url)) {
                        if (silentMode) {
                            installApk();
                            return;
                        }
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInstallDialog(desc, type);
                            }
                        });
                        return;
                    } else {
                        apkFile.delete();
                    }
                }
                fos = new FileOutputStream(apkFile);
            }
            // Silent mode shows the progress dialog through the handler; otherwise only a long
            // toast with the new version code tells the user a download began.
            if (silentMode) {
                handler.sendEmptyMessage(PROGRESS_SHOW);
            } else {
                try {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("正在下载新版本 " + info.vercode, Toast.LENGTH_LONG);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            // Connect gives up after 10 seconds and each read after 30 seconds; a timeout surfaces
            // as an IOException to the caller.
            c.setConnectTimeout(10 * 1000);
            c.setReadTimeout(30 * 1000);
            c.connect();
            // Stored as a double so that len / fileSize below divides in floating point instead of
            // truncating to zero.
            final double fileSize = c.getContentLength();
            InputStream is = c.getInputStream();

            // Stays 0 when the Content-Length header is missing or not a number, which selects the
            // unsized loop below.
            int totalSize = 0;
            try {
                if (c.getHeaderField("Content-Length") != null) {
                    try {
                        totalSize = Integer.parseInt(c.getHeaderField("Content-Length"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Logger.debug(TAG, "!!== download apk size: " + totalSize);
            // With no known size the loop reads 1 KB at a time until read() returns end of stream,
            // and only then verifies the file.
            if (totalSize == 0) {
                byte[] buf = new byte[1024];
                int len = 0;
                final int type1 = info.type;
                while (true) {
                    // Leaving here skips verification and install, and the partial file stays on
                    // disk.
                    if (cancelled) {
                        break;
                    }

                    int delta = is.read(buf);
                    len += delta;
                    if (delta <= 0) {
                        // the file must be complete on disk before it is checked
                        bos.flush();
                        // The zip must match the server MD5 exactly, ignoring case; otherwise it
                        // is deleted and nothing is installed or shown.
                        if (isZip) {
                            String md5 = ApkFileUtils.getFileMd5(zipFile);
                            Logger.debug(TAG, "zipMd5:" + md5);
                            if (md5 != null && md5.equalsIgnoreCase(info.md5)) {
                                if (silentMode) {
                                    unzipApk(zipFile, apkFolder.getAbsolutePath());
                                } else {
                                    unzipApkAndInstall(zipFile, apkFolder.getAbsolutePath(), desc, type1);
                                }
                            } else {
                                try {
                                    zipFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (checkApkValid(fileName, info.md5, url)) {
                                if (silentMode) {
                                    installApk();
                                } else {
                                    activityRef.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showInstallDialog(desc, type1);
                                        }
                                    });
                                }
                            } else {
                                // A failed check is shown on the progress dialog only in silent
                                // mode; otherwise the failure stays silent.
                                if (silentMode) {
                                    if (handler != null && handler != null) {
                                        Message message = new Message();
                                        message.what = APP_INVALID;
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                        }
                        break;
                    } else {
                        // The percent is computed before the chunk is written, so it already
                        // counts the bytes being written.
                        if (silentMode) {
                            Message message = new Message();
                            message.what = PROGRESS_UPDATE;
                            message.arg1 = (int) (len / fileSize * 100);
                            handler.sendMessage(message);
                        }
                        bos.write(buf, 0, delta);
                    }
                }
            } else {
                // With a known size each read asks for at most 64 KB or the bytes still due. For
                // example, 150000 bytes are read as 65536, 65536 and then 18928, assuming each
                // read fills its request.
                byte[] buf = new byte[64 * 1024];
                int len = 0;
                int read = totalSize;
                int readLen = 0;
                while (read > 0 && !cancelled) {
                    readLen = read > (64 * 1024) ? (64 * 1024) : read;
                    int delta = is.read(buf, 0, readLen);
                    // A read of 0 or -1 ends the loop early; the completeness check below then
                    // catches the short file.
                    if (delta > 0) {
                        len += delta;
                        bos.write(buf, 0, delta);
                        read -= delta;

                        // For example, 32768 of 131072 bytes gives 0.25 * 100 = 25; a message is
                        // sent only when the whole percent rises, so at most about 100 reach the
                        // handler.
                        final int percent = (int) (len / fileSize * 100);
                        if (percent > old_percent) {
                            try {
                                old_percent = percent;
                                Logger.debug(TAG, "!!== download apk progress: " + old_percent + "%");
                                if (silentMode) {
                                    Message message = new Message();
                                    message.what = PROGRESS_UPDATE;
                                    message.arg1 = percent;
                                    handler.sendMessage(message);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                reportUpdateError("DOWNLOAD_ERROR");
                            }
                        }
                    } else {
                        break;
                    }
                }

                try {
                    bos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A stream ending before Content-Length bytes marks the download as cancelled,
                // which sends it down the failure branch instead of verification.
                boolean complete = (len == totalSize);
                Logger.debug(TAG, "!!== download apk is complete : " + complete);
                if (complete == false) {
                    cancelled = true;
                }

                // On success the file is checked the same way as in the unsized loop; the zip case
                // uses the type captured before the loop.
                if (!cancelled) {
                    if (isZip) {
                        String md5 = ApkFileUtils.getFileMd5(zipFile);
                        Logger.debug(TAG, "zipMd5:" + md5);
                        if (md5 != null && md5.equalsIgnoreCase(info.md5)) {
                            if (silentMode) {
                                unzipApk(zipFile, apkFolder.getAbsolutePath());
                            } else {
                                unzipApkAndInstall(zipFile, apkFolder.getAbsolutePath(), desc, type);
                            }
                        } else {
                            try {
                                zipFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (checkApkValid(fileName, info.md5, url)) {
                            if (silentMode) {
                                installApk();
                            } else {
                                activityRef.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstallDialog(desc, type);
                                    }
                                });
                            }
                        } else {
                            if (silentMode) {
                                if (handler != null) {
                                    Message message = new Message();
                                    message.what = APP_INVALID;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    }
                } else {
                    // On failure the handler shows a toast, the error is reported, and the
                    // listener gets 1.
                    if (handler != null) {
                        Message message = new Message();
                        message.what = DOWNLOAD_FINISHED;
                        handler.sendMessage(message);
                    }

                    reportUpdateError("DOWNLOAD_ERROR");

                    if (listener != null) {
                        listener.onResult(1);
                    }
                }
            }
            bos.close();
            fos.close();
        }
    }

    /**
     * Returns true only when the package manager can parse the APK and the MD5 test passes. The
     * test passes when the file's MD5 equals the server's ignoring case, when no MD5 could be
     * computed, or when the URL contains "githubusercontent".
     */
    private boolean checkApkValid(String apkFileName, String serverFileMd5, String url) {
        boolean isApkLegal = false;
        try {
            boolean checkResult = isApkParsable(apkFileName);
            Logger.debug(TAG, "checkApk result:" + checkResult);
            // The MD5 comes from the apkFile field, not from apkFileName, so callers must first
            // point apkFile at the same file.
            String fileMd5 = ApkFileUtils.getFileMd5(apkFile);
            if (fileMd5 == null || fileMd5.equalsIgnoreCase(serverFileMd5) || url.contains("githubusercontent")) {
                isApkLegal = checkResult;
            } else {
                reportUpdateError("MD5_NOT_MATCH");
                Logger.debug(TAG, "md5 not match, fileMD5:" + fileMd5 + "; server MD5:" + serverFileMd5);
            }
        } catch (Exception e) {
            // Any exception makes the check fail, and the exception message is reported as the
            // error.
            reportUpdateError(e.getMessage());
        }

        return isApkLegal;
    }

    /**
     * Treats the file as a usable APK when PackageManager can read its package info; a null result
     * or an exception gives false.
     */
    private boolean isApkParsable(String apkFileName) {
        boolean isApkLegal = false;
        try {
            PackageInfo info = activityRef.get().getPackageManager().getPackageArchiveInfo(apkFileName, PackageManager.GET_ACTIVITIES);
            isApkLegal = (info != null);
        } catch (Exception e) {
            reportUpdateError("APK_FILE_ERROR");
        }
        return isApkLegal;
    }

    /**
     * Extracts only the first entry of the zip as the APK and installs it at once if it parses;
     * otherwise the extract is deleted. The zip is always deleted afterwards.
     */
    private void unzipApk(File zipFile, String apkFolder) {
        Logger.debug(TAG, "unZiping file:" + zipFile + ", apkDir:" + apkFolder);
        String zipApkFileName = null;
        try {
            zipApkFileName = ZipUtils2.extractFirstEntry(zipFile, apkFolder);
            Logger.debug(TAG, "unZiped apk file:" + zipApkFileName);
            apkFile = new File(zipApkFileName);
            if (apkFile != null) {
                // Marked for deletion when the process ends, so an extracted APK does not remain
                // in the cache.
                apkFile.deleteOnExit();
                if (apkFile.isFile() && isApkParsable(zipApkFileName)) {
                    installApk();
                } else {
                    try {
                        apkFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                zipFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            try {
                apkFile.delete();
                zipFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same extraction and checks as unzipApk, except that a valid APK leads to the update-type
     * dialog on the UI thread instead of an immediate install.
     */
    private void unzipApkAndInstall(File zipFile, String apkFolder, final String desc, final int type) {
        Logger.debug(TAG, "unZiping file:" + zipFile + ", apkDir:" + apkFolder);
        String zipApkFileName = null;
        try {
            zipApkFileName = ZipUtils2.extractFirstEntry(zipFile, apkFolder);
            Logger.debug(TAG, "unZiped apk file:" + zipApkFileName);
            apkFile = new File(zipApkFileName);
            if (apkFile != null) {
                apkFile.deleteOnExit();
                if (apkFile.isFile() && isApkParsable(zipApkFileName)) {
                    if (hasActivity()) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInstallDialog(desc, type);
                            }
                        });
                    }
                } else {
                    try {
                        apkFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                zipFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            try {
                apkFile.delete();
                zipFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens apkFile in the system package installer. It may be called from the download thread or
     * from a dialog button, and apkFile must already be set.
     */
    private void installApk() throws IOException {
        // The progress dialog is closed first so it does not sit over the installer screen.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Sets the file to world-readable mode 644 through a shell command; the command's result
        // is neither awaited nor checked.
        String args = "chmod 644 " + apkFile.getAbsolutePath();
        Runtime.getRuntime().exec(args);
        Intent intent = new Intent(
                "android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Below Android N the installer gets a plain file URI. From N on, a FileProvider content
        // URI is used, and its authority must match a provider the app declares; the choice
        // depends on AppSettings.cibnBuild.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        } else {
            if (hasActivity()) {
                String authority;
                if (AppSettings.cibnBuild) {
                    authority = "com.cibn.tv.fileprovider";
                } else {
                    authority = BaseApplication.getAppPackage() + ".xl.fileprovider";
                }
                Uri uri = FileProvider.getUriForFile(activityRef.get().getApplicationContext(), authority, apkFile);
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = activityRef.get().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Every activity that can handle the install intent is granted read and write
                // access to the URI, since the installer cannot otherwise open the content URI.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activityRef.get().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        // With no activity the intent is built but never started, so the install silently does not
        // happen.
        if (hasActivity()) {
            activityRef.get().startActivity(intent);
        }
    }

    /**
     * Works like showMandatoryDialog, but the negative button lets the user defer: it dismisses
     * the dialog and reports 1 so the caller can continue.
     */
    public void showOptionalDialog(String desc) {
        if (hasActivity() && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
            if (optionalDialog != null) {
                if (optionalDialog.isShowing()) {
                    try {
                        optionalDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                optionalDialog = null;
            }
            optionalDialog = new UpgradeDialog(activityRef.get(), R.style.YoukuTVDialogWithAnim);
            optionalDialog.setTitle(activityRef.get().getString(R.string.init_can_update));
            optionalDialog.setMessage(desc);
            optionalDialog.setPositiveButton(activityRef.get().getString(R.string.init_update_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        installApk();
                        reportUpdateClick("首页升级");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            optionalDialog.setNegativeButton(
                    activityRef.get().getString(R.string.init_update_nexttime),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionalDialog.dismiss();
                            listener.onResult(1);
                            reportUpdateClick("首页稍后升级");
                        }
                    }
            );
            optionalDialog.setCancelable(false);
            try {
                optionalDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Settings-page entry. It resolves the download address the same way checkUpdate does, builds
     * a new progress dialog with retry, exit and back buttons, and starts the download at once.
     */
    public void showUpdateDialog(final UpdateInfo info, String checkUrl) {
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed() && info != null) {
            String downloadURI = info.download;
            // Unlike checkUpdate, the fixed address is used only when the server gave none and the
            // check URL contains "githubusercontent".
            if (info.download == null && checkUrl != null && checkUrl.contains("githubusercontent")) {
                if ((activityRef.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    downloadURI = "https://raw.githubusercontent.com/example-dev/tv/master/apk/app-debug.apk";
                } else {
                    downloadURI = "https://raw.githubusercontent.com/example-dev/tv/master/apk/app-release.apk";
                }
            }
            if (!TextUtils.isEmpty(downloadURI)) {
                progressDialog = new DownloadPercentDialog(activityRef.get(), R.style.YoukuTVDialogWithAnim);
                progressDialog.setTitle(TvApplication.getStringById(R.string.init_dowloading));
                final String url = downloadURI;
                // The retry button starts a new download and resets the dialog to zero percent.
                // The exit button closes the dialog and drops it, so later handler messages skip
                // it.
                progressDialog.setFailedButtons("立即重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadInBackground(url, info);
                        progressDialog.setFailed(false);
                        progressDialog.setDownloadPercent(0);
                        reportUpdateClick("设置页重试");
                    }
                }, "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        reportUpdateClick("设置页返回");
                    }
                });

                progressDialog.setPositiveButton(TvApplication.appContext.getString(R.string.btn_back), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        reportUpdateClick("设置页返回");
                    }
                });
                // The user cannot dismiss the progress dialog with Back, only with its buttons.
                progressDialog.setCancelable(false);

                // The dialog is not shown here; it appears through PROGRESS_SHOW in silent mode or
                // when a download is already running.
                downloadInBackground(downloadURI, info);
                if (activityRef != null && activityRef.get() != null) {
                    reportUpdateVersion(AppUtils.getVersionCode(activityRef.get()), info, "设置页");
                }
                Logger.debug(TAG, "download url = " + downloadURI + "; md5:" + info.md5);
            }
        }
    }

    /**
     * Starts downloadApk on a new thread with cleared cancellation. If a download is already
     * running it only shows a hidden progress dialog again, so at most one thread downloads.
     */
    private void downloadInBackground(final String url, final UpdateInfo info) {
        if (isApkDownloading) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
                return;
            }
        } else {
            cancelled = false;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The activity can close between the call and the thread start; the thread
                        // then ends without downloading.
                        if (activityRef == null || activityRef.get() == null
                                || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                            return;
                        }
                        if (CommonUtil.isNetworkAvailable(activityRef.get())) {
                            isApkDownloading = true;
                            Logger.debug(TAG, "==isApkDownloading");
                            downloadApk(url, info.desc, info);
                            Logger.debug(TAG, "==isApkDownloaded");
                            // On the normal path the flag is cleared after downloadApk returns,
                            // whether it installed, showed a dialog or failed.
                            isApkDownloading = false;
                        } else {
                            //网络错误提示
                            activityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog may have been closed and set to null by its exit
                                    // or back button before this runs on the UI thread.
                                    if (progressDialog == null) {
                                        return;
                                    }
                                    progressDialog.setMessage("网络异常，下载失败");
                                    progressDialog.setFailed(true);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // The exception message goes to the failed state of the progress dialog,
                        // and the flag is cleared so retry can start a new thread.
                        isApkDownloading = false;
                        e.printStackTrace();
                        Logger.error(TAG, "progress UpdateDialog.IOException = ", e);
                        if (activityRef != null && activityRef.get() != null) {
                            activityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog == null) {
                                        return;
                                    }
                                    progressDialog.setMessage(e.getMessage());
                                    progressDialog.setFailed(true);
                                }
                            });
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Used by get(); it changes how a running download reports progress and installs.
     */
    public void setSilent(boolean isSilent) {
        this.silentMode = isSilent;
    }

    /**
     * Replaces the activity reference even with null, after which hasActivity() is false and most
     * steps are skipped.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Deletes on a new thread so cleanup never blocks the response callback; delete failures are
     * ignored.
     */
    private void deleteFiles(final File[] fileList) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : fileList) {
                    file.delete();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends an "update_action" event with the server version, the "current,server" pair, the
     * update type and the page label. Reporting errors are swallowed so they never affect the
     * update.
     */
    private void reportUpdateVersion(int curVersionCode, UpdateInfo info, String page) {
        try {
            if (hasActivity() && info != null) {
                Map<String, String> map = new HashMap<>();
                map.put("server_version", String.valueOf(info.vercode));
                map.put("version_from_to", curVersionCode + "," + info.vercode);
                map.put("upgrade_type", String.valueOf(info.type));
                map.put("upgrade_page", page);
                UmengStat.sendStatMap(activityRef.get(), "update_action", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event name, carrying only which button was pressed.
     */
    private void reportUpdateClick(String click) {
        try {
            if (hasActivity() && click != null) {
                Map<String, String> map = new HashMap<>();
                map.put("upgrade_click", click);
                UmengStat.sendStatMap(activityRef.get(), "update_action", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event name, carrying an error label or an exception message; a null label sends
     * nothing.
     */
    private void reportUpdateError(String error) {
        try {
            if (hasActivity() && error != null) {
                Map<String, String> map = new HashMap<>();
                map.put("upgrade_error", error);
                UmengStat.sendStatMap(activityRef.get(), "update_action", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a custom toast centred on screen and moved 220 pixels down. Exceptions and Errors are
     * caught, so a failed inflate or show never reaches the caller.
     */
    public void showToast(String msg, int duration) {
        try {
            if (hasActivity()) {
                LayoutInflater inflater = LayoutInflater.from(activityRef.get());
                View layout = inflater.inflate(R.layout.youku_toast,
                        (ViewGroup) activityRef.get().findViewById(R.id.toast));
                TextView text = (TextView) layout.findViewById(R.id.toastText);
                text.setText(msg);
                Toast toast = new Toast(activityRef.get());
                toast.setDuration(duration);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER, 0, 220);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts names that start with the prefix, compared case-sensitively; the directory is not
     * used.
     */
    public class PrefixFilter implements FilenameFilter {

        private final String prefix;

        public PrefixFilter(final String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(final File dir, final String name) {
            return name.startsWith(prefix);
        }
    }

    /**
     * Applies download messages to the progress dialog. Every case first returns when the activity
     * is gone or finishing, so no dialog is touched after the screen closes.
     */
    private class UpdateHandler extends WeakHandler<UpdateManager> {
        public UpdateHandler(UpdateManager owner) {
            super(owner);
        }

        @Override
        public void handleMessage(UpdateManager owner, Message msg) {
            switch (msg.what) {
                case PROGRESS_UPDATE:
                    if (activityRef == null || activityRef.get() == null
                            || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                        return;
                    }
                    if (progressDialog != null) {
                        // arg1 holds the whole percent computed in downloadApk.
                        progressDialog.setDownloadPercent(msg.arg1);
                    }
                    break;
                case PROGRESS_FAIL:
                    if (activityRef == null || activityRef.get() == null
                            || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                        return;
                    }
                    progressDialog.setMessage("下载失败");
                    progressDialog.setFailed(true);
                    break;
                case PROGRESS_SHOW:
                    if (activityRef == null || activityRef.get() == null
                            || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                        return;
                    }
                    // In silent mode downloadApk sends this once a download begins, so the dialog
                    // appears only when a download actually starts.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    break;
                case APP_INVALID:
                    if (activityRef == null || activityRef.get() == null
                            || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.setMessage("文件不合法");
                        progressDialog.setFailed(true);
                    }
                    break;
                case DOWNLOAD_FINISHED:
                    if (activityRef == null || activityRef.get() == null
                            || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
                        return;
                    }
                    // Chooses between the cancelled message and the incomplete-package message by
                    // reading the shared flag at the moment the message is handled.
                    if (cancelled) {
                        showToast("已取消下载", Toast.LENGTH_SHORT);
                    } else {
                        showToast("升级包下载不完整,已取消这次升级", Toast.LENGTH_SHORT);
                    }

                    break;

            }
        }
    }

    /**
     * Only checks that the weak reference still holds an activity; callers that need a live screen
     * also check isFinishing and isDestroyed.
     */
    private boolean hasActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return true;
        }
        return false;
    }

    /**
     * Clears the shared instance. A thread still running keeps using the old object, while the
     * next get() creates a new one with fresh state.
     */
    public static void reset() {
        instance = null;
    }


    /**
     * Lets the caller react to the update outcome; the codes passed are 1 to go on without
     * updating and 3 to exit.
     */
    public interface UpdateListener {

        public void onResult(int action);
    }

}
