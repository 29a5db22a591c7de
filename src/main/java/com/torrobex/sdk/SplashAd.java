package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.InterstitialAdLoader;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.model.AdData;
import com.torrobex.sdk.queue.OfferQueue;

/**
 * A full-screen (splash) ad for the app: setListener(listener) sets the listener, load() loads it
 * and, once loaded, shows it on the offer screen; release() destroys it. The listener hears of the
 * load, the show (onInterstitialDisplayed) and the close (onInterstitialDismissed).
 */
public class SplashAd implements AppAd {

    /**
     * The app's listener of a SplashAd.
     */
    public interface Listener {
        void onAdClicked(AppAd ad);
        void onAdImpression(AppAd ad);
        void onAdLoaded(AppAd ad);
        void onAdMute(AppAd ad);
        void onAdUnmute(AppAd ad);
        void onError(AppAd ad, AppAdError error);
        void onInterstitialDismissed(AppAd ad);
        void onInterstitialDisplayed(AppAd ad);
        void onVideoEnd(AppAd ad);
        void onVideoProgress(AppAd ad, int duration, int position);
        void onVideoStart(AppAd ad);
    }

    /** How long a load may wait for an ad to become ready, in ms. */
    private static final long LOAD_TIMEOUT_MS = 3000;

    private Activity activity;
    private final String placement;
    private InterstitialAdLoader loader = null;
    private Listener listener = null;
    private boolean destroyed = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Loads the ad; callbacks come on the main thread.
     */
    public void load() {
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
                            listener.onAdLoaded(SplashAd.this);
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
                            listener.onError(SplashAd.this, error);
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
                    listener.onInterstitialDisplayed(SplashAd.this);
                }
                if (listener != null) {
                    listener.onAdImpression(SplashAd.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(SplashAd.this);
                }
            }

            @Override
            public void onDismissed() {
                if (listener != null) {
                    listener.onInterstitialDismissed(SplashAd.this);
                }
            }
        });
    }

    /**
     * Destroys the ad: no more callbacks. An offer screen already showing stays until closed.
     */
    public void release() {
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
        release();
    }

    @Override
    public void destroy() {
        release();
    }
}
