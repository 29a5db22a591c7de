/*
 * Shows a video ad card whose video renders into a TextureView, with a still cover image on top
 * until playback has really moved. The card can also flip into a larger, rotated copy when
 * onMessage gives it a direction. show() and the texture's surface-available callback can each
 * start playback through playRunnable, whichever comes second. The prepared callback then polls
 * with readyCheckRunnable until the position passes 100, after which progressRunnable sends the
 * position every 100 ms to each registered TickListener. One mute flag is shared by the inline and
 * expanded controls. Expanding moves the player output to a second Surface built by
 * TextureTransition's view factory, and collapsing moves it back.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.cache.VideoPlayer.OnCompleteListener;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.AudioPlayer;
import com.elderix.sdk.ui.VideoPlayer;
import com.elderix.sdk.util.TextureTransition;
import com.elderix.sdk.ui.view.ScalableImageView;
import com.elderix.sdk.ui.view.audio.SliceLayout;
import com.elderix.sdk.interaction.CountdownTextView;
import com.elderix.sdk.interaction.TouchTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The code expects this order: onLayout builds the views and players first, show() and hide() then
 * attach and detach playback, and release() tears down the animator and touch tracker.
 */
public class ExpandableVideoView extends BaseAdView {
    private AudioPlayer audioPlayer = null;
    private VideoPlayer videoPlayer = null;
    private String wifiTagPath = null;
    /**
     * Set once the inline texture hands over its surface; show() only starts playback when this is
     * true.
     */
    private boolean surfaceReady = false;
    /**
     * Starts true, so playback begins silent: playRunnable passes volume 0 while set and 1
     * otherwise, and isCloseable returns it directly.
     */
    private boolean muted = true;
    /**
     * True between onPlaybackStarted and onPlaybackPaused; onPlaybackError only posts a pause when
     * it is set.
     */
    private boolean playing = false;
    /**
     * True between show() and hide(); the surface callback, scheduleReadyCheck and
     * readyCheckRunnable all check it so that nothing starts or keeps polling while the card is
     * hidden.
     */
    private boolean attached = false;
    private TextureView textureView = null;
    private Surface surface = null;
    private ImageView coverImage = null;
    private RelativeLayout expandedLayout = null;
    /**
     * Holds controls from both the inline and the expanded layout, so a mute change updates every
     * copy of the horn and the wave.
     */
    private List<View> controlViews = new ArrayList<View>();
    /**
     * "NONE" means inline; "LEFT_SIDE_UP" and "RIGHT_SIDE_UP" choose the rotation, and any other
     * message collapses the card.
     */
    private String expandDirection = "NONE";
    /**
     * Set when the expanded texture's surface exists; animateExpand only redirects output when it
     * is true, and canAnimate reports it to TextureTransition.
     */
    private boolean expandedSurfaceReady = false;
    private Surface expandedSurface = null;
    private TextureTransition expandAnimator = null;
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * -1 means no height was derived; LayoutParams reads -1 as MATCH_PARENT, and addControls then
     * anchors the countdown to the bottom instead of the top.
     */
    private int coverHeight = 0;
    private View clickHint = null;
    /**
     * Kept so release() can clear its callback.
     */
    private TouchTracker clickRangeListener = null;

    public ExpandableVideoView(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, format, adData, adCallback);
        // These lists start empty for each instance because onLayout and addControls append every
        // player and control to them.
        this.timerListeners = new ArrayList<TickListener>();
        this.resizables = new ArrayList<Resizable>();
        // Read once; addControls adds the tag badge only when this path is non-empty.
        this.wifiTagPath = AdManager.getInstance((Context) this.activity).getWifiTagPath();
    }

    @Override
    public void onLayout(final RelativeLayout layout) {
        super.onLayout(layout);

        // when only the width is fixed, the height follows the cover's aspect ratio
        this.coverHeight = -1;
        int width = -1;
        // Example: layout width 720 with a 1280x720 cover gives 720 / 1280 * 720 = 405. A cover
        // width of 0 is skipped, which leaves both width and coverHeight at -1.
        if (layout.getLayoutParams() != null && layout.getLayoutParams().width > 0 && layout.getLayoutParams().height < 0) {
            AdData.CoverResource cover = (AdData.CoverResource) adData.getAsset(AdData.AssetType.COVER);
            if (cover != null && cover.getWidth() != 0) {
                int originWidth = cover.getWidth();
                int originHeight = cover.getHeight();
                width = layout.getLayoutParams().width;
                this.coverHeight = (int) (((float) width) / originWidth * originHeight);
            }
        }

        // One params object is shared by the texture and the cover so both cover exactly the same
        // area; -1 in either dimension means MATCH_PARENT.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(width, this.coverHeight);

        // Texture view
        this.textureView = new TextureView(activity);
        this.textureView.setLayoutParams(parentParams);
        this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
                surface = new Surface(surfaceTexture);
                surfaceReady = true;

                // If show() already ran, playback starts here; otherwise show() starts it later
                // because surfaceReady is now true.
                if (attached) {
                    triggerPlay();
                }

                // The animator is built only after the inline surface exists; until then onMessage
                // just records the direction.
                initExpandView();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) { return false; }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) { }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
        });

        // The click range comes from the layout size config and is passed to TouchTracker together
        // with the callbacks below.
        int clickRange = sizeConfig.getSize(ScreenLayout.SizeKey.CLICK_RANGE);

        this.clickRangeListener = new TouchTracker(clickRange, new TouchTracker.TouchCallback() {
            @Override
            public void onDown(View view) {
                showClickHint();
            }
            @Override
            public void onUp(View view) {
                hideClickHint();
            }
            @Override
            public void onCancel(View view) {
                hideClickHint();
            }
            @Override
            public void onMove(View view) { }
            @Override
            public void onDismiss(View view) {
                // performClick returns true when the layout has a click listener, so a card-level
                // click wins. Audio toggles only when no listener ran, touch is enabled and the
                // card is not expanded, because the expanded view handles its own taps.
                if (!layout.performClick() && touchEnabled && expandDirection.equals("NONE")) {
                    toggleAudioListener.onClick(view);
                }
            }
        });
        this.textureView.setOnTouchListener(this.clickRangeListener);

        // Image view
        this.coverImage = new ImageView(this.activity);
        this.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.coverImage.setLayoutParams(parentParams);
        // The cover stays visible until onPlaybackStarted hides it, and onPlaybackPaused shows it
        // again.
        loadImage(AdData.AssetType.COVER, this.coverImage);

        // Audio player
        this.audioPlayer = AudioPlayer.create(adData, adCallback);
        // Both players receive ticks from progressRunnable and pause notices from onPlaybackPaused
        // through timerListeners.
        this.timerListeners.add(this.audioPlayer);

        // Video player
        this.videoPlayer = VideoPlayer.create(adData, adCallback);
        this.timerListeners.add(this.videoPlayer);

        // The order of addView sets the stacking: texture at the bottom, then the controls, then
        // the cover, which hides the controls until playback starts, and the click hint on top.
        layout.addView(this.textureView);
        addControls(layout, false);
        layout.addView(this.coverImage);

        // closeCode is used as the hint's colour; at -1 no hint view exists, and showClickHint and
        // hideClickHint do nothing.
        if (this.closeCode != -1) {
            RelativeLayout.LayoutParams clickHintParams = new RelativeLayout.LayoutParams(width, this.coverHeight);
            this.clickHint = new View(this.activity);
            this.clickHint.setLayoutParams(clickHintParams);
            this.clickHint.setBackgroundColor(closeCode);
            this.clickHint.setVisibility(View.GONE);
            layout.addView(this.clickHint);
        }
    }

    private void initExpandView() {
        // TextureTransition gets the inline texture and the screen size, which the expansion
        // animates toward.
        this.expandAnimator = new TextureTransition(activity, textureView, sizeConfig.getSize(ScreenLayout.SizeKey.SCREEN_W), sizeConfig.getSize(ScreenLayout.SizeKey.SCREEN_H));
        this.expandAnimator.setViewFactory(new TextureTransition.ViewFactory() {
            @Override
            public RelativeLayout createView(ViewGroup parent, TextureView textureView, TextureTransition.Position position) {
                RelativeLayout.LayoutParams expandedViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                TextureView expandedView = new TextureView(activity);
                expandedView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // Only ACTION_DOWN toggles audio, and only while expanded; returning false
                        // leaves the event unconsumed.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && touchEnabled && !expandDirection.equals("NONE")) {
                            toggleAudioListener.onClick(v);
                        }

                        return false;
                    }
                });
                expandedView.setLayoutParams(expandedViewParams);
                expandedView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
                        expandedSurface = new Surface(surfaceTexture);
                        expandedSurfaceReady = true;

                        // onMessage may have run before this surface existed, and then no output
                        // was redirected. The current direction is applied again here, and "NONE"
                        // collapses.
                        if (!expandDirection.equals("NONE")) {
                            if (expandDirection.equals("LEFT_SIDE_UP")) {
                                animateExpand(TextureTransition.rotateTo);
                            } else if (expandDirection.equals("RIGHT_SIDE_UP")) {
                                animateExpand(TextureTransition.rotateFrom);
                            }
                        } else {
                            animateCollapse();
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });

                expandedLayout = new RelativeLayout(activity);

                // The container starts with the inline view's size and on-screen position, so the
                // expansion begins exactly over the card.
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(textureView.getWidth(), textureView.getHeight());
                containerParams.topMargin = position.y;
                containerParams.leftMargin = position.x;

                expandedLayout.setLayoutParams(containerParams);
                expandedLayout.addView(expandedView);
                // Passing true builds a separate set of FULL_SCREEN controls, registered in the
                // same lists as the inline ones.
                addControls(expandedLayout, true);

                // Scales only the FULL_SCREEN controls to the container's starting size. Example:
                // a 360 px wide texture on a 1080 px screen gives a width ratio of about 0.333.
                resizeViews((double) textureView.getWidth() / sizeConfig.getScreenWidth(), (double) textureView.getHeight() / sizeConfig.getScreenHeight(), Resizable.ResizeMode.FULL_SCREEN);

                parent.addView(expandedLayout);

                return expandedLayout;
            }

            @Override
            public boolean canAnimate() { return expandedSurfaceReady; }
        });
    }

    private void animateExpand(float rotateTo) {
        // If the expanded surface is not ready, output stays on the inline surface; the expanded
        // surface callback calls this method again once it is ready.
        if (expandedSurfaceReady) {
            adStorage.setSurface(expandedSurface);
        }

        expandAnimator.animateIn(rotateTo, accelerateInterpolator, new TextureTransition.AnimationCallback() {
            @Override
            public void onEnd() {
                if (expandedLayout != null) {
                    // The expanded layout becomes clickable only after the expand animation ends;
                    // animateCollapse clears the flag again.
                    expandedLayout.setClickable(true);
                }
            }

            @Override
            public void onStart() { }
        });
    }

    private void animateCollapse() {
        // Output returns to the inline surface before the collapse animation starts.
        adStorage.setSurface(surface);
        expandAnimator.animateOut(decelerateInterpolator, new TextureTransition.AnimationCallback() {
            @Override
            public void onEnd() {
                if (expandedLayout != null) {
                    expandedLayout.setClickable(false);
                }
            }

            @Override
            public void onStart() { }
        });
    }

    @Override
    public boolean show() {
        if (!super.show()) { return false; }

        this.attached = true;

        // Skipped when this ad is already playing, so a repeated show() does not restart the
        // video.
        if (this.surfaceReady && !this.adStorage.isPlaying(this.adId)) {
            triggerPlay();
        }

        return true;
    }

    @Override
    public boolean hide() {
        if (!super.hide()) { return false; }

        // Here onPaused mutes and resets the mute controls; the actual stop happens in
        // stopPlayback below.
        onPaused();

        // Drops any queued play or poll so neither fires after the card is hidden.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.playRunnable);
            this.handler.removeCallbacks(this.readyCheckRunnable);
        }

        // Stops only if show() had attached the card, which avoids stopping a session this view
        // never started.
        if (this.attached) {
            stopPlayback();
        }

        this.attached = false;
        return true;
    }

    @Override
    public void release() {
        super.release();

        if (expandAnimator != null) {
            expandAnimator.release();
            expandAnimator = null;
        }

        if (this.clickRangeListener != null) {
            this.clickRangeListener.clearListener();
            this.clickRangeListener = null;
        }

        // The error listener is cleared last, after the base class has released.
        this.errorListener = null;
    }

    protected Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing until the inline surface exists.
            if (adStorage == null || surface == null) { return; }

            // Stops an earlier session of this ad first, so play always starts fresh.
            if (adStorage.isPlaying(adId)) {
                adStorage.stop(adId);
            }

            AdData.VideoAsset videoAsset = (AdData.VideoAsset) adData.getAsset(AdData.AssetType.VIDEO);
            // The file path is the creative directory plus the video asset's file name; the volume
            // argument is 0 when muted and 1 otherwise.
            adStorage.play(adId, landingUrl, adData, displayIndex, surface, muted?0:1, AppInfo.getInstance(activity).getCreativePath() + videoAsset.getFileName(), canAutoPlay(),
                    preparedListener, completionListener, errorListener, new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            // Completion work is posted to the handler; both players are reset,
                            // and the video player restarts only when canAutoPlay returns true.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(videoPlayer != null) {
                                                videoPlayer.reset();
                                                if(canAutoPlay()) {
                                                    videoPlayer.start();
                                                }
                                            }

                                            if(audioPlayer != null) {
                                                audioPlayer.reset();
                                            }
                                        } catch (Exception e) {
                                            Logger.error(e);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Posting moves the work onto the handler's thread, and a failure is logged instead of
            // thrown back into the player.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scheduleReadyCheck();
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                });
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mediaPlayer) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onCompleted(mediaPlayer);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                });
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
            // Delegates so subclasses can change error handling by overriding onPlaybackError.
            return onPlaybackError(mediaPlayer, i, i2);
        }
    };

    private void scheduleReadyCheck() {
        if (this.handler != null && this.attached) {
            // 1000/30 is integer division, so the poll runs every 33 ms, about one frame at 30
            // fps.
            this.handler.postDelayed(this.readyCheckRunnable, 1000/30);
        }
    }

    private void onCompleted(MediaPlayer mediaPlayer) {
        // A finished video is treated like a pause: listeners are paused and the cover comes back.
        onPlaybackPaused();
    }

    /**
     * Subclasses may override this; true makes play request autoplay and makes completion restart
     * the video player.
     */
    protected boolean canAutoPlay() { return true; }

    /**
     * Reached only from readyCheckRunnable, once the position has passed 100.
     */
    protected void onPlaybackStarted() {
        this.playing = true;

        if (this.handler != null) {
            // Starts the 100 ms tick loop that drives the countdown, the wave and both players.
            this.handler.post(this.progressRunnable);
        }

        hideCover();

        if (this.videoPlayer != null) {
            this.videoPlayer.start();
        }

        if (this.audioPlayer != null) {
            this.audioPlayer.start();
        }
    }

    protected void onPlaybackPaused() {
        this.playing = false;

        if (this.timerListeners != null) {
            // Each timer listener, including both players and all countdown and wave copies,
            // receives onPause.
            for (TickListener listener : this.timerListeners) {
                listener.onPause();
            }
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(this.readyCheckRunnable);
            this.handler.removeCallbacks(this.progressRunnable);
        }

        // The cover returns over the last frame whenever playback pauses, completes or fails.
        showCover();
    }

    protected boolean onPlaybackError(MediaPlayer mediaPlayer, final int i, final int i2) {
        // A pause is posted only if playback had started; returning true reports the error as
        // handled to the caller.
        if (this.playing && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onPlaybackPaused();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        }

        return true;
    }

    private Runnable readyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Polling ends as soon as the card is detached or the handler is gone.
            if (adStorage == null || handler == null || !attached) { return; }

            // The cover is hidden only after the reported position passes 100. Until then the
            // check re-posts itself every 33 ms, for as long as the card stays attached.
            if (adStorage.isPlaying(adId) && adStorage.getPosition() > 100) {
                onPlaybackStarted();
            } else {
                handler.postDelayed(readyCheckRunnable, 1000/30);
            }
        }
    };

    protected Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the position once per tick and gives the same value to every listener, then
            // re-posts itself until onPlaybackPaused removes it.
            int position = adStorage.getPosition();

            if (timerListeners != null) {
                for (TickListener listener : timerListeners) {

                    listener.onTick(position);
                }
            }

            if (handler != null) {
                handler.postDelayed(this, 100);
            }
        }
    };

    protected void triggerPlay() {
        // Runs synchronously on the caller's thread instead of posting through the handler.
        this.playRunnable.run();
    }

    protected void stopPlayback() {
        if (this.adStorage != null) {
            this.adStorage.stop(this.adId);
            onPlaybackPaused();
        }
    }

    protected void addControls(RelativeLayout layout, boolean isFullScreen) {
        RelativeLayout.LayoutParams clickCTARemainViewParams = null;
        // The video asset's duration sets where the countdown starts.
        AdData.VideoAsset videoAsset = (AdData.VideoAsset) adData.getAsset(AdData.AssetType.VIDEO);
        CountdownTextView clickCTARemainView = new CountdownTextView(activity, videoAsset.getDuration(), sizeConfig.getSize(ScreenLayout.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE),
                isFullScreen ? Resizable.ResizeMode.FULL_SCREEN : Resizable.ResizeMode.NORMAL);

        if (this.touchEnabled) {
            clickCTARemainViewParams = new RelativeLayout.LayoutParams(sizeConfig.getSize(ScreenLayout.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), sizeConfig.getSize(ScreenLayout.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));

            // With a derived cover height the countdown sits near the cover's bottom, measured
            // from the top. Example: coverHeight 405, countdown height 40 and margin 12 give
            // topMargin 353.
            if (!isFullScreen && coverHeight >= 0) {
                clickCTARemainViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                clickCTARemainViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                clickCTARemainViewParams.topMargin = coverHeight - clickCTARemainViewParams.height - sizeConfig.getSize(ScreenLayout.SizeKey.CARD_V_COUNTDOWN_T_MG);
            } else {
                clickCTARemainViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                clickCTARemainViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                clickCTARemainViewParams.bottomMargin = sizeConfig.getSize(ScreenLayout.SizeKey.CARD_V_COUNTDOWN_T_MG);
            }

            clickCTARemainViewParams.leftMargin = sizeConfig.getSize(ScreenLayout.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN);
            clickCTARemainView.setLayoutParams(clickCTARemainViewParams);

            this.timerListeners.add(clickCTARemainView);
            this.resizables.add(clickCTARemainView);
            this.controlViews.add(clickCTARemainView);

            layout.addView(clickCTARemainView);

            SliceLayout.SliceSource sliceSource = createWaveStyle();

            // getSliceCount returns the wave height, which becomes the container's height here.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, sliceSource.getSliceCount());
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            containerParams.topMargin = sliceSource.getSliceOffset();
            containerParams.leftMargin = sliceSource.getSliceSpacing();

            SliceLayout sliceLayout = SliceLayout.create(activity, sliceSource, containerParams, isFullScreen?Resizable.ResizeMode.FULL_SCREEN:Resizable.ResizeMode.NORMAL);

            // The full-screen copy starts with the back images, the set that onResumed shows.
            if (isFullScreen) {
                sliceLayout.showBackImages();
            }

            this.timerListeners.add(sliceLayout);
            this.resizables.add(sliceLayout);
            this.controlViews.add(sliceLayout);
            layout.addView(sliceLayout);
        } else {
            int hornSize = sizeConfig.getSize(ScreenLayout.SizeKey.NATIVE_VIDEO_HORN_SIZE);

            RelativeLayout.LayoutParams audioParams = new RelativeLayout.LayoutParams(hornSize, hornSize);
            audioParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            audioParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ScalableImageView audioHorn = new ScalableImageView(activity, hornSize, hornSize, isFullScreen?Resizable.ResizeMode.FULL_SCREEN:Resizable.ResizeMode.NORMAL);
            // Ids 100 and 101 tell the full-screen horn from the inline one; the countdown's
            // RIGHT_OF rule and onPaused/onResumed find the horns by these ids.
            audioHorn.setId(isFullScreen? 100 : 101);
            audioHorn.setLayoutParams(audioParams);
            // The first icon follows the current mute state, so an expanded copy made later
            // matches the inline one.
            audioHorn.setBackgroundDrawable(this.imageLoader.loadDrawable(muted? "stream_audio_off.png" : "stream_audio_on.png"));
            audioHorn.setOnClickListener(this.toggleAudioListener);

            this.resizables.add(audioHorn);
            this.controlViews.add(audioHorn);
            layout.addView(audioHorn);

            RelativeLayout.LayoutParams clickRemainCTAParams = new RelativeLayout.LayoutParams(sizeConfig.getSize(ScreenLayout.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), sizeConfig.getSize(ScreenLayout.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
            clickRemainCTAParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            clickRemainCTAParams.addRule(RelativeLayout.RIGHT_OF, isFullScreen?100:101);
            clickRemainCTAParams.topMargin = sizeConfig.getSize(ScreenLayout.SizeKey.NATIVE_VIDEO_HORN_COUNDOWN_TOP_MARGIN);
            // The negative left margin pulls the countdown back over the horn's right edge by that
            // configured size.
            clickRemainCTAParams.leftMargin = -sizeConfig.getSize(ScreenLayout.SizeKey.NATIVE_VIDEO_HORN_MARGIN_RIGHT);
            clickCTARemainView.setLayoutParams(clickRemainCTAParams);

            this.timerListeners.add(clickCTARemainView);
            this.resizables.add(clickCTARemainView);
            this.controlViews.add(clickCTARemainView);

            layout.addView(clickCTARemainView);
        }

        // The tag badge is added to both layouts whenever a wifi tag path was configured.
        if (!StringUtils2.isEmpty(wifiTagPath)) {
            int imageTagW = sizeConfig.getSize(ScreenLayout.SizeKey.M_TAG_W);
            int imageTagH = sizeConfig.getSize(ScreenLayout.SizeKey.MQ_TAG_H);

            RelativeLayout.LayoutParams wifiTagParams = new RelativeLayout.LayoutParams(imageTagW, imageTagH);
            wifiTagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            wifiTagParams.topMargin = sizeConfig.getSize(ScreenLayout.SizeKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
            wifiTagParams.rightMargin = sizeConfig.getSize(ScreenLayout.SizeKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);

            ScalableImageView imageCode = createImageView(imageTagW, imageTagH, wifiTagParams, isFullScreen?Resizable.ResizeMode.FULL_SCREEN:Resizable.ResizeMode.NORMAL);
            imageCode.setBackgroundDrawable(this.imageLoader.loadDrawable("wifi_tag.png"));
            // The badge is drawn at 80% opacity.
            ViewHelper.setAlpha(imageCode, 0.8f);

            this.resizables.add(imageCode);
            this.controlViews.add(imageCode);
            layout.addView(imageCode);
        }
    }

    // scales every resizable view of the given mode by the given ratios
    private void resizeViews(double widthRatio, double heightRatio, Resizable.ResizeMode mode) {
        // Only controls created with the matching mode are scaled, so the inline controls keep
        // their size while the card expands.
        for (Resizable resizable : this.resizables) {
            if (resizable.getMode() == mode) {
                resizable.setSize(widthRatio, heightRatio);
            }
        }
    }

    private SliceLayout.SliceSource createWaveStyle() {
        // Each getter maps to one layout size key or one bundled image, and each value is read
        // fresh from sizeConfig on every call.
        return new SliceLayout.SliceSource() {
            @Override
            public int getSliceCount() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getSliceSpacing() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
            }

            @Override
            public int getSliceOffset() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
            }

            @Override
            public int getTopOffset() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
            }

            @Override
            public int getHeight() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
            }

            @Override
            public int getWidth() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getTopSliceHeight() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getLeftOffset() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
            }

            @Override
            public Drawable getTopImage() {
                return imageLoader.loadDrawable("stream_eq_shadow_top.png");
            }

            @Override
            public Drawable getBottomImage() {
                return imageLoader.loadDrawable("stream_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getMiddleImage() {
                return imageLoader.loadDrawable("stream_eq_on.png");
            }

            @Override
            public Drawable getFlippedMiddleImage() {
                return imageLoader.loadDrawable("stream_eq_off.png");
            }
        };
    }

    @Override
    public boolean isCloseable() { return muted; }

    @Override
    public void onPaused() {
        // Forces mute; the player is told only while this ad is playing, and the muted flag
        // carries the state into the next play.
        this.muted = true;

        if (this.adStorage != null && this.adStorage.isPlaying(this.adId)) {
            this.adStorage.setMuted(muted);
        }

        // Every wave returns to its front images and each horn (id 100 or 101) gets the muted
        // icon; other controls are left alone.
        for (View view : controlViews) {
            if (view instanceof SliceLayout) {
                ((SliceLayout) view).showFrontImages();
            } else if (view.getId() == 100 || view.getId() == 101) {
                view.setBackgroundDrawable(imageLoader.loadDrawable("stream_audio_off.png"));
            }
        }
    }

    @Override
    public void onResumed() {
        // Unmutes; as in onPaused, the player is updated only while this ad is playing.
        this.muted = false;

        if (this.adStorage != null && this.adStorage.isPlaying(this.adId)) {
            this.adStorage.setMuted(muted);
        }

        for (View view : controlViews) {
            if (view instanceof SliceLayout) {
                ((SliceLayout) view).showBackImages();
            } else if (view.getId() == 100 || view.getId() == 101) {
                view.setBackgroundDrawable(imageLoader.loadDrawable("stream_audio_on.png"));
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Null and repeated directions are ignored, so the same message twice does not restart an
        // animation.
        if (message != null && !expandDirection.equals(message)) {
            expandDirection = message;

            // Before the animator exists, only the direction is stored; the expanded surface
            // callback applies it later.
            if (expandAnimator == null) {
                return;
            }

            if (expandDirection.equals("LEFT_SIDE_UP")) {
                animateExpand(TextureTransition.rotateTo);
            } else if (expandDirection.equals("RIGHT_SIDE_UP")) {
                animateExpand(TextureTransition.rotateFrom);
            } else {
                // Any message other than the two rotation directions collapses the card back
                // inline.
                animateCollapse();
            }
        }
    }

    private void showClickHint() {
        if (this.clickHint != null) {
            this.clickHint.setVisibility(View.VISIBLE);
        }
    }

    private void hideClickHint() {
        if (this.clickHint != null) {
            this.clickHint.setVisibility(View.GONE);
        }
    }

    protected void showCover() {
        // Null before onLayout has run, which makes this a no-op.
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    protected void hideCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener toggleAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored while storage exists but this ad is not playing; otherwise the flag
            // flips and the matching callback and control update run.
            if (adStorage == null || adStorage.isPlaying(adId)) {
                muted = !muted;

                if(muted) {
                    if(adCallback != null) {
                        adCallback.onMute();
                    }

                    onPaused();
                } else {
                    if(adCallback != null) {
                        adCallback.onUnmute();
                    }

                    onResumed();
                }
            }
        }
    };

    @Override
    public int getPreferredWidth() {
        // Returns -1 (MATCH_PARENT) when no fixed width was given, and 0 before onLayout has
        // created the cover.
        return (this.coverImage != null && this.coverImage.getLayoutParams() != null)?this.coverImage.getLayoutParams().width:0;
    }

    @Override
    public int getPreferredHeight() {
        return (this.coverImage != null && this.coverImage.getLayoutParams() != null)?this.coverImage.getLayoutParams().height:0;
    }

    /**************************************************************************
     *                                                                        *
     * ExpandableVideoView Factory                                            *
     *                                                                        *
     *************************************************************************/

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat format, AdData adData, AdCallback callback) {
            // Each call builds a new, independent view; nothing is cached.
            ExpandableVideoView adView = new ExpandableVideoView(activity, format, adData, callback);
            return adView;
        }
    }
}
