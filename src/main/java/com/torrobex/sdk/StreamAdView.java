package com.torrobex.sdk;

import android.graphics.Rect;
import android.view.View;

import com.elderix.sdk.card.BaseAdView;

/**
 * A card shown in a list entry. Active cards play; a card is shown while any of it is on screen.
 */
public class StreamAdView {
    private final View view;
    private final BaseAdView card;
    private final boolean video;
    private boolean active = false;

    public StreamAdView(View view, BaseAdView card, boolean video) {
        this.view = view;
        this.card = card;
        this.video = video;
    }

    public boolean isVideo() {
        return this.video;
    }

    public void activate() {
        if (!this.active) {
            this.active = true;
            this.card.resume();
        }
    }

    public void deactivate() {
        if (this.active) {
            this.active = false;
            this.card.pause();
        }
    }

    public void updateVisibility() {
        Rect rect = new Rect();
        if (this.view.getLocalVisibleRect(rect) && this.view.isShown()) {
            this.card.show();
        } else {
            this.card.hide();
        }
    }
}
