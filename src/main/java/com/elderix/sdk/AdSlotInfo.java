/*
 * Holder for one loaded ad, its request and its card, with controls that pass through to that
 * card. Every control method does nothing while player is null, and the getters fall back to false
 * or 0 while no ad is set.
 */
package com.elderix.sdk;

import android.graphics.drawable.Drawable;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.card.BaseAdView;
import com.torrobex.sdk.AdRequest.AdRequestParams;

/**
 * Attributes of a loaded ad.
 */
public class AdSlotInfo {
	private
	String placementKey;
	private long loadedAt;
	private AdData ad;
	private AdRequestParams request;
	
	private BaseAdView player;

	public void pauseAd() {
		if (player != null) {
			// Hides the card; the card's pause is reached through resetAd instead.
			player.hide();
		}
	}

	public void resumeAd() {
		if (player != null) {
			player.show();
		}
	}

	public void restartAd() {
		if (player != null) {
			player.resume();
		}
	}

	public void resetAd() {
		if (player != null) {
			player.pause();
		}
	}

	public boolean isReady() {
		return ad != null ? AdData.AdFormat.isReady(ad.getFormat()) : false;
	}

	public int getSlotIndex() {
		return ad != null ? ad.getId() : 0;
	}

	public AdRequestParams getRequest() {
		return request;
	}

	public long getLoadedAt() {
		return loadedAt;
	}

	public String getPlacementKey() {
		return placementKey;
	}

	public boolean matches(String slotId, int startPage, int endPage) {
		// Needs request set and a non-null slotId. Both bounds are inclusive: with pageIndex 3,
		// matches(id, 3, 3) and matches(id, 1, 5) hold, but matches(id, 4, 6) does not.
		int pageIndex = request.getPageIndex();
		return slotId.equals(placementKey)
				&& (pageIndex >= startPage && pageIndex <= endPage);
	}

	public void setVolume(int volume) {
		if (player != null) {
			player.onStateChanged(volume);
		}
	}

	public void setPlaceholder(Drawable placeholder) {
		if (player != null) {
			player.onBackgroundChanged(placeholder);
		}
	}

	public void setOffset(int offset) {
		if (player != null) {
			player.onWindowChanged(offset);
		}
	}
}
