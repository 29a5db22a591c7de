package com.tv.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 详情页数据: the page the detail, star, subject and private-channel loaders parse; it holds the
 * header of its kind and the blocks shown below it.
 */
public class VideoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    // 详情
    public DisplayItem.Media media;
    // 明星
    public DisplayItem.StarInfo starinfo;
    // 专题
    public DisplayItem.SubjectInfo subjectinfo;
    // 自频道
    public DisplayItem.PrivateChannelInfo channel_info;
    public ArrayList<Block<DisplayItem>> blocks;
}
