/*
 * Plain data holder for one media item, with no logic.
 */
package com.hpplay.happyplay;

/**
 * 媒体信息
 */
public final class MediaInfo {
	public String title;
	public String subtitle;
	public float duration;
	public String url;
	public String path;
}
