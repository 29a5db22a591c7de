/*
 * Loads one interstitial ad for one slot and reports the outcome to an AdEventCallback, taking
 * event tracking from AdEventTracker. showAd fetches either at once or through the AdLoader's
 * async request, and stores the result in the inherited ad field that getAd returns. The listener
 * may be set before or after loading, because setListener replays onReady when an ad is already
 * held. release unregisters the listener from the AdManager.
 */
package com.elderix.sdk;

import android.content.Context;

import com.elderix.sdk.cache.AdLoader;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.model.AdData;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdEventListener.AdEventCallback;

public class InterstitialAdLoader extends AdEventTracker {
	private Context context = null;
	private AdEventCallback listener = null;
	private int lastPageIndex = -1;
	private int lastSlotIndex = -1;
	private boolean loading = false;
	private boolean shown = false;

	public InterstitialAdLoader(Context context, String slotId) {
		this.context = context;
		// The device id serves as sessionId for every tracked event.
		this.sessionId = AppInfo.getInstance(context).getDeviceId();
		this.store = AdManager.getInstance(context);
		this.slotId = slotId;
		this.slotIndex = 1;

		// Clears any placement left registered for this slot; showAd answers NOT_READY while
		// hasPlacement reports one.
		store.clearPlacement(this.slotId);
	}

	public void setListener(AdEventCallback listener) {
		this.listener = listener;
		if (ad != null && this.listener != null) {
			this.listener.onReady();
		}
	}

	public void showAd(long maxBlockingDuration) {
		if (StringUtils2.isBlank(slotId)) {
			if (listener != null) {
				listener.onError(AdError.INVALID_SLOT);
			}
		} else {
			if (store.hasPlacement(slotId)) {
				if (listener != null) {
					listener.onError(AdError.NOT_READY);
				}
				return;
			}

			// The tracking key is refreshed before the fetch, so events for the new ad carry the
			// current key.
			refreshTrackingKey();
			// Zero means no waiting: the ad is fetched from what the loader already has and the
			// listener hears at once. Any other value is handed to requestAdAsync as its blocking
			// limit, and the callback sets ad.
			if (maxBlockingDuration == 0) {
				ad = store.getAdLoader().fetchAd(slotId, slotId, slotIndex,
						null);

				if (listener != null) {
					if (ad != null) {
						listener.onReady();
					} else {
						listener.onError(AdError.NOT_READY);
					}
				}
			} else {
				store.getAdLoader().requestAdAsync(slotId, slotIndex,
						new AdLoader.LoadCallback() {

							@Override
							public void onSuccess(AdData ad) {
								InterstitialAdLoader.this.ad = ad;
								if (listener != null) {
									listener.onReady();
								}
							}

							@Override
							public void onFailure() {
								InterstitialAdLoader.this.ad = null;
								if (listener != null) {
									listener.onError(AdError.NOT_READY);
								}
							}
						}, null, maxBlockingDuration);
			}
		}
	}

	/**
	 * The ad the last showAd delivered, null before.
	 */
	public AdData getAd() {
		return ad;
	}

	public void release() {
		if (context != null) {
			if (listener != null) {
				AdManager.getInstance(context).removeListener(listener);
			}
			context = null;
		}
		listener = null;
	}

}
