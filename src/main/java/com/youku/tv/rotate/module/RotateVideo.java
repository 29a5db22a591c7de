/*
 * One scheduled program. begin_time and end_time are in seconds, since RotateVideos multiplies
 * begin_time by 1000 to build a Date. RotateVideos fills in start_time and currentPos.
 */
package com.youku.tv.rotate.module;

public class RotateVideo {
    public long begin_time;
    public long end_time;
    //播出时间描述
    public String start_time = null;
    //电影名称
    public String title;

    public String thumb_hd;

    public String type;

    public String vid;
    public String showid;

    public int currentPos = 0;//当前进度

    // 附加信息
    public String star_info;
    public String genre;
}
