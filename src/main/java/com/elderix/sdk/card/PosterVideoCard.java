package com.elderix.sdk.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.ui.AudioPlayer;
import com.elderix.sdk.ui.VideoPlayer;
import com.elderix.sdk.ui.view.ScalableImageView;
import com.elderix.sdk.ui.view.audio.SliceLayout;
import com.elderix.sdk.interaction.CountdownTextView;
import com.elderix.sdk.interaction.FadingTextView;

/**
 * Engage card variant with its own poster width, bottom-left countdown, top-left audio wave and an
 * optional marquee label.
 */
public class PosterVideoCard extends EngageCard {

    private FadingTextView marqueeLabel = null;

    public PosterVideoCard(Activity activity, AdFormat adFormat, AdData adData, CardFactory.AdCallback adCallback) {
        super(activity, adFormat, adData, adCallback);
        // Overrides the card width before computing the height, so contentHeight is based on the
        // poster width.
        this.cardWidth = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_POSTER_BD_W);
        this.getDefaultCardHeight();
    }

    @Override
    protected SliceLayout createAudioWave() {
        final SliceLayout.SliceSource source = this.createWaveStyle();
        // Height of the wave is the slice count value, here CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, source.getSliceCount());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = source.getSliceOffset();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = source.getSliceSpacing();

        final SliceLayout s = SliceLayout.create(this.activity, source, layoutParams, Resizable.ResizeMode.NORMAL);
        // Uses clickListener2, not the listener the other card views use.
        s.setOnClickListener(clickListener2);

        return s;
    }

    private int getSideMargin() {
        return this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN);
    }

    @Override
    protected CountdownTextView createCountdownView() {
        // Countdown view height reuses the text size value as its height.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH), this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = this.getSideMargin();
        params.bottomMargin = this.getSideMargin();

        final CountdownTextView countdownView = new CountdownTextView(
                this.activity,
                ((AdData.VideoAsset)this.adData.getAsset(AdData.AssetType.VIDEO)).getDuration(),
                this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE)
        );
        countdownView.setLayoutParams(params);

        return countdownView;
    }

    @Override
    protected int computeCardHeight() {
        // Poster cards have no bottom offset, so the card height is exactly the scaled video
        // height.
        this.bottomOffset = 0;

        return this.contentHeight;
    }

    /**
     * Does not call the superclass method; it builds the container, countdown, wave, engage area
     * and marquee itself.
     */
    @Override
    protected void onCardCreated(RelativeLayout videoHolder) {
        // Recomputed here so contentHeight reflects the poster width set in the constructor.
        this.getDefaultCardHeight();
        this.mainImageView = this.createCoverView();

        this.container = this.createVideoLayout(this.videoTextureView);

        this.countdownView = this.createCountdownView();
        this.container.addView(this.countdownView);
        this.timerListeners.add(this.countdownView);

        this.contentHolder = this.createAudioWave();
        // Given id 5000 so the marquee tag can be placed RIGHT_OF it in addMarquee.
        contentHolder.setId(5000);
        this.container.addView(this.contentHolder);
        this.timerListeners.add(this.contentHolder);

        this.engageView = this.createEngageView();
        if(this.engageView != null) {
            this.engageView.setOnClickListener(this.clickListener);
            container.addView(this.engageView);
        }

        // Must run after the wave exists, since both the tag and the label reference contentHolder.
        this.addMarquee();
        if(this.tagView != null) {
            this.container.addView(this.tagView);
            this.timerListeners.add(this.tagView);
        }
        if(this.marqueeLabel != null) {
            this.container.addView(this.marqueeLabel);
            this.timerListeners.add(this.marqueeLabel);
        }

        ViewUtils.addViews(videoHolder, new View[]{this.container, this.mainImageView});

        this.effectView = AudioPlayer.create(this.adData, this.adCallback);
        this.timerListeners.add(this.effectView);

        this.statusView = VideoPlayer.create(this.adData, this.adCallback);
        this.timerListeners.add(this.statusView);
    }

    /**
     * Builds the tag and label only when marquee text is non-empty; otherwise both stay null and
     * are skipped.
     */
    private void addMarquee() {
        String text = AdManager.getInstance((Context) this.activity).getMarqueeText();
        if(!StringUtils2.isEmpty(text)) {
            final int marqueeWidth = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH);
            final int tagWidth = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH);
            final int tagHeight = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT);
            final int tagLeft = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT);
            final int tagTop = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP);
            final int fontSize = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE);
            final int padding = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING);
            final int paddingRight = this.sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT);

            // Tag sits to the right of the view with id 5000, the audio wave.
            this.tagView = this.createTag(tagWidth, tagHeight, tagLeft, tagTop, 5000);
            this.marqueeLabel = this.createLabel(text, new View[]{this.tagView, this.contentHolder}, marqueeWidth, fontSize, padding, paddingRight);
        }
    }

    protected ScalableImageView createTag(int width, int height, int marginLeft, int marginTop, int viewId) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        params.addRule(RelativeLayout.RIGHT_OF, viewId);

        final ScalableImageView view = this.createImageView(width, height, params);
        view.setBackgroundDrawable(this.imageLoader.loadDrawable("wifi_tag.png"));

        // Starts fully transparent.
        ViewHelper.setAlpha(view, 0.0f);

        return view;
    }

    protected FadingTextView createLabel(String text, View[] childViews, int width, int fontSize, int padding, int paddingRight) {
        FadingTextView view = new FadingTextView(this.activity);
        view.childViews = childViews;
        view.setBackgroundDrawable(this.imageLoader.loadDrawable("bg_label.png"));
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        view.setPadding(padding, padding, paddingRight, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        // WRAP_CONTENT width keeps the text on one line; a fixed width lets it wrap.
        if(width == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            view.setSingleLine(true);
        }

        return view;
    }

    protected SliceLayout.SliceSource createWaveStyle() {
        SliceLayout.SliceSource source = new SliceLayout.SliceSource() {
            @Override
            public int getSliceCount() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getSliceSpacing() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getSliceOffset() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
            }

            @Override
            public int getTopOffset() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT);
            }

            @Override
            public int getHeight() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT);
            }

            @Override
            public int getWidth() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getTopSliceHeight() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public int getLeftOffset() {
                return sizeConfig.getSize(ScreenLayout.SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
            }

            @Override
            public Drawable getTopImage() {
                return imageLoader.loadDrawable("splash_eq_shadow_top.png");
            }

            @Override
            public Drawable getBottomImage() {
                return imageLoader.loadDrawable("splash_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getMiddleImage() {
                return imageLoader.loadDrawable("splash_eq_on.png");
            }

            @Override
            public Drawable getFlippedMiddleImage() {
                return imageLoader.loadDrawable("splash_eq_off.png");
            }
        };

        return source;
    }

    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat adFormat, AdData adData, AdCallback adCallback) {
            return new PosterVideoCard(activity, adFormat, adData, adCallback);
        }
    }
}
