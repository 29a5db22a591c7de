/*
 * Derives a download mode from the current network type and broadcasts it through the host's
 * dispatcher whenever it changes. setNetworkType ignores a repeated value, and updateStrategy maps
 * a connected Wi-Fi network to IMAGE_FIRST, any other connected network to VIDEO_FIRST, and no
 * connection to NONE.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;

import com.elderix.sdk.cache.EventDispatcher.EventType;
import com.elderix.sdk.event.NetworkUtil;

public class DownloadStrategy {
    public enum Mode {
        NONE,
        IMAGE_FIRST,
        VIDEO_FIRST
    }

    private Mode strategy = Mode.NONE;
    private int networkType = 0;
    private SdkController host = null;

    public DownloadStrategy(SdkController host) {
        this.host = host;
    }

    public void setNetworkType(int networkType) {
        boolean changed = this.networkType != networkType;
        if (changed) {
            this.networkType = networkType;

            updateStrategy();
        }
    }

    public Mode getStrategy() {
        return this.strategy;
    }

    private void updateStrategy() {
        Mode newStrategy = Mode.NONE;
        if (NetworkUtil.isConnected(this.networkType)) {
            newStrategy = NetworkUtil.isWifi(this.networkType) ? Mode.IMAGE_FIRST : Mode.VIDEO_FIRST;
        }
        else {
            newStrategy = Mode.NONE;
        }

        // No event is sent when the mode is unchanged, e.g. when switching between two connected
        // non-Wi-Fi types.
        if (newStrategy != this.strategy) {
            this.strategy = newStrategy;
            notifyStrategyChanged();
        }
    }


    /**
     * Listeners receive the DOWNLOAD_STRATEGY_CHANGED ordinal under 'type' and the mode's enum
     * name under 'download_strategy'.
     */
    private void notifyStrategyChanged() {
        Bundle b = new Bundle();
        b.putInt("type", EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
        b.putString("download_strategy", strategy.toString());
        host.getDelegate().dispatch(b);
    }
}
