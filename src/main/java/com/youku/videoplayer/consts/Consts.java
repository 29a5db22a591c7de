/*
 * Holds the player's shared constants in nested holder classes. Integer codes cover playback
 * errors, VR directions, quality levels and advert slots. String values are load-error
 * identifiers, plugin-info names, event extras, and keys for the option maps passed around the
 * player. No class here has state or logic: every member is a public static final compile-time
 * constant. Java inlines such constants into the classes that use them, so code compiled against
 * an old value keeps that value until it is rebuilt.
 */
package com.youku.videoplayer.consts;

public class Consts {

    /**
     * Playback error codes run 1 to 33 in declaration order. The number inside a name is not its
     * value: PE_HTTP_404_NOT_FOUND is 16 and PE_HTTP_500_INTERNAL_SERVER_ERROR is 18, so compare
     * against these constants, never against raw HTTP status numbers. Every value is distinct, and
     * a new code needs a number not yet taken, such as 34.
     */
    public static class PLAY_ERR {
        public final static int PE_PLAYER_UNSUPPORT = 1; //不支持
        public final static int PE_HTTP_1_CONNECT_RESET = 2;  //http 服务器连接断开
        public final static int PE_HTTP_2_CONNECT_TIMEOUT = 3;    //http 连接超时
        public final static int PE_HTTP_10_OPEN_ERROR = 4;    //http open 出错
        public final static int PE_HTTP_20_DEMUXER_TIMEOUT = 5;   //http demuxer错误
        public final static int PE_HTTP_25_SLICE_READ_ERROR = 6;  //http 分片读取出错
        public final static int PE_HTTP_30_IO_ERROR = 7;  //http 文件读取出错
        //100到300错误 http tcp 请求建立后的出错
        public final static int PE_HTTP_100_CONTINUE = 8; //请求继续
        public final static int PE_HTTP_301_MOVED_PERMANENTLY = 9; //请求页面已经无效
        public final static int PE_HTTP_302_FOUND = 10;   //网页重定向
        public final static int PE_HTTP_304_NOT_MODIFIED = 11;    //页面没有更新
        public final static int PE_HTTP_307_TEMPORARY_REDIRECT = 12;  //服务器重定向到别的地址
        //400到500错误 http请求建立连接上面的错误
        public final static int PE_HTTP_400_BAD_REQUEST = 13; //语句错误
        public final static int PE_HTTP_401_UNAUTHORIZED = 14;    //未授权
        public final static int PE_HTTP_403_FORBIDDEN = 15;   //该资源不可访问
        public final static int PE_HTTP_404_NOT_FOUND = 16;   //最常见的错误,访问任何不存在声明或带有个资源了
        public final static int PE_HTTP_410_GONE = 17;    //该资源已经不存在
        public final static int PE_HTTP_500_INTERNAL_SERVER_ERROR = 18;   //服务器内部错误,无法完成请求
        public final static int PE_HTTP_501_NOT_IMPLEMENTED = 19; //服务器不支持请求的功能,无法完成请求

        /**
         * Codes 20 to 22 carry no HTTP status in their names. They are the prepare timeout, the
         * buffer timeout and a last code for other HTTP failures.
         */
        public final static int PE_HTTP_PREPAREASYNC_TIME_OUT = 20;
        public final static int PE_HTTP_BUFFER_TIME_OUT = 21;
        public final static int PE_HTTP_OTHERS = 22;

        /**
         * Codes 23 to 28 are the PE_OPEN_ group. Codes 29 to 33 are the PE_OPEN_HW_ group, kept as
         * a separate block of numbers.
         */
        public final static int PE_OPEN_UNKNOW = 23;
        public final static int PE_OPEN_VIDEO_FORMAT_ERROR = 24;
        public final static int PE_OPEN_DATA_READ_ERROR = 25;
        public final static int PE_OPEN_DATA_READ_TIMEOUT = 26;
        public final static int PE_OPEN_NO_DATA = 27;
        public final static int PE_OPEN_HARDWARE_ERROR = 28;

        public final static int PE_OPEN_HW_VIDEO_STREAM_NO_EXIST = 29;
        public final static int PE_OPEN_HW_DECODER_ERROR = 30;
        public final static int PE_OPEN_HW_DECODE_TYPE_NO_SUPPORT = 31;
        public final static int PE_OPEN_HW_OPEN_HARDWARD_FAILED = 32;
        public final static int PE_OPEN_HW_HARDWARE_DECODER_NO_EXIST = 33;

        /**
         * Zero lies outside the 1 to 33 range used above, so this unknown value can never collide
         * with a real error code.
         */
        public final static int PE_INFO_UNKNOW = 0;
    }

    /**
     * Each load error identifier is a string equal to its constant's own name, so it can be
     * compared with equals against a received string or logged as is.
     */
    public static class LOAD_ERR {
        public final static String ERROR_APP_PERMISSION = "ERROR_APP_PERMISSION";
        public final static String NEXT_NOT_EXIST = "NEXT_NOT_EXIST";
        public final static String PREVIOUS_NOT_EXIST = "PREVIOUS_NOT_EXIST";
        public final static String PLAY_CONTROL = "PLAY_CONTROL";
        public final static String MOBILE_LIMIT = "MOBILE_LIMIT";
        public final static String IP_LIMIT = "IP_LIMIT";
        public final static String UNREACHED = "UNREACHED";
        public final static String NETWORK_FAILED = "NETWORK_FAILED";
        public final static String OTHER = "OTHER";
    }

    /**
     * Names used in a plugin description. The version code and the version name are separate
     * entries, stored under version and version_name.
     */
    public static final class PLAYER_PLUGIN_INFO {
        public static final String PLUGIN_CP_ID = "id";
        public static final String PLUGIN_URL = "url";
        public static final String PLUGIN_VERSION_CODE = "version";
        public static final String PLUGIN_VERSION_NAME = "version_name";
    }

    /**
     * Each value is extra_ followed by the number in the constant's name. The numbers run from
     * 10000 to 10010 with no gaps, eleven keys in all.
     */
    public static class EXTRA {
        public final static String YK_PLAYER_EVENT_EXTRA_10000 = "extra_10000";
        public final static String YK_PLAYER_EVENT_EXTRA_10001 = "extra_10001";
        public final static String YK_PLAYER_EVENT_EXTRA_10002 = "extra_10002";
        public final static String YK_PLAYER_EVENT_EXTRA_10003 = "extra_10003";
        public final static String YK_PLAYER_EVENT_EXTRA_10004 = "extra_10004";
        public final static String YK_PLAYER_EVENT_EXTRA_10005 = "extra_10005";
        public final static String YK_PLAYER_EVENT_EXTRA_10006 = "extra_10006";
        public final static String YK_PLAYER_EVENT_EXTRA_10007 = "extra_10007";
        public final static String YK_PLAYER_EVENT_EXTRA_10008 = "extra_10008";
        public final static String YK_PLAYER_EVENT_EXTRA_10009 = "extra_10009";
        public final static String YK_PLAYER_EVENT_EXTRA_10010 = "extra_10010";
    }

    /**
     * Direction codes 101 to 105: four directions plus a reset. This range does not overlap the 1
     * to 5 used by Quality.
     */
    public static class VR {
        public static final int YK_PLAYER_EVENT_VR_ORIENTATION_UP = 101;
        public static final int YK_PLAYER_EVENT_VR_ORIENTATION_DOWN = 102;
        public static final int YK_PLAYER_EVENT_VR_ORIENTATION_LEFT = 103;
        public static final int YK_PLAYER_EVENT_VR_ORIENTATION_RIGHT = 104;
        public static final int YK_PLAYER_EVENT_VR_ORIENTATION_RESET = 105;
    }

    /**
     * Quality levels numbered 1 to 5 in declaration order, from fluency through high, HD2 and
     * 1080P to 4K. A larger number always names a later entry in that list.
     */
    public static class Quality {

        public static final int YK_PLAYER_EVENT_QUALITY_FLUENCY = 1;

        public static final int YK_PLAYER_EVENT_QUALITY_HIGH = 2;

        public static final int YK_PLAYER_EVENT_QUALITY_HD2 = 3;

        public static final int YK_PLAYER_EVENT_QUALITY_1080P = 4;

        public static final int YK_PLAYER_EVENT_QUALITY_4K = 5;

    }

    /**
     * Keys for preset playback options. Each value is the lowercase form of its constant name, for
     * example YK_PLAYER_EVENT_IS_FROM_RECORD maps to yk_player_event_is_from_record. Where a key's
     * comment names a type (Long, Boolean, String or Integer), that is the type stored under the
     * key.
     */
    public static class Player {
        /**
         * 预设片头起点，Long 类型
         */
        public final static String YK_PLAYER_EVENT_PRE_JUMP_HEADER = "yk_player_event_pre_jump_header";
        /**
         * 预设片尾，Long 类型
         */
        public final static String YK_PLAYER_EVENT_PRE_JUMP_TAIL = "yk_player_event_pre_jump_tail";
        /**
         * 预设语言
         */
        public final static String YK_PLAYER_EVENT_PRE_LANGUAGE = "yk_player_event_pre_language";
        /**
         * 预设清晰度，String 类型
         */
        public final static String YK_PLAYER_EVENT_PRE_DEFINITION = "yk_player_event_pre_definition";
        /**
         * 是否为点播视频，Boolean 类型
         */
        public final static String YK_PLAYER_EVENT_IS_VOD_VIDEO = "yk_player_event_is_vod_video";
        /**
         * 是否为直播视频，Boolean 类型
         */
        public final static String YK_PLAYER_EVENT_IS_LIVE_VIDEO = "yk_player_event_is_live_video";
        /**
         * 是否为回看视频，Boolean 类型
         */
        public final static String YK_PLAYER_EVENT_IS_LIVE_VOD_VIDEO = "yk_player_event_is_live_vod_video";
        /**
         * 是否直接全屏播放
         */
        public final static String YK_PLAYER_EVENT_PRE_FULLSCREEN = "yk_player_event_pre_fullscreen";
        /**
         * 视频起点时间，Long 类型
         */
        public final static String YK_PLAYER_EVENT_VIDEO_START_POSITION = "yk_player_event_video_start_position";
        /**
         * 广告起点时间，Long 类型
         */
        public final static String YK_PLAYER_EVENT_AD_START_POSITION = "yk_player_event_ad_start_position";
        /**
         * 是否来自于播放记录，Boolean 类型
         */
        public final static String YK_PLAYER_EVENT_IS_FROM_RECORD = "yk_player_event_is_from_record";
        /**
         * 是否是旋转视频，Boolean 类型
         */
        public final static String YK_PLAYER_EVENT_IS_ROTATE_VIDEO = "yk_player_event_is_rotate_video";
        /**
         * 预设播放窗口占屏幕的百分比情况，top,left,right,bottom,百分比，以逗号分隔 ，Integer 类型
         */
        public final static String YK_PLAYER_EVENT_PRE_SCREEN_PERCENT = "yk_player_event_pre_screen_percent";

    }

    /**
     * This class mixes two kinds of constants. Some are string keys for advert events, VIP state
     * and pause-advert styling. Others are int slot codes for the pre, mid, back and pause
     * positions. The two kinds are used differently, one to key a map and one as a numeric value,
     * so they must not be confused.
     */
    public static class AD {
        public final static String YK_PLAYER_EVENT_AD_MID_PLAY = "yk_player_event_ad_mid_play";
        public final static String YK_PLAYER_EVENT_AD_PRE_PLAY = "yk_player_event_ad_pre_play";
        public final static String YK_PLAYER_EVENT_AD_PAUSE_PLAY = "yk_player_event_ad_pause_play";
        public final static String YK_PLAYER_EVENT_AD_PAUSE_CLOSE = "yk_player_event_ad_pause_close";
        public final static String YK_PLAYER_EVENT_AD_PAUSE_DETAIL = "yk_player_event_ad_pause_detail";
        public final static String YK_PLAYER_EVENT_AD_DETAIL = "yk_player_event_ad_detail";
        /**
         * Slot codes start at 0 and run consecutively to 3 in the order pre, mid, back, pause.
         */
        public final static int YK_PLAYER_EVENT_AD_PRE = 0;
        public final static int YK_PLAYER_EVENT_AD_MID = 1;
        public final static int YK_PLAYER_EVENT_AD_BACK = 2;
        public final static int YK_PLAYER_EVENT_AD_PAUSE = 3;
        public final static String YK_PLAYER_EVENT_AD_IS_VIP = "yk_player_event_ad_is_vip";
        /**
         * Pause-advert display keys cover the text, its size and colour, then the height and
         * width.
         */
        public static final String YK_PLAYER_EVENT_PAUSE_AD_TEXT = "yk_player_event_pause_ad_text";
        public static final String YK_PLAYER_EVENT_PAUSE_AD_TEXT_SIZE = "yk_player_event_pause_ad_text_size";
        public static final String YK_PLAYER_EVENT_PAUSE_AD_TEXT_COLOR = "yk_player_event_pause_ad_text_color";
        public static final String YK_PLAYER_EVENT_PAUSE_AD_HEIGHT = "yk_player_event_pause_ad_height";
        public static final String YK_PLAYER_EVENT_PAUSE_AD_WIDTH = "yk_player_event_pause_ad_width";
    }

    /**
     * Keys for where a play came from. YK_PLAYER_EVENT_VV_FROM, _FROM_NO and _PT follow the
     * lowercase-name pattern, but the category and channel keys drop the vv_ part: LB_CATEGORY's
     * value is yk_player_event_lb_category. Always match on the stored values, never on strings
     * rebuilt from constant names.
     */
    public static class VV {
        /**
         * 表示来自于什么地址，String类型
         */
        public final static String YK_PLAYER_EVENT_VV_FROM = "yk_player_event_vv_from";
        /**
         * 表示来自于什么地址（个人中心用），String类型
         */
        public final static String YK_PLAYER_EVENT_VV_FROM_NO = "yk_player_event_vv_from_no";
        /**
         * String类型
         */
        public final static String YK_PLAYER_EVENT_VV_PT = "yk_player_event_vv_pt";
        /**
         * 表示来自于什么类目，String类型
         */
        public final static String YK_PLAYER_EVENT_VV_LB_CATEGORY = "yk_player_event_lb_category";
        /**
         * 表示来自于哪个频道，String类型
         */
        public final static String YK_PLAYER_EVENT_VV_LB_CHANNEL = "yk_player_event_lb_channel";
    }

    /**
     * Two user identity keys, id and cookie, each the lowercase form of its constant name.
     */
    public static class User {
        /**
         * 支持匿名
         */
        public final static String YK_PLAYER_EVENT_USER_ID = "yk_player_event_user_id";
        /**
         * String类型
         */
        public final static String YK_PLAYER_EVENT_USER_COOKIE = "yk_player_event_user_cookie";
    }


    /**
     * General player keys, each the lowercase form of its constant name. Unlike the Player keys,
     * none states a value type, so this class does not fix what is stored under them.
     */
    public static class Common {
        public static final String YK_PLAYER_EVENT_PID = "yk_player_event_pid";
        public static final String YK_PLAYER_EVENT_APP_NAME = "yk_player_event_app_name";
        public static final String YK_PLAYER_EVENT_ONLY_PLAY_AD = "yk_player_event_only_play_ad";
        public static final String YK_PLAYER_EVENT_DEBUG = "yk_player_event_debug";
        public static final String YK_PLAYER_EVENT_PLAYER_TYPE = "yk_player_event_player_type";
        public static final String YK_PLAYER_EVENT_AD_DETAIL_VIP_IS_SHOW = "yk_player_event_ad_detail_vip_is_show";
        public final static String YK_PLAYER_EVENT_CIBN_DOMAIN = "yk_player_event_cibn_domain";
        public final static String YK_PLAYER_EVENT_TEST_HOST = "yk_player_event_test_host";
    }
}
