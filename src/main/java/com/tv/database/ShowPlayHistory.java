/*
 * Carries a code, a status and a list of played-video entries with title, images, duration, time,
 * point and seq.
 */
package com.tv.database;

import java.util.List;

public class ShowPlayHistory {
	public int code;

	public String status;
	public List<Results> results;

	public static class Results {
		public String title;
		public String desc;
		public String category;
		public String videoid;
		public String img_hd;
		public int duration;
		public long time;
		public String img;
		public int point;
		public int seq;
	}

}
