/*
 * Hot search words; toString prints results and throws if results is null.
 */
package com.tv.ui.model;

import java.util.ArrayList;

/**
 * 热点搜索词
 */
public class HotKeywords {
	public String status;
	public ArrayList<HotSuggestBase> results;
	@Override
	public String toString()
	{
		return results.toString();
	}
}
