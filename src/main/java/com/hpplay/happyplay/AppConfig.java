package com.hpplay.happyplay;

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
}
