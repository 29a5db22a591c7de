/*
 * Shows up to three image assets of an ad as a timed slideshow that crossfades from one image to
 * the next, with an optional tint view shown while a finger is down. onLayout builds one hidden
 * ImageView per image asset present, stacks them in the container and reveals the first one,
 * filling the slide list the timeline later walks. show resets the clock and starts a 100 ms tick
 * loop on the base class handler. Each tick passes the current time to advanceTimeline, which
 * calls crossfade once the display time has run out, and hide stops the loop. One TouchTracker,
 * set on every slide and on the container, drives the tint and forwards clicks.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.interaction.TouchTracker;

import java.util.ArrayList;

public class ImageCarouselOverlay extends BaseAdView {
    /**
     * Asset slots are checked in this order and missing ones are skipped, so there are zero to
     * three slides and a slide's index need not match its slot number.
     */
    private static final AdData.AssetType[] imageTypes = {AdData.AssetType.IMAGE1, AdData.AssetType.IMAGE2, AdData.AssetType.IMAGE3};
    /**
     * Index into slides of the visible slide; it stays -1 until onLayout finds at least one image.
     */
    protected int currentIndex = -1;
    /**
     * Time in ms of the previous tick; -1 means there is no baseline yet, so the next tick only
     * records the time.
     */
    protected long lastTickTime = -1;
    /**
     * Milliseconds the current slide has been on screen; it goes negative while a crossfade runs.
     */
    protected long elapsedTime = 0;
    /**
     * Default ms a slide stays fully shown, and below it the default ms a fade takes; the
     * constructor can replace both from ad flags.
     */
    protected long displayTime = 3000;
    protected long transitionTime = 500;
    protected View placeholderView = null;
    protected ArrayList<View> slides = null;
    private TouchTracker touchListener2 = null;
    private View overlayView = null;

    public ImageCarouselOverlay(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
        super(activity, format, adData, callback);

        // Both optional flags are read as milliseconds, since advanceTimeline compares them with
        // clock deltas and the animators use them as durations.
        if (this.adData.hasFlag(AdData.EngageFlag.TRANSITION_TIME)) {
            this.transitionTime = (long) this.adData.getFlagValue(AdData.EngageFlag.TRANSITION_TIME);
        }
        if (this.adData.hasFlag(AdData.EngageFlag.DISPLAY_TIME)) {
            this.displayTime = (long) this.adData.getFlagValue(AdData.EngageFlag.DISPLAY_TIME);
        }
    }

    @Override
    public void onLayout(final RelativeLayout layout) {
        super.onLayout(layout);

        // Both sizes stay -1 (MATCH_PARENT) unless the container has a fixed width and a negative
        // (wrap or match) height.
        int ttt = -1; // Tap's height
        int ttl = -1; // Tap's width
        if (layout.getLayoutParams() != null && layout.getLayoutParams().width > 0 && layout.getLayoutParams().height < 0) {
            AdData.CoverResource resource = (AdData.CoverResource) this.adData.getAsset(AdData.AssetType.IMAGE1);
            if (resource != null) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                int matchWidth = layout.getLayoutParams().width;

                // Scales IMAGE1 to the container width and keeps its aspect ratio. For example, a
                // 540x300 image in a 1080-wide container gives factor 2.0 and a 1080x600 tap area.
                // Every slide uses this size, which is based on IMAGE1 alone.
                float factor = (float) matchWidth / (float) imageWidth;
                ttl = matchWidth;
                ttt = (int) ((float) imageHeight * factor);
            }
        }

        RelativeLayout.LayoutParams tapParams = new RelativeLayout.LayoutParams(ttl, ttt);

        int clickRange = this.sizeConfig.getSize(ScreenLayout.SizeKey.CLICK_RANGE);
        // onDown shows the tint, onUp and onCancel hide it, and onDismiss turns the gesture into a
        // click on the container so that its click listener runs.
        this.touchListener2 = new TouchTracker(clickRange, new TouchTracker.TouchCallback() {
            @Override
            public void onDown(View view) {
                ImageCarouselOverlay.this.showOverlay();
            }

            @Override
            public void onMove(View view) {

            }

            @Override
            public void onUp(View view) {
                ImageCarouselOverlay.this.hideOverlay();
            }

            @Override
            public void onCancel(View view) {
                ImageCarouselOverlay.this.hideOverlay();
            }

            @Override
            public void onDismiss(View view) {
                layout.performClick();
            }
        });

        // Each slide starts transparent and INVISIBLE so that only the slide revealed at the end
        // of onLayout is seen; crossfade later changes visibility and alpha together.
        this.slides = new ArrayList<View>();
        for (AdData.AssetType imageType : imageTypes) {
            if (this.adData.hasAsset(imageType)) {
                ImageView imageView = new ImageView(this.activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setLayoutParams(tapParams);
                ViewHelper.setAlpha(imageView, 0.0f);
                imageView.setVisibility(View.INVISIBLE);

                this.loadImage(imageType, imageView);
                // The same tracker is set on every slide and on the container, so a touch on any
                // of them drives the same tint and click.
                imageView.setOnTouchListener(this.touchListener2);
                this.slides.add(imageView);
                layout.addView(imageView);
            }
        }

        // A closeCode of -1 means no tint. Otherwise it becomes the tint colour, and the view is
        // added after the slides so that it draws above them.
        if (this.closeCode != -1) {
            this.overlayView = new View(this.activity);
            this.overlayView.setLayoutParams(tapParams);
            this.overlayView.setBackgroundColor(this.closeCode);
            this.overlayView.setVisibility(View.GONE);

            layout.addView(this.overlayView);
        }

        layout.setOnTouchListener(this.touchListener2);
        // Clears the baseline so the first tick after layout does not count time from an earlier
        // run.
        this.lastTickTime = -1;
        // With no image assets the list stays empty, currentIndex stays -1 and nothing is shown.
        if (this.slides.size() > 0) {
            this.currentIndex = 0;
            View foreground = this.slides.get(this.currentIndex);
            foreground.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(foreground, 1.0f);
        }
    }

    /**
     * This helper and hideOverlay do nothing when no tint colour was given, because overlayView is
     * then null.
     */
    private void showOverlay() {
        if (this.overlayView != null) {
            this.overlayView.setVisibility(View.VISIBLE);
        }
    }

    private void hideOverlay() {
        if (this.overlayView != null) {
            this.overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Calls clearListener on the tracker and drops it after the base class release; the null check
     * makes a second call do nothing.
     */
    @Override
    public void release() {
        super.release();

        if (this.touchListener2 != null) {
            this.touchListener2.clearListener();
            this.touchListener2 = null;
        }
    }

    /**
     * Self-rescheduling 100 ms tick that posts itself again only while a handler exists. A slide
     * therefore changes on the first tick after its display time, which can be up to about 100 ms
     * late.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (ImageCarouselOverlay.this.advanceTimeline(System.currentTimeMillis())) {
                if (ImageCarouselOverlay.this.handler != null) {
                    ImageCarouselOverlay.this.handler.postDelayed(ImageCarouselOverlay.this.tickRunnable, 100);
                }
            }
        }
    };

    /**
     * Fades the old slide out and the new one in over the same transitionTime, so the two fades
     * overlap. The old view becomes INVISIBLE only when its fade ends, and the new view becomes
     * VISIBLE as its fade starts.
     */
    private void crossfade(int before, int after) {
        final View fromView = this.slides.get(before);
        final View toView = this.slides.get(after);

        ViewPropertyAnimator.animate(fromView)
                .alpha(0.0f)
                .setDuration(this.transitionTime)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fromView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();

        ViewPropertyAnimator.animate(toView)
                .alpha(1.0f)
                .setDuration(this.transitionTime)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        toView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Adds wall-clock time to elapsedTime. Once more than displayTime has built up, it fades to
     * the next slide and wraps around. For example, with the defaults, a new slide is shown every
     * 3000 + 500 ms. This method always returns true. An empty slides list never advances. A
     * single slide reaching this point would still be a problem, since both crossfade ends would
     * be the same view.
     */
    protected boolean advanceTimeline(long time) {
        // The first call after show or layout only stores the baseline and adds no time.
        if (this.lastTickTime == -1) {
            this.lastTickTime = time;
        } else {
            long deltaTime = time - this.lastTickTime;
            this.elapsedTime += deltaTime;
            this.lastTickTime = time;

            // Example: ticks 100 ms apart push elapsedTime from 3000 to 3100, which passes the
            // default 3000, so the slide changes on that tick.
            if (this.elapsedTime > this.displayTime && this.slides.size() > 0) {
                int before = this.currentIndex;
                // Wraps around: with three slides, index 2 goes to (2 + 1) % 3 = 0.
                this.currentIndex = (this.currentIndex + 1) % this.slides.size();
                this.crossfade(before, this.currentIndex);

                // start below zero so the crossfade is not counted as display time
                this.elapsedTime = -this.transitionTime;
            }
        }

        return true;
    }

    @Override
    public boolean show() {
        // If the base class refuses to show, the tick loop is not started.
        if (!super.show()) {
            return false;
        } else {
            // Resets both counters so that time spent hidden is not counted; the advanceTimeline
            // call below therefore only sets the baseline.
            this.lastTickTime = -1;
            this.elapsedTime = 0;
            if (this.advanceTimeline(System.currentTimeMillis())) {
                if (this.handler != null) {
                    // Removes any pending tick first so that repeated show calls keep a single
                    // loop running.
                    this.handler.removeCallbacks(this.tickRunnable);
                    this.handler.postDelayed(this.tickRunnable, 100);
                }
            }

            return true;
        }
    }

    @Override
    public boolean hide() {
        if (!super.hide()) {
            return false;
        }

        // Stops the loop. elapsedTime keeps its value, but the next show resets it.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.tickRunnable);
        }

        return true;
    }

    @Override
    public int getPreferredWidth() {
        // Reads the first slide's layout params, which hold the computed tap size or -1 for
        // MATCH_PARENT. It returns 0 before onLayout or when there are no slides.
        return this.slides != null && this.slides.size() > 0 && this.slides.get(0).getLayoutParams() != null
                ? this.slides.get(0).getLayoutParams().width
                : 0;
    }

    @Override
    public int getPreferredHeight() {
        return this.slides != null && this.slides.size() > 0 && this.slides.get(0).getLayoutParams() != null
                ? this.slides.get(0).getLayoutParams().height
                : 0;
    }

    /**
     * Implements CardFactory by returning a new carousel on each create call.
     */
    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
            return new ImageCarouselOverlay(activity, format, adData, callback);
        }
    }
}
