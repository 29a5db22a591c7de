package com.tv.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 展示数据的基本单元: one card, row or page item of the content server's JSON (parsed with Gson or
 * fastjson, so the field names are the JSON keys). It travels in Intents as the Serializable extra
 * "item". A new item always has a target and an images map, so callers can fill them right away.
 */
public class DisplayItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String sub_title;
    public String desc;
    // 数据地址: URL the block's items are loaded from, when they are not inline
    public String src;
    public String type;
    public String value;
    public String videoid;
    public String img_h;
    public String devicename;
    public String event_id;
    // 统计名称及参数, may be null
    public String stat_name;
    public HashMap<String, String> stat;

    // 展示方式, may be null
    public UI ui_type;
    public ImageGroup images = new ImageGroup();
    public Target target = new Target();
    public Hint hint;
    public Meta meta;
    public Settings settings;
    public Media media;
    public UserInfo user_info;

    // 位置和尺寸
    public int position;
    public int width;
    public int height;
    public int baseWidth;
    public int itemMargin;
    public boolean calwidth;
    // 播放进度, percent
    public int playpercent;
    // 搜索高亮: pairs of [start, end) offsets into the title
    public List<List<Integer>> highlighting;

    @Override
    public String toString() {
        return "DisplayItem{id=" + id + ", title=" + title + ", ui_type=" + ui_type
                + ", target=" + target + "}";
    }

    /** Reads an int from a map value that Gson gives as a Double and callers put as String or Integer. */
    static int toInt(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static float toFloat(Object value, float def) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        return false;
    }

    static String toStr(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            // Gson reads every JSON number as a Double: 6 comes back as 6.0.
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /**
     * 展示方式: the ui_type object. name picks the presenter, the other keys size and place it;
     * values are Strings or numbers.
     */
    public static class UI extends HashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        public String name() {
            return toStr(get("name"));
        }

        // 一行的个数
        public int columns() {
            return toInt(get("columns"), 1);
        }

        // 行数; -1 when unset
        public int rows() {
            return toInt(get("rows"), -1);
        }

        // 宽高比
        public float ratio() {
            return toFloat(get("ratio"), 1.0f);
        }

        // 每个条目是否单独成块
        public boolean unitary() {
            return toBoolean(get("unitary"));
        }

        // 格子布局中的位置和大小, in grid cells
        public int x() {
            return toInt(get("x"), 0);
        }

        public int y() {
            return toInt(get("y"), 0);
        }

        public int w() {
            return toInt(get("w"), 1);
        }

        public int h() {
            return toInt(get("h"), 1);
        }

        // 间距, the N of a pxN dimen; 0 when unset
        public int padding() {
            return toInt(get("padding"), 0);
        }

        public String style() {
            return toStr(get("style"));
        }

        public String align() {
            return toStr(get("align"));
        }
    }

    /**
     * 图片: the images object, keyed by role (poster, background, icon, corner marks ...).
     */
    public static class ImageGroup extends HashMap<String, Image> {
        private static final long serialVersionUID = 1L;

        public Image poster() {
            return get("poster");
        }

        public Image background() {
            return get("background");
        }

        public Image fore() {
            return get("fore");
        }

        public Image icon() {
            return get("icon");
        }

        public Image normal_icon() {
            return get("normal_icon");
        }

        public Image focused_icon() {
            return get("focused_icon");
        }

        public Image vip() {
            return get("vip");
        }

        public Image left_top_corner() {
            return get("left_top_corner");
        }

        public Image right_top_corner() {
            return get("right_top_corner");
        }

        public Image left_bottom_corner() {
            return get("left_bottom_corner");
        }

        public Image right_bottom_corner() {
            return get("right_bottom_corner");
        }
    }

    /**
     * 角标文字: the hint object with the texts drawn at the left, middle and right of a card's bottom.
     */
    public static class Hint extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        public String left() {
            return get("left");
        }

        public String mid() {
            return get("mid");
        }

        public String right() {
            return get("right");
        }

        public boolean isTextNull() {
            return isBlank(left()) && isBlank(mid()) && isBlank(right());
        }

        private static boolean isBlank(String s) {
            return s == null || s.length() == 0;
        }
    }

    /**
     * 附加信息: the meta object; more is the URL of the next page of a block.
     */
    public static class Meta extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        public String more() {
            return get("more");
        }
    }

    /**
     * 设置: the settings object, e.g. ref and fromPush put by the deep-link screens.
     */
    public static class Settings extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * 过滤器 of a channel block.
     */
    public static class Filter implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    /**
     * 点击后的去向: entity picks the screen (e.g. detail:video, intent:app), url is what it loads,
     * action an optional intent URI, params the extra options.
     */
    public static class Target implements Serializable {
        private static final long serialVersionUID = 1L;

        public String entity;
        public String url;
        public String action;
        public Params params = new Params();

        @Override
        public String toString() {
            return "Target{entity=" + entity + ", url=" + url + "}";
        }

        /**
         * 跳转参数: string values keyed by name; booleans are "true"/"1".
         */
        public static class Params extends HashMap<String, String> {
            private static final long serialVersionUID = 1L;

            private boolean flag(String key) {
                return toBoolean(get(key));
            }

            // 第三方应用
            public String android_component() {
                return get("android_component");
            }

            public String android_activty() {
                return get("android_activty");
            }

            public String android_action() {
                return get("android_action");
            }

            public String android_intent() {
                return get("android_intent");
            }

            // JSON list of AndroidIntent
            public String android_intent_list() {
                return get("android_intent_list");
            }

            public String android_mime() {
                return get("android_mime");
            }

            public String deep_link() {
                return get("deep_link");
            }

            public String apk_url() {
                return get("apk_url");
            }

            public int apk_version() {
                return toInt(get("apk_version"), 0);
            }

            public String app_name() {
                return get("app_name");
            }

            public String app_desc() {
                return get("app_desc");
            }

            public String app_icon() {
                return get("app_icon");
            }

            public String app_md5() {
                return get("app_md5");
            }

            public boolean unzip() {
                return flag("unzip");
            }

            public boolean need_launch() {
                return flag("need_launch");
            }

            public boolean prompt() {
                return flag("prompt");
            }

            // 播放方式
            public boolean fullscreen() {
                return flag("fullscreen");
            }

            public boolean fullback() {
                return flag("fullback");
            }

            public boolean fromCykew() {
                return flag("from_cykew");
            }

            public boolean isUgc() {
                return flag("ugc");
            }

            public boolean showVipPromotion() {
                return flag("vip_promotion");
            }

            public boolean showvipDialog() {
                return flag("vipdialog");
            }
        }
    }

    /**
     * 第三方应用的一种启动方式: used when the installed version is at least version_code.
     */
    public static class AndroidIntent implements Serializable {
        private static final long serialVersionUID = 1L;

        public int version_code;
        public String android_intent;
    }

    /**
     * 节目 (show) shown on a detail page, with its episodes.
     */
    public static class Media implements Serializable {
        private static final long serialVersionUID = 1L;

        public String showid;
        public String showname;
        public String videoid;
        public String title;
        public String category;
        public String desc;
        public String img_h;
        public String img_v;
        public String posterurl;
        public String provider;
        public String pk_odshow;
        public String stripe_bottom;
        public String total_vv;
        public String audience_ages;
        public String[] display_fields;
        public float rating;
        public int duration;
        // 是否完结; 0 while still updating
        public int completed;
        // 更新到第几集
        public int seriesnow;
        public ArrayList<Serie> series;
        // set once the series list has been put in playing order
        public boolean isReverse;
    }

    /**
     * 剧集: one episode of a Media.
     */
    public static class Serie implements Serializable {
        private static final long serialVersionUID = 1L;

        public String videoid;
        public String title;
        public String category;
        public String img;
        public String show_videotype;
        public int position;
        public int video_stage;
        public int is_new_release;
        public int is_trailer;
        public int pay_type;
    }

    /**
     * 专题信息 of a subject page.
     */
    public static class SubjectInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String subjectid;
        public String subject_title;
        public String subject_sub_title;
        public String default_title;
        public String default_sub_title;
        public String default_desc;
        public String cover_img;
        public String background_img;
        public String layout_type;
        public String video_title;
        public String videoid;
        public String[] display_fields;
        public ArrayList<SubjectInfoItem> videos_list;
    }

    /**
     * 专题中的一个视频.
     */
    public static class SubjectInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String title;
        public String sub_title;
        public String desc;
        public String[] display_fields;
    }

    /**
     * 明星信息 of a star page.
     */
    public static class StarInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String personid;
        public String personname;
        public String persondesc;
        public String birthday;
        public String nationality;
        public String height;
        public String occupation;
        public String background_img;
    }

    /**
     * 自频道信息 of a private channel page.
     */
    public static class PrivateChannelInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String uid;
        public String name;
        public String avatar;
        public String description;
        public String last_update;
        public String followers_count;
        public String videos_count;
        public String vv_count;
        public String background_img;
        // 1 when the user follows the channel
        public int is_subscribe;
    }

    /**
     * 用户信息 row of the user centre.
     */
    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String uid;
        public String name;
        public String avatar;
        public String vip_name;
        public String vip_icon;
        public String vip_end_time;
        public int is_vip;
        public int vip_grade;
        public int vip_dura;
        // never null unless the JSON sets it to null
        public RankInfo rank_info = new RankInfo();

        /**
         * 观看时长等级.
         */
        public static class RankInfo implements Serializable {
            private static final long serialVersionUID = 1L;

            public int rank;
            public int day_viewdura;
            public int need_viewdura;
            public int total_viewdura;
        }
    }
}
