/*
 * Shows one ad inside a RelativeLayout supplied by the caller. It builds a card through
 * CardFactoryRegistry and reports the card's playback and click callbacks as tracking events.
 * loadAd stores the ad with its request and load time and replaces any previous card; the control
 * methods then act on that card. destroy clears the container and drops the activity, after which
 * loadAd and event tracking do nothing.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.BaseAdView;
import com.elderix.sdk.card.CardFactory.AdCallback;
import com.elderix.sdk.card.CardFactoryRegistry;
import com.torrobex.sdk.AdRequest.AdRequestParams;

public class NativeAdView {
	private
	RelativeLayout container = null;
	private String placementKey = null;
	private String adKey = null;
	private long loadedAt = 0;
	private AdData ad = null;
	private AdRequestParams request = null;
	private Activity activity = null;
	private BaseAdView player = null;

	public NativeAdView(Context context, RelativeLayout container) {
		// The context must be an Activity; any other type throws ClassCastException here.
		this.activity = (Activity) context;
		this.container = container;
	}

	public void pauseAd() {
		if (player != null) {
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

	public void loadAd(String placementKey, String adKey, Object content,
			AdRequestParams request, int offset, boolean lazyImageLoad) {
		if (activity != null) {
			this.placementKey = placementKey;
			this.adKey = adKey;
			// content must be an AdData and request must be non-null, because the ad's format and
			// the request's landing url and resource loader are read below without checks.
			this.ad = (AdData) content;
			this.request = request;
			this.loadedAt = System.currentTimeMillis();

			// A later load releases the existing card and builds a new one for the new ad, so the
			// card shown matches ad, request and loadedAt.
			if (player != null) {
				player.hide();
				player.release();
				if (container != null) {
					container.removeAllViews();
				}
				player = null;
			}
			if (player == null) {
				// The factory is chosen by the ad's own format, but the card is always created in
				// STREAM mode.
				player = CardFactoryRegistry.getFactory(ad.getFormat())
						.create(activity, AdFormat.STREAM, ad, playerListener);
				// placementKey is set as the card's tracking url.
				player.setTrackingUrl(this.placementKey);
				player.setLandingUrl(request.getLandingUrl());
				player.setResourceLoader(request.getResourceLoader());
				// Runs after the urls and resource loader are set, so the card already has them
				// when it is placed into the container.
				player.onLayoutSized(container, offset, lazyImageLoad);
			}
		}
	}

	private void trackEvent(AdEventType eventType) {
		if (activity != null && ad != null) {
			// The slot index is fixed at 1, and the tracking key and landing url come from the
			// request given to loadAd.
			AdManager.getInstance(activity).trackEvent(ad.getId(),
					1, placementKey,
					request.getTrackingKey(), "*", request.getLandingUrl(),
					eventType, ad);
		}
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

	public String getAdKey() {
		return adKey;
	}

	public void destroy() {
		if (player != null) {
			// player is released but not cleared; clearing activity below is what makes later
			// loads and events do nothing.
			player.hide();
			player.release();
		}

		if (activity != null) {
			try {
				if (container != null) {
					container.removeAllViews();
				}
			} catch (Exception e) {
			}
			activity = null;

		}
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

	/**
	 * Callbacks without an event (loaded, ready, error, buffering, progress, seek, stop, close)
	 * are ignored. Each of the others sends one event, except click, which sends CLICK_TRACKING
	 * and then CLICK.
	 */
	private AdCallback playerListener = new AdCallback() {

		@Override
		public void onLoaded() {
		}

		@Override
		public void onReady() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onClick() {
			trackEvent(AdEventType.CLICK_TRACKING);
			trackEvent(AdEventType.CLICK);
		}

		@Override
		public void onBuffering() {
		}

		@Override
		public void onStart() {
			trackEvent(AdEventType.START);
		}

		@Override
		public void onFirstQuartile() {
			trackEvent(AdEventType.FIRST_QUARTILE);
		}

		@Override
		public void onMidpoint() {
			trackEvent(AdEventType.MIDPOINT);
		}

		@Override
		public void onThirdQuartile() {
			trackEvent(AdEventType.THIRD_QUARTILE);
		}

		@Override
		public void onComplete() {
			trackEvent(AdEventType.COMPLETE);
		}

		@Override
		public void onProgress(int currentPosition, int duration) {
		}

		@Override
		public void onMute() {
			trackEvent(AdEventType.MUTE);
		}

		@Override
		public void onUnmute() {
			trackEvent(AdEventType.UNMUTE);
		}

		@Override
		public void onSeek() {
		}

		@Override
		public void onImpression() {
			trackEvent(AdEventType.IMPRESSION);
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onClose() {
		}
	};
}
