/*
 * Provides a video card variant whose sizes come from two resolvers: dimenResolverReplay for the
 * replay box and skip button, and dimenResolverSpacing for the countdown, margins and replay
 * button. A tap toggles pause through togglePause, a replay tap reports the request, shows the
 * overlay and dismisses the card, and skip forwards to the activity's Back handling. The countdown
 * sits at the top right, pushed inward by a format-dependent side margin, and the replay button
 * starts hidden.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.VideoAsset;
import com.elderix.sdk.interaction.CountdownTextView;

public class ReplayOverlay
        extends BaseOverlay {
    protected ImageButton actionButton;

    public ReplayOverlay(Activity activity, AdFormat adType, AdData ad, CardFactory.AdCallback callback) {
        super(activity, adType, ad, callback);
        this.actionButton = null;
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    protected RelativeLayout.LayoutParams createReplayLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.REPLAY_WIDTH), dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.REPLAY_HEIGHT));
        // Rule 13 centers the replay control within its parent.
        params.addRule(13);
        return params;
    }

    protected CountdownTextView createCountdownView() {
        if (!hasCountdown) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_V_COUNTDOWN_TX_W), dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_V_COUNTDOWN_TX_SZ));
        // Rules 10 and 11 pin the countdown to the top-right corner, and rule 14 also asks for
        // horizontal centering.
        params.addRule(10);
        params.addRule(11);
        params.topMargin = dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_V_COUNTDOWN_T_MG);
        // The right inset adds the format's side margin: if SP_V_COUNTDOWN_R_MG were 10 and
        // MO_BD_SIDE_MG 20, a SPLASH card would get 10 and any other non-VIEW format 30.
        params.rightMargin = dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_V_COUNTDOWN_R_MG) + getSideMargin();
        params.addRule(14);
        // The cast requires the VIDEO asset to be a VideoAsset; its duration seeds the countdown,
        // and the text size doubles as the view height.
        CountdownTextView ctv = new CountdownTextView(activity, ((VideoAsset) adData.getAsset(AssetType.VIDEO)).getDuration(), dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_V_COUNTDOWN_TX_SZ));
        ctv.setLayoutParams(params);
        return ctv;
    }

    protected int getSideMargin() {
        // SPLASH and VIEW cards get no side inset, and every other format uses MO_BD_SIDE_MG.
        switch (adType) {
            case SPLASH:
            case VIEW:
                return 0;
            default:
                return dimenResolverSpacing.getSize(ScreenLayout.SizeKey.MO_BD_SIDE_MG);
        }
    }

    protected void addCountdownView(ViewGroup containerView) {
        // This runs only with a countdown, so createCountdownView returns a view here, and
        // layoutOverlay is rerun once that view is attached.
        if (hasCountdown) {
            countdownView = createCountdownView();
            containerView.addView(countdownView);
            layoutOverlay();
        }
    }

    @Override
    protected View.OnClickListener createPauseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReplayOverlay.this.togglePause();
            }
        };
    }

    protected void togglePause() {
        // A missing gate allows every tap, while a refusing gate leaves the paused state, the
        // callback and the overlay untouched.
        if (tapGate == null || tapGate.allows(adId)) {
            // Flipping first makes the branch act on the new state, and the callback is notified
            // before the onPaused or onResumed hook.
            paused = !paused;
            if (paused) {
                if (adCallback != null) {
                    adCallback.onVideoPaused();
                }
                onPaused();
            } else {
                if (adCallback != null) {
                    adCallback.onVideoResumed();
                }
                onResumed();
            }
            if (overlayView != null) {
                overlayView.toggle();
            }
        }
    }

    @Override
    protected View.OnClickListener createReplayClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback hears the replay request before the overlay is shown and the card
                // dismissed.
                if (adCallback != null) {
                    adCallback.onReplayRequested();
                }
                if (overlayView != null) {
                    overlayView.showOverlay();
                }
                dismiss();
            }
        };
    }

    protected ImageButton createSkipButton() {
        // VIEW cards get no skip button and receive null.
        if (adType == AdFormat.VIEW) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.G_SKIP_WIDTH), dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.G_SKIP_HEIGHT));
        params.addRule(10);
        params.addRule(11);
        ImageButton skipButton = new ImageButton(activity);
        skipButton.setScaleType(ImageView.ScaleType.FIT_XY);
        skipButton.setLayoutParams(params);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip acts like Back in the host activity, and is ignored if the activity is
                // null.
                if (ReplayOverlay.this.activity != null) {
                    ReplayOverlay.this.activity.onBackPressed();
                }
            }
        });
        skipButton.setBackgroundDrawable(imageLoader.loadDrawable("btn_skip_nm.png"));
        skipButton.setOnTouchListener(ViewUtils.createTouchListener(imageLoader.loadDrawable("btn_skip_at.png"), imageLoader.loadDrawable("btn_skip_nm.png")));
        return skipButton;
    }

    protected ImageButton createReplayButton() {
        // The button is square because one SP_REPLAY_SZ entry gives both width and height, and
        // rule 14 centers it horizontally below a top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_REPLAY_SZ), dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_REPLAY_SZ));
        params.topMargin = dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_REPLAY_MG_T);
        params.addRule(14);
        ImageButton replayButton = new ImageButton(activity);
        replayButton.setScaleType(ImageView.ScaleType.FIT_XY);
        replayButton.setLayoutParams(params);
        // The button starts GONE, so it neither shows nor takes space until something makes it
        // visible.
        replayButton.setVisibility(View.GONE);
        // Each replay button gets a fresh listener from createReplayClickListener.
        replayButton.setOnClickListener(createReplayClickListener());
        replayButton.setBackgroundDrawable(imageLoader.loadDrawable("btn_play_nm.png"));
        replayButton.setOnTouchListener(ViewUtils.createTouchListener(imageLoader.loadDrawable("btn_play_at.png"), imageLoader.loadDrawable("btn_play_nm.png")));
        return replayButton;
    }
}
