/*
 * Builds a banner card inside a container the caller supplies, and keeps the card's width and
 * height in step with the bordered flag and the width offered. onLayoutSized runs the steps in
 * order: onFlagChanged settles cardWidth, layoutCard sizes the card from computeCardHeight,
 * applyPadding puts padding on the card or on its container, and onCardCreated lets a subclass
 * fill the new card. computeCardHeight also sets borderSize, which addShadows uses as the
 * thickness of four nine-patch shadow views around the child with id 100. The background callbacks
 * only repaint the card once it has been created.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.cache.VideoPlayer;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.layout.ScreenLayout.SizeKey;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.Asset;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.CoverResource;
import com.elderix.sdk.model.AdData.VideoAsset;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.audio.SliceLayout;
import com.elderix.sdk.card.CardFactory.AdCallback;

import java.util.ArrayList;

public class BannerCard extends BaseAdView {
    protected static final int grayColor = Color.parseColor("#999999");
    final String backgroundColorCode = "#E7E7E7";
    protected VideoPlayer cardAdLoader = null;
    protected RelativeLayout cardContainer = null;
    protected RelativeLayout cardLayout = null;
    protected View topShadow = null;
    protected View bottomShadow = null;
    protected View leftShadow = null;
    protected View rightShadow = null;
    protected ImageView iconView = null;
    protected ArrayList<View> shadowViews = null;

    protected RelativeLayout contentLayout = null;
    protected TextureView videoTextureView = null;
    protected Surface videoSurface = null;
    protected ImageView mainImageView = null;
    protected SliceLayout contentHolder = null;
    protected ImageView actionImageView = null;
    protected TextView titleView = null;
    protected LinearLayout buttonLayout = null;
    protected TextView descriptionView = null;
    protected TextView actionTextView = null;

    protected boolean endCardVisible = false;

    /**
     * Assigned only by computeCardHeight in this class: CARD_BORDER_SZ when bordered, else 0.
     * Until that first runs it is 0, so an onFlagChanged call made before any height computation
     * subtracts no border.
     */
    protected int borderSize = 0;
    /**
     * This class never assigns it, so unless a subclass does, computeCardHeight returns only
     * padding and border.
     */
    protected int contentHeight = 0;
    /**
     * Starts at CARD_BD_W; applyPadding compares against that value to decide whether side padding
     * applies.
     */
    protected int cardWidth = 0;
    protected int cardSpacing = 0;

    /**
     * Kept in a field so that a color set through onStateChanged before the card exists is still
     * applied when onLayoutSized creates it.
     */
    protected int backgroundColor = Color.parseColor(this.backgroundColorCode);
	protected boolean bordered = true;



    public BannerCard(final Activity activity, final AdFormat adFormat, final AdData adData,
                      final AdCallback adCallback) {
        super(activity, adFormat, adData, adCallback);
        this.cardAdLoader = AdManager.getInstance(activity).getVideoPlayer();
        // The default bordered card width; onFlagChanged may replace it before the card is laid
        // out.
        this.cardWidth = this.sizeConfig.getSize(SizeKey.CARD_BD_W);
    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
        this.endCardVisible = visible;
    }

    @Override
    public void onLayoutSized(final RelativeLayout cardContainer, final int screenWidth, final boolean bordered) {
        // The base layout runs first, then the width is settled, because layoutCard and
        // applyPadding both read bordered and cardWidth.
        super.onLayout(cardContainer);

        this.onFlagChanged(screenWidth, bordered);

        this.cardContainer = cardContainer;

        // card view
        this.cardLayout = new RelativeLayout(this.activity);
        // Sizing has to come before applyPadding, because computeCardHeight refreshes borderSize.
        this.layoutCard();
        this.applyPadding();
        this.cardLayout.setBackgroundColor(this.backgroundColor);
        this.cardContainer.addView(this.cardLayout);

        // Runs after the card is attached to cardContainer, so a subclass override can add
        // children to a card already in the hierarchy.
        this.onCardCreated(this.cardLayout);
    }

    protected void layoutCard() {
        this.getDefaultCardHeight();
        // The width fills the container; the height includes padding and border on top of the
        // content height.
        final RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, this.computeCardHeight());
        this.cardLayout.setLayoutParams(cardParams);
	}

    protected int computeCardHeight() {
        // Side effect: this is where borderSize is refreshed, so padding and shadows follow the
        // latest bordered flag only after this runs.
        this.borderSize = this.bordered ? this.sizeConfig
                .getSize(SizeKey.CARD_BORDER_SZ) : 0;
        final int topBottomPadding = this.bordered ? this.sizeConfig
                .getSize(SizeKey.CARD_T_BTM_PD) : 0;
        // Example: contentHeight 200, padding 10 and border 4 give 200 + 20 + 8 = 228; when
        // unbordered both extras are 0 and the result is just 200.
        return this.contentHeight + (topBottomPadding * 2) + (this.borderSize * 2);
    }

    protected void applyPadding() {

        final int topBottomPadding = this.bordered ? this.sizeConfig.getSize(SizeKey.CARD_T_BTM_PD) : 0;
        final int leftRightPadding = this.sizeConfig.getSize(SizeKey.CARD_L_R_PD);
        final int bottomPadding = this.bordered ? this.getBottomPadding() : 0;
        // Side padding applies only to a bordered card still at the default CARD_BD_W width; a
        // card widened by onFlagChanged gets none.
        final int sidePadding = this.bordered && this.cardWidth == this.sizeConfig.getSize(SizeKey.CARD_BD_W) ? leftRightPadding : 0;
        // A bordered card is padded inside itself. Otherwise every value here is 0, so the
        // container's padding is cleared to zero. The container is also used when a bordered card
        // has not been created yet.
        if(this.bordered && this.cardLayout != null) {
            this.cardLayout.setPadding(sidePadding, topBottomPadding, sidePadding, bottomPadding);
        } else if(this.cardContainer != null) {
            this.cardContainer.setPadding(sidePadding, topBottomPadding, sidePadding, bottomPadding);
        }
    }

    protected int getBottomPadding() {
        // Subclasses may override this to change only the bottom inset; it is used only when
        // bordered.
        return this.sizeConfig.getSize(SizeKey.CARD_T_BTM_PD);
    }

    protected void addShadows(final ViewGroup parent) {
		if (this.bordered) {
			// shadows surround the view with id 100; their bottom follows the view with id 5000 when present
			final int shadowAnchor = parent.findViewById(5000) != null ? 5000 : 100;

			// Left shadow
			final RelativeLayout.LayoutParams leftShadowParams = new RelativeLayout.LayoutParams(
					this.borderSize, LayoutParams.WRAP_CONTENT);
			// Each shadow is positioned by RelativeLayout rules that name sibling ids, so every
			// view must be added to the same parent as view 100 (and 5000). Each id must be set
			// before a later rule refers to it.
			leftShadowParams.addRule(RelativeLayout.LEFT_OF, 100);

			leftShadowParams.addRule(RelativeLayout.ALIGN_TOP, 100);
			leftShadowParams.addRule(RelativeLayout.ALIGN_BOTTOM, shadowAnchor);

			this.leftShadow = new View(this.activity);
			this.leftShadow.setId(3000);
			this.leftShadow.setLayoutParams(leftShadowParams);
			this.leftShadow
					.setBackgroundDrawable(this.imageLoader.loadDrawable("shadow_left.9.png"));

			// Upper shadow
			final RelativeLayout.LayoutParams topShadowParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, this.borderSize);
			// The top shadow sits above the left shadow and runs from its left edge to the right
			// edge of view 100, so it covers the top-left corner.
			topShadowParams.addRule(RelativeLayout.ABOVE, this.leftShadow.getId());
			topShadowParams.addRule(RelativeLayout.ALIGN_LEFT, this.leftShadow.getId());
			topShadowParams.addRule(RelativeLayout.ALIGN_RIGHT, 100);

			this.topShadow = new View(this.activity);
			this.topShadow.setId(1000);
			this.topShadow.setLayoutParams(topShadowParams);
			this.topShadow.setBackgroundDrawable(this.imageLoader
					.loadDrawable("shadow_top.9.png"));

			// Right shadow
			final RelativeLayout.LayoutParams rightShadowParams = new RelativeLayout.LayoutParams(
					this.borderSize, LayoutParams.WRAP_CONTENT);

			rightShadowParams.addRule(RelativeLayout.RIGHT_OF, 100);
			// Starting at the top shadow's top edge lets the right shadow cover the top-right
			// corner.
			rightShadowParams.addRule(RelativeLayout.ALIGN_TOP, this.topShadow.getId());
			rightShadowParams.addRule(RelativeLayout.ALIGN_BOTTOM, shadowAnchor);

			this.rightShadow = new View(this.activity);
			this.rightShadow.setId(4000);
			this.rightShadow.setLayoutParams(rightShadowParams);
			this.rightShadow.setBackgroundDrawable(this.imageLoader
					.loadDrawable("shadow_right.9.png"));

			// Bottom shadow
			final RelativeLayout.LayoutParams bottomShadowParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, this.borderSize);

			// The bottom shadow runs from the top shadow's left edge to the right shadow's right
			// edge, covering both bottom corners.
			bottomShadowParams.addRule(RelativeLayout.BELOW, shadowAnchor);
			bottomShadowParams.addRule(RelativeLayout.ALIGN_LEFT, this.topShadow.getId());
			bottomShadowParams.addRule(RelativeLayout.ALIGN_RIGHT, this.rightShadow.getId());

			this.bottomShadow = new View(this.activity);
			this.bottomShadow.setId(2000);
			this.bottomShadow.setLayoutParams(bottomShadowParams);
			this.bottomShadow.setBackgroundDrawable(this.imageLoader
					.loadDrawable("shadow_bottom.9.png"));


			// Shadows are added only in bordered mode; when unbordered, the four shadow fields
			// keep their earlier values.
			ViewUtils.addViews(parent, new View[] {this.leftShadow, this.topShadow, this.rightShadow,
					this.bottomShadow});
		}
    }

    protected int getDefaultCardHeight() { return 300; }

    @Override
    public int getPreferredWidth() {
        return this.cardWidth;
    }

    @Override
    public int getPreferredHeight() {
        this.getDefaultCardHeight();
        return this.computeCardHeight();
    }

    /**
     * Hook for subclasses, called once per onLayoutSized with the card already attached; the base
     * version adds nothing.
     */
    protected void onCardCreated(final RelativeLayout cardLayout) { }

    protected int getMediaHeight(final AssetType assetType) {
        final Asset asset = this.adData.getAsset(assetType);

        if (asset.getKind() == Asset.Kind.IMAGE) {
            final CoverResource imageAsset = (CoverResource) asset;
            // Scales the asset's height to cardWidth while keeping its aspect ratio. Example: a
            // 600 by 300 image with cardWidth 900 gives 300 * 900 / 600 = 450. The float division
            // is truncated by the int cast.
            return (int) ((float) (imageAsset.getHeight() * this.cardWidth) / imageAsset.getWidth());

        } else if (asset.getKind() == Asset.Kind.VIDEO) {
            final VideoAsset videoAsset = (VideoAsset) asset;
            return (int) ((float) (videoAsset.getHeight() * this.cardWidth) / videoAsset.getWidth());
        }
        // Assets that are neither image nor video give no media height.
        return 0;
    }

    @Override
    public void onStateChanged(final int backgroundColor) {
        // Stored even before the card exists, so onLayoutSized applies it later.
        this.backgroundColor = backgroundColor;
        if (this.cardLayout != null) {
            this.cardLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onBackgroundChanged(final Drawable background) {
        if (this.cardLayout != null) {
            // Unlike the color in onStateChanged, this drawable is not stored, so it is lost if
            // the card has not been created yet.
            this.cardLayout.setBackgroundDrawable(background);
        }

    }

	@Override
	public void onWindowChanged(int backgroundColor) {
        if (this.cardLayout != null) {
			// The int is passed to setBackgroundResource, so Android reads it as a drawable
			// resource id rather than as a color value.
			this.cardLayout.setBackgroundResource(backgroundColor);
        }
    }

    @Override
	public void onFlagChanged(int screenWidth, boolean bordered) {
        this.bordered = bordered;
        // An unbordered card, or a requested width at least the screen width, is clamped to the
        // screen width minus both borders. Example: screen 1080 and border 10 give 1060.
        if(!this.bordered || screenWidth >= this.sizeConfig.getScreenWidth()) {
            screenWidth = this.sizeConfig.getScreenWidth() - this.borderSize * 2;
        }
        if(screenWidth != this.cardWidth) {
            // MATCH_PARENT (-1) means no explicit width, so the default CARD_BD_W is used.
            // Example: bordered, a request of -1 with cardWidth 1000 gives 1000, and nothing
            // changes.
            if(screenWidth == LayoutParams.MATCH_PARENT) {
                screenWidth = this.sizeConfig.getSize(SizeKey.CARD_BD_W);
            } else if(screenWidth + this.borderSize * 2 >= this.sizeConfig.getScreenWidth()) {
                screenWidth = this.sizeConfig.getScreenWidth() - this.borderSize * 2;
            }
            if(this.cardWidth != screenWidth) {
			// An unbordered card always takes the screen width minus both borders; a bordered one
			// takes the clamped request, for example 900 stays 900.
			this.cardWidth = !this.bordered ? this.sizeConfig.getScreenWidth() - this.borderSize * 2 : screenWidth;
        }
    }
}
}
