package com.elderix.sdk.ui;

import com.elderix.sdk.card.CardFactory;
import com.elderix.sdk.card.TickListener;
import com.elderix.sdk.model.AdData;

/**
 * Turns a video card's position ticks into the tracking events of one play-through: start, the
 * three quartiles and complete, each once. start/play begins a play-through; reset ends it (a
 * play-through cut short by the player's completion still counts as complete); stop/hide drop it.
 */
public class AudioPlayer implements TickListener {
    private final CardFactory.AdCallback callback;
    private final int duration;
    private boolean running = false;
    private boolean started = false;
    private boolean firstQuartile = false;
    private boolean midpoint = false;
    private boolean thirdQuartile = false;
    private boolean complete = false;

    private AudioPlayer(AdData ad, CardFactory.AdCallback callback) {
        this.callback = callback;
        AdData.Asset video = ad != null ? ad.getAsset(AdData.AssetType.VIDEO) : null;
        this.duration = video instanceof AdData.VideoAsset ? ((AdData.VideoAsset) video).getDuration() : 0;
    }

    public static AudioPlayer create(AdData ad, CardFactory.AdCallback callback) {
        return new AudioPlayer(ad, callback);
    }

    public void start() {
        this.running = true;
    }

    public void play() {
        start();
    }

    public void stop() {
        this.running = false;
        clear();
    }

    public void hide() {
        stop();
    }

    public void reset() {
        if (this.started && !this.complete && this.callback != null) {
            this.complete = true;
            this.callback.onComplete();
        }
        this.running = false;
        clear();
    }

    private void clear() {
        this.started = false;
        this.firstQuartile = false;
        this.midpoint = false;
        this.thirdQuartile = false;
        this.complete = false;
    }

    @Override
    public void onTick(int position) {
        if (!this.running || this.callback == null) {
            return;
        }
        if (!this.started && position > 0) {
            this.started = true;
            this.callback.onStart();
        }
        if (this.duration <= 0) {
            return;
        }
        if (!this.firstQuartile && position >= this.duration / 4) {
            this.firstQuartile = true;
            this.callback.onFirstQuartile();
        }
        if (!this.midpoint && position >= this.duration / 2) {
            this.midpoint = true;
            this.callback.onMidpoint();
        }
        if (!this.thirdQuartile && position >= this.duration * 3 / 4) {
            this.thirdQuartile = true;
            this.callback.onThirdQuartile();
        }
        if (!this.complete && position >= this.duration) {
            this.complete = true;
            this.callback.onComplete();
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
        stop();
    }
}
