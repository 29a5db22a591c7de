/*
 * Shows the IMAGE1 asset as a single picture sized to the container width with its aspect ratio
 * kept, plus an optional tint view that a TouchTracker shows while a finger is down. onLayout
 * computes the size, builds and loads the image, wires the tracker and adds the tint. The stored
 * layout params back the preferred width and height, and release drops the tracker.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.interaction.TouchTracker;

public class SingleImageOverlay extends BaseAdView {
    /**
     * Kept after onLayout so that getPreferredWidth and getPreferredHeight can report the computed
     * size; it is null before then.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    private View extraView = null;
    private TouchTracker touchListener3 = null;

    public SingleImageOverlay(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
        super(activity, format, adData, callback);
    }

    @Override
    public void onLayout(final RelativeLayout layout) {
        super.onLayout(layout);

        int ttt = -1; // Tap's height
        int ttl = -1; // Tap's width
        // Only a fixed container width with a negative height is scaled. For example, width 720
        // with a 360x240 image gives factor 2.0 and height 480. Otherwise both sizes stay -1
        // (MATCH_PARENT).
        if (layout.getLayoutParams() != null && layout.getLayoutParams().width > 0 && layout.getLayoutParams().height < 0) {
            AdData.CoverResource resource = (AdData.CoverResource) this.adData.getAsset(AdData.AssetType.IMAGE1);
            if (resource != null) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                int matchWidth = layout.getLayoutParams().width;

                float factor = (float) matchWidth / (float) imageWidth;
                ttl = matchWidth;
                ttt = (int) ((float) imageHeight * factor);
            }
        }

        this.layoutParams = new RelativeLayout.LayoutParams(ttl, ttt);

        ImageView imageView = new ImageView(this.activity);
        imageView.setLayoutParams(this.layoutParams);

        int clickRange = this.sizeConfig.getSize(ScreenLayout.SizeKey.CLICK_RANGE);
        // onDown shows the tint, onUp and onCancel hide it, and onDismiss forwards the gesture as
        // a click on the container.
        this.touchListener3 = new TouchTracker(clickRange, new TouchTracker.TouchCallback() {
            @Override
            public void onDown(View view) {
                SingleImageOverlay.this.showOverlay();
            }

            @Override
            public void onMove(View view) {

            }

            @Override
            public void onUp(View view) {
                SingleImageOverlay.this.hideOverlay();
            }

            @Override
            public void onCancel(View view) {
                SingleImageOverlay.this.hideOverlay();
            }

            @Override
            public void onDismiss(View view) {
                layout.performClick();
            }
        });
        // The tracker is set on the image view only; the tint view and the container get no touch
        // listener here.
        imageView.setOnTouchListener(this.touchListener3);

        this.loadImage(AdData.AssetType.IMAGE1, imageView);
        layout.addView(imageView);

        // A closeCode of -1 means no tint. Otherwise the tint view is added after the image so
        // that it draws over it, and it stays GONE until onDown.
        if (this.closeCode != -1) {
            this.extraView = new View(this.activity);
            this.extraView.setLayoutParams(this.layoutParams);
            this.extraView.setBackgroundColor(this.closeCode);
            this.extraView.setVisibility(View.GONE);

            layout.addView(this.extraView);
        }
    }

    @Override
    public int getPreferredWidth() {
        // Returns 0 before onLayout, and -1 when the size was not computed from IMAGE1.
        return this.layoutParams != null ? this.layoutParams.width : 0;
    }

    @Override
    public int getPreferredHeight() {
        return this.layoutParams != null ? this.layoutParams.height : 0;
    }

    /**
     * Both tint helpers do nothing when no tint colour was given, because extraView is then null.
     */
    private void showOverlay() {
        if (this.extraView != null) {
            this.extraView.setVisibility(View.VISIBLE);
        }
    }

    private void hideOverlay() {
        if (this.extraView != null) {
            this.extraView.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        super.release();

        // The null check makes a repeated release do nothing.
        if (this.touchListener3 != null) {
            this.touchListener3.clearListener();
            this.touchListener3 = null;
        }
    }

    /**
     * Implements CardFactory by returning a new SingleImageOverlay on each create call.
     */
    public static class Factory implements CardFactory {
        @Override
        public BaseAdView create(Activity activity, AdFormat format, AdData adData, CardFactory.AdCallback callback) {
            return new SingleImageOverlay(activity, format, adData, callback);
        }
    }
}
