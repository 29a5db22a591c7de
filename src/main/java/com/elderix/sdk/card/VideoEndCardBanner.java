/*
 * Shows a banner with a small video on the left and up to three end card images that cross-fade
 * behind it as playback advances. Once the card is shown and the TextureView surface exists, a
 * start posted 300 ms later asks adStorage to play. Readiness is then polled every 33 ms until the
 * position passes 100, after which a 500 ms timer sends the position to every tick listener. Those
 * listeners are the two trackers plus one that picks the end card for the position.
 * presentationTimes and endCardViews are both built in ENDCARD1 to ENDCARD3 order, so the same
 * index names the same end card in both. hide, completion and errors take the started and playing
 * flags down and remove the pending runnables.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.EngageFlag;
import com.elderix.sdk.model.AdData.VideoAsset;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.AudioPlayer;
import com.elderix.sdk.ui.EndCardTracker;
import com.elderix.sdk.ui.view.ScalableImageView;
import com.elderix.sdk.ui.view.SizedTextureView;
import com.elderix.sdk.card.CardFactory.AdCallback;

import java.util.ArrayList;

public class VideoEndCardBanner extends BaseAdView {
    /**
     * Lets CardFactory callers create this banner without knowing its constructor.
     */
    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(final Activity activity, final AdFormat adFormat, final AdData adData, final AdCallback adCallback) {
            return new VideoEndCardBanner(activity, adFormat, adData, adCallback);
        }
    }

    protected SizedTextureView videoView = null;
    protected Surface surface = null;
    /**
     * Set once the TextureView reports its surface; together with started it decides which of show
     * or onSurfaceTextureAvailable starts the video.
     */
    protected boolean surfaceReady = false;

    protected boolean playing = false;
    /**
     * True between a successful show and hide; the ready check and the surface callback go ahead
     * only while it is set.
     */
    protected boolean started = false;

    /**
     * Start time for each end card present, in the unit of the video duration and position,
     * indexed like endCardViews.
     */
    private ArrayList<Integer> presentationTimes = null;

    private ArrayList<ScalableImageView> endCardViews = null;
    /**
     * Index of the visible end card, or -1 while none has been shown.
     */
    private int currentEndCard = -1;

    private ViewPropertyAnimator fadeInAnimator = null;
    /**
     * Both animators are kept so hide can cancel a cross-fade that is still running.
     */
    private ViewPropertyAnimator fadeOutAnimator = null;

    protected AudioPlayer videoTracker = null;
    protected EndCardTracker endCardTracker = null;

    protected Runnable startVideoRunnable = new Runnable() {
        @Override
        public void run() {
            if (VideoEndCardBanner.this.adStorage != null
                    && VideoEndCardBanner.this.surface != null) {
                // Any earlier playback for this ad is stopped so play begins from a fresh state.
                // The file path is the creative directory followed by the video asset's file name.
                if (VideoEndCardBanner.this.adStorage.isPlaying(VideoEndCardBanner.this.adId)) {
                    VideoEndCardBanner.this.adStorage.stop(VideoEndCardBanner.this.adId);
                }
                final VideoAsset videoAsset = (VideoAsset) VideoEndCardBanner.this.adData
                        .getAsset(AdData.AssetType.VIDEO);
                VideoEndCardBanner.this.adStorage.play(
                        VideoEndCardBanner.this.adId,
                        VideoEndCardBanner.this.landingUrl,
                        VideoEndCardBanner.this.adData,
                        VideoEndCardBanner.this.displayIndex,
                        VideoEndCardBanner.this.surface,
                        0.0f,
                        new StringBuilder(String.valueOf(AppInfo.getInstance(VideoEndCardBanner.this.activity).getCreativePath())).append(
                                videoAsset.getFileName()).toString(),
                        true,
                        VideoEndCardBanner.this.preparedListener, VideoEndCardBanner.this.completionListener,
                        VideoEndCardBanner.this.errorListener, new com.elderix.sdk.cache.VideoPlayer.OnCompleteListener() {

                            @Override
                            public void onComplete() {
                                // On completion the end card tracker is hidden and then played
                                // again, and the video tracker is hidden.
                                if(VideoEndCardBanner.this.endCardTracker != null) {
                                    VideoEndCardBanner.this.endCardTracker.hide();
                                    VideoEndCardBanner.this.endCardTracker.play();
                                }

                                if(VideoEndCardBanner.this.videoTracker != null) {
                                    VideoEndCardBanner.this.videoTracker.hide();
                                }

                            }
                        });

            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer arg0) {
            // Preparation alone does not start the trackers; readyCheckRunnable waits until the
            // player has actually advanced.
            VideoEndCardBanner.this.scheduleReadyCheck();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer arg0) {
            VideoEndCardBanner.this.onVideoCompleted(arg0);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            return VideoEndCardBanner.this.handleVideoError(mp, what, extra);
        }
    };

    private Runnable readyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (VideoEndCardBanner.this.adStorage != null && VideoEndCardBanner.this.handler != null && VideoEndCardBanner.this.started) {
                // Playback counts as started only once the player reports playing and the position
                // is past 100. Until then the check repeats every 33 ms, and it stops once hide
                // clears started or the handler is gone.
                if (VideoEndCardBanner.this.adStorage.isPlaying(VideoEndCardBanner.this.adId) && VideoEndCardBanner.this.adStorage.getPosition() > 100) {
                    VideoEndCardBanner.this.startPlayback();
                } else {
                    VideoEndCardBanner.this.handler.postDelayed(VideoEndCardBanner.this.readyCheckRunnable, 33);
                }
            }
        }
    };

    protected Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            // Every tick listener, including the end card switcher, receives the same position
            // once per 500 ms. The loop keeps running until stopPlayback removes it.
            final int position = VideoEndCardBanner.this.adStorage.getPosition();

            for (final TickListener listener : VideoEndCardBanner.this.timerListeners) {
                listener.onTick(position);
            }

            if (VideoEndCardBanner.this.handler != null) {
                VideoEndCardBanner.this.handler.postDelayed(VideoEndCardBanner.this.progressRunnable, 500);
            }
        }
    };

    public VideoEndCardBanner(final Activity activity, final AdFormat adFormat, final AdData adData,
                              final AdCallback adCallback) {
        super(activity, adFormat, adData, adCallback);
        // The constructor must build timerListeners, because onLayout adds to that list.
        this.initPresentationTimes();
    }

    private int getVideoDuration() {
        final VideoAsset videoAsset = (VideoAsset) this.adData.getAsset(AssetType.VIDEO);
        return videoAsset.getDuration();
    }
    private void initPresentationTimes() {
        this.presentationTimes = new ArrayList<Integer>();
        this.timerListeners = new ArrayList<TickListener>();

        // One entry is added per end card asset present, so the list can hold fewer than three. If
        // ENDCARD1 is absent, index 0 holds ENDCARD2's time.
        if (this.adData.hasAsset(AssetType.ENDCARD1)) {
            double time = this.adData.getFlagValue(EngageFlag.PRESENTATION_TIME1);
            this.presentationTimes.add((int) Math.floor(time));
        }
        if (this.adData.hasAsset(AssetType.ENDCARD2)) {
            double time = this.adData.getFlagValue(EngageFlag.PRESENTATION_TIME2);
            this.presentationTimes.add((int) Math.floor(time));
        }
        if (this.adData.hasAsset(AssetType.ENDCARD3)) {
            double time = this.adData.getFlagValue(EngageFlag.PRESENTATION_TIME3);
            this.presentationTimes.add((int) Math.floor(time));
        }

        // At least one end card asset is required: on an empty list get(0) throws
        // IndexOutOfBoundsException. A first time of 0 means the first card shows at once.
        if (this.presentationTimes.get(0) == 0) {
            this.currentEndCard = 0;
            // compute presentation times evenly over video duration
            int videoDuration = this.getVideoDuration();
            for (int i = 0; i < this.presentationTimes.size(); i++) {
                if (i > 0 && this.presentationTimes.get(i) == 0) {
                    // Only zero times after the first are spread evenly. Example: three cards all
                    // at 0 with a duration of 30000 become 0, 10000 and 20000. Nonzero times are
                    // kept.
                    int time = (int) Math.floor((i / (float) this.presentationTimes.size()) * videoDuration);
                    this.presentationTimes.set(i, time);
                }
            }
        } else {
            // With a nonzero first time no card is visible until the tick listener reaches that
            // time.
            this.currentEndCard = -1;
        }
    }

    @Override
    protected int getAdWidth() {
        return this.sizeConfig.getSize(SizeKey.BANNER_WIDTH);
    }

    @Override
    protected int getAdHeight() {
        return this.sizeConfig.getSize(SizeKey.BANNER_HEIGHT);
    }

    private ArrayList<ScalableImageView> createEndCards() {
        final AssetType[] endCardList = {AssetType.ENDCARD1, AssetType.ENDCARD2, AssetType.ENDCARD3};
        LayoutParams endCardLayoutParams;
        final ArrayList<ScalableImageView> endCards = new ArrayList<ScalableImageView>();
        ScalableImageView endCardImageView;

        for(final AssetType endCard : endCardList) {
            if(this.adData.hasAsset(endCard)) {
                // Each end card fills the width at banner height and is centered, so all of them
                // stack in the same place and visibility picks the one shown.
                endCardLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.getAdHeight());
                endCardLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                endCardImageView = this.createImageView(this.getAdWidth(),
                        this.getAdHeight(), endCardLayoutParams);
                endCardImageView.setBackgroundColor(Color.TRANSPARENT);
                this.loadImage(endCard, endCardImageView);
                endCards.add(endCardImageView);
            }
        }
        return endCards;
    }

    private void updateEndCardVisibility() {
        if(this.endCardViews != null) {
            for(int i = 0; i < this.endCardViews.size(); i++) {
                // Only the card at currentEndCard stays visible; with -1 every card is GONE.
                if(i == this.currentEndCard) {
                    this.endCardViews.get(i).setVisibility(RelativeLayout.VISIBLE);
                } else {
                    this.endCardViews.get(i).setVisibility(RelativeLayout.GONE);
                }
            }
        }
    }

    @Override
    public void onLayout(final RelativeLayout cardLayout) {
        super.onLayout(cardLayout);

        // border
        final LayoutParams videoBorderParams = new LayoutParams(this
                .sizeConfig.getSize(SizeKey.BANNER_VIDEO_WIDTH) + 2,
                this.sizeConfig.getSize(SizeKey.BANNER_VIDEO_HEIGHT) + 2);
        videoBorderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoBorderParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The border view is 2 larger in each direction and starts 1 further left, which leaves a
        // 1-pixel white frame around the video. Example: a 320 by 180 video at margin 10 gets a
        // 322 by 182 border at margin 9.
        videoBorderParams.leftMargin = this.sizeConfig.getSize(SizeKey.BANNER_VIDEO_MARGIN) - 1;

        final View videoBorderView = new View(this.activity);
        videoBorderView.setBackgroundColor(Color.WHITE);
        videoBorderView.setLayoutParams(videoBorderParams);

        // video
        final LayoutParams videoParams = new LayoutParams(
                this.sizeConfig.getSize(SizeKey.BANNER_VIDEO_WIDTH), this
                .sizeConfig.getSize(SizeKey.BANNER_VIDEO_HEIGHT));
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        videoParams.leftMargin = this.sizeConfig.getSize(SizeKey.BANNER_VIDEO_MARGIN);

        this.videoView = new SizedTextureView(this.activity, this.sizeConfig
                .getSize(SizeKey.BANNER_VIDEO_WIDTH), this.sizeConfig
                .getSize(SizeKey.BANNER_VIDEO_HEIGHT));
        this.videoView.setOnClickListener(this.clickListener);
        this.videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width,
                                                    final int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
                // Returning false tells TextureView that the SurfaceTexture is not released here,
                // and surface and surfaceReady are left unchanged.
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width,
                                                  final int height) {
                // If show already ran, the start is scheduled here; otherwise show schedules it
                // once started is set.
                VideoEndCardBanner.this.surface = new Surface(surface);
                VideoEndCardBanner.this.surfaceReady = true;
                if (VideoEndCardBanner.this.started) {
                    VideoEndCardBanner.this.scheduleVideoStart();
                }
            }
        });
        this.videoView.setLayoutParams(videoParams);

        // endcards
        this.endCardViews = this.createEndCards();
        this.updateEndCardVisibility();

        for(final ScalableImageView endCard : this.endCardViews) {
            cardLayout.addView(endCard);
            endCard.setOnClickListener(this.clickListener);
        }

        // The border and video are added after the end cards so RelativeLayout draws them on top
        // of the card images.
        ViewUtils.addViews(cardLayout, new View[] {videoBorderView, this.videoView});

        this.videoTracker = AudioPlayer.create(this.adData, this.adCallback);
        this.endCardTracker = EndCardTracker.create(this.adData, this.adCallback);

        // Tick listeners are called in the order added: video tracker, end card tracker, then the
        // end card switcher.
        this.timerListeners.add(this.videoTracker);
        this.timerListeners.add(this.endCardTracker);


        // update endcard position
        this.timerListeners.add(new TickListener() {

            @Override
            public void onTick(int position) {
                // Switches cards only while adStorage reports this ad playing.
                if (VideoEndCardBanner.this.adStorage != null && VideoEndCardBanner.this.adStorage.isPlaying(VideoEndCardBanner.this.adId)) {
                    int newEndCard = VideoEndCardBanner.this.currentEndCard;
                    // Picks the highest index whose start time has been reached. Example: times 0,
                    // 10000 and 20000 at position 12500 give index 1.
                    for (int i = 0, size = VideoEndCardBanner.this.presentationTimes.size(); i < size; i++) {
                        if (VideoEndCardBanner.this.presentationTimes.get(i) <= position) {
                            newEndCard = i;
                        }
                    }

                    if (newEndCard != VideoEndCardBanner.this.currentEndCard) {
                        final View newCard = endCardViews.get(newEndCard);
                        // The new card is made visible at alpha 0 so the fade-in starts from
                        // transparent.
                        ViewHelper.setAlpha(newCard, 0.0f);
                        newCard.setVisibility(RelativeLayout.VISIBLE);

                        // From the no-card state the old card is taken as card 0. If the new card
                        // is also 0 it only fades in, and nothing is hidden.
                        if(VideoEndCardBanner.this.currentEndCard == -1) {
                            VideoEndCardBanner.this.currentEndCard = 0;
                        }

                        // transition between endcards
                        final View oldCard = endCardViews.get(VideoEndCardBanner.this.currentEndCard);
                        // The new card fades in over 1000 ms while the old one, unless it is the
                        // new card itself, fades out and is set to GONE only when the fade-in
                        // ends. Both animators are kept so hide can cancel them.
                        VideoEndCardBanner.this.fadeInAnimator = ViewPropertyAnimator.animate(newCard).alpha(1.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                if (oldCard != newCard) {
                                    oldCard.setVisibility(RelativeLayout.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }
                        });

                        if (oldCard != newCard) {
                            VideoEndCardBanner.this.fadeOutAnimator = ViewPropertyAnimator.animate(oldCard).alpha(0.0f).setDuration(1000);
                        }
                        // The index is updated at once, before the animations finish, so the next
                        // tick compares against the new card.
                        VideoEndCardBanner.this.currentEndCard = newEndCard;
                    }
                }
            }

            @Override
            public void onPause() { }

            @Override
            public void onResume() { }

            @Override
            public void onDestroy() { }
        });

    }

    @Override
    public boolean show() {
        if (!super.show()) {
            return false;
        }
        // Set before the surface check so that a surface arriving later still triggers the start.
        this.started = true;
        // Starts only if the surface exists and this ad is not already playing; otherwise
        // onSurfaceTextureAvailable handles it.
        if (this.surfaceReady && !this.adStorage.isPlaying(this.adId)) {
            this.scheduleVideoStart();
        }
        return true;
    }

    @Override
    public boolean hide() {
        if (!super.hide()) {
            return false;
        }

        if (this.handler != null) {
            // Pending start and ready checks are dropped so nothing begins playing after the card
            // is hidden.
            this.handler.removeCallbacks(this.startVideoRunnable);
            this.handler.removeCallbacks(this.readyCheckRunnable);
        }

        if (this.fadeInAnimator != null) {
            this.fadeInAnimator.cancel();
            this.fadeInAnimator = null;
        }

        if (this.fadeOutAnimator != null) {
            this.fadeOutAnimator.cancel();
            this.fadeOutAnimator = null;
        }

        // pauseVideo stops adStorage and runs stopPlayback, which also removes the progress timer.
        if (this.started && this.adStorage.isPlaying(this.adId)) {
            this.pauseVideo();
        }

        // Cleared last, so any later prepared or surface callback sees the banner as not started
        // and does nothing.
        this.started = false;

        return true;
    }

    private void scheduleReadyCheck() {
        if (this.handler != null && this.started) {
            // Skipped once hidden, so a player that prepares after hide never starts the trackers.
            this.handler.postDelayed(this.readyCheckRunnable, 33);
        }
    }

    private void onVideoCompleted(final MediaPlayer mediaPlayer) {
        // Only playback state and timers stop here; the current end card stays on screen.
        this.stopPlayback();
    }

    protected void startPlayback() {
        // Posts the progress loop immediately, then plays both trackers.
        this.playing = true;
        if (this.handler != null) {
            this.handler.post(this.progressRunnable);
        }

        if(this.endCardTracker != null) {
            this.endCardTracker.play();
        }

        if(this.videoTracker != null) {
            this.videoTracker.play();
        }
    }

    protected void stopPlayback() {
        this.playing = false;

        if (this.timerListeners != null) {
            for (final TickListener listener : this.timerListeners) {
                listener.onPause();
            }
        }

        if (this.handler != null) {
            // The ready check is removed as well, so a stop during preparation cannot start
            // playback later.
            this.handler.removeCallbacks(this.readyCheckRunnable);
            this.handler.removeCallbacks(this.progressRunnable);
        }
    }

    protected boolean handleVideoError(final MediaPlayer mediaPlayer, final int what,
                                       final int extra) {
        if (this.playing) {
            this.stopPlayback();
        }
        // Returning true tells MediaPlayer the error was handled, so its OnCompletionListener is
        // not called as well.
        return true;
    }

    protected void scheduleVideoStart() {
        if (this.handler != null) {
            // Removing any pending start first means several requests within 300 ms lead to one
            // start.
            this.handler.removeCallbacks(this.startVideoRunnable);
            this.handler.postDelayed(this.startVideoRunnable, 300);
        }
    }

    protected void pauseVideo() {
        if (this.adStorage != null && this.adStorage.isPlaying(this.adId)) {
            // Does nothing unless this ad is playing, so hide or repeated calls stop the player at
            // most once.
            this.adStorage.stop(this.adId);
            this.stopPlayback();
        }
    }

    @Override
    public boolean resume() {
        if (!super.resume()) {
            return false;
        }

        // Forwarded only after the base resume succeeds.
        if (this.timerListeners != null && this.timerListeners.size() > 0) {
            for (final TickListener listener : this.timerListeners) {
                listener.onResume();
            }
        }
        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause()) {
            return false;
        }

        if (this.timerListeners != null && this.timerListeners.size() > 0) {
            for (final TickListener listener : this.timerListeners) {
                // After the base pause succeeds, each listener gets onDestroy; the end card
                // switcher's onDestroy does nothing.
                listener.onDestroy();
            }
        }
        return true;
    }

    @Override
    public int getPreferredWidth() {
        // The preferred size is the video area, while the end cards use the banner size from
        // getAdWidth and getAdHeight.
        return this.sizeConfig.getSize(SizeKey.BANNER_VIDEO_WIDTH);
    }

    @Override
    public int getPreferredHeight() {
        return this.sizeConfig.getSize(SizeKey.BANNER_VIDEO_HEIGHT);
    }
}
