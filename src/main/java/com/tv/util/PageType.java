/*
 * String constants naming the app's page kinds, such as detail, play, channel or search, for use
 * wherever a page is identified by a short text key.
 */
package com.tv.util;

/**
 * The fields are static but not final, so assigning one changes it for every reader in the
 * process.
 */
public class PageType {
    
    /**
     * 详情页
     */
    public static String pageDetail = "detail";
    
    /**
     * 播放页
     */
    public static String pagePlay = "play";
    
    /**
     * 频道页
     */
    public static String pageChannel = "channel";
    
    /**
     * 专题页
     */
    public static String pageSubject = "subject";
    
    /**
     * 设置页
     */
    public static String pageSetting = "setting";
    
    /**
     * 推荐页
     */
    public static String pageRecommend = "recommend";
    
    /**
     * 历史页
     */
    public static String pageHistory = "history";
    
    /**
     * 收藏页
     */
    public static String pageFavorite = "favorite";
    
    /**
     * 搜索页
     */
    public static String pageSearch = "search";
    
    /**
     * 全部视频页
     */
    public static String pageAllVideo = "all_video";
    
    /**
     * 明星详情页
     */
    public static String pageStarPageDetail = "star_page_detail";
    
}
