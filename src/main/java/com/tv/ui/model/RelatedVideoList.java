/*
 * Related video response: status plus video id and title pairs.
 */
package com.tv.ui.model;

import java.util.ArrayList;

public class RelatedVideoList {
	
	public String status;
	public ArrayList<result> results;
	public class result {
		public String videoid;
		public String title;
	}
}
