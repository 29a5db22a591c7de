/*
 * Reacts to package-added and package-removed broadcasts by adjusting shared mirroring state and
 * scheduling follow-up work in the service. The package name comes from the intent data. Removing
 * the .aw package clears PlayerConfig's isMirroring. Adding a package may schedule message 44 on
 * the service handler, set isMirroring, or start another app's service. Installing the package
 * named in service.apkName clears that name.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

final class PackageChangeReceiver extends BroadcastReceiver {

	private daemonService service;

	PackageChangeReceiver(daemonService service) {
		this.service = service;

	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e("Daemon", "****mConnReceiverDaemonApk********" + action);
		String packageName = intent.getData().getSchemeSpecificPart();
		int online_version = 0;
		try {
			// For a removed package the lookup fails, so the exception is printed and the version
			// stays 0.
			online_version = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			Log.e("Daemon", "****remove**packagename********" + packageName);
			if (packageName.equals("com.hpplay.happyplay.aw"))
				PlayerConfig.getInstance().isMirroring = false;
		}
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			Log.e("Daemon", "****add**packagename********" + packageName);
			if (packageName.equals("com.hpplay.happyplay.test")) {
				service.serverHandler.sendEmptyMessageDelayed(44, 5000);
			} else if (packageName.equals("com.hpplay.happyplay.aw")
					&& !service.isPackageInstalled("com.hpplay.happyplay.game")) {
				// isMirroring is set only when the .game package is not installed.
				PlayerConfig.getInstance().isMirroring = true;
			} else if (packageName.equals("com.hpplay.remotecontal")) {
				Logger.d("Daemon", "sll: remote installed  success, open ");
				Intent intent1 = new Intent();
				ComponentName comp = new ComponentName(
						"com.hpplay.remotecontal",
						"com.hpplay.remotecontal.MainService");
				intent1.setComponent(comp);
				service.appContext.startService(intent1);
			}
			// Checked for every added package, after the branches above.
			if (packageName.equals(service.apkName)) {
				service.apkName = "";
			}
		}
	}
}
