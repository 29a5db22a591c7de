/*
 * Search result carrying a media list plus BaseEntity status fields.
 */
package com.tv.ui.model;

import java.util.List;

public class MediaSR extends BaseEntity {
	public List<MediaBase> data;
}
