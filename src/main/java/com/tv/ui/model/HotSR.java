/*
 * Hot search result: named groups of media, each with a def flag.
 */
package com.tv.ui.model;

public class HotSR extends BaseEntity {
	
	public HotSRItem[] data;
	
	public static class HotSRItem {
		public String name;
		public boolean def;
		public MediaBase[] medias;
		
	}
}
