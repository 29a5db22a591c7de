/*
 * Maps each ad template type to the factory that builds its view, with the whole table filled once
 * by a static initializer when the class loads. Keys are TemplateType ordinals, so getFactory
 * turns the enum into its ordinal before the lookup. The registered keys are also copied into a
 * boolean array for callers that test support by ordinal. Both tables are static and shared by
 * every caller, and nothing in this class changes them after initialization.
 */
package com.elderix.sdk.card;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.elderix.sdk.model.AdData.TemplateType;

public class CardFactoryRegistry
{
    /**
     * Keyed by TemplateType ordinal; SparseArray stores the int keys without boxing them. Some
     * types map to separate instances of the same factory class: both splash image types, for
     * example, each get their own ImageAdViewFactory.
     */
    private static SparseArray<CardFactory> cardFactories = null;
    /**
     * Holds true for each ordinal that has a factory. Ordinals without one are simply absent, and
     * SparseBooleanArray reads an absent key as false.
     */
    private static SparseBooleanArray supportedTypes = null;

    static {
        // Order doesn't matter for lookup. A put with a key that is already present replaces the
        // earlier factory, so each template type should appear only once.
        cardFactories = new SparseArray<CardFactory>();

        //
        // Splash templates
        //
        cardFactories.put(TemplateType.SPLASH_IMAGE.ordinal(), new ImageAdView.ImageAdViewFactory());
        cardFactories.put(TemplateType.SPLASH_IMAGE_GENERAL.ordinal(), new ImageAdView.ImageAdViewFactory());
        cardFactories.put(TemplateType.SPLASH_ANIMATION.ordinal(), new RotatingImageAd.RotatingImageAdFactory());
        cardFactories.put(TemplateType.SPLASH_ANIMATION_GENERAL.ordinal(), new RotatingImageAd.RotatingImageAdFactory());
        cardFactories.put(TemplateType.SPLASH_VIDEO_STICKER.ordinal(), new StickerVideoOverlay.Factory());
        cardFactories.put(TemplateType.SPLASH_VIDEO_ENDCARD.ordinal(), new EndCardTemplate.EndCardFactory());
        cardFactories.put(TemplateType.SPLASH_VIDEO_SYNCHCARD.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
        cardFactories.put(TemplateType.SPLASH_VIDEO_APPCARD.ordinal(), new AppCardTemplate.AppCardFactory());
        cardFactories.put(TemplateType.SPLASH_WEBVIEW.ordinal(), new WebCardView.WebCardFactory());
        cardFactories.put(TemplateType.SPLASH_VIDEO_CUSTOMCARD.ordinal(), new CustomCardTemplate.CustomCardFactory());
        cardFactories.put(TemplateType.SPLASH_VIDEO_GENERAL.ordinal(), new EngageAreaTemplate.EngageAreaFactory());

        //
        // Splash2 templates
        //
        cardFactories.put(TemplateType.SPLASH2_IMAGE_GENERAL_P.ordinal(), new SkipButtonWideOverlay.Factory());
        cardFactories.put(TemplateType.SPLASH2_IMAGE_GENERAL_L.ordinal(), new SkipButtonOverlay.Factory());
        cardFactories.put(TemplateType.SPLASH2_VIDEO_GENERAL_P.ordinal(), new PortraitVideoOverlay.Factory());
        cardFactories.put(TemplateType.SPLASH2_VIDEO_GENERAL_L.ordinal(), new EngageOverlay.EngageOverlayFactory());
        cardFactories.put(TemplateType.SPLASH2_IMAGE_APPINSTALL_P.ordinal(), new AppInstallImagePortraitOverlay.Factory());
        cardFactories.put(TemplateType.SPLASH2_IMAGE_APPINSTALL_L.ordinal(), new AppInstallImageLandscapeOverlay.Factory());
        cardFactories.put(TemplateType.SPLASH2_VIDEO_APPINSTALL_L.ordinal(), new AppInstallOverlay.AppInstallOverlayFactory());
        cardFactories.put(TemplateType.SPLASH2_VIDEO_ROTATE.ordinal(), new RotatingVideoOverlay.Factory());
        cardFactories.put(TemplateType.SPLASH2_WEBVIEW.ordinal(), new SkipButtonTemplate.SkipButtonFactory());

        //
        // Native templates
        //
        cardFactories.put(TemplateType.NATIVE_VIDEO.ordinal(), new ExpandableVideoView.Factory());
        cardFactories.put(TemplateType.NATIVE_IMAGE.ordinal(), new SingleImageOverlay.Factory());
        cardFactories.put(TemplateType.NATIVE_ANIMATION.ordinal(), new ImageCarouselOverlay.Factory());

        //
        // Card Templates
        //
        cardFactories.put(TemplateType.CARD_IMAGE_GENERAL.ordinal(), new ImageCard.Factory());
        cardFactories.put(TemplateType.CARD_IMAGE_BRANDCARD.ordinal(), new BrandCard.Factory());
        cardFactories.put(TemplateType.CARD_IMAGE_APPCARD.ordinal(), new AppCard.Factory());
        cardFactories.put(TemplateType.CARD_IMAGE_POSTER.ordinal(), new PosterCard2.Factory());

        cardFactories.put(TemplateType.CARD_ANIMATION_GENERAL.ordinal(), new ImageSlideCard.Factory());
        cardFactories.put(TemplateType.CARD_ANIMATION_CUSTOMCARD.ordinal(), new CustomImageCard.Factory());
        cardFactories.put(TemplateType.CARD_ANIMATION_BRANDCARD.ordinal(), new ExpandableBrandCard.Factory());
        cardFactories.put(TemplateType.CARD_ANIMATION_APPCARD.ordinal(), new ExpandableAppCard.Factory());
        cardFactories.put(TemplateType.CARD_ANIMATION_VBRANDCARD.ordinal(), new SplitImageCard.Factory());
        cardFactories.put(TemplateType.CARD_ANIMATION_POSTER.ordinal(), new PosterCard.Factory());

        cardFactories.put(TemplateType.CARD_VIDEO_GENERAL.ordinal(), new EngageCard.Factory());
        cardFactories.put(TemplateType.CARD_VIDEO_PULLDOWN.ordinal(), new EndCard.Factory());
        cardFactories.put(TemplateType.CARD_VIDEO_APPCARD.ordinal(), new AppCard2.Factory());
        cardFactories.put(TemplateType.CARD_VIDEO_BRANDCARD.ordinal(), new BrandCard2.Factory());
        cardFactories.put(TemplateType.CARD_VIDEO_SYNCHCARD.ordinal(), new SynchCard.Factory());
        cardFactories.put(TemplateType.CARD_VIDEO_CUSTOMCARD.ordinal(), new CustomCard.Factory());
        cardFactories.put(TemplateType.CARD_VIDEO_POSTER.ordinal(), new PosterVideoCard.Factory());

        //
        // Banner Templates
        //
        cardFactories.put(TemplateType.BANNER_IMAGE.ordinal(), new CompactBannerAd.CompactBannerAdFactory());
        cardFactories.put(TemplateType.BANNER_ANIMATION.ordinal(), new BannerAd.BannerAdFactory());
        cardFactories.put(TemplateType.BANNER_VIDEO_SYNCHCARD.ordinal(), new VideoEndCardBanner.Factory());

        //
        // all supported types
        //
        supportedTypes = new SparseBooleanArray();
        // Runs after all the puts, so every registered key gets a true flag. keyAt walks the
        // SparseArray keys in ascending order.
        for (int i = 0; i < cardFactories.size(); ++i) {
            supportedTypes.put(cardFactories.keyAt(i), true);
        }
    }

    /**
     * Returns null for a type that was never registered, because SparseArray.get yields null for a
     * missing key. A null type throws when its ordinal is read.
     */
    public static CardFactory getFactory(TemplateType type)
    {
        return cardFactories.get(type.ordinal());
    }

    /**
     * Returns the shared instance itself rather than a copy, so every caller sees the same array
     * and any change one caller makes is seen by all.
     */
    public static SparseBooleanArray getSupportedTypes()
    {
        return supportedTypes;
    }
}
