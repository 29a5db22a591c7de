package com.tv.ui.model;

import java.io.Serializable;

/**
 * 图片: one image of a DisplayItem's images map.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    // 对齐方式, e.g. left, center, right
    public String align;

    @Override
    public String toString() {
        return "Image{url=" + url + ", align=" + align + "}";
    }
}
