/*
 * Drives the flow from a chosen item to an installed, and optionally launched, app. The static
 * startDownload opens the app if it is installed and current. Otherwise, when the network is up,
 * it joins a running download for the same URL, asks first through the alert dialog when the
 * item's params request a prompt, or starts at once. Each runDownload call makes one handler,
 * which builds a DownloadTask and registers itself with the DownloadManager as that task's
 * listener. Its callbacks drive a progress dialog, hand the file to ApkInstaller and send stat
 * events. The alert dialog sits in a static field shared by all calls, while the progress dialog
 * and cancelled flag belong to each handler.
 */
package com.tv.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tv.BaseApplication;
import com.tv.action.ItemNavigator;
import com.tv.config.R;
import com.tv.ui.model.DisplayItem;
import com.tv.util.FileUtils;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkDownloadHandler implements DownloadListener {

	private static final String TAG = ApkDownloadHandler.class.getSimpleName();

	/**
	 * Static so the static click listeners can dismiss it; each showAlertDialog call replaces the
	 * reference, so only the latest dialog is tracked.
	 */
	private static ApkDownloadAlertDialog alertDialog;
	private Context context;
	private DisplayItem item;
	private DownloadTask task;
	private DownloadProgressDialog progressDialog;
	private DownloadTask2 worker;
	/**
	 * Set by the progress dialog's back button; it only stops progress callbacks from showing the
	 * dialog again, and no call to the worker is made here.
	 */
	private boolean cancelled;

	/**
	 * Builds and configures the dialog without showing it; startDownload calls show() when this
	 * returns true. It returns false only for a null item or target.
	 */
	private static boolean showAlertDialog(final Context context, final DisplayItem item) {
		if (item == null || item.target == null) {
			return false;
		}
		alertDialog = new ApkDownloadAlertDialog(context, R.style.ApkDownloadDialog);
		alertDialog.setCancelable(false);
		alertDialog.setAppName(item.target.params.app_name());
		alertDialog.setAppDesc(item.target.params.app_desc());
		alertDialog.setAppIconUrl(item.target.params.app_icon());
		alertDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming starts the download through a new handler before the prompt is
				// dismissed.
				runDownload(context, item);
				dismissAlertDialog();
			}
		});
		alertDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAlertDialog();
			}
		});
		if (alertDialog != null) {
			return true;
		}
		return false;
	}

	private static void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	/**
	 * Does nothing for a null item or target, leaving progressDialog null. The back listener marks
	 * the handler cancelled and dismisses the dialog, which also clears the field.
	 */
	private void createProgressDialog() {
		if (item == null || item.target == null) {
			return;
		}
		progressDialog = new DownloadProgressDialog(context, R.style.ApkDownloadDialog);
		progressDialog.setTitle("正在为您下载“" + item.target.params.app_name() + "”应用");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled = true;
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Rebuilds the dialog lazily after dismissProgressDialog has cleared it. It returns false only
	 * when createProgressDialog could not build one.
	 */
	private boolean ensureProgressDialog() {
		if (progressDialog == null) {
			createProgressDialog();
		}
		return (progressDialog != null);
	}

	/**
	 * The task and dialog are built at once, but the dialog is first shown by onDownloadStart or
	 * onDownloadProgress.
	 */
	public ApkDownloadHandler(Context context, DisplayItem item) {
		this.context = context;
		this.item = item;
		buildTask();
		createProgressDialog();
	}

	private void buildTask() {
		// With empty params the task stays null, and startTask then returns without starting
		// anything.
		if (item == null || item.target == null || item.target.params.isEmpty()) {
			return;
		}
		// build download task.
		DisplayItem.Target.Params params = item.target.params;
		DownloadTask.Builder taskBuilder = new DownloadTask.Builder();
		// The local path is derived from the APK URL, and DownloadTask uses that URL as its key.
		// So two items with the same apk_url share one worker in DownloadManager.
		DownloadTask task = taskBuilder.setMd5(params.app_md5()).setUrl(params.apk_url())
				.setName(params.app_name()).setPath(FileUtils.getThirdApkDownloadPath(context, params.apk_url()))
				.setNeedUnzip(params.unzip()).setNeedLaunch(params.need_launch()).build();
		this.task = task;
	}

	@Override
	public void onDownloadStart() {
		// Shown on start even if the user has already pressed back, because this path does not
		// check cancelled.
		if (ensureProgressDialog() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		logDownloadStart();
	}

	@Override
	public void onDownloadProgress(int progress, int max) {
		try {
			Logger.debug(TAG, "onProgressChanged " + progress + " -- " + max);
			if (!cancelled && ensureProgressDialog()) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				// The percentage is computed in long so progress * 100 cannot overflow int.
				// Example: 512 of 2048 gives 51200 / 2048 = 25. A max of 0 throws
				// ArithmeticException, which the catch below logs.
				progressDialog.updateProgress((int) (progress * 100L / max));
			}
		} catch (Exception e) {
			Logger.warn(TAG, "update dialog progress error:  " + e.getMessage());
		}
	}

	/**
	 * DownloadManager sends the worker's download-completed event here, and nothing is done with
	 * it. Installing waits for onDownloadComplete, which the manager sends when the task finishes.
	 */
	@Override
	public void onDownloadConnected(String filePath) {
	}

	/**
	 * The field is cleared only when a showing dialog is dismissed. Any exception from dismiss is
	 * ignored so the callers' cleanup continues.
	 */
	private void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * DownloadManager sends the worker's unzip-completed event here. It deletes the file at the
	 * task's own path, not the path passed in.
	 */
	@Override
	public void onDownloadReset(String filePath) {
		FileUtils.deleteFile(new File(task.getPath()));
	}

	@Override
	public void onDownloadComplete(String filePath) {
		Logger.debug(TAG, "download ready, start install");
		// The install listener is registered before installApk starts, so the install event for
		// this package can be matched.
		dismissProgressDialog();
		waitForInstall(filePath);
		ApkInstaller.installApk(context, new File(filePath));
		logDownloadSuccess();
	}

	@Override
	public void onDownloadError(int error, String filePath) {
		Logger.debug(TAG, "ApkDownloadHandler onDownloadError " + error + " -- " + filePath);
		try {
			dismissProgressDialog();
			FileUtils.showToast("下载错误，请重试", Toast.LENGTH_SHORT);
			// The file at the reported path is removed after a failed download; the whole block is
			// guarded so a failing toast or delete is only logged.
			FileUtils.deleteFile(new File(filePath));
			logDownloadError(error);
		} catch (Exception e) {
			Logger.warn(TAG, "download error : " + e.getMessage());
		}
	}

	@Override
	public void onDownloadCanceled(String filePath) {
		Logger.debug(TAG, "ApkDownloadHandler onDownloadCanceled " + filePath);
		try {
			dismissProgressDialog();
			FileUtils.deleteFile(new File(filePath));
			logDownloadCancel();
		} catch (Exception e) {
			Logger.warn(TAG, "cancel download error: " + e.getMessage());
		}
	}

	/**
	 * Nothing is registered when the item has no package name; startTask already refuses such
	 * items.
	 */
	private void waitForInstall(final String path) {
		if (item == null || item.target == null || TextUtils.isEmpty(item.target.params.android_component())) {
			return;
		}
		ApkInstaller.InstallListener l = new ApkInstaller.InstallListener() {
			@Override
			public void onPackageInstalled(String packageName, String error) {
				Logger.debug(TAG, "ApkDownloadHandler onInstallComplete : " + packageName);
				try {
					String component = item.target.params.android_component();
					// Events for other packages are ignored; only the package named by
					// android_component counts as this install.
					if (!TextUtils.isEmpty(packageName) && packageName.equals(component)) {
						logInstallSuccess();
						// The downloaded APK is deleted once the install is confirmed.
						FileUtils.deleteFile(new File(path));
						if (task.isNeedLaunch()) {
							launchInstalledApp();
						} else {
							FileUtils.showToast("\"" + task.getName() + "\"应用已安装", Toast.LENGTH_SHORT);
						}
						// The listener is removed after the first match, so later installs of the
						// same package do not trigger this handler again.
						ApkInstaller.getInstance().removeListener(item.target.params.android_component());
					}
				} catch (Exception e) {
					Logger.warn(TAG, "handle install complete error: " + e.getMessage());
				}
			}
		};
		ApkInstaller.getInstance().addListener(item.target.params.android_component(), l);
	}

	private void launchInstalledApp() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one; the launch runs 1500 ms later.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (task.isNeedLaunch()) {
					Intent launchIntent = ItemNavigator.buildIntent(context, item);
					// The Type stat records which path worked: 1 for the item's own intent, 2 for
					// launching the package by name, 0 when both fail.
					if (ItemNavigator.startIntent(context, launchIntent)) {
						logLaunchSuccess(true, 1);
					} else if (ItemNavigator.launchPackage(context, item.target.params.android_component())) {
						logLaunchSuccess(true, 2);
					} else {
						logLaunchSuccess(false, 0);
					}
				} else {
					FileUtils.showToast("\"" + task.getName() + "\"应用已安装", Toast.LENGTH_SHORT);
				}
			}
		}, 1500);
	}

	/**
	 * Requires a built task and a non-empty package name; without a package name the install could
	 * not be matched, so no download starts.
	 */
	public void startTask() {
		if (task == null || item == null || item.target == null
				|| TextUtils.isEmpty(item.target.params.android_component())) {
			return;
		}
		// For a URL that already has a worker, the manager returns that worker and makes this
		// handler its listener, so the earlier handler stops getting events.
		worker = DownloadManager.getInstance().startDownload(task, this);
		if (worker != null) {
			// Without network the worker stays registered in the manager but start2 is not called.
			if (BaseApplication.isNetworkAvailable()) {
				worker.start2();
				// Fills the dialog with the worker's current progress, which matters when joining
				// a download already under way.
				int progress = worker.getProgress();
				if (ensureProgressDialog()) {
					progressDialog.setProgress(progress);
				}
			}
		}
	}

	/**
	 * Each log helper builds its own attribute map and catches every exception, so a failed stat
	 * send never breaks the download flow.
	 */
	private void logDownloadSuccess() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ApkName", task.getName());
			map.put("Package", item.target.params.android_component());
			map.put("ApkVersion", String.valueOf(item.target.params.apk_version()));
			map.put("NeedUnzip", String.valueOf(task.isNeedUnzip()));
			map.put("NeedLaunch", String.valueOf(task.isNeedLaunch()));
			UmengStat.sendStatMap(context, "apk_download_success", map);
		} catch (Exception e) {
			Logger.warn(TAG, "log download success fail: " + e.getMessage());
		}
	}

	private void logDownloadStart() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ApkName", task.getName());
			map.put("Package", item.target.params.android_component());
			map.put("ApkVersion", String.valueOf(item.target.params.apk_version()));
			map.put("NeedUnzip", String.valueOf(task.isNeedUnzip()));
			map.put("NeedLaunch", String.valueOf(task.isNeedLaunch()));
			UmengStat.sendStatMap(context, "apk_download_start", map);
		} catch (Exception e) {
			Logger.warn(TAG, "log download start fail: " + e.getMessage());
		}
	}

	private void logDownloadError(int error) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ApkName", task.getName());
			map.put("Package", item.target.params.android_component());
			map.put("ApkVersion", String.valueOf(item.target.params.apk_version()));
			map.put("ErrorCode", String.valueOf(error));
			UmengStat.sendStatMap(context, "apk_download_error", map);
		} catch (Exception e) {
			Logger.warn(TAG, "log download error fail: " + e.getMessage());
		}
	}

	private void logDownloadCancel() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ApkName", task.getName());
			map.put("Package", item.target.params.android_component());
			map.put("ApkVersion", String.valueOf(item.target.params.apk_version()));
			map.put("NeedUnzip", String.valueOf(task.isNeedUnzip()));
			map.put("NeedLaunch", String.valueOf(task.isNeedLaunch()));
			UmengStat.sendStatMap(context, "apk_download_cancel", map);
		} catch (Exception e) {
			Logger.warn(TAG, "log download cancel fail: " + e.getMessage());
		}
	}

	private void logInstallSuccess() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ApkName", task.getName());
			map.put("Package", item.target.params.android_component());
			map.put("ApkVersion", String.valueOf(item.target.params.apk_version()));
			map.put("NeedLaunch", String.valueOf(task.isNeedLaunch()));
			UmengStat.sendStatMap(context, "apk_install_success", map);
		} catch (Exception e) {
			Logger.warn(TAG, "log install success fail: " + e.getMessage());
		}
	}

	private void logLaunchSuccess(boolean launched, int type) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ApkName", task.getName());
			map.put("Package", item.target.params.android_component());
			map.put("ApkVersion", String.valueOf(item.target.params.apk_version()));
			map.put("Success", String.valueOf(launched));
			map.put("Type", String.valueOf(type));
			UmengStat.sendStatMap(context, "apk_launch_success", map);
		} catch (Exception e) {
			Logger.warn(TAG, "log launch success fail: " + e.getMessage());
		}
	}

	/**
	 * Public entry point. It returns silently for a null context, item or target, and any
	 * exception raised later becomes an error toast.
	 */
	public static void startDownload(Context context, DisplayItem item, Intent defaultIntent) {
		if (context == null || item == null || item.target == null) {
			return;
		}

		final Intent intent;
		// A null defaultIntent is replaced by the intent built from the item; it is used only to
		// open an app that is already installed.
		if (defaultIntent == null) {
			intent = ItemNavigator.buildIntent(context, item);
		} else {
			intent = defaultIntent;
		}

		try {
			Logger.debug(TAG, "download apk start " + item);
			DisplayItem.Target.Params params = item.target.params;
			String packageName = params.android_component();
			// An installed, up-to-date package is opened directly. If starting the activity
			// throws, control falls through to the download path.
			if (!TextUtils.isEmpty(packageName)
					&& !FileUtils.checkNeedUpdate(context, packageName, params.apk_version())) {
				try {
					context.startActivity(intent);
					return;
				} catch (Exception e) {
				}
			}
			if (BaseApplication.isNetworkAvailable()) {
				// A worker already running for this URL means the user agreed before, so it is
				// joined without showing the prompt again.
				boolean isWorking = DownloadManager.getInstance().getWorker(item.target.params.apk_url()) != null;
				if (isWorking) {
					runDownload(context, item);
				} else {
					// The prompt flag from the item's params chooses between asking through the
					// alert dialog and starting right away.
					if (params.prompt()) {
						Logger.debug(TAG, "downloadApk: show alert dialog: " + params);
						if (showAlertDialog(context, item)) {
							Logger.debug(TAG, "downloadApk: create dialog success and show");
							alertDialog.show();
						}
					} else {
						runDownload(context, item);
					}
				}
			} else {
				FileUtils.showToast("网络不可用，请稍后再试", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			Logger.error(TAG, "downloadApk error: " + e.getMessage());
			FileUtils.showToast("下载错误，请稍后再试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Each call makes a fresh handler. When a worker for the URL already exists, this handler
	 * replaces the earlier listener.
	 */
	private static void runDownload(Context context, DisplayItem item) {
		if (context == null || item == null || item.target == null) {
			return;
		}
		ApkDownloadHandler h = new ApkDownloadHandler(context, item);
		h.startTask();
	}

}
