/*
 * Serializable record of one favorited video: ids, titles, image URLs, rating and view counts,
 * mostly kept as strings. toString prints only a subset: video and show ids, vertical thumbnail,
 * title, HD image and duration.
 */
package com.tv.ui.model;

import java.io.Serializable;

public class Favorite implements Serializable {

    public int state;
    public String videoid;
    public String type;
    public String title;
    public String img_hd;
    public String category;
    public int completed;
    public String showname;
    public String duration;
    /**
     * reputation is the only float field; counts such as total_pv stay strings.
     */
    public float reputation;
    public String total_pv;
    public String total_vv;
    public String middle_stripe;//视频名称
    public String stripe_bottom;//描述
    /**
     * Starts as an empty string rather than null, unlike the other string fields.
     */
    public String accountLocally = "";
    // 是不是专辑的标志位
    public String tid;
    public String show_vthumburl;
    public String show_vthumburl_hd;
    public String pk_odshow;
    public String showid;
    public String show_thumburl;
    public String show_thumburl_hd;

    @Override
    public String toString() {
        // Null fields appear as the text null.
        StringBuilder b = new StringBuilder();
        b.append("videoid=");
        b.append(videoid);
        b.append(",showid=");
        b.append(showid);
        b.append(",show_vthumburl=");
        b.append(show_vthumburl);
        b.append(",title=");
        b.append(title);
        b.append(",img_hd=");
        b.append(img_hd);
        b.append(",duration=");
        b.append(duration);

        return b.toString();
    }
}
