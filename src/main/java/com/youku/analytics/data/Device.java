package com.youku.analytics.data;

/**
 * Process-wide description of the device and the app, filled by AnalyticsBase.getInitInfo and read
 * by HeaderData.init. network, operator, latitude and longitude are refreshed by each action.
 */
public class Device {

	public static String pid;
	public static String network;
	public static String operator;
	public static String latitude;
	public static String longitude;
	public static String appname;
	public static String guid;
	public static String gdid;
	public static String appver;
	public static String os;
	public static String os_ver;
	public static String sdkver;
	public static String imei;
	public static String imsi;
	public static String uuid;
	public static String mac;
	public static int wt;
	public static int ht;
}
