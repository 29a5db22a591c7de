/*
 * Channel filter response: results lists filter groups (FilterItems), each with a display title, a
 * cat string and its selectable FilterItem title and value pairs. The KEY_CAT constants hold
 * category key strings. Both nested types return only their title from toString, so converting one
 * to a string shows just its label.
 */
package com.tv.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelFilterContent implements Serializable {

	/** 导演 */
	public static final String KEY_CAT_PRODUCTION = "production";
	/** 发行商/制作方 */
	public static final String KEY_CAT_DISTRIBUTOR = "distributor";
	/** 动画电影 */
	public static final String KEY_CAT_ANIME_GENRE = "anime_genre";
	/** 电视剧分类 */
	public static final String KEY_CAT_TV_GENRE = "tv_genre";
	/** 电影分类 */
	public static final String KEY_CAT_MOVIE_GENRE = "movie_genre";
	/** 音乐 */
	public static final String KEY_CAT_OB = "ob";
	/** 纪录片 */
	public static final String KEY_CAT_DOC_GENRE = "doc_genre";
	/** 教育 */
	public static final String KEY_CAT_EDU_GENRE = "edu_genre";
	/** 地区 */
	public static final String KEY_CAT_AREA = "area";
	/** 播出时间 */
	public static final String KEY_CAT_RELEASE_YEAR = "releaseyear";
	/** 类型 */
	public static final String KEY_CAT_GENRE = "genre";

	/**
	 * status is a string here, unlike the int status in BaseEntity.
	 */
	public String status;
	public String base_filter;
	public ArrayList<FilterItems> results;

	public static class FilterItem implements Serializable {
		
		public String title;
		public String value;
		
		@Override
		public String toString() {
			// Returns null when title was never set.
			return title;
		}
	}

	public static class FilterItems implements Serializable {
		
		public String title;
		public String cat;
		public ArrayList<FilterItem> items;
		
		@Override
		public String toString() {
			return title;
		}
		
	}
}
