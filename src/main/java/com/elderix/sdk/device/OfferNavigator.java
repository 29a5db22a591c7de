package com.elderix.sdk.device;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdData;
import com.torrobex.sdk.ActivityType;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.queue.OfferQueue;

/**
 * Where the offer screen goes next.
 */
public class OfferNavigator {

    /**
     * The ad list arrived while the screen waited: the waiting offer is shown, or the screen
     * closes when none is left.
     */
    public static void onAdListReady(Activity activity) {
        AdManager manager = AdManager.getInstance(activity);
        if (manager.preparePendingOffer()) {
            Intent intent = new Intent(activity, SplashAdActivity.class);
            intent.putExtra("ACTIVITY_TYPE", ActivityType.SINGLE_OFFER.ordinal());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            activity.finish();
        }
    }

    public static void onNetworkError(Activity activity) {
        Toast.makeText(activity, "Network error", Toast.LENGTH_SHORT).show();
        finish(activity);
    }

    public static void onLoadError(Activity activity) {
        finish(activity);
    }

    private static void finish(Activity activity) {
        OfferQueue queue = (OfferQueue) AdManager.getInstance(activity).getOfferQueue();
        if (queue != null) {
            queue.onFinish();
        }
        activity.finish();
    }

    /**
     * Reports the close of the offer screen for the ad it opened with.
     */
    public static void onSplashClosed(Activity activity, AdData ad, String placement) {
        AdManager manager = AdManager.getInstance(activity);
        manager.trackEvent(ad.getId(), 1, placement, manager.getTrackingKey(placement, 1), "*",
                manager.getRequestToken(placement, 1), AdEventType.CLOSE, ad);
    }
}
