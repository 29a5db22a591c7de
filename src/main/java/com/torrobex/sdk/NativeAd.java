package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.NativeAdHolder;

/**
 * A native ad for the app: setListener(listener) sets the listener, load(timeout) loads (0 loads at
 * once from what is cached and ready), setEnabled(enabled) turns touch on the card on or off,
 * getTitle() gives the ad's title. The ad is drawn by a NativeAd.CardView view.
 */
public class NativeAd implements AppAd {

    /**
     * How a video card is turned: NONE inline, or full screen with the left or right side up.
     */
    public enum FullScreenMode {
        NONE,
        LEFT_SIDE_UP,
        RIGHT_SIDE_UP,
    }

    private final NativeAdHolder holder;
    private final String placement;
    private AppNativeAdListener listener = null;
    private boolean impressionSent = false;

    public NativeAd(Context context, String placement) {
        this.placement = placement;
        this.holder = new NativeAdHolder(context, placement);
    }

    /**
     * Sets the listener; callbacks for this ad name this object.
     */
    public void setListener(final AppNativeAdListener listener) {
        this.listener = listener;
        if (listener == null) {
            this.holder.setAdListener(null);
            return;
        }
        this.holder.setAdListener(new NativeAdListener() {
            @Override
            public void onLoaded() {
                listener.onAdLoaded(NativeAd.this);
            }

            @Override
            public void onError(AdError error) {
                listener.onError(NativeAd.this, error);
            }

            @Override
            public void onClick() {
                listener.onAdClicked(NativeAd.this);
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onVideoStart() {
                listener.onVideoStart(NativeAd.this);
            }

            @Override
            public void onVideoEnd() {
                listener.onVideoEnd(NativeAd.this);
            }

            @Override
            public void onProgress(int current, int duration) {
                listener.onVideoProgress(NativeAd.this, duration, current);
            }
        });
    }

    public void load(long timeout) {
        this.holder.load(timeout);
    }

    public void setEnabled(boolean enabled) {
        this.holder.setEnabled(enabled);
    }

    /**
     * The ad's title, null when none is loaded.
     */
    public String getTitle() {
        return this.holder.getTitle();
    }

    NativeAdHolder getHolder() {
        return this.holder;
    }

    /**
     * The first time the ad is played counts as its impression for the listener.
     */
    void onPlayed() {
        if (!this.impressionSent) {
            this.impressionSent = true;
            if (this.listener != null) {
                this.listener.onAdImpression(this);
            }
        }
    }

    @Override
    public boolean matches(String placement, int width, int height) {
        return this.placement != null && this.placement.equals(placement);
    }

    @Override
    public void stop() {
        this.holder.setEnabled(false);
    }

    @Override
    public void destroy() {
        setListener(null);
    }

    /**
     * The view a NativeAd is drawn in: the card becomes this layout's child. setAutoplay lets it
     * start again when the window comes back, play() plays, pause() pauses, release() destroys.
     */
    public static class CardView extends RelativeLayout {
        private final NativeAdHolder.NativeAdRenderer renderer;
        private NativeAd nativeAd = null;

        public CardView(Activity activity) {
            super(activity);
            this.renderer = new NativeAdHolder.NativeAdRenderer(this);
        }

        public void setNativeAd(NativeAd ad) {
            this.nativeAd = ad;
            this.renderer.render(ad != null ? ad.getHolder() : null);
        }

        public void setAutoplay(boolean autoplay) {
            this.renderer.setAutoPlay(autoplay);
        }

        public void setFullScreenMode(FullScreenMode mode) {
            this.renderer.setFullScreenMode(mode);
        }

        public void play() {
            this.renderer.play();
            if (this.nativeAd != null) {
                this.nativeAd.onPlayed();
            }
        }

        public void pause() {
            this.renderer.pause();
        }

        public void release() {
            this.renderer.destroy();
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            this.renderer.onWindowVisibilityChanged(visibility);
        }
    }
}
