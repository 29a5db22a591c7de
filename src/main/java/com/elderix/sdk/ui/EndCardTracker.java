package com.elderix.sdk.ui;

import com.elderix.sdk.card.CardFactory;
import com.elderix.sdk.card.TickListener;
import com.elderix.sdk.model.AdData;

/**
 * Reports the end card coming into view, once each time it is shown.
 */
public class EndCardTracker implements TickListener {
    private final CardFactory.AdCallback callback;
    private boolean shown = false;

    private EndCardTracker(AdData ad, CardFactory.AdCallback callback) {
        this.callback = callback;
    }

    public static EndCardTracker create(AdData ad, CardFactory.AdCallback callback) {
        return new EndCardTracker(ad, callback);
    }

    public void play() {
        if (!this.shown) {
            this.shown = true;
            if (this.callback != null) {
                this.callback.onEngage();
            }
        }
    }

    public void hide() {
        this.shown = false;
    }

    @Override
    public void onTick(int position) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        this.shown = false;
    }
}
