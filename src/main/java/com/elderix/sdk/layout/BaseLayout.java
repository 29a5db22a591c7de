package com.elderix.sdk.layout;

import com.elderix.sdk.device.DeviceInfo;

/**
 * Shared part of the size tables: the screen in the table's design orientation, its scale against
 * the design, the aspect-ratio class and the table itself. Subclasses fill sizes with design values
 * and scale them in place, one slot at a time.
 */
public abstract class BaseLayout {

    /**
     * Long side over short side, classed to the nearest of 16:9, 5:3, 16:10 and 3:2.
     */
    public enum AspectRatio {
        RATIO_178,
        RATIO_167,
        RATIO_16,
        RATIO_15
    }

    protected float density = 1f;
    protected double scale = 1.0;
    protected DeviceInfo deviceInfo = null;
    protected AspectRatio aspectRatio = AspectRatio.RATIO_178;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected int[] sizes = null;

    /**
     * Classes the screen by its long and short side and returns the ratio, for example 1920 x
     * 1080 gives 1.777... and RATIO_178, 1280 x 800 gives 1.6 and RATIO_16.
     */
    protected double setScreenSize(int longSide, int shortSide) {
        double ratio = shortSide > 0 ? (double) longSide / (double) shortSide : 16.0 / 9.0;
        if (ratio >= 1.72) {
            this.aspectRatio = AspectRatio.RATIO_178;
        } else if (ratio >= 1.63) {
            this.aspectRatio = AspectRatio.RATIO_167;
        } else if (ratio >= 1.55) {
            this.aspectRatio = AspectRatio.RATIO_16;
        } else {
            this.aspectRatio = AspectRatio.RATIO_15;
        }
        return ratio;
    }

    /**
     * Scales one slot from design units to pixels; the fraction is dropped.
     */
    protected void scalePixelSize(int index) {
        this.sizes[index] = (int) (this.sizes[index] * this.scale);
    }

    /**
     * Scales one text size slot; rounded, and never below one pixel for a non-zero size.
     */
    protected void scaleTextSize(int index) {
        int value = this.sizes[index];
        int scaled = (int) Math.round(value * this.scale);
        this.sizes[index] = (value != 0 && scaled < 1) ? 1 : scaled;
    }

    public AspectRatio getAspectRatio() {
        return this.aspectRatio;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }
}
