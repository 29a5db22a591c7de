/*
 * User profile response: results holds account and VIP details, a RankInfo, and lists of
 * subscriptions, play history and favorites. The nested holder types are Serializable, and
 * results, rank_info and the three lists are created up front, so they stay non-null until
 * replaced.
 */
package com.tv.ui.model;

import com.tv.database.PlayHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {

	public static class HistoryInfo implements Serializable {
		/** PC */
		public static final int HW_CLASS_PC = 1;
		/** 电视 */
		public static final int HW_CLASS_TV = 2;
		/** 平板 */
		public static final int HW_CLASS_PAD = 3;
		/** 手机 */
		public static final int HW_CLASS_PHONE = 4;

		public String showname;

		public String title;

		public String showid;

		public String cats;

		public int playpercent;

		public int hwclass;

		/**
		 * Maps a hwclass code to a Chinese device label; unknown codes, including the default 0,
		 * give an empty string. Example: 2 gives the TV label.
		 */
		public static String toHW(int hwclass) {
			String ret = "";
			switch (hwclass) {
			case HW_CLASS_PAD:
				ret = "平板";
				break;
			case HW_CLASS_PC:
				ret = "电脑";
				break;
			case HW_CLASS_PHONE:
				ret = "手机";
				break;
			case HW_CLASS_TV:
				ret = "电视";
				break;
			}
			return ret;
		}
	}

	public static class SubscribeInfo implements Serializable {
		public String videoid;

		public String img;

		public String title;

		public String pubdate;

		public String duration;

		public String img_hd;
	}

	public static class RankInfo implements Serializable {
		public int rank;

		public int percent;

		public int need_viewdura;

		public int day_viewdura;
	}

	public static class Results implements Serializable {
		public String uid;

		public String name;

		/**
		 * avatar defaults to an empty string rather than null.
		 */
		public String avatar = "";

		public String mobile;

		public String email;

		public int vip_grade;

		public String vip_name;

		public String vip_icon;

		public String vip_end_time;

		public int is_vip;

		public int vip_dura;

		public int following_count;

		public RankInfo rank_info = new RankInfo();

		public List<SubscribeInfo> subscribe_info = new ArrayList<SubscribeInfo>();

		/**
		 * History entries reuse the database PlayHistory type, and favorites reuse Favorite.
		 */
		public List<PlayHistory> history_info = new ArrayList<PlayHistory>();
		public List<Favorite> favorite_info = new ArrayList<Favorite>();
	}

	public String status;

	public Results results = new Results();
}
