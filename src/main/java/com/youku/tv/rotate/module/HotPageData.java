/*
 * One channel's name together with its list of SubChannel videos.
 */
package com.youku.tv.rotate.module;

import java.util.ArrayList;

public class HotPageData {
    public String channel_name;
    public ArrayList<SubChannel> chanel_video_list;

}
