/*
 * Turns one device's display size into a fixed table of integer sizes for on-screen elements, with
 * one slot per LayoutSize constant, held by a process-wide singleton. getInstance reads the
 * display metrics of the first Activity it gets and calls initialize. initialize forces landscape
 * width and height and picks a scale divisor from the ratio that setScreenSize returns. It then
 * runs applyDefaultSizes, which fills every slot with a design value chosen by the inherited
 * aspectRatio, and after it applyBaseSizes. That pass stores the real screen pixels and hands
 * every other slot's index to scalePixelSize or scaleTextSize.
 */
package com.elderix.sdk.layout;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.elderix.sdk.device.DeviceInfo;

/**
 * Uses the inherited fields screenWidth, screenHeight, density, scale, deviceInfo, sizes and
 * aspectRatio and the inherited methods setScreenSize, scalePixelSize and scaleTextSize; this
 * class reads aspectRatio but never assigns it.
 */
public class ScreenLayout2 extends BaseLayout {
    /**
     * Stays null until the first getInstance call, then holds the one shared object for as long as
     * the class stays loaded; nothing here resets it.
     */
    private static ScreenLayout2 instance = null;

    /**
     * Each constant's ordinal is its index into sizes, so the array length always matches the
     * constant count. A new constant gets a slot automatically but holds 0 until applyDefaultSizes
     * writes it. Reordering constants keeps reads and writes consistent because both go through
     * ordinal().
     */
    public enum LayoutSize {
        SCREEN_WIDTH,
        SCREEN_HEIGHT,
        REPLAY_WIDTH,
        REPLAY_HEIGHT,
        ARRIVE_WIDTH,
        ARRIVE_HEIGHT,
        CONTENT_WIDTH,
        CONTENT_HEIGHT,
        G_COUNTDOWN_SIDE_MARGIN,
        G_COUNTDOWN_BOTTOM_MARGIN,
        G_COUNTDOWN_TEXT_SIZE,
        G_COUNTDOWN_TEXT_WIDTH,
        G_ENGAGE_WIDTH,
        G_ENGAGE_HEIGHT,
        G_AUDIO_SIDE_MARGIN,
        G_AUDIO_WAVE_HEIGHT,
        G_AUDIO_MIN_HEIGHT,
        G_AUDIO_MAX_HEIGHT,
        G_AUDIO_SHDOW_SIZE,
        G_AUDIO_LONG_BAR_WIDTH,
        G_AUDIO_TUTORIAL_SIZE,
        S2_ROTATE_P_AUDIO_TOP_MARGIN,
        S2_ROTATE_P_AUDIO_SIDE_MARGIN,
        S2_ROTATE_P_DONE_WIDTH,
        S2_ROTATE_P_DONE_HEIGHT,
        S2_ROTATE_P_ENGAGE_WIDTH,
        S2_ROTATE_P_ENGAGE_HEIGHT,
        S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN,
        APP_IMAGE_INFO_AREA_WIDTH,
        APP_IMAGE_INFO_AREA_HEIGHT,
        APP_IMAGE_MASK_HEIGHT,
        APP_IMAGE_SIDE_MARGIN,
        APP_IMAGE_INFO_LEFT_MARGIN,
        APP_IMAGE_APP_ICON_WIDTH,
        APP_IMAGE_APP_ICON_HEIGHT,
        APP_IMAGE_INFO_ICON_LEFT_MARGIN,
        APP_IMAGE_APP_COMMENT_TITLE_SIZE,
        APP_IMAGE_APP_INFO_TEXT_WIDTH,
        APP_IMAGE_APP_COMMENT_TEXT_SIZE,
        APP_IMAGE_APP_NAME_TEXT_SIZE,
        APP_IMAGE_APP_DESC_TEXT_SIZE,
        APP_IMAGE_INSTALL_WIDTH,
        APP_IMAGE_INSTALL_HEIGHT,
        APP_VIDEO_INSTALL_WIDTH,
        APP_VIDEO_INSTALL_HEIGHT,
        APP_VIDEO_INSTALL_MARGIN,
        G_SKIP_WIDTH,
        G_SKIP_HEIGHT,
        MARQUEE_PADDING,
        MARQUEE_PADDING_RIGHT,
        MARQUEE_TEXT_SIZE,
        MARQUEE_TAG_WIDTH,
        MARQUEE_TAG_HEIGHT,
        MARQUEE_TAG_MARGIN_LEFT,
        MARQUEE_TAG_MARGIN_TOP,
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances. Only the
     * first call uses its activity, which must be non-null then; later calls return the existing
     * object even when passed a different Activity with other metrics.
     */
    public static synchronized ScreenLayout2 getInstance(Activity activity) {
        if (instance == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getMetrics reports widthPixels and heightPixels in the display's current
            // orientation, which is why initialize swaps them when the device is held in portrait.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            instance = new ScreenLayout2();
            // instance is assigned before initialize runs. Because both steps happen inside the
            // synchronized method and instance is private, no other getInstance caller can see the
            // object half-filled.
            instance.initialize(displayMetrics.density, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        return instance;
    }

    /**
     * Private so objects come only from getInstance; initialize replaces these 1280 and 720 values
     * with the device's own dimensions.
     */
    private ScreenLayout2() {
        screenWidth = 1280;
        screenHeight = 720;
        // One int per LayoutSize constant, all 0 until applyDefaultSizes runs.
        sizes = new int[LayoutSize.values().length];
    }

    /**
     * Public, so calling it again on the singleton recomputes scale and rewrites every slot for
     * the new density and dimensions. The order matters. The landscape swap must come first
     * because scale divides screenWidth and setScreenSize gets the swapped values. Likewise
     * applyDefaultSizes must run before applyBaseSizes.
     */
    public void initialize(float density, int deviceWidth, int deviceHeight) {
        this.density = density;
        screenWidth = deviceWidth;
        screenHeight = deviceHeight;

        // Always work in landscape orientation
        if (screenWidth < screenHeight) {
            // Example: a portrait reading of 1080x2340 becomes screenWidth 2340 and screenHeight
            // 1080. A square screen is left unchanged because the test is strictly less-than.
            int tmp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = tmp;
        }

        // Provisional value. One of the three branches below replaces it in every case, so only
        // setScreenSize, called in between, can observe screenWidth divided by 1280.
        scale = (double) screenWidth / 1280.0;
        deviceInfo = DeviceInfo.getInstance();

        // The returned value alone picks the divisor below. The divisors 1202, 1152 and 1080 equal
        // the SCREEN_WIDTH design values that applyDefaultSizes writes for RATIO_167, RATIO_16 and
        // RATIO_15.
        double ratio = setScreenSize(screenWidth, screenHeight);
        // The thresholds are float literals widened to double, so each sits a hair above 1.67 or
        // 1.6. If setScreenSize returns a double, an exact 1280x800 screen (ratio 1.6) fails
        // this test and gets the 1080 divisor. For 1920x1080 (ratio about 1.78), scale is 1920 /
        // 1202, about 1.597.
        if (ratio >= 1.6699999570846558) {
            scale = (double) screenWidth / 1202.0;
        } else if (ratio >= 1.600000023841858) {
            scale = (double) screenWidth / 1152.0;
        } else {
            // Any ratio below the second threshold lands here; for example a 1280-wide screen gets
            // scale 1280 / 1080, about 1.185.
            scale = (double) screenWidth / 1080.0;
        }

        // Must run before applyBaseSizes, which passes on the index of every slot this call has
        // just filled with a design value.
        applyDefaultSizes();
        // Runs last, so the two screen slots end up holding real device pixels rather than the
        // design widths.
        applyBaseSizes();
    }

    /**
     * Fills every slot in two layers. First come the 1280x720 design values. Then, when
     * aspectRatio equals RATIO_167, RATIO_16 or RATIO_15, a second set overwrites all 55 slots.
     * Any other aspectRatio, null included, keeps the 1280 set, because the == tests simply all
     * fail and throw nothing.
     */
    private void applyDefaultSizes() {
        // SCREEN_WIDTH and SCREEN_HEIGHT written here, and in each block below, are replaced by
        // screenWidth and screenHeight in applyBaseSizes, so getSize never returns these design
        // values.
        writeSize(LayoutSize.SCREEN_WIDTH, 1280);
        writeSize(LayoutSize.SCREEN_HEIGHT, 720);
        writeSize(LayoutSize.CONTENT_WIDTH, 1200);
        writeSize(LayoutSize.CONTENT_HEIGHT, 674);
        writeSize(LayoutSize.REPLAY_WIDTH, 280);
        writeSize(LayoutSize.REPLAY_HEIGHT, 120);
        writeSize(LayoutSize.ARRIVE_WIDTH, 280);
        writeSize(LayoutSize.ARRIVE_HEIGHT, 120);

        writeSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 15);
        writeSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 19);
        writeSize(LayoutSize.G_COUNTDOWN_BOTTOM_MARGIN, 17);
        writeSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 26);
        writeSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 80);
        writeSize(LayoutSize.G_ENGAGE_WIDTH, 300);
        writeSize(LayoutSize.G_ENGAGE_HEIGHT, 140);
        writeSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 38);
        writeSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 8);
        writeSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 32);
        writeSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 4);
        writeSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 16);
        writeSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 160);

        writeSize(LayoutSize.S2_ROTATE_P_AUDIO_TOP_MARGIN, 20);
        writeSize(LayoutSize.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 10);
        writeSize(LayoutSize.S2_ROTATE_P_DONE_WIDTH, 140);
        writeSize(LayoutSize.S2_ROTATE_P_DONE_HEIGHT, 80);
        writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_WIDTH, 300);
        writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_HEIGHT, 140);
        writeSize(LayoutSize.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 35);

        writeSize(LayoutSize.APP_IMAGE_INFO_AREA_WIDTH, 720);
        writeSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 140);
        writeSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 180);
        writeSize(LayoutSize.APP_IMAGE_SIDE_MARGIN, 30);
        writeSize(LayoutSize.APP_IMAGE_INFO_LEFT_MARGIN, 10);

        writeSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 100);
        writeSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 100);
        writeSize(LayoutSize.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 20);
        writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 30);
        writeSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 570);
        writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 30);
        writeSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);
        writeSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);
        writeSize(LayoutSize.APP_IMAGE_INSTALL_WIDTH, 360);
        writeSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 110);

        writeSize(LayoutSize.APP_VIDEO_INSTALL_WIDTH, 360);
        writeSize(LayoutSize.APP_VIDEO_INSTALL_HEIGHT, 110);
        writeSize(LayoutSize.APP_VIDEO_INSTALL_MARGIN, 20);

        writeSize(LayoutSize.MARQUEE_PADDING, 15);
        writeSize(LayoutSize.MARQUEE_PADDING_RIGHT, 50);
        writeSize(LayoutSize.MARQUEE_TEXT_SIZE, 25);
        writeSize(LayoutSize.MARQUEE_TAG_WIDTH, 160);
        writeSize(LayoutSize.MARQUEE_TAG_HEIGHT, 46);
        writeSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 25);
        writeSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 12);

        writeSize(LayoutSize.G_SKIP_WIDTH, 130);
        writeSize(LayoutSize.G_SKIP_HEIGHT, 100);

        // Each block keeps height 720 and narrows the width: 1202 by 720 is about 1.67, 1152 by
        // 720 is 1.6, and 1080 by 720 is 1.5. The other values shrink roughly together;
        // G_ENGAGE_WIDTH, for example, goes 300, 290, 278, 260 across the default set and the
        // three blocks.
        if (aspectRatio == AspectRatio.RATIO_167) {
            writeSize(LayoutSize.SCREEN_WIDTH, 1202);
            writeSize(LayoutSize.SCREEN_HEIGHT, 720);
            writeSize(LayoutSize.REPLAY_WIDTH, 271);
            writeSize(LayoutSize.REPLAY_HEIGHT, 116);
            writeSize(LayoutSize.ARRIVE_WIDTH, 271);
            writeSize(LayoutSize.ARRIVE_HEIGHT, 116);
            writeSize(LayoutSize.CONTENT_WIDTH, 1162);
            writeSize(LayoutSize.CONTENT_HEIGHT, 652);
            writeSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 14);
            writeSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 18);
            writeSize(LayoutSize.G_COUNTDOWN_BOTTOM_MARGIN, 16);
            writeSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 25);
            writeSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 77);
            writeSize(LayoutSize.G_ENGAGE_WIDTH, 290);
            writeSize(LayoutSize.G_ENGAGE_HEIGHT, 135);
            writeSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 36);
            writeSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 7);
            writeSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 30);
            writeSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 3);
            writeSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 15);
            writeSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 154);

            writeSize(LayoutSize.S2_ROTATE_P_AUDIO_TOP_MARGIN, 19);
            writeSize(LayoutSize.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
            writeSize(LayoutSize.S2_ROTATE_P_DONE_WIDTH, 135);
            writeSize(LayoutSize.S2_ROTATE_P_DONE_HEIGHT, 77);
            writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_WIDTH, 290);
            writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_HEIGHT, 135);
            writeSize(LayoutSize.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 33);

            writeSize(LayoutSize.APP_IMAGE_INFO_AREA_WIDTH, 697);
            writeSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 135);
            writeSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 174);
            writeSize(LayoutSize.APP_IMAGE_SIDE_MARGIN, 29);
            writeSize(LayoutSize.APP_IMAGE_INFO_LEFT_MARGIN, 9);

            writeSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 96);
            writeSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 96);
            writeSize(LayoutSize.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 19);
            writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 29);
            writeSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 551);
            writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 29);
            writeSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);
            writeSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 29);
            writeSize(LayoutSize.APP_IMAGE_INSTALL_WIDTH, 348);
            writeSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 106);

            writeSize(LayoutSize.APP_VIDEO_INSTALL_WIDTH, 348);
            writeSize(LayoutSize.APP_VIDEO_INSTALL_HEIGHT, 106);
            writeSize(LayoutSize.APP_VIDEO_INSTALL_MARGIN, 19);

            writeSize(LayoutSize.MARQUEE_PADDING, 14);
            writeSize(LayoutSize.MARQUEE_PADDING_RIGHT, 48);
            writeSize(LayoutSize.MARQUEE_TEXT_SIZE, 24);
            writeSize(LayoutSize.MARQUEE_TAG_WIDTH, 154);
            writeSize(LayoutSize.MARQUEE_TAG_HEIGHT, 44);
            writeSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 24);
            writeSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 11);

            writeSize(LayoutSize.G_SKIP_WIDTH, 125);
            writeSize(LayoutSize.G_SKIP_HEIGHT, 96);
        } else if (aspectRatio == AspectRatio.RATIO_16) {
            writeSize(LayoutSize.SCREEN_WIDTH, 1152);
            writeSize(LayoutSize.SCREEN_HEIGHT, 720);
            writeSize(LayoutSize.REPLAY_WIDTH, 259);
            writeSize(LayoutSize.REPLAY_HEIGHT, 111);
            writeSize(LayoutSize.ARRIVE_WIDTH, 259);
            writeSize(LayoutSize.ARRIVE_HEIGHT, 111);
            writeSize(LayoutSize.CONTENT_WIDTH, 1112);
            writeSize(LayoutSize.CONTENT_HEIGHT, 624);
            writeSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 13);
            writeSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 17);
            writeSize(LayoutSize.G_COUNTDOWN_BOTTOM_MARGIN, 15);
            writeSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 24);
            writeSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 74);
            writeSize(LayoutSize.G_ENGAGE_WIDTH, 278);
            writeSize(LayoutSize.G_ENGAGE_HEIGHT, 129);
            writeSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 35);
            writeSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 7);
            writeSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 29);
            writeSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 3);
            writeSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 14);
            writeSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 148);

            writeSize(LayoutSize.S2_ROTATE_P_AUDIO_TOP_MARGIN, 18);
            writeSize(LayoutSize.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
            writeSize(LayoutSize.S2_ROTATE_P_DONE_WIDTH, 129);
            writeSize(LayoutSize.S2_ROTATE_P_DONE_HEIGHT, 74);
            writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_WIDTH, 278);
            writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_HEIGHT, 129);
            writeSize(LayoutSize.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 32);

            writeSize(LayoutSize.APP_IMAGE_INFO_AREA_WIDTH, 667);
            writeSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 129);
            writeSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 166);
            writeSize(LayoutSize.APP_IMAGE_SIDE_MARGIN, 27);
            writeSize(LayoutSize.APP_IMAGE_INFO_LEFT_MARGIN, 9);

            writeSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 92);
            writeSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 92);
            writeSize(LayoutSize.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 18);
            writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 27);
            writeSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 528);
            writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 27);
            writeSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);
            writeSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);
            writeSize(LayoutSize.APP_IMAGE_INSTALL_WIDTH, 333);
            writeSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 101);

            writeSize(LayoutSize.APP_VIDEO_INSTALL_WIDTH, 333);
            writeSize(LayoutSize.APP_VIDEO_INSTALL_HEIGHT, 101);
            writeSize(LayoutSize.APP_VIDEO_INSTALL_MARGIN, 18);

            writeSize(LayoutSize.MARQUEE_PADDING, 13);
            writeSize(LayoutSize.MARQUEE_PADDING_RIGHT, 46);
            writeSize(LayoutSize.MARQUEE_TEXT_SIZE, 23);
            writeSize(LayoutSize.MARQUEE_TAG_WIDTH, 148);
            writeSize(LayoutSize.MARQUEE_TAG_HEIGHT, 42);
            writeSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 23);
            writeSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 11);

            writeSize(LayoutSize.G_SKIP_WIDTH, 120);
            writeSize(LayoutSize.G_SKIP_HEIGHT, 92);
        } else if (aspectRatio == AspectRatio.RATIO_15) {
            writeSize(LayoutSize.SCREEN_WIDTH, 1080);
            writeSize(LayoutSize.SCREEN_HEIGHT, 720);
            writeSize(LayoutSize.REPLAY_WIDTH, 242);
            writeSize(LayoutSize.REPLAY_HEIGHT, 104);
            writeSize(LayoutSize.ARRIVE_WIDTH, 242);
            writeSize(LayoutSize.ARRIVE_HEIGHT, 104);
            writeSize(LayoutSize.CONTENT_WIDTH, 1040);
            writeSize(LayoutSize.CONTENT_HEIGHT, 585);
            writeSize(LayoutSize.G_AUDIO_SIDE_MARGIN, 13);
            writeSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN, 16);
            writeSize(LayoutSize.G_COUNTDOWN_BOTTOM_MARGIN, 14);
            writeSize(LayoutSize.G_COUNTDOWN_TEXT_SIZE, 22);
            writeSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH, 69);
            writeSize(LayoutSize.G_ENGAGE_WIDTH, 260);
            writeSize(LayoutSize.G_ENGAGE_HEIGHT, 121);
            writeSize(LayoutSize.G_AUDIO_WAVE_HEIGHT, 32);
            writeSize(LayoutSize.G_AUDIO_MIN_HEIGHT, 6);
            writeSize(LayoutSize.G_AUDIO_MAX_HEIGHT, 27);
            writeSize(LayoutSize.G_AUDIO_SHDOW_SIZE, 3);
            writeSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH, 13);
            writeSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE, 138);

            writeSize(LayoutSize.S2_ROTATE_P_AUDIO_TOP_MARGIN, 17);
            writeSize(LayoutSize.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 8);
            writeSize(LayoutSize.S2_ROTATE_P_DONE_WIDTH, 121);
            writeSize(LayoutSize.S2_ROTATE_P_DONE_HEIGHT, 69);
            writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_WIDTH, 260);
            writeSize(LayoutSize.S2_ROTATE_P_ENGAGE_HEIGHT, 121);
            writeSize(LayoutSize.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 30);

            writeSize(LayoutSize.APP_IMAGE_INFO_AREA_WIDTH, 624);
            writeSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT, 121);
            writeSize(LayoutSize.APP_IMAGE_MASK_HEIGHT, 156);
            writeSize(LayoutSize.APP_IMAGE_SIDE_MARGIN, 26);
            writeSize(LayoutSize.APP_IMAGE_INFO_LEFT_MARGIN, 8);

            writeSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH, 86);
            writeSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT, 86);
            writeSize(LayoutSize.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 17);
            writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 26);
            writeSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH, 494);
            writeSize(LayoutSize.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 26);
            writeSize(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);
            writeSize(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE, 26);
            writeSize(LayoutSize.APP_IMAGE_INSTALL_WIDTH, 312);
            writeSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT, 95);

            writeSize(LayoutSize.APP_VIDEO_INSTALL_WIDTH, 312);
            writeSize(LayoutSize.APP_VIDEO_INSTALL_HEIGHT, 95);
            writeSize(LayoutSize.APP_VIDEO_INSTALL_MARGIN, 17);

            writeSize(LayoutSize.MARQUEE_PADDING, 13);
            writeSize(LayoutSize.MARQUEE_PADDING_RIGHT, 43);
            writeSize(LayoutSize.MARQUEE_TEXT_SIZE, 21);
            writeSize(LayoutSize.MARQUEE_TAG_WIDTH, 138);
            writeSize(LayoutSize.MARQUEE_TAG_HEIGHT, 39);
            writeSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT, 21);
            writeSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP, 10);

            writeSize(LayoutSize.G_SKIP_WIDTH, 112);
            writeSize(LayoutSize.G_SKIP_HEIGHT, 86);
        }
    }

    /**
     * Touches all 55 slots once. The two screen slots get the landscape pixels directly. The six
     * text and title size slots go through copyBaseScale: G_COUNTDOWN_TEXT_SIZE, the four
     * APP_IMAGE text and title sizes, and MARQUEE_TEXT_SIZE. The remaining 47 go through
     * copyBaseSize. A new constant left out of this list keeps its design value from
     * applyDefaultSizes unchanged.
     */
    private void applyBaseSizes() {
        // Example: a 2340x1080 device ends with SCREEN_WIDTH 2340 and SCREEN_HEIGHT 1080 here, not
        // 1202 and 720.
        writeSize(LayoutSize.SCREEN_WIDTH, screenWidth);
        writeSize(LayoutSize.SCREEN_HEIGHT, screenHeight);
        copyBaseSize(LayoutSize.CONTENT_WIDTH);
        copyBaseSize(LayoutSize.CONTENT_HEIGHT);

        copyBaseSize(LayoutSize.G_AUDIO_SIDE_MARGIN);
        copyBaseSize(LayoutSize.G_COUNTDOWN_SIDE_MARGIN);
        copyBaseSize(LayoutSize.G_COUNTDOWN_BOTTOM_MARGIN);
        copyBaseScale(LayoutSize.G_COUNTDOWN_TEXT_SIZE);
        copyBaseSize(LayoutSize.G_COUNTDOWN_TEXT_WIDTH);
        copyBaseSize(LayoutSize.G_ENGAGE_WIDTH);
        copyBaseSize(LayoutSize.G_ENGAGE_HEIGHT);
        copyBaseSize(LayoutSize.G_AUDIO_WAVE_HEIGHT);
        copyBaseSize(LayoutSize.G_AUDIO_MIN_HEIGHT);
        copyBaseSize(LayoutSize.G_AUDIO_MAX_HEIGHT);
        copyBaseSize(LayoutSize.G_AUDIO_SHDOW_SIZE);
        copyBaseSize(LayoutSize.G_AUDIO_LONG_BAR_WIDTH);
        copyBaseSize(LayoutSize.G_AUDIO_TUTORIAL_SIZE);

        copyBaseSize(LayoutSize.S2_ROTATE_P_AUDIO_TOP_MARGIN);
        copyBaseSize(LayoutSize.S2_ROTATE_P_AUDIO_SIDE_MARGIN);
        copyBaseSize(LayoutSize.S2_ROTATE_P_DONE_WIDTH);
        copyBaseSize(LayoutSize.S2_ROTATE_P_DONE_HEIGHT);
        copyBaseSize(LayoutSize.S2_ROTATE_P_ENGAGE_WIDTH);
        copyBaseSize(LayoutSize.S2_ROTATE_P_ENGAGE_HEIGHT);
        copyBaseSize(LayoutSize.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN);

        copyBaseSize(LayoutSize.APP_IMAGE_INFO_AREA_WIDTH);
        copyBaseSize(LayoutSize.APP_IMAGE_INFO_AREA_HEIGHT);
        copyBaseSize(LayoutSize.APP_IMAGE_MASK_HEIGHT);
        copyBaseSize(LayoutSize.APP_IMAGE_SIDE_MARGIN);
        copyBaseSize(LayoutSize.APP_IMAGE_INFO_LEFT_MARGIN);

        copyBaseSize(LayoutSize.APP_IMAGE_APP_ICON_WIDTH);
        copyBaseSize(LayoutSize.APP_IMAGE_APP_ICON_HEIGHT);
        copyBaseSize(LayoutSize.APP_IMAGE_INFO_ICON_LEFT_MARGIN);
        copyBaseScale(LayoutSize.APP_IMAGE_APP_COMMENT_TITLE_SIZE);
        copyBaseSize(LayoutSize.APP_IMAGE_APP_INFO_TEXT_WIDTH);
        copyBaseScale(LayoutSize.APP_IMAGE_APP_COMMENT_TEXT_SIZE);
        copyBaseScale(LayoutSize.APP_IMAGE_APP_NAME_TEXT_SIZE);
        copyBaseScale(LayoutSize.APP_IMAGE_APP_DESC_TEXT_SIZE);
        copyBaseSize(LayoutSize.APP_IMAGE_INSTALL_WIDTH);
        copyBaseSize(LayoutSize.APP_IMAGE_INSTALL_HEIGHT);

        copyBaseSize(LayoutSize.APP_VIDEO_INSTALL_WIDTH);
        copyBaseSize(LayoutSize.APP_VIDEO_INSTALL_HEIGHT);
        copyBaseSize(LayoutSize.APP_VIDEO_INSTALL_MARGIN);

        copyBaseSize(LayoutSize.REPLAY_WIDTH);
        copyBaseSize(LayoutSize.REPLAY_HEIGHT);
        copyBaseSize(LayoutSize.ARRIVE_WIDTH);
        copyBaseSize(LayoutSize.ARRIVE_HEIGHT);

        copyBaseSize(LayoutSize.MARQUEE_PADDING);
        copyBaseSize(LayoutSize.MARQUEE_PADDING_RIGHT);
        copyBaseScale(LayoutSize.MARQUEE_TEXT_SIZE);
        copyBaseSize(LayoutSize.MARQUEE_TAG_WIDTH);
        copyBaseSize(LayoutSize.MARQUEE_TAG_HEIGHT);
        copyBaseSize(LayoutSize.MARQUEE_TAG_MARGIN_LEFT);
        copyBaseSize(LayoutSize.MARQUEE_TAG_MARGIN_TOP);

        copyBaseSize(LayoutSize.G_SKIP_WIDTH);
        copyBaseSize(LayoutSize.G_SKIP_HEIGHT);
    }

    /**
     * The public read path. It returns whatever the two passes left in the slot and throws
     * NullPointerException for a null layoutSize, since ordinal() is called on it.
     */
    public int getSize(LayoutSize layoutSize) {
        return readSize(layoutSize);
    }

    private int readSize(LayoutSize layoutSize) {
        // ordinal() always falls between 0 and length minus 1, because sizes was allocated from
        // LayoutSize.values().length.
        return sizes[layoutSize.ordinal()];
    }

    /**
     * The only direct writer in this class. applyDefaultSizes uses it for design values, and
     * applyBaseSizes uses it for the two screen slots.
     */
    private void writeSize(LayoutSize layoutSize, int size) {
        sizes[layoutSize.ordinal()] = size;
    }

    /**
     * Forwards only the slot's ordinal to scalePixelSize and passes no value. Whatever that method
     * leaves in the slot is what getSize later returns.
     */
    private void copyBaseSize(LayoutSize layoutSize) {
        scalePixelSize(layoutSize.ordinal());
    }

    /**
     * Same pattern as copyBaseSize but forwards to scaleTextSize. applyBaseSizes uses it only for
     * the six text and title size slots.
     */
    private void copyBaseScale(LayoutSize layoutSize) {
        scaleTextSize(layoutSize.ordinal());
    }
}
