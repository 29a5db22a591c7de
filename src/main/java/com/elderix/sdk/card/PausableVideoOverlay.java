/*
 * Holds the video-card behavior shared by the install and engage overlays. A tap toggles pause and
 * resume when the optional tap gate allows it, a replay tap asks for a replay and dismisses the
 * card, and the skip button forwards to the activity's Back handling. This class also builds the
 * bottom-left countdown and resolves every size through dimenResolver, with the ad box taken from
 * the CONTENT_WIDTH and CONTENT_HEIGHT entries. Subclasses call createSkipButton and
 * addCountdownView from onLayout and override createLayoutParams, which returns null here.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.VideoAsset;
import com.elderix.sdk.interaction.CountdownTextView;

public class PausableVideoOverlay
        extends BaseOverlay {
    /**
     * The subclasses assign skipButton in onLayout, and it stays null for the VIEW format.
     */
    protected ImageButton skipButton;
    protected ImageButton actionButton;

    public PausableVideoOverlay(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
        super(activity, adType, ad, callback);
        skipButton = null;
        actionButton = null;
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    protected RelativeLayout.LayoutParams createReplayLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolver.getSize(ScreenLayout2.LayoutSize.REPLAY_WIDTH), dimenResolver.getSize(ScreenLayout2.LayoutSize.REPLAY_HEIGHT));
        // Rule 13 centers the replay control in its parent.
        params.addRule(13);
        return params;
    }

    @Override
    protected View.OnClickListener createPauseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null gate lets every tap through; otherwise the gate decides for this ad id,
                // and a refused tap changes nothing.
                if (PausableVideoOverlay.this.tapGate == null || PausableVideoOverlay.this.tapGate.allows(PausableVideoOverlay.this.adId)) {
                    // The flag is flipped first, so the branch below acts on the new state, and
                    // the callback is notified before the local onPaused or onResumed hook runs.
                    PausableVideoOverlay.this.paused = !PausableVideoOverlay.this.paused;
                    if (PausableVideoOverlay.this.paused) {
                        if (PausableVideoOverlay.this.adCallback != null) {
                            PausableVideoOverlay.this.adCallback.onVideoPaused();
                        }
                        PausableVideoOverlay.this.onPaused();
                    } else {
                        if (PausableVideoOverlay.this.adCallback != null) {
                            PausableVideoOverlay.this.adCallback.onVideoResumed();
                        }
                        PausableVideoOverlay.this.onResumed();
                    }
                    if (PausableVideoOverlay.this.overlayView != null) {
                        PausableVideoOverlay.this.overlayView.toggle();
                    }
                }
            }
        };
    }

    protected void addCountdownView(ViewGroup containerView) {
        // Nothing is added without a countdown; with one, createCountdownView returns a view, and
        // layoutOverlay runs again once that view is attached.
        if (hasCountdown) {
            countdownView = createCountdownView();
            containerView.addView(countdownView);
            layoutOverlay();
        }
    }

    protected CountdownTextView createCountdownView() {
        if (!hasCountdown) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolver.getSize(ScreenLayout2.LayoutSize.G_COUNTDOWN_TEXT_WIDTH), dimenResolver.getSize(ScreenLayout2.LayoutSize.G_COUNTDOWN_TEXT_SIZE));
        // Rules 12 and 9 place the countdown in the bottom-left corner, offset by the two
        // overridable margin getters.
        params.addRule(12);
        params.addRule(9);
        params.leftMargin = getCountdownSideMargin();
        params.bottomMargin = getCountdownBottomMargin();
        // The duration comes from the VIDEO asset, which must be a VideoAsset or the cast throws
        // ClassCastException; the text size also serves as the view's height.
        CountdownTextView ctv = new CountdownTextView(activity, ((VideoAsset) adData.getAsset(AssetType.VIDEO)).getDuration(), dimenResolver.getSize(ScreenLayout2.LayoutSize.G_COUNTDOWN_TEXT_SIZE));
        ctv.setLayoutParams(params);
        return ctv;
    }

    @Override
    protected View.OnClickListener createReplayClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PausableVideoOverlay.this.adCallback != null) {
                    PausableVideoOverlay.this.adCallback.onReplayRequested();
                }
                // The callback hears the replay request first, then the onResumed hook runs, the
                // overlay is shown and the card is dismissed.
                PausableVideoOverlay.this.onResumed();
                if (PausableVideoOverlay.this.overlayView != null) {
                    PausableVideoOverlay.this.overlayView.showOverlay();
                }
                PausableVideoOverlay.this.dismiss();
            }
        };
    }

    protected ImageButton createSkipButton() {
        // The VIEW format gets no skip button, so callers receive null.
        if (adType == AdFormat.VIEW) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolver.getSize(ScreenLayout2.LayoutSize.G_SKIP_WIDTH), dimenResolver.getSize(ScreenLayout2.LayoutSize.G_SKIP_HEIGHT));
        params.addRule(10);
        params.addRule(11);
        ImageButton skipButton = new ImageButton(activity);
        skipButton.setScaleType(ImageView.ScaleType.FIT_XY);
        skipButton.setLayoutParams(params);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PausableVideoOverlay.this.activity != null) {
                    // Skip behaves like pressing Back in the host activity, and nothing happens if
                    // the activity is null.
                    PausableVideoOverlay.this.activity.onBackPressed();
                }
            }
        });
        skipButton.setBackgroundDrawable(imageLoader.loadDrawable("btn_skip_nm.png"));
        skipButton.setOnTouchListener(ViewUtils.createTouchListener(imageLoader.loadDrawable("btn_skip_at.png"), imageLoader.loadDrawable("btn_skip_nm.png")));
        return skipButton;
    }

    protected int getCountdownSideMargin() {
        return dimenResolver.getSize(ScreenLayout2.LayoutSize.G_COUNTDOWN_SIDE_MARGIN);
    }

    protected int getCountdownBottomMargin() {
        return dimenResolver.getSize(ScreenLayout2.LayoutSize.G_COUNTDOWN_BOTTOM_MARGIN);
    }

    @Override
    protected int getAdWidth() {
        return dimenResolver.getSize(ScreenLayout2.LayoutSize.CONTENT_WIDTH);
    }

    @Override
    protected int getAdHeight() {
        return dimenResolver.getSize(ScreenLayout2.LayoutSize.CONTENT_HEIGHT);
    }
}
