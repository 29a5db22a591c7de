/*
 * Describes one ad through read-only getters with no setters, so each implementation decides where
 * every value comes from.
 */
package com.elderix.sdk.events;

import java.util.List;

public interface AdDetails {
	public String getAdId();
	public List<String> getPlacementNames();
	public int getHeight();
	public int getWidth();
	public String getTitle();
	public String getAdType();
	public boolean isEnabled();
	public String getUrl();
	public com.elderix.sdk.cache.SdkController.SessionState.AppState getStatus();
	public int getPriority();
	public long getTimestamp();
}
