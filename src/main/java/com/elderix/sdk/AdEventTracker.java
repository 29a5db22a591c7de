/*
 * Base state and event reporting for one ad slot. Subclasses fill store, slotId, sessionId and ad,
 * and each track method turns one lifecycle moment into an AdEventType for the AdManager. Every
 * event passes through trackEvent, trackEventAt and dispatchEvent into a single store.trackEvent
 * call, so store and ad must be set before any track method runs. refreshTrackingKey should be
 * called once slotId and slotIndex are final, so that events carry the matching key.
 */
package com.elderix.sdk;

import android.graphics.Rect;
import android.view.View;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdData;

import java.lang.ref.WeakReference;

public abstract class AdEventTracker {
	protected AdManager store = null;
	protected AdData ad = null;
	protected String slotId = null;
	protected String trackingKey = null;
	protected String sessionId = null;
	protected int slotIndex = 1;
	protected Rect visibleRect = new Rect();
	protected WeakReference<View> viewRef = null;
	protected AppInfo appInfo = null;
	protected String landingUrl = null;

	/**
	 * Forgets the ad and its bounds before a new load.
	 */
	protected void reset() {
		ad = null;
		// A fresh Rect replaces the old one instead of clearing it, so a caller still holding the
		// previous bounds keeps its values.
		visibleRect = new Rect();
	}

	protected void refreshTrackingKey() {
		// The key depends on both slotId and slotIndex, so changing either one means calling this
		// again.
		trackingKey = store.getTrackingKey(slotId, slotIndex);
	}

	protected void trackImpression() {
		trackEvent(AdEventType.IMPRESSION);
	}

	protected void onViewed() {
	}

	protected void trackClick() {
		// CLICK_TRACKING is sent before CLICK, the same order NativeAdView uses for its click
		// callback.
		trackEvent(AdEventType.CLICK_TRACKING);
		trackEvent(AdEventType.CLICK);
	}

	protected void trackMute() {
		trackEvent(AdEventType.MUTE);
	}

	protected void trackUnmute() {
		trackEvent(AdEventType.UNMUTE);
	}

	protected void trackStart() {
		trackEvent(AdEventType.START);
	}

	protected void trackFirstQuartile() {
		trackEvent(AdEventType.FIRST_QUARTILE);
	}

	protected void trackMidpoint() {
		trackEvent(AdEventType.MIDPOINT);
	}

	protected void trackThirdQuartile() {
		trackEvent(AdEventType.THIRD_QUARTILE);
	}

	protected void trackComplete() {
		trackEvent(AdEventType.COMPLETE);
	}

	protected void trackClose() {
		trackEvent(AdEventType.CLOSE);
	}

	protected void trackStop() {
		// Sends the SKIP event.
		trackEvent(AdEventType.SKIP);
	}

	protected void trackReplay() {
		trackEvent(AdEventType.REPLAY);
	}

	protected void trackEngage() {
		trackEvent(AdEventType.ENGAGE);
	}

	private void trackEvent(AdEventType type) {
		trackEventAt(type, slotIndex);
	}

	private void trackEventAt(AdEventType type, int slotIndex) {
		dispatchEvent("*", type, slotIndex);
	}

	private void dispatchEvent(String landingUrl, AdEventType eventType, int slotIndex) {
		// The ad id is always read from ad, so a null ad throws NullPointerException here; the "*"
		// given by trackEventAt is passed on as landingUrl.
		store.trackEvent(ad.getId(), this.slotIndex, slotId, trackingKey, landingUrl, sessionId, eventType, ad);
	}

}
