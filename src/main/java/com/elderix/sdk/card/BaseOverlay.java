package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.DisplayScaler;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.ScreenLayout2;
import com.elderix.sdk.interaction.CountdownTextView;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.AudioPlayer;
import com.elderix.sdk.ui.VideoPlayer;

import java.util.ArrayList;

/**
 * Base of the full-screen video templates. onLayout builds the parts; a template adds the ones it
 * wants, in its own order, then addToLayout and finishLayout (or lays out the overlay itself):
 * background (the video over its cover image), the ad's icon, title and description, the skip and
 * close buttons, the countdown, a black fade that lifts when the video starts, and the overlay
 * that shows the replay button while paused or after the end. The video plays through the shared
 * player once the card is shown and its surface is there; ticks drive the countdown, the tracking
 * events and the template's own tick listener. Tapping the video pauses and resumes it.
 */
public abstract class BaseOverlay extends BaseAdView {

    /**
     * Lets an action through only while this card's video has started.
     */
    protected class Gate {
        public boolean allows(String id) {
            return id != null && id.equals(adId) && playbackStarted;
        }
    }

    /**
     * The layer over the video: shown while paused and after the end, with the replay button.
     */
    protected class OverlayView extends RelativeLayout {
        public OverlayView(Activity activity) {
            super(activity);
            setBackgroundColor(0x66000000);
            setVisibility(View.GONE);
        }

        public void showOverlay() {
            setVisibility(View.VISIBLE);
        }

        public void hideOverlay() {
            setVisibility(View.GONE);
        }

        public void toggle() {
            setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    protected ScreenLayout2 dimenResolver = null;
    protected DisplayScaler dimenResolverReplay = null;
    protected ScreenLayout dimenResolverSpacing = null;

    protected RelativeLayout background = null;
    protected View headerView = null;
    protected ImageView iconView = null;
    protected View frameView = null;
    protected View footerView = null;
    protected ImageView logoView = null;
    protected View contentView = null;
    protected View skipView = null;
    protected View closeView = null;
    protected TextView titleView = null;
    protected TextView descriptionView = null;
    protected View fadeView = null;
    protected OverlayView overlayView = null;
    protected CountdownTextView countdownView = null;
    protected boolean hasCountdown = false;

    protected boolean paused = false;
    protected boolean restartPending = false;
    protected Gate tapGate = new Gate();
    protected Gate displayRules = new Gate();
    protected TickListener tickListener = null;

    private TextureView textureView = null;
    private ImageView coverView = null;
    private Surface surface = null;
    private boolean shownNow = false;
    private boolean ticking = false;
    private boolean playbackStarted = false;
    private AudioPlayer tracker = null;
    private VideoPlayer videoTracker = null;

    public BaseOverlay(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, adType, adData, adCallback);
        this.dimenResolver = ScreenLayout2.getInstance(activity);
        this.dimenResolverReplay = DisplayScaler.getInstance(activity);
        this.dimenResolverSpacing = ScreenLayout.getInstance(activity);
        this.timerListeners = new ArrayList<TickListener>();
        this.hasCountdown = adData.hasAsset(AdData.AssetType.VIDEO) && adType != AdFormat.VIEW;
    }

    // ---- hooks a template gives ----

    /**
     * Size and place of the video; null lets it take getAdWidth x getAdHeight, centred.
     */
    protected abstract RelativeLayout.LayoutParams createLayoutParams();

    protected abstract RelativeLayout.LayoutParams createReplayLayoutParams();

    protected abstract View.OnClickListener createPauseClickListener();

    protected abstract View.OnClickListener createReplayClickListener();

    protected ImageButton createSkipButton() {
        return null;
    }

    protected ImageButton createReplayButton() {
        return null;
    }

    protected CountdownTextView createCountdownView() {
        return null;
    }

    protected void addCountdownView(ViewGroup containerView) {
    }

    protected int getBodyHeight() {
        return getAdHeight();
    }

    protected boolean usesFullWidth() {
        return false;
    }

    protected boolean isAutoHeight() {
        return false;
    }

    protected boolean hasEndCardOverlay() {
        return false;
    }

    /**
     * Whether the card closes by itself when its video has ended.
     */
    protected boolean isAutoCloseable() {
        return false;
    }

    /** The user paused the video. */
    protected void onPause() {
    }

    /** The user resumed the video, or it was replayed. */
    protected void onRestart() {
    }

    /** The video ended and the card went back to its start. */
    protected void onReset() {
    }

    /** The video starts again from the replay button. */
    protected void onReplay() {
    }

    protected void hideEndCards() {
    }

    // ---- layout ----

    @Override
    public void onLayout(RelativeLayout layout) {
        super.onLayout(layout);
        layout.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams params = createLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(usesFullWidth() ? RelativeLayout.LayoutParams.MATCH_PARENT : getAdWidth(),
                    isAutoHeight() ? getBodyHeight() : getAdHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        this.background = new RelativeLayout(this.activity);
        this.background.setLayoutParams(params);
        this.background.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.textureView = new TextureView(this.activity);
        this.textureView.setLayoutParams(fill);
        this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                surface = new Surface(texture);
                if (shownNow && !paused) {
                    play();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        this.background.addView(this.textureView);

        if (this.adData.hasAsset(AdData.AssetType.COVER)) {
            this.coverView = new ImageView(this.activity);
            this.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.coverView.setLayoutParams(new RelativeLayout.LayoutParams(fill));
            loadImage(AdData.AssetType.COVER, this.coverView);
            this.background.addView(this.coverView);
        }
        View.OnClickListener pause = createPauseClickListener();
        this.background.setOnClickListener(pause != null ? pause : this.clickListener);

        if (this.adData.hasAsset(AdData.AssetType.ICON)) {
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    this.dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_REPLAY_SZ), this.dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_REPLAY_SZ));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.leftMargin = iconParams.topMargin = getMargin();
            this.iconView = new ImageView(this.activity);
            this.iconView.setLayoutParams(iconParams);
            this.iconView.setOnClickListener(this.clickListener);
            loadImage(AdData.AssetType.ICON, this.iconView);
        }
        this.titleView = createText(AdData.AssetType.TITLE1, RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        this.descriptionView = createText(AdData.AssetType.DESC2, RelativeLayout.ALIGN_PARENT_BOTTOM, 0x0601);

        this.fadeView = new View(this.activity);
        this.fadeView.setLayoutParams(new RelativeLayout.LayoutParams(params));
        this.fadeView.setBackgroundColor(Color.BLACK);
        this.fadeView.setClickable(false);

        this.overlayView = new OverlayView(this.activity);
        this.overlayView.setLayoutParams(new RelativeLayout.LayoutParams(params));
        ImageButton replay = createReplayButton();
        if (replay == null) {
            replay = new ImageButton(this.activity);
            replay.setScaleType(ImageView.ScaleType.FIT_XY);
            replay.setLayoutParams(createReplayLayoutParams());
            replay.setBackgroundDrawable(this.imageLoader.loadDrawable("btn_play_nm.png"));
            replay.setOnTouchListener(ViewUtils.createTouchListener(this.imageLoader.loadDrawable("btn_play_at.png"), this.imageLoader.loadDrawable("btn_play_nm.png")));
            replay.setOnClickListener(createReplayClickListener());
        } else {
            replay.setVisibility(View.VISIBLE);
        }
        this.overlayView.addView(replay);

        this.skipView = createSkipButton();

        this.tracker = AudioPlayer.create(this.adData, this.adCallback);
        this.videoTracker = VideoPlayer.create(this.adData, this.adCallback);
        this.timerListeners.add(this.tracker);
        this.timerListeners.add(this.videoTracker);
    }

    private TextView createText(AdData.AssetType type, int rule, int id) {
        AdData.Asset asset = this.adData.getAsset(type);
        if (!(asset instanceof AdData.ElementStyle)) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = id == 0 ? this.dimenResolverSpacing.getSize(ScreenLayout.SizeKey.SP_REPLAY_MG_T) : 0;
        TextView text = new TextView(this.activity);
        if (id != 0) {
            text.setId(id);
        }
        text.setTextColor(Color.WHITE);
        text.setText(((AdData.ElementStyle) asset).getText());
        text.setLayoutParams(params);
        text.setOnClickListener(this.clickListener);
        return text;
    }

    /**
     * Adds what a template left out: countdown, overlay, fade, skip and close.
     */
    protected void addToLayout(ViewGroup layout) {
        addCountdownView(layout);
        ViewUtils.addViews(layout, new View[]{this.titleView, this.descriptionView, this.overlayView, this.fadeView, this.skipView, this.closeView});
    }

    /**
     * Lays the overlay and registers the template's tick listener.
     */
    protected void finishLayout() {
        layoutOverlay();
    }

    /**
     * Puts the overlay over the video and the countdown in the tick loop.
     */
    protected void layoutOverlay() {
        if (this.overlayView != null && this.background != null) {
            this.overlayView.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) this.background.getLayoutParams()));
            this.overlayView.bringToFront();
        }
        if (this.countdownView != null && !this.timerListeners.contains(this.countdownView)) {
            this.timerListeners.add(this.countdownView);
        }
        if (this.tickListener != null && !this.timerListeners.contains(this.tickListener)) {
            this.timerListeners.add(this.tickListener);
        }
    }

    protected ImageView createLogoView() {
        if (!this.adData.hasAsset(AdData.AssetType.ICON)) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = params.bottomMargin = getMargin();
        ImageView logo = new ImageView(this.activity);
        logo.setLayoutParams(params);
        loadImage(AdData.AssetType.ICON, logo);
        return logo;
    }

    /**
     * The close button; it closes through the activity's back handling.
     */
    protected View createCloseView() {
        if (this.adType == AdFormat.VIEW) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                this.dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.G_SKIP_WIDTH), this.dimenResolverReplay.getDimension(DisplayScaler.DimensionKey.G_SKIP_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton close = new ImageButton(this.activity);
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        close.setLayoutParams(params);
        close.setBackgroundDrawable(this.imageLoader.loadDrawable("btn_close_nm.png"));
        close.setOnTouchListener(ViewUtils.createTouchListener(this.imageLoader.loadDrawable("btn_close_at.png"), this.imageLoader.loadDrawable("btn_close_nm.png")));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        return close;
    }

    /**
     * Side margin of the card: the multi-offer border, none elsewhere.
     */
    protected int getMargin() {
        return this.adType == AdFormat.MULTIOFFER ? this.dimenResolverSpacing.getSize(ScreenLayout.SizeKey.MO_BD_SIDE_MG) : 0;
    }

    protected void attachView(AdData.AssetType type, ImageView view) {
        loadImage(type, view);
    }

    protected void bindAsset(AdData.AssetType type, ImageView view) {
        loadImage(type, view);
    }

    /**
     * Shadows along the top and bottom of the card.
     */
    protected void addShadows(ViewGroup layout) {
        int size = this.dimenResolverSpacing.getSize(ScreenLayout.SizeKey.CARD_BORDER_SZ);
        RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        View topShadow = new View(this.activity);
        topShadow.setLayoutParams(top);
        topShadow.setBackgroundDrawable(this.imageLoader.loadDrawable("shadow_top.9.png"));
        RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View bottomShadow = new View(this.activity);
        bottomShadow.setLayoutParams(bottom);
        bottomShadow.setBackgroundDrawable(this.imageLoader.loadDrawable("shadow_bottom.9.png"));
        ViewUtils.addViews(layout, new View[]{topShadow, bottomShadow});
    }

    // ---- playback ----

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!ticking || adStorage == null) {
                return;
            }
            int position = adStorage.getPosition();
            for (TickListener listener : new ArrayList<TickListener>(timerListeners)) {
                listener.onTick(position);
            }
            if (handler != null) {
                handler.postDelayed(this, 100);
            }
        }
    };

    protected void startTimer() {
        if (this.handler != null && !this.ticking) {
            this.ticking = true;
            this.handler.post(this.tick);
        }
    }

    protected void stopTimer() {
        this.ticking = false;
        if (this.handler != null) {
            this.handler.removeCallbacks(this.tick);
        }
    }

    protected void startTimers() {
        if (this.tracker != null) {
            this.tracker.start();
        }
        if (this.videoTracker != null) {
            this.videoTracker.start();
        }
        startTimer();
    }

    protected void stopTimers() {
        stopTimer();
        for (TickListener listener : this.timerListeners) {
            listener.onPause();
        }
    }

    /**
     * Back to the state before the first play: not paused, no replay pending, overlay hidden.
     */
    protected void resetState() {
        this.paused = false;
        this.restartPending = false;
        if (this.overlayView != null) {
            this.overlayView.hideOverlay();
        }
    }

    /**
     * Cover and fade shown again, countdown back at the full length.
     */
    protected void resetViews() {
        if (this.coverView != null) {
            this.coverView.setVisibility(View.VISIBLE);
        }
        if (this.fadeView != null) {
            this.fadeView.setVisibility(View.VISIBLE);
        }
        if (this.countdownView != null) {
            this.countdownView.onTick(0);
        }
    }

    /**
     * Plays the video again from its start.
     */
    protected void restartLoop() {
        this.restartPending = false;
        if (this.adStorage != null) {
            this.adStorage.stop(this.adId);
        }
        resetViews();
        play();
    }

    /**
     * The end card has slid away: the video plays again from its start.
     */
    protected void finishFadeIn() {
        restartLoop();
    }

    protected void pauseVideo() {
        stopTimer();
        if (this.adStorage != null) {
            this.adStorage.stop(this.adId);
        }
    }

    /**
     * Hides the overlay and plays the video again.
     */
    protected void dismiss() {
        if (this.overlayView != null) {
            this.overlayView.hideOverlay();
        }
        this.paused = false;
        onReplay();
        restartLoop();
    }

    private void play() {
        if (this.adStorage == null || this.surface == null || this.activity == null) {
            return;
        }
        AdData.Asset asset = this.adData.getAsset(AdData.AssetType.VIDEO);
        if (!(asset instanceof AdData.VideoAsset)) {
            return;
        }
        String file = AppInfo.getInstance(this.activity).getCreativePath() + ((AdData.VideoAsset) asset).getFileName();
        this.adStorage.play(this.adId, this.trackingUrl, this.adData, this.displayIndex, this.surface, 0f, file, false,
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onPlaybackStarted();
                            }
                        });
                    }
                },
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onPlaybackEnded();
                            }
                        });
                    }
                },
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Logger.warn("video error %d %d", what, extra);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onPlaybackEnded();
                            }
                        });
                        return true;
                    }
                }, null);
    }

    private void post(Runnable r) {
        if (this.handler != null) {
            this.handler.post(r);
        }
    }

    private void onPlaybackStarted() {
        this.playbackStarted = true;
        if (this.coverView != null) {
            this.coverView.setVisibility(View.GONE);
        }
        if (this.fadeView != null) {
            this.fadeView.setVisibility(View.GONE);
        }
        startTimers();
    }

    private void onPlaybackEnded() {
        stopTimer();
        if (this.tracker != null) {
            this.tracker.reset();
        }
        if (this.videoTracker != null) {
            this.videoTracker.reset();
        }
        this.playbackStarted = false;
        this.restartPending = true;
        onReset();
        if (this.overlayView != null && this.activity != null) {
            this.overlayView.showOverlay();
        }
        if (isAutoCloseable() && this.adCallback != null) {
            this.adCallback.onDismiss();
        }
    }

    @Override
    public boolean show() {
        if (!super.show()) {
            return false;
        }
        this.shownNow = true;
        if (this.surface != null && !this.paused) {
            play();
        }
        return true;
    }

    @Override
    public boolean hide() {
        if (!super.hide()) {
            return false;
        }
        this.shownNow = false;
        stopTimers();
        if (this.adStorage != null) {
            this.adStorage.stop(this.adId);
        }
        return true;
    }

    @Override
    public void onPaused() {
        pauseVideo();
        onPause();
    }

    @Override
    public void onResumed() {
        onRestart();
        if (this.shownNow && !this.restartPending) {
            play();
        }
    }

    @Override
    public void release() {
        stopTimer();
        super.release();
    }

    @Override
    public int getPreferredWidth() {
        return getAdWidth();
    }

    @Override
    public int getPreferredHeight() {
        return getAdHeight();
    }
}
