package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.layout.ScreenLayout;

import java.util.ArrayList;

/**
 * Video card that shows up to three end card images below the video, switching between them at
 * presentation times.
 */
public class SynchCard extends VideoCard {

    private ArrayList<Integer> presentationTimes = null;
    private ArrayList<ImageView> cardViews = null;
    private ViewPropertyAnimator animator = null;

    private int currentIndex = -1;
    private int lastTickTime = -1;
    private RelativeLayout container2 = null;

    private SynchCard(Activity activity, AdFormat adFormat, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, adFormat, adData, adCallback);

        this.presentationTimes = new ArrayList<Integer>();

        if(this.adData.hasAsset(AdData.AssetType.ENDCARD1)) {
            // Times are floored to whole units, in the same units as the video duration and tick
            // time.
            this.presentationTimes.add((int)Math.floor(this.adData.getFlagValue(AdData.EngageFlag.PRESENTATION_TIME1)));
        }
        if(this.adData.hasAsset(AdData.AssetType.ENDCARD2)) {
            this.presentationTimes.add((int)Math.floor(this.adData.getFlagValue(AdData.EngageFlag.PRESENTATION_TIME2)));
        }
        if(this.adData.hasAsset(AdData.AssetType.ENDCARD3)) {
            this.presentationTimes.add((int)Math.floor(this.adData.getFlagValue(AdData.EngageFlag.PRESENTATION_TIME3)));
        }

        if(this.presentationTimes.size() > 0) {
            // With any end card present, the first one is shown at the start.
            currentIndex = 0;

            int videoDuration = getVideoDuration();

            // later cards without a presentation time are spread evenly over the video
            for(int i=0 ; i<this.presentationTimes.size() ; i++) {
                // Only later cards with time 0 are spread; the first card keeps 0, e.g. three
                // cards over 30 give times 0, 10, 20.
                if(i > 0 && this.presentationTimes.get(i) == 0) {
                    this.presentationTimes.set(i, (int)Math.floor((float)i / presentationTimes.size() * videoDuration));
                }
            }

        } else {
            currentIndex = -1;
        }
    }

    private int getVideoDuration() {
        final AdData.VideoAsset videoAsset = (AdData.VideoAsset)this.adData.getAsset(AdData.AssetType.VIDEO);
        return videoAsset.getDuration();
    }

    private RelativeLayout.LayoutParams createSynchCardParams() {
        final int width = cardWidth;
        // Height is a fixed size value, not derived from the end card images.
        final int height = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_V_SYNCHCARD_H);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, 100);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return params;
    }

    private RelativeLayout.LayoutParams createCenteredParams() {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        return params;
    }

    @Override
    protected void onCardCreated(RelativeLayout videoHolder) {
        super.onCardCreated(videoHolder);

        AdData.AssetType[] assetTypes = new AdData.AssetType[]{
                AdData.AssetType.ENDCARD1,
                AdData.AssetType.ENDCARD2,
                AdData.AssetType.ENDCARD3
        };

        cardViews = new ArrayList<ImageView>();
        for(AdData.AssetType assetType : assetTypes) {
            if(adData.hasAsset(assetType)) {
                RelativeLayout.LayoutParams layoutParams = this.createCenteredParams();
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(clickListener);

                loadImage(assetType, imageView);

                cardViews.add(imageView);
            }
        }
        updateVisibility();

        container2 = new RelativeLayout(this.activity);
        container2.setId(5000);
        container2.setLayoutParams(this.createSynchCardParams());
        container2.setBackgroundColor(0xFFFFFFFF);

        container.addView(contentHolder);

        this.addTagView();

        for(ImageView view : cardViews) {
            container2.addView(view);
        }

        ViewUtils.addViews(videoHolder, new View[]{container, this.mainImageView, container2});

        this.mainController = new TickListener() {
            @Override
            public void onTick(int elapseTime) {
                if(cardAdLoader != null && cardAdLoader.isPlaying(adId)) {
                    // Elapsed time going down means playback restarted or seeked back, so display
                    // restarts at the first card.
                    if (lastTickTime > elapseTime) {
                        if (currentIndex >= 0) {
                            cardViews.get(currentIndex).setVisibility(View.GONE);
                        }

                        // playback went back: show the first card again
                        cardViews.get(0).setVisibility(View.VISIBLE);

                        currentIndex = 0;
                        lastTickTime = elapseTime;
                    } else {
                        lastTickTime = elapseTime;

                        // Advances at most one card per tick, even if elapsed time has passed
                        // several presentation times.
                        if (currentIndex < cardViews.size() - 1 && elapseTime >= presentationTimes.get(currentIndex + 1)) {
                            currentIndex++;

                            // The last card of several flips in with a rotation; any other card
                            // fades in over the previous one.
                            if (currentIndex == cardViews.size() - 1 && cardViews.size() != 1) {
                                //flip
                                final View previousView = cardViews.get(currentIndex - 1);
                                final View nowView = cardViews.get(currentIndex);

                                // First half turn rotates the old card to edge-on; onAnimationEnd
                                // swaps views and rotates the new one in from 90 degrees.
                                animator = ViewPropertyAnimator.animate(previousView).rotationYBy(-90.0f).setDuration(800L).setListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        nowView.setVisibility(View.GONE);
                                        ViewHelper.setRotationY(nowView, 90.0f);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        previousView.setVisibility(View.GONE);
                                        ViewHelper.setRotationY(previousView, 0.0f);

                                        nowView.setVisibility(View.VISIBLE);
                                        animator = ViewPropertyAnimator.animate(nowView).rotationYBy(-90.0f).setDuration(800L).setListener(new AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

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
                                        });
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        // On cancel, rotations reset and the incoming card stays
                                        // hidden, so the previous card remains shown.
                                        ViewHelper.setRotationY(previousView, 0.0f);

                                        nowView.setVisibility(View.GONE);
                                        ViewHelper.setRotationY(nowView, -90.0f);

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });

                            } else {
                                //fade in
                                final View nowView = cardViews.get(currentIndex);

                                ViewHelper.setAlpha(nowView, 0.0f);
                                nowView.setVisibility(View.VISIBLE);

                                animator = ViewPropertyAnimator.animate(nowView).alpha(1.0f).setDuration(1500L).setListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The card under the fading one is hidden only after the
                                        // fade ends, so no gap shows.
                                        if (currentIndex > 0) {
                                            ImageView pImage = cardViews.get(currentIndex - 1);
                                            pImage.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }
                        }
                    }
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

            }
        };
        this.timerListeners.add(this.mainController);

        this.addShadows(videoHolder);
    }

    private void updateVisibility() {
        if(cardViews != null) {
            for (int i = 0; i < cardViews.size(); i++) {
                // Exactly the current card is shown; index -1 hides them all.
                if(i == currentIndex) {
                    cardViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    cardViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    private void cancelAnimator() {
        if (animator != null) {
            synchronized (this.animator) {
                animator.cancel();
            }
        }
    }

    @Override
    protected void showAd() {
        super.showAd();

        cancelAnimator();

        hideCover();

        lastTickTime = -1;

        // Reads index 0, so this expects at least one end card.
        if(presentationTimes.get(0) == 0) {
            currentIndex = 0;
        } else {
            currentIndex = -1;
        }
        updateVisibility();
    }

    @Override
    protected void resetPlayback() {
        super.resetPlayback();

        cancelAnimator();

        showCover();

        if(presentationTimes.get(0) == 0) {
            currentIndex = 0;
        } else {
            currentIndex = -1;
        }
        updateVisibility();

        // Reset leaves the card in the paused state.
        onPaused();
    }

    @Override
    public int getDefaultCardHeight() {
        final AdData.CoverResource coverResource = (AdData.CoverResource)this.adData.getAsset(AdData.AssetType.COVER);

        int coverWidth = coverResource.getWidth();
        int coverHeight = coverResource.getHeight();

        int result;
        if(coverWidth == 0) {
            result = 0;
        } else {
            float scale = (float)cardWidth / (float)coverWidth;

            // Scaled cover height plus the fixed synch card strip, e.g. 405 * 1.5 + strip height.
            this.contentHeight = (int)((float)coverHeight * scale) + this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_V_SYNCHCARD_H);
            result = this.contentHeight;
        }

        return result;
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adFormat, AdData adData, AdCallback adCallback) {
            return new SynchCard(activity, adFormat, adData, adCallback);
        }
    }
}
