/*
 * Holds one favourite video or show as public fields, with ids, titles, thumbnail urls, counts and
 * state. It is Serializable, and toString prints six of its fields on one line.
 */
package com.tv.database;

import java.io.Serializable;

public class Favorite implements Serializable {
	
	public float reputation;
	public int state;

	public String videoid; // 视频id
    public String showid; // 专辑id 
    public String tid;
    public String show_thumburl;
    public String show_vthumburl;
    public String title;
    public String pk_odshow;
    public String duration;
    
	public String type;
	public String showname;// 专辑名
	public String img_hd; //高清图
	public String show_thumburl_hd;
	public String show_vthumburl_hd;
	
	public int completed;
	public String middle_stripe;
    public String stripe_bottom;
	public String total_vv;
	public String total_pv;
	public String category;

	/**
	 * 本地记录所属账户
	 */
	public String accountLocally = "";
	
	
	
	@Override
	public String toString() {
		return "videoid=" + videoid 
				+ ",showid=" + showid
		        + ",show_vthumburl=" + show_vthumburl 
		        + ",title=" + title 
		        + ",img_hd=" + img_hd + ",duration=" + duration;
	}
}
