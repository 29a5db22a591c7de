package com.tv.vo;

import com.tv.database.PlayHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史 ui 布局 block
 */
public class PlayHistoryAxis extends BaseAxisBean {

    /** 日期 */
    public String date = "";

    /** 播放历史 */
    public List<PlayHistory> histories = new ArrayList<>();
}
