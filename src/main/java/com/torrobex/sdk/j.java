package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.InterstitialAdLoader;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.model.AdData;
import com.torrobex.sdk.queue.OfferQueue;

/**
 * A full-screen (splash) ad for the app: a(listener) sets the listener, b() loads it and, once
 * loaded, shows it on the offer screen; c() destroys it. The listener hears of the load, the show
 * (onInterstitialDisplayed) and the close (onInterstitialDismissed).
 */
public class j implements c {

    /**
     * The app's listener of a j.
     */
    public interface a {
        void onAdClicked(c ad);
        void onAdImpression(c ad);
        void onAdLoaded(c ad);
        void onAdMute(c ad);
        void onAdUnmute(c ad);
        void onError(c ad, d error);
        void onInterstitialDismissed(c ad);
        void onInterstitialDisplayed(c ad);
        void onVideoEnd(c ad);
        void onVideoProgress(c ad, int duration, int position);
        void onVideoStart(c ad);
    }

    /** How long a load may wait for an ad to become ready, in ms. */
    private static final long LOAD_TIMEOUT_MS = 3000;

    private Activity activity;
    private final String placement;
    private InterstitialAdLoader loader = null;
    private a listener = null;
    private boolean destroyed = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public j(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /**
     * Loads the ad; callbacks come on the main thread.
     */
    public void b() {
        if (this.destroyed || this.activity == null) {
            return;
        }
        this.loader = new InterstitialAdLoader(this.activity, this.placement);
        this.loader.setListener(new AdEventListener.AdEventCallback() {
            @Override
            public void onReady() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (listener != null) {
                            listener.onAdLoaded(j.this);
                        }
                        // the listener may have destroyed the ad
                        if (!destroyed) {
                            show();
                        }
                    }
                });
            }

            @Override
            public void onError(final AdError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onError(j.this, error);
                        }
                    }
                });
            }
        });
        this.loader.showAd(LOAD_TIMEOUT_MS);
    }

    private void show() {
        AdData ad = this.loader != null ? this.loader.getAd() : null;
        if (ad == null || this.activity == null) {
            return;
        }
        AdManager.getInstance(this.activity).showOffer(this.activity, ad, this.placement, new OfferQueue.OfferListener() {
            @Override
            public void onDisplayed() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(j.this);
                }
                if (listener != null) {
                    listener.onAdImpression(j.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(j.this);
                }
            }

            @Override
            public void onDismissed() {
                if (listener != null) {
                    listener.onInterstitialDismissed(j.this);
                }
            }
        });
    }

    /**
     * Destroys the ad: no more callbacks. An offer screen already showing stays until closed.
     */
    public void c() {
        this.destroyed = true;
        this.listener = null;
        if (this.loader != null) {
            this.loader.release();
            this.loader = null;
        }
        this.activity = null;
    }

    @Override
    public boolean matches(String placement, int width, int height) {
        return this.placement != null && this.placement.equals(placement);
    }

    @Override
    public void stop() {
        c();
    }

    @Override
    public void destroy() {
        c();
    }
}
