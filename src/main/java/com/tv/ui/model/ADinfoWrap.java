/*
 * Holds the ad page payload: ADinfos wraps an ADinfoItem array, each item giving a resource URL, a
 * slot position and start and end ShowURLPoint arrays.
 */
package com.tv.ui.model;

public class ADinfoWrap{
	
	public ADinfos adv_page;

	/**
	 * 首页广告对象
	 */
	public static class ADinfoItem{
		public String RS;			//资源URL
		public int AL;				//广告位位置
		public ShowURLPoint[] SUS;	//URL可访问点-开始
		public ShowURLPoint[] SUE;	//URL可访问点-结束
	}

	/**
	 * URL可访问点
	 */
	public static class ShowURLPoint{
		public String U;
		public int SDK;
	}

	/**
	 * 广告信息
	 */
	public static class ADinfos {
		public ADinfoItem[] VAL;
		public int P;
	}
	
}
