package com.elderix.sdk.card;

import android.app.Activity;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;

/**
 * Builds the card for one template; CardFactoryRegistry keeps one per template type.
 */
public interface CardFactory {

    BaseAdView create(Activity activity, AdFormat adType, AdData adData, AdCallback adCallback);

    /**
     * What a card reports to its host. Every method does nothing here, so a host overrides only
     * the events it cares about. Video events come twice: onStart/onComplete for tracking and
     * onVideoStart/onVideoEnd for the app's listener.
     */
    abstract class AdCallback {
        public void onShow() {}
        public void onHide() {}
        public void onResumed() {}
        public void onPaused() {}
        public void onPause() {}
        public void onPlay() {}
        public void onClick() {}
        public void onImpression() {}
        public void onViewable() {}
        public void onStart() {}
        public void onStop() {}
        public void onClose() {}
        public void onDismiss() {}
        public void onTimeout() {}
        public void onMute() {}
        public void onUnmute() {}
        public void onFirstQuartile() {}
        public void onMidpoint() {}
        public void onThirdQuartile() {}
        public void onComplete() {}
        public void onProgress(int position, int duration) {}
        public void onVideoStart() {}
        public void onVideoEnd() {}
        public void onVideoPaused() {}
        public void onVideoResumed() {}
        public void onReplay() {}
        public void onReplayRequested() {}
        public void onEngage() {}
        public void onExpand() {}
        public void onCollapse() {}
        public void onSkip() {}
        public void onError() {}
        public void onLoaded() {}
        public void onReady() {}
        public void onBuffering() {}
        public void onBufferStart() {}
        public void onBufferEnd() {}
        public void onAdLoaded() {}
        public void onSeek() {}
        public void onLandingOpened() {}
        public void onLandingClosed() {}
        public void onFullscreenEnter() {}
        public void onFullscreenExit() {}
        public void onSizeChanged(int width, int height) {}
    }
}
