package com.elderix.sdk.ui;

import com.elderix.sdk.card.CardFactory;
import com.elderix.sdk.card.TickListener;
import com.elderix.sdk.model.AdData;

/**
 * Tells the host of a video card what its viewer sees: the video started, its position against
 * its length on every tick, and its end. start begins a play-through; reset ends it.
 */
public class VideoPlayer implements TickListener {
    private final CardFactory.AdCallback callback;
    private final int duration;
    private boolean started = false;

    private VideoPlayer(AdData ad, CardFactory.AdCallback callback) {
        this.callback = callback;
        AdData.Asset video = ad != null ? ad.getAsset(AdData.AssetType.VIDEO) : null;
        this.duration = video instanceof AdData.VideoAsset ? ((AdData.VideoAsset) video).getDuration() : 0;
    }

    public static VideoPlayer create(AdData ad, CardFactory.AdCallback callback) {
        return new VideoPlayer(ad, callback);
    }

    public void start() {
        if (!this.started) {
            this.started = true;
            if (this.callback != null) {
                this.callback.onVideoStart();
            }
        }
    }

    public void reset() {
        if (this.started) {
            this.started = false;
            if (this.callback != null) {
                this.callback.onVideoEnd();
            }
        }
    }

    @Override
    public void onTick(int position) {
        if (this.started && this.callback != null) {
            this.callback.onProgress(position, this.duration);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        this.started = false;
    }
}
