/*
 * Source entry with an id, a display name and its SubChannel list; setSourceName prepares the name
 * for display.
 */
package com.youku.tv.rotate.module;

import java.util.ArrayList;

public class SourceData {

	public String source_id;
	public String source_name;
	public ArrayList<SubChannel> subChannels;

	public void setSourceName(String name) {
		if (name == null) {
			source_name = "";
		} else {
			StringBuilder builder;
			switch (name.length()) {
			// A null name becomes an empty string. A two-character name gets a U+3000 space after
			// its first character, so "AB" becomes "A", U+3000, "B". Names of any other length are
			// kept unchanged.
			case 2:
				builder = new StringBuilder(name);
				builder.insert(1, '\u3000');// 两个中文字之间加入空格
				source_name = builder.toString();
				break;
			case 3:
				source_name = name;
				break;
			default:
				source_name = name;
				break;
			}
		}
	}

}
