package com.tv.ui.model;

/**
 * 搜索结果中的一个节目: element type of HotSR.HotSRItem.medias and MediaSR.data. No code reads its
 * fields yet.
 */
public class MediaBase {
}
