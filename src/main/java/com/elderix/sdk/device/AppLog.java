package com.elderix.sdk.device;

import android.os.Bundle;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.model.AdData;

/**
 * Notes ads becoming ready; once no ad of the list waits for creatives any more, DATA_ASSET_READY
 * goes out.
 */
public class AppLog {

    public static void onProfileReady(AppContext settings, EventDispatcher dispatcher, AdData ad) {
        if (AdConfig.isDevelop) {
            Logger.debug("ad [%d] ready for %d placements", ad.getId(), ad.getPlacementNames().length);
        }
        for (AdData other : settings.getAds()) {
            if (other.getState() == AdData.State.NEED_CREATIVE) {
                return;
            }
        }
        settings.setLoadingStatus("COMPLETE_ASSETS");
        if (dispatcher != null) {
            Bundle b = new Bundle();
            b.putInt("type", EventDispatcher.EventType.DATA_ASSET_READY.ordinal());
            dispatcher.dispatch(b);
        }
    }
}
