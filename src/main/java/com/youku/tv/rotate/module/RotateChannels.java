/*
 * Response model with a status, the server's current time and a list of RootChannel category
 * groups.
 */
package com.youku.tv.rotate.module;

import java.util.ArrayList;

public class RotateChannels {
    private static final String TAG = RotateChannels.class.getSimpleName();
    public String status;
    public int cur_time;
    public ArrayList<RootChannel> results;


}
