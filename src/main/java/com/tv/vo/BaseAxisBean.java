/*
 * Base layout block carrying a type tag, which defaults to TYPE_BANNER.
 */
package com.tv.vo;

public class BaseAxisBean {

    public static final int TYPE_BANNER = 0;
    public static final int TYPE_DETAIL = 1;

    public int type = TYPE_BANNER;
}
