/*
 * Data model for a paged list response: a header with type, status and counts, plus a list of
 * result entries. Each result carries show, episode and statistic fields. A result can nest both
 * Items and further result lists, which forms a tree.
 */
package com.youku.tv.rotate.module;

import java.util.ArrayList;

public class MViewPagerList {

    public String type;
    public String status;
    public String video_type;

    public boolean isVideo;

    public int totalcount;
    public int pz;
    public int pg;

    public ArrayList<result> results;

    /**
     * result is a non-static inner class, so each instance needs an enclosing MViewPagerList. Its
     * getVideoType returns that outer object's video_type, because result has no such field of its
     * own.
     */
    public class result {
        public String deschead;

        public String lid;
        public String name;

        public String picUrl;
        public String itemCode;
        public String firstepisode_videoid;
        public String firstepisode_videotitle;
        public String lastepisode_videoid;
        public String lastepisode_videotitle;
        public String releasedate;
        public int showtotal_commen;
        public String stripe_bottom;
        public String stripe_bottom_right;
        public int showlength;
        public int showtotal_fav;
        public int showtotal_vv;
        public int showyesterday_vr;
        public int showtotal_up;
        public int showtotal_down;
        public String showcategory;
        public String pk_odshow;
        public String showdesc;
        public String showcreatetime;
        public String showname;
        public String show_thumburl;
        public String show_thumburl_hd;
        public String show_vthumburl;
        public String show_vthumburl_hd;
        public String show_bannerurl;
        public ArrayList<String> hasvideotype;
        public ArrayList<String> director;
        public ArrayList<String> area;
        public ArrayList<String> tv_genre;
        public ArrayList<String> performer;
        public boolean is_favorite;

        public int completed;

        public int episode_last;
        public int episode_total;
        public int episode_collected;
        public int albumid;
        public String status;
        public String img_hd;
        public String img;
        public String type;
        public int total;
        public int pz;
        public int pg;
        public String pv;
        public String tid;
        public String title;

        public ArrayList<Items> items;
        /**
         * Children of the same type, so entries can nest to any depth.
         */
        public ArrayList<result> results;

        /**
         * Items is an inner class of result, so each Items instance is tied to a result, which is
         * in turn tied to an MViewPagerList.
         */
        public class Items {
            public String tid;
            public String show_thumburl;
            public String showname;
            public String stripe_bottom;
            public String stripe_bottom_right;
            public String pv;
        }

        @Override
        public String toString() {

            // Prints only tid, showname and show_vthumburl_hd, to keep log lines short.
            return "[tid=" + tid + ";showname=" + showname + ";show_vthumburl_hd" + show_vthumburl_hd + "]";
        }


        /**
         * Returns this entry's own type, not the outer list's type field.
         */
        public String getType(){
            return type;
        }

        public String getVideoType(){
            return  video_type;
        }
    }
}
