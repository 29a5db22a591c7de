/*
 * Suggested keywords for typed input; toString throws if results is null.
 */
package com.tv.ui.model;

import java.util.ArrayList;

/**
 * 联想关键字
 */
public class SuggestKeywords {
	public String status;
	//输入的文字
	public String keyword;
	public ArrayList<HotSuggestBase> results;
	@Override
	public String toString()
	{
		return results.toString();
	}
}
