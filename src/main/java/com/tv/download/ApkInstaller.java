/*
 * Opens the system installer for an APK file and passes package-added or package-replaced
 * broadcasts to a callback registered per package name. The lazily created singleton registers one
 * receiver on the application context when it is built. When a broadcast arrives, the receiver
 * looks up the package name in the listener map and calls onPackageInstalled with the broadcast
 * action. installApk is static and does not need the instance.
 */
package com.tv.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import android.text.TextUtils;

import com.tv.BaseApplication;
import com.tv.config.AppSettings;
import com.tv.util.FileUtils;
import com.youku.util.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ApkInstaller {
    private static final String TAG = ApkInstaller.class.getSimpleName();

    /**
     * Holds one listener per package, so adding again for the same name replaces the old one.
     * Every access, including the receiver's lookup, locks this map, so callbacks run while the
     * lock is held.
     */
    private HashMap<String, InstallListener> listeners = new HashMap<>();
    private static ApkInstaller instance;

    private ApkInstaller() {
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        // The "package" scheme is needed because these broadcasts carry a package: URI, and a
        // filter with no scheme would not match them.
        BaseApplication.appContext.registerReceiver(installReceiver, intentFilter);
        Logger.debug(TAG, "initial finished");
    }

    public static ApkInstaller getInstance() {
        // The second null check stops two threads that both saw null from each building an
        // instance and registering a second receiver.
        if (null == instance) {
            synchronized (ApkInstaller.class) {
                if (null == instance) {
                    instance = new ApkInstaller();
                }
            }
        }
        return instance;
    }

    public void addListener(String packageName, InstallListener listener) {
        synchronized (listeners) {
            // A null listener removes the entry, so addListener(name, null) behaves like
            // removeListener(name).
            if (null != listener) {
                listeners.put(packageName, listener);
            } else {
                listeners.remove(packageName);
            }
        }
    }

    public void removeListener(String packageName) {
        synchronized (listeners) {
            listeners.remove(packageName);
        }
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "Receive INSTALL notify: action: " + action);
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                        || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    // The data string has the form package:<name>, so dropping the prefix length
                    // leaves the bare name; for example, "package:a.b" gives "a.b".
                    String packageName = intent.getDataString().substring("package:".length());
                    Logger.debug(TAG, "Receive package add or replace, package name: " + packageName);
                    if (!TextUtils.isEmpty(packageName)) {
                        synchronized (listeners) {
                            InstallListener listener = listeners.get(packageName);
                            if (null != listener) {
                                Logger.debug(TAG, "install complete notification send");
                                // The listener stays registered after it fires, so a later
                                // reinstall of the same package notifies it again.
                                listener.onPackageInstalled(packageName, action);
                            }
                        }
                    }
                }
            }
        }
    };

    public static void installApk(Context context, File file) {
        if (null != context && null != file && file.exists()) {
            Intent installIntent;
            try {
                FileUtils.grantFilePermission(file);

                installIntent = new Intent(Intent.ACTION_VIEW);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context without this flag throws; that throw would be caught below and only
                // logged.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    installIntent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                } else {
                    // The authority must match a provider declared by the app; which one is chosen
                    // depends on AppSettings.cibnBuild.
                    String appPackageName = AppSettings.cibnBuild ? "com.cibn.tv.fileprovider" : BaseApplication.getAppPackage() + ".xl.fileprovider";
                    Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), appPackageName, file);
                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    // The intent carries no grant flags, so every activity that can handle it is
                    // given read and write access to the URI explicitly.
                    List<ResolveInfo> resInfoList = context.getPackageManager()
                            .queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }

                context.startActivity(installIntent);
            } catch (Throwable throwable) {
                Logger.warn(TAG, "install apk fail: " + throwable.getMessage());
            }
        }
    }

    public interface InstallListener {

        void onPackageInstalled(String packageName, String action);
    }
}
