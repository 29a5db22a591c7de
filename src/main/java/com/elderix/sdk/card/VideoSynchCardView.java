/*
 * Plays a video ad with up to three image end cards under it and switches cards as playback
 * reaches each card's presentation time. The constructor builds the list of times from the
 * end-card assets and flags. onLayout then creates the card views, stacks them with the other ad
 * views and installs a tick listener that advances currentCard and animates each change. Cards
 * after the first fade in, while the last of several flips in over a white backdrop. After the
 * last card the view waits for a tick below 1000 and then wraps back to the first card. onReset
 * and onReplay cancel any running animation and return to card 0; only replay restarts the timers.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.EngageFlag;
import com.elderix.sdk.model.AdData.VideoAsset;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ScalableImageView;

import java.util.ArrayList;

public class VideoSynchCardView extends ReplayOverlay
{
    /**
     * Holds one entry per end-card asset that is present, in ENDCARD1..3 order, so index i matches
     * endCards index i. If ENDCARD1 is missing, ENDCARD2's time sits at index 0.
     */
    private ArrayList<Integer> presentationTimes = null;
    private ArrayList<ScalableImageView> endCards = null;
    /**
     * A white view the size of one card, placed beneath the cards. It stays invisible until the
     * flip to the last card starts.
     */
    private View backdrop = null;
    /**
     * The most recent card animation, kept so that a reset or replay can cancel it. It is null
     * until the first card change.
     */
    private ViewPropertyAnimator cardAnimator = null;

    /**
     * Set once the last card is showing. While it is true, ticks are ignored until one below 1000
     * restarts from card 0.
     */
    private boolean wrapPending = false;
    /**
     * Index into endCards of the card being shown, or -1 when the ad has no end cards; in that
     * case ticks change nothing.
     */
    private int currentCard = -1;

    public VideoSynchCardView(Activity host, AdFormat adFormat, AdData ad, CardFactory.AdCallback callback)
    {
        super(host, adFormat, ad, callback);

        initPresentationTimes();
    }

    /**
     * Casts the VIDEO asset without a check, so it fails if that asset is absent or of another
     * type. It is only reached when at least one end card exists.
     */
    private int getVideoDuration()
    {
        VideoAsset videoAsset = (VideoAsset)adData.getAsset(AssetType.VIDEO);
        return videoAsset.getDuration();
    }

    @Override
    protected boolean hasEndCardOverlay()
    {
        return true;
    }

    /**
     * The first card's time is used as given, even when it is zero. Any later card whose flag
     * floors to 0 gets an evenly spaced time instead. Example: three cards, duration 30000, second
     * flag 0 gives floor(1/3 * 30000) = 10000; a third flag of 0 would give 20000.
     */
    private void initPresentationTimes()
    {
        presentationTimes = new ArrayList<Integer>();
        if (adData.hasAsset(AssetType.ENDCARD1))
            presentationTimes.add((int)Math.floor(adData.getFlagValue(EngageFlag.PRESENTATION_TIME1)));
        if (adData.hasAsset(AssetType.ENDCARD2))
            presentationTimes.add((int)Math.floor(adData.getFlagValue(EngageFlag.PRESENTATION_TIME2)));
        if (adData.hasAsset(AssetType.ENDCARD3))
            presentationTimes.add((int)Math.floor(adData.getFlagValue(EngageFlag.PRESENTATION_TIME3)));

        if (presentationTimes.size() > 0) {
            currentCard = 0;

            int videoDuration = getVideoDuration();
            for (int i = 0; i < presentationTimes.size(); ++i) {
                if (i > 0 && presentationTimes.get(i) == 0) {
                    presentationTimes.set(i, (int)Math.floor(i / (float)presentationTimes.size() * videoDuration));
                }
            }
        } else {
            currentCard = -1;
        }
    }

    /**
     * Picks the body height for the ad's format from the size table. Any adType other than the
     * three handled here yields 0.
     */
    @Override
    protected int getAdHeight()
    {
        int bodyHeight = 0;

        switch (adType) {
            case MULTIOFFER: {
                bodyHeight = sizeConfig.getSize(ScreenLayout.SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
            } break;

            case SPLASH: {
                bodyHeight = sizeConfig.getSize(ScreenLayout.SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
            } break;

            case VIEW: {
                bodyHeight = sizeConfig.getSize(ScreenLayout.SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
            } break;
        }

        return bodyHeight;
    }

    /**
     * Height of one end card and of the backdrop, chosen by format in the same way as getAdHeight.
     * It is 0 for formats not handled here.
     */
    private int getCardHeight()
    {
        int cardHeight = 0;

        switch (adType) {
            case MULTIOFFER: {
                cardHeight = sizeConfig.getSize(ScreenLayout.SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
            } break;

            case SPLASH: {
                cardHeight = sizeConfig.getSize(ScreenLayout.SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
            } break;

            case VIEW: {
                cardHeight = sizeConfig.getSize(ScreenLayout.SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);
            } break;
        }

        return cardHeight;
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = params.rightMargin = getMargin();
        return params;
    }

    /**
     * Builds one bottom-aligned image view per end-card asset that is present, in ENDCARD1..3
     * order, so list positions match presentationTimes. Each card uses the same clickListener as
     * the rest of the ad.
     */
    private ArrayList<ScalableImageView> createEndCards()
    {
        AssetType[] types = {AssetType.ENDCARD1, AssetType.ENDCARD2, AssetType.ENDCARD3};

        int cardWidth = getAdWidth();
        int cardHeight = getCardHeight();

        ArrayList<ScalableImageView> endcards = new ArrayList<ScalableImageView>();
        for (AssetType type : types) {
            if (adData.hasAsset(type)) {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                cardHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.leftMargin = params.rightMargin = getMargin();
                ScalableImageView imageView = createImageView(cardWidth, cardHeight, params);
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(clickListener);
                loadImage(type, imageView);
                endcards.add(imageView);
            }
        }

        return endcards;
    }

    @Override
    protected boolean isAutoCloseable()
    {
        return true;
    }

    @Override
    public void onLayout(RelativeLayout layout)
    {
        super.onLayout(layout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            getCardHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.leftMargin = params.rightMargin = getMargin();

        backdrop = new View(activity);
        backdrop.setBackgroundColor(Color.WHITE);
        backdrop.setVisibility(View.INVISIBLE);
        backdrop.setLayoutParams(params);

        // The cards must exist before showCurrentEndCard runs, because it hides every card except
        // currentCard.
        endCards = createEndCards();
        showCurrentEndCard();

        // closeView is created here because the addViews call below needs it.
        closeView = createCloseView();

        // The order of adding sets the drawing order: background and backdrop at the bottom, then
        // the cards, then header, content, footer, skip and close on top.
        ViewUtils.addViews(layout, new View[] { background, backdrop });
        for (ScalableImageView iv : endCards)
            layout.addView(iv);
        ViewUtils.addViews(layout, new View[] { headerView, contentView, footerView, skipView, closeView });

        addShadows(layout);

        // Acts on a tick only while the display rules allow this ad. Example with times [0, 10000,
        // 20000] and three cards: at tick 10000 card 1 fades in, and card 0 is hidden when the
        // fade ends. At 20000 card 2 flips in. wrapPending is then set, and ticks are ignored
        // until one below 1000 shows card 0 again.
        tickListener = new TickListener() {
            @Override
            public void onTick(int tick) {
                if (displayRules != null &&
                    displayRules.allows(adId)) {

                    if (currentCard != -1) {
                        // Reaching the last card arms the wrap. This check also keeps the
                        // currentCard + 1 lookup below within the list.
                        if (currentCard == endCards.size() - 1) {
                            wrapPending = true;
                        }

                        if (wrapPending) {
                            // Only a tick under 1000 ends the wait, jumping straight back to card
                            // 0 with no animation. Higher ticks return early.
                            if (tick < 1000) {
                                currentCard = 0;
                                wrapPending = false;
                                showCurrentEndCard();
                                return;
                            } else {
                                return;
                            }
                        }

                        int nextPT = presentationTimes.get(currentCard + 1);
                        if (tick >= nextPT) {

                            // Advances by at most one card per tick, even when the tick has passed
                            // several presentation times.
                            ++currentCard;

                            // The last of two or more cards flips in: the previous card turns 90
                            // degrees away, then the next card, set at 90 degrees, turns back to
                            // 0. A single card never gets here, because its wrap check has already
                            // returned.
                            if (currentCard == endCards.size() - 1 && endCards.size() != 1) {
                                backdrop.setVisibility(View.VISIBLE);

                                final View next = endCards.get(currentCard);
                                final View previous = endCards.get(currentCard - 1);

                                cardAnimator = ViewPropertyAnimator.animate(previous)
                                        .rotationBy(-90f).setDuration(800)
                                        .setListener(new AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                // Keeps the next card hidden and turned until the
                                                // first half of the flip ends.
                                                next.setVisibility(View.GONE);
                                                ViewHelper.setRotation(next, 90f);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Sets the previous card back to 0 degrees so it
                                                // shows upright after a wrap to card 0.
                                                previous.setVisibility(View.GONE);
                                                ViewHelper.setRotation(previous, 0f);

                                                next.setVisibility(View.VISIBLE);
                                                // Replaces cardAnimator, so a later cancel stops
                                                // this second half of the flip rather than the first
                                                // half, which has already ended.
                                                cardAnimator = ViewPropertyAnimator.animate(next)
                                                        .rotationBy(-90f).setDuration(800)
                                                        .setListener(new AnimatorListener() {
                                                            @Override
                                                            public void onAnimationStart(Animator animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                                // On cancel, the outgoing card is straightened and
                                                // the incoming one is hidden.
                                                ViewHelper.setRotation(previous, 0f);

                                                next.setVisibility(View.GONE);
                                                ViewHelper.setRotation(next, -90f);
                                            }
                                        });
                            } else {
                                // Any other change fades the new card in from fully transparent
                                // over 1500. The previous card stays visible until the fade ends.
                                final View cv = endCards.get(currentCard);
                                ViewHelper.setAlpha(cv, 0.0f);
                                cv.setVisibility(View.VISIBLE);

                                cardAnimator = ViewPropertyAnimator.animate(cv)
                                        .alpha(1.0f).setDuration(1500)
                                        .setListener(new AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    // Reads currentCard as it stands when the fade ends
                                                    // and hides the card just before it. Card 0 has
                                                    // nothing before it to hide.
                                                    if (currentCard > 0)
                                                        endCards.get(currentCard - 1).setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {
                                                }
                                            });
                            }
                        }
                    }
                }
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onDestroy() {
            }
        };

        // Called last, once all views and the tick listener are in place.
        this.finishLayout();
    }

    /**
     * Shows only the card at currentCard; when currentCard is -1, every card is hidden. Does
     * nothing before onLayout has created the cards.
     */
    private void showCurrentEndCard()
    {
        if (endCards != null) {
            for (int i = 0; i < endCards.size(); ++i) {
                if (i == currentCard) {
                    endCards.get(i).setVisibility(View.VISIBLE);
                } else {
                    endCards.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Locks on the animator object itself while cancelling. Does nothing if no card change has
     * been animated yet.
     */
    private void cancelCardAnimation()
    {
        if (cardAnimator != null) {
            synchronized (cardAnimator) {
                cardAnimator.cancel();
            }
        }
    }

    /**
     * Stops the timers and leaves the view on card 0 without starting them again. Clearing
     * wrapPending means the next run advances through the cards normally.
     */
    @Override
    protected void onReset()
    {
        super.onReset();

        cancelCardAnimation();

        stopTimers();
        resetViews();

        wrapPending = false;

        // reset current card
        if (presentationTimes.size() > 0) {
            currentCard = 0;
        } else {
            currentCard = -1;
        }

        showCurrentEndCard();
    }

    /**
     * Unlike onReset, this hides the end cards before resetting the views and starts the timers
     * again at the end.
     */
    @Override
    protected void onReplay()
    {
        super.onReplay();

        cancelCardAnimation();

        hideEndCards();
        resetViews();

        // reset current card
        if (presentationTimes.size() > 0) {
            currentCard = 0;
        } else {
            currentCard = -1;
        }

        showCurrentEndCard();

        startTimers();
    }

    public static class VideoSynchCardFactory implements CardFactory
    {
        @Override
        public BaseAdView create(Activity host, AdFormat adFormat, AdData ad, AdCallback callback) {
            return new VideoSynchCardView(host, adFormat, ad, callback);
        }
    }
}
