/*
 * Holds one playback-history record as a serializable bean, with getters and setters over its
 * fields, some of which are also public. fastjson maps the image property to the img_hd key.
 * Equality and hashing look only at showid, videoid and point. getPlayPercent derives a watched
 * percentage from point and duration, and the static formatTime renders a second count as minutes
 * and seconds.
 */
package com.tv.database;

import com.alibaba.fastjson.annotation.JSONField;
import com.youku.util.log.Logger;

import java.io.Serializable;

public class PlayHistory implements Serializable {

    /**
     * Fixed so serialized instances still load after compatible class changes; altering it makes
     * previously serialized records unreadable.
     */
    private static final long serialVersionUID = 5817862304405519871L;
    private static final String TAG = PlayHistory.class.getSimpleName();
    private int id = 0;
    private String videoid;
    private String showid;
    private String live_id;
    private String cats;
    private String title;
    private String img;
    private String live_name;
    private String showname;
    private String playtime;
    private String videoinfo;
    private String big_vertical_image;
    private String live_url;
    private String total_pv;
    private int paid;
    private int duration;
    private int point;
    private int type = 0;
    private int stage;
    private int show_videostage;
    private int show_videoseq;
    private int episode_total;
    public int state;
    public String accountLocally = "";
    public long lastupdate;
    public int hwclass;
    public int playPercent;

    public PlayHistory() {
    }

    /**
     * Fills only ids, title, image and categories; numeric fields stay 0, accountLocally stays
     * empty and the other strings stay null.
     */
    public PlayHistory(String videoid, String showid, String title,
        String img, String cats) {
        this.videoid = videoid;
        this.showid = showid;
        this.title = title;
        this.img = img;
        this.cats = cats;
    }

    public String getBig_vertical_image() {
        return big_vertical_image;
    }

    public void setBig_vertical_image(String big_vertical_image) {
        this.big_vertical_image = big_vertical_image;
    }

    /**
     * Divides point by duration as a percentage, adds 0.5, rounds and caps at 100. With point 30
     * and duration 120: 25 + 0.5 = 25.5, rounded to 26. With duration 0, a point of 0 gives NaN,
     * which rounds to 0. A positive point gives infinity, which rounds to Integer.MAX_VALUE and is
     * capped to 100.
     */
    public int getPlayPercent() {
        float result = 0;
        result = (point * 100f / duration) + 0.5f;
        int ret = Math.round(result);
        return ret <= 100 ? ret : 100;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both accessors carry the annotation so fastjson writes and reads this property under img_hd
     * rather than img.
     */
    @JSONField(name = "img_hd")
    public String getImg() {
        return img;
    }

    @JSONField(name = "img_hd")
    public void setImg(String img) {
        this.img = img;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getVideoinfo() {
        return videoinfo;
    }

    public void setVideoinfo(String videoinfo) {
        this.videoinfo = videoinfo;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getCats() {
        return cats;
    }

    public void setCats(String cats) {
        this.cats = cats;
    }

    public int getShow_videostage() {
        return this.show_videostage;
    }

    public void setShow_videostage(int show_videostage) {
        this.show_videostage = show_videostage;
    }

    public int getShow_videoseq() {
        return this.show_videoseq;
    }

    public void setShow_videoseq(int show_videoseq) {
        this.show_videoseq = show_videoseq;
    }

    public int getEpisode_total() {
        return this.episode_total;
    }

    public void setEpisode_total(int episode_total) {
        this.episode_total = episode_total;
    }

    public void setTotal_pv(String total_pv) {
        this.total_pv = total_pv;
    }

    public String getTotal_pv() {
        return this.total_pv;
    }

    public long getLastupdate() {
        return this.lastupdate;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHWClass() {
        return hwclass;
    }

    public void setHWClass(int hc) {
        hwclass = hc;
    }

    public String getLive_name() {
        return live_name;
    }

    public void setLive_name(String live_name) {
        this.live_name = live_name;
    }

    public String getLive_id() {
        return this.live_id;
    }

    public void setLive_id(String live_id) {
        this.live_id = live_id;
    }

    public String getLive_url() {
        return this.live_url;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    @Override
    public String toString() {
        // Covers only the core fields for logging; the live, show, stage and account fields are
        // left out.
        return new StringBuilder().append("id:").
            append(this.id).
            append(" videoid:").
            append(this.videoid).
            append(" showid:").
            append(this.showid).
            append(" title:").
            append(this.title).
            append(" img:").
            append(this.img).
            append(" duration:").
            append(this.duration).
            append(" point:").
            append(this.point).
            append(" type:").
            append(this.type).
            append(" playtime:").
            append(this.playtime).
            append(" videoinfo:").
            append(this.videoinfo).
            append(" cats: ").
            append(this.cats).toString();
    }

    /**
     * Two records are equal when showid, videoid and point all match, and null equals null. The
     * id, title and other fields are ignored. hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || (!(o instanceof PlayHistory))) {
            return false;
        }

        PlayHistory rhs = (PlayHistory) o;
        boolean result_showid = false;
        if (this.showid != null) {
            result_showid = this.showid.equals(rhs.getShowid());
        } else {
            result_showid = (rhs.getShowid() == null);
        }
        boolean result_videoid = false;
        if (this.videoid != null) {
            result_videoid = this.videoid.equals(rhs.getVideoid());
        } else {
            result_videoid = (rhs.getVideoid() == null);
        }
        boolean result_point = (this.point == rhs.getPoint());
        return (result_showid) && (result_videoid) && (result_point);
    }

    @Override
    public int hashCode() {
        // A null id contributes 0 and point is added as is, so records that are equal hash alike.
        int result = (this.showid != null) ? this.showid.hashCode() : 0;
        result = 31 * result + ((this.videoid != null) ? this.videoid.hashCode() : 0);
        result = 31 * result + this.point;
        return result;
    }

    /**
     * Truncates to whole seconds and formats as minutes:seconds. 125.7 gives t 125, second 5 and
     * minute 2, so 02:05. Minutes are not folded into hours, so 6000 gives 100:00. Any exception
     * returns the empty string.
     */
    public static String formatTime(double time) {
        String str = "";
        try {
            long t = (long) time;
            long second = t % 60L;
            long minute = t / 60L;
            // Prefixing 00 and keeping the last two characters pads seconds to two digits: 5
            // becomes 005, then 05.
            String second_str = "00" + second;
            String minute_str = "" + minute;
            // Minutes are padded only when they have a single digit.
            if (minute_str.length() == 1) {
                minute_str = "0" + minute_str;
            }
            str = minute_str + ":"
                + second_str.substring(second_str.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "ERROR formatTime() e=" + e.toString());
        }
        return str;
    }
}
