package com.youku.analytics;

public class Constants {
    public final static String OFFICIAL_URL = "http://sdk.tvreport.example/sdk/tv/data.json";
    /**
     * The test hosts, used while isTestHost is set (AnalyticsAgent.setTestHost); not final, so a
     * test can point them at a local server.
     */
    public static String TEST_URL = "http://test.sdk.tvreport.example/sdk/tv/data.json";

    public static String YOUKU_TEST_URL = "http://test.sdk.videoreport.example/sdk/video/data.json";
    public final static String YOUKU_OFFICIAL_URL = "http://sdk.videoreport.example/sdk/video/data.json";

    public static boolean isTrackLocation = true;
    /**
     * Largest pause-to-resume gap, in ms, that still extends a session: 30000 ms.
     */
    public static long sessionInternal = 30 * 1000;

    /**
     * 1 * 60 * 5 * 1000 = 300000 ms, that is five minutes between interval reports.
     */
    public static long reportInterval = 1 * 60 * 5 * 1000;
    public static int collectionSize = 30;
    public static boolean isTestHost = true;
    public static boolean isCibn = true;//true 为CIBN的应用，false为优酷的应用

    /**
     * 50 * 1024 = 51200. SEND_MAX_SIZE below is 25 * 1024 = 25600.
     */
    public static int cacheSize = 50*1024;
    public static int SEND_MAX_SIZE = 25*1024;
    public static float cachePersentage = 0.6f;
}
