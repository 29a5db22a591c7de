/*
 * Response model holding a status, the server's current time and a list of SubChannel results.
 */
package com.youku.tv.rotate.module;

import java.util.ArrayList;

public class HotChannels {
    private static final String TAG = HotChannels.class.getSimpleName();
    public ArrayList<SubChannel> results;
    public String status;
    //服务器当前时间
    public int cur_time;

}
