package com.elderix.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elderix.sdk.OfferActivityHelper;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.card.BaseAdView;
import com.elderix.sdk.card.CardFactory;
import com.elderix.sdk.card.CardFactoryRegistry;
import com.elderix.sdk.config.data.DeviceInfo;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.OfferNavigator;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.torrobex.sdk.ActivityTracker;
import com.torrobex.sdk.queue.OfferQueue;

/**
 * Shows the offer at the head of the offer queue full screen, as a splash card. An image stays up
 * for the ad's dismiss or display time (5 s when it sets neither); a video until it ends. Back, the
 * card's close or skip, and the end all close the screen once.
 */
public class SingleOfferDelegate implements OfferActivityHelper.OfferLifecycle {
    private static final long DEFAULT_DISPLAY_MS = 5000;

    private FragmentActivity activity;
    private OfferQueue.Offer offer = null;
    private BaseAdView card = null;
    private boolean displayed = false;
    private boolean finishRequested = false;

    public SingleOfferDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    private AdManager manager() {
        return AdManager.getInstance((Context) this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Window win = this.activity.getWindow();
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        OfferQueue queue = (OfferQueue) manager().getOfferQueue();
        this.offer = queue != null ? queue.peek() : null;
        CardFactory factory = this.offer != null ? CardFactoryRegistry.getFactory(this.offer.ad.getFormat()) : null;
        if (factory == null) {
            Logger.warn("no offer to show");
            onError();
            return;
        }

        RelativeLayout root = new RelativeLayout(this.activity);
        root.setBackgroundColor(0xff000000);
        root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.card = factory.create(this.activity, AdFormat.SPLASH, this.offer.ad, new CardFactory.AdCallback() {
            @Override
            public void onClick() {
                track(AdEventType.CLICK_TRACKING);
                track(AdEventType.CLICK);
                if (offer.listener != null) {
                    offer.listener.onClicked();
                }
            }

            @Override
            public void onStart() {
                track(AdEventType.START);
            }

            @Override
            public void onFirstQuartile() {
                track(AdEventType.FIRST_QUARTILE);
            }

            @Override
            public void onMidpoint() {
                track(AdEventType.MIDPOINT);
            }

            @Override
            public void onThirdQuartile() {
                track(AdEventType.THIRD_QUARTILE);
            }

            @Override
            public void onComplete() {
                track(AdEventType.COMPLETE);
            }

            @Override
            public void onVideoEnd() {
                onError();
            }

            @Override
            public void onTimeout() {
                onError();
            }

            @Override
            public void onDismiss() {
                onError();
            }

            @Override
            public void onClose() {
                onError();
            }
        });
        this.card.setTrackingUrl(this.offer.placement);
        this.card.setResourceLoader(DeviceInfo.forDismiss(this.offer.ad, DEFAULT_DISPLAY_MS));
        this.card.onLayout(root);
        this.activity.setContentView(root);
    }

    private void track(AdEventType type) {
        if (this.offer != null && this.activity != null) {
            AdManager manager = manager();
            manager.trackEvent(this.offer.ad.getId(), 1, this.offer.placement, manager.getTrackingKey(this.offer.placement, 1), "*",
                    this.offer.token, type, this.offer.ad);
        }
    }

    @Override
    public void onStart() {
        ActivityTracker.onStart(this.activity.getApplicationContext());
    }

    @Override
    public void onResume() {
        if (this.card == null) {
            return;
        }
        this.card.show();
        this.card.resume();
        if (!this.displayed) {
            this.displayed = true;
            if (this.offer.listener != null) {
                this.offer.listener.onDisplayed();
            }
        }
    }

    @Override
    public void onPause() {
        if (this.card != null) {
            this.card.hide();
            this.card.pause();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (this.card != null) {
            this.card.release();
            this.card = null;
        }
        this.activity = null;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        onError();
    }

    /**
     * Closes the screen: the close is reported, the offer leaves the queue, the activity finishes.
     */
    @Override
    public void onError() {
        if (this.finishRequested || this.activity == null) {
            return;
        }
        this.finishRequested = true;
        if (this.offer != null) {
            OfferNavigator.onSplashClosed(this.activity, this.offer.ad, this.offer.placement);
            OfferQueue queue = (OfferQueue) manager().getOfferQueue();
            if (queue != null) {
                queue.onFinish();
            }
        }
        this.activity.finish();
    }
}
