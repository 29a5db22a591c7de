/*
 * Static entry points that forward app lifecycle and ad calls to the AdManager singleton found
 * through the context. initialize must run first, because every other method looks up the instance
 * with getInstance. Both Exception and Error are caught and sent to Logger, so callers get false
 * or null back instead of a throw.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.Logger;
import com.torrobex.sdk.AdItem;
import com.torrobex.sdk.AdRequest;

import java.util.List;

/**
 * Wrapper of the AdManager SDK. Every call logs its own failures instead of
 * throwing them.
 */
public class AdSdkFacade {
	/**
	 * Initialize the AdManager with respect to the given context, and attach
	 * the context to it when it is an Activity.
	 */
	synchronized static public void initialize(Context context,
			boolean demo) {
		try {
			AdManager.initialize(context, demo);

			if (context instanceof Activity) {
				// Only an Activity context is attached; an application context still initializes
				// the manager but leaves no activity attached.
				AdManager.getInstance(context).attachActivity(
						(Activity) context);
			}
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			// Errors are caught as well, so even a failure such as NoClassDefFoundError is logged
			// rather than escaping into the host's lifecycle callbacks.
			Logger.error(e);
		}
	}

	static public void onPause(Context context) {
		try {
			AdManager.getInstance(context).pause();
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			Logger.error(e);
		}
	}

	static public void onResume(Context context) {
		try {
			AdManager.getInstance(context).resume();
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			Logger.error(e);
		}
	}

	static public void onDestroy(Context context) {
		try {
			AdManager.getInstance(context).destroy();
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			Logger.error(e);
		}
	}

	static public boolean showAd(Context context, AdRequest param) {
		// Stays false when the manager throws, so false means either not shown or failed.
		boolean result = false;

		try {
			result = AdManager.getInstance(context).showAd(param);
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			Logger.error(e);
		}

		return result;
	}

	static public List<AdItem> getAds(Context context, String slotId,
			int position, int maxCount) {
		// Null, not an empty list, is returned when the lookup fails, so callers must check for
		// it.
		List<AdItem> list = null;

		try {
			list = AdManager.getInstance(context).getAds(slotId, position,
					maxCount);
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			Logger.error(e);
		}

		return list;
	}

	static public void removeAds(Context context, String slotId, int position,
			int numberOfAds) {
		try {
			AdManager.getInstance(context).removeAds(slotId, position,
					numberOfAds);
		} catch (Exception e) {
			Logger.error(e);
		} catch (Error e) {
			Logger.error(e);
		}
	}
}
