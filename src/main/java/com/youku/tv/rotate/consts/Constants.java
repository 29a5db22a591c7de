/*
 * Message codes handled by BaseHandler, timing values and intent extra keys for the rotate
 * playback screen.
 */
package com.youku.tv.rotate.consts;

public class Constants {


    /**
     * 关闭轮播
     */
    public static final int MSG_EXIT_TIMEOUT = 2;
    /**
     * handler延迟信号
     */
    public final static int EXIT_TIMEOUT = 2000;

    public final static int TIME_CHANGE_CHANNEL_DELAY = 1100;

    /**
     * 开始轮播
     */
    public final static int MSG_GO_PLAY = 2013;
    /**
     * 播放指地址
     */
    public final static int MSG_REQUEST_PLAY_URL = 2014;

    //show Fragment fragment tag
    public static final String VL_FRAGMENT_TAG = "video_list_fragment_tag";

    /** 上一个频道 **/
    public final static int MSG_TO_PREVIOUS_CHANNEL = 2017;
    /** 下一个频道 **/
    public final static int MSG_TO_NEXT_CHANNEL = 2018;

    public static final long TIME_LONG_PRESS_SPACE = 500;//ms

    /**
     * Keys under which the rotate screen's intent extras are stored.
     */
    public static final String INTENT_CATEGORY = "rotate_category";
    public static final String INTENT_VV_FROM = "vv_from";
    public static final String INTENT_ROTATE_CHANNEL_ID = "channel_id";

}
