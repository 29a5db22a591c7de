/*
 * Holds one page of favourites; hasNext returns true only when next equals 1.
 */
package com.tv.database;

import java.util.List;

public class FavoriteList {
	public int pz;
	public int pg;
	public int next;//是否有下一页
	public String total;//收藏总数
	public String status;//结果状态

	public List<Favorite> results;//结果集


	public boolean hasNext() {
		return next == 1;
	}
	
}
