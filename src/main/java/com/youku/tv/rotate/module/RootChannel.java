/*
 * Groups the SubChannel entries that belong under one category name; RotateChannels holds a list
 * of these groups.
 */
package com.youku.tv.rotate.module;

import java.util.ArrayList;

public class RootChannel {
    private static final String TAG = RotateChannels.class.getSimpleName();
    public String category;
    public ArrayList<com.youku.tv.rotate.module.SubChannel> subchannels;
}
