package com.tv.search.access.api;

/**
 *    search 相关的参数键
 */
public class SearchParams {


    /**
     * 热搜时进入
     */
    public static final String SEARCH_FROM_HOT = "search_from_hot";

    /**
     * 传递的主题
     */
    public static final String TITLE = "title";

    /**
     * 传递的业务数据
     */
    public static final String DATA = "data";

    /**
     * ID
     */
    public static final String ID = "id";

}
