package com.hpplay.happyplay;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Build-wide settings; channel selects analytics and launch behaviour in the server handler.
 */
public final class AppConfig {
	public static int mode = 1;
	public static String buildType = "release";
	public static String channel = "youku";
	public static String versionName = "4.1.0.6";
	public static int versionCode = 4106;
	public static int buildNumber = 95;

	/**
	 * The base address ("http://host:port") of a server the SDK calls: the default-preferences
	 * string under key when one is stored (happyplay_host_report, _log, _api, _update, _qr or
	 * _network), else builtIn. The context is the one AllCast or the daemon gave PlayerConfig.
	 */
	public static String host(String key, String builtIn) {
		PlayerConfig config = PlayerConfig.getInstance();
		Context context = config.context != null ? config.context : config.appContext;
		if (context == null) {
			return builtIn;
		}
		String host = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
		return host.equals("") ? builtIn : host;
	}
}
