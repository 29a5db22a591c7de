/*
 * Holds one pixel size for each DimensionKey in an int array indexed by enum ordinal, and shares a
 * single instance across callers. The first getInstance call reads the display metrics and passes
 * them to setScreenMetrics. That method turns the screen to portrait, derives a scale from the
 * short edge against a 720 px reference width, and writes a table of reference sizes picked by
 * aspect ratio. It then scales every entry in place, so callers read finished values through
 * getDimension.
 */
package com.elderix.sdk.layout;

import android.app.Activity;
import android.util.DisplayMetrics;
import com.elderix.sdk.device.DeviceInfo;

/**
 * The fields written here (density, screenWidth, screenHeight, scale, sizes, deviceInfo,
 * aspectRatio) are inherited from BaseLayout, as are setScreenSize, scalePixelSize and the int
 * overload of scaleTextSize.
 */
public class DisplayScaler extends BaseLayout {

    /**
     * Stays null until the first getInstance call; only that synchronized method reads or assigns
     * it.
     */
    private static DisplayScaler instance = null;

    /**
     * Each constant's ordinal is its slot in sizes, and the array length comes from
     * values().length, so adding a constant grows storage automatically. A new constant also needs
     * a base value in applyDefaultSizes and a call in scaleAllDimensions. Without the base value
     * getDimension returns the array default of 0 for it, and without the scale call it returns
     * the unscaled 720-wide number.
     */
    public enum DimensionKey {
        ARRIVE_TOP_MARGIN,
        REPLAY_TOP_MARGIN,
        G_SKIP_WIDTH,
        G_SKIP_HEIGHT,
        ARRIVE_WIDTH,
        ARRIVE_HEIGHT,
        CONTENT_WIDTH,
        CONTENT_HEIGHT,
        IMAGE_GENERAL_HEIGHT,
        REPLAY_WIDTH,
        REPLAY_HEIGHT,
        G_COUNTDOWN_SIDE_MARGIN,
        G_COUNTDOWN_TEXT_SIZE,
        G_COUNTDOWN_TEXT_WIDTH,
        S2_ROTATE_COUNTDOWN_TEXT_HEIGHT,
        G_AUDIO_SIDE_MARGIN,
        G_AUDIO_WAVE_HEIGHT,
        G_AUDIO_MIN_HEIGHT,
        G_AUDIO_MAX_HEIGHT,
        G_AUDIO_SHDOW_SIZE,
        G_AUDIO_LONG_BAR_WIDTH,
        G_ENGAGE_WIDTH,
        G_ENGAGE_HEIGHT,
        G_AUDIO_TUTORIAL_SIZE,
        APP_IMAGE_HEIGHT,
        APP_IMAGE_MASK_HEIGHT,
        APP_IMAGE_INSTALL_HEIGHT,
        APP_IMAGE_INFO_AREA_HEIGHT,
        APP_IMAGE_APP_ICON_WIDTH,
        APP_IMAGE_APP_ICON_HEIGHT,
        APP_IMAGE_APP_ICON_SIDE_MARGIN,
        APP_IMAGE_APP_INFO_TEXT_MARGIN,
        APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE,
        APP_IMAGE_APP_INFO_TEXT_WIDTH,
        APP_IMAGE_APP_DESC_TEXT_SIZE,
        APP_IMAGE_APP_NAME_TEXT_SIZE,
        ROTATE_VIDEO_WIDTH,
        ROTATE_VIDEO_HEIGHT,
        ROTATE_VIDEO_MARGIN_TOP,
        ROTATE_VIDEO_BORDER_WIDTH,
        ROTATE_VIDEO_BORDER_HEIGHT,
        ROTATE_VIDEO_BORDER_MARGIN_TOP,
        ROTATE_AUDIO_TUTORIAL_SIZE,
        ROTATE_AUDIO_TUTORIAL_TOP_MARGIN,
        MARQUEE_PADDING,
        MARQUEE_PADDING_RIGHT,
        MARQUEE_TEXT_SIZE,
        MARQUEE_TAG_WIDTH,
        MARQUEE_TAG_HEIGHT,
        MARQUEE_TAG_MARGIN_LEFT,
        MARQUEE_TAG_MARGIN_TOP,
        MARQUEE_TEXT_WIDTH
    }

        /**
         * Synchronized so concurrent first callers build and measure only one instance. The
         * activity is used only on that first call; later calls ignore their argument and return
         * the sizes measured from the first activity's display. A null activity on the first call
         * fails when getWindowManager is invoked, which leaves instance already assigned but never
         * measured.
         */
        public static synchronized DisplayScaler getInstance(Activity activity) {
        if (instance == null) {
            instance = new DisplayScaler();

            // Fills dm with the default display's pixel width, height and density, which may
            // arrive in either orientation; setScreenMetrics evens that out.
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Runs the whole pipeline (portrait normalisation, scale, default table, scaling), so
            // every instance that getInstance returns already holds scaled values.
            instance.setScreenMetrics(dm.density, dm.widthPixels, dm.heightPixels);
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only creator.
     */
    private DisplayScaler() {
        super();

        // Starting values at the 720x1280 reference size; setScreenMetrics overwrites them before
        // any instance is handed out.
        this.screenWidth = 720;
        this.screenHeight = 1280;
        // One int slot per DimensionKey, all zero until applyDefaultSizes fills them.
        this.sizes = new int[DimensionKey.values().length];
    }

    /**
     * Writes unscaled sizes in 720-wide reference pixels. The base block sets every DimensionKey,
     * and one of the three ratio blocks may then overwrite all of them with smaller values.
     * Because every slot is rewritten here, a repeated setScreenMetrics call starts from fresh
     * numbers instead of scaling already-scaled ones twice.
     */
    private void applyDefaultSizes()
    {
        // Base table, kept as-is when aspectRatio matches none of the three ratio branches below.
        setDimension(DimensionKey.CONTENT_WIDTH, 680);
        setDimension(DimensionKey.CONTENT_HEIGHT, 1220);
        setDimension(DimensionKey.IMAGE_GENERAL_HEIGHT, 1220);
        setDimension(DimensionKey.G_ENGAGE_WIDTH, 680);
        setDimension(DimensionKey.G_ENGAGE_HEIGHT, 120);
        setDimension(DimensionKey.G_COUNTDOWN_SIDE_MARGIN, 20);
        setDimension(DimensionKey.G_COUNTDOWN_TEXT_SIZE, 28);
        setDimension(DimensionKey.G_COUNTDOWN_TEXT_WIDTH, 88);
        setDimension(DimensionKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 44);

        setDimension(DimensionKey.G_AUDIO_SIDE_MARGIN, 15);
        setDimension(DimensionKey.G_AUDIO_WAVE_HEIGHT, 38);
        setDimension(DimensionKey.G_AUDIO_MIN_HEIGHT, 8);
        setDimension(DimensionKey.G_AUDIO_MAX_HEIGHT, 32);
        setDimension(DimensionKey.G_AUDIO_SHDOW_SIZE, 4);
        setDimension(DimensionKey.G_AUDIO_LONG_BAR_WIDTH, 16);
        setDimension(DimensionKey.G_AUDIO_TUTORIAL_SIZE, 160);
        setDimension(DimensionKey.APP_IMAGE_HEIGHT, 1100);
        setDimension(DimensionKey.APP_IMAGE_MASK_HEIGHT, 180);
        setDimension(DimensionKey.APP_IMAGE_INSTALL_HEIGHT, 120);
        setDimension(DimensionKey.APP_IMAGE_INFO_AREA_HEIGHT, 120);
        setDimension(DimensionKey.APP_IMAGE_APP_ICON_WIDTH, 100);
        setDimension(DimensionKey.APP_IMAGE_APP_ICON_HEIGHT, 100);
        setDimension(DimensionKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 30);
        setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 30);
        setDimension(DimensionKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 30);
        setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 490);
        setDimension(DimensionKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);
        setDimension(DimensionKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);

        // In this base table the video border is 2 px wider and 4 px taller than the video, and
        // its top margin is 2 px smaller (260 against 262). The border therefore starts 2 px above
        // the video and surrounds it.
        setDimension(DimensionKey.ROTATE_VIDEO_WIDTH, 640);
        setDimension(DimensionKey.ROTATE_VIDEO_HEIGHT, 360);
        setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_SIZE, 140);
        setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 372);
        setDimension(DimensionKey.ROTATE_VIDEO_BORDER_WIDTH, 642);
        setDimension(DimensionKey.ROTATE_VIDEO_BORDER_HEIGHT, 364);
        setDimension(DimensionKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 260);
        setDimension(DimensionKey.ROTATE_VIDEO_MARGIN_TOP, 262);

        // Replay and arrive buttons share one size here and in every ratio table below.
        setDimension(DimensionKey.REPLAY_WIDTH, 280);
        setDimension(DimensionKey.REPLAY_HEIGHT, 120);
        setDimension(DimensionKey.ARRIVE_WIDTH, 280);
        setDimension(DimensionKey.ARRIVE_HEIGHT, 120);

        setDimension(DimensionKey.MARQUEE_PADDING, 15);
        setDimension(DimensionKey.MARQUEE_PADDING_RIGHT, 30);
        setDimension(DimensionKey.MARQUEE_TEXT_SIZE, 25);
        setDimension(DimensionKey.MARQUEE_TAG_WIDTH, 160);
        setDimension(DimensionKey.MARQUEE_TAG_HEIGHT, 46);
        setDimension(DimensionKey.MARQUEE_TAG_MARGIN_LEFT, 25);
        setDimension(DimensionKey.MARQUEE_TAG_MARGIN_TOP, 12);
        setDimension(DimensionKey.MARQUEE_TEXT_WIDTH, 550);
        setDimension(DimensionKey.G_SKIP_WIDTH, 130);
        setDimension(DimensionKey.G_SKIP_HEIGHT, 100);

        // Top margins are scaled like any other length, so they grow or shrink with the screen's
        // short edge rather than its height.
        setDimension(DimensionKey.REPLAY_TOP_MARGIN, 475);
        setDimension(DimensionKey.ARRIVE_TOP_MARGIN, 30);

        // The RATIO_167 table is roughly 0.95 times the base table. For example, 680 becomes 646,
        // 1100 becomes 1045 and 120 becomes 114. Small values still come out as whole pixels after
        // rounding, so 4 becomes 3 and 8 becomes 7.
        if(this.aspectRatio == AspectRatio.RATIO_167) {
            setDimension(DimensionKey.CONTENT_WIDTH, 646);
            setDimension(DimensionKey.CONTENT_HEIGHT, 1160);
            setDimension(DimensionKey.IMAGE_GENERAL_HEIGHT, 1160);
            setDimension(DimensionKey.G_ENGAGE_WIDTH, 646);
            setDimension(DimensionKey.G_ENGAGE_HEIGHT, 114);
            setDimension(DimensionKey.G_COUNTDOWN_SIDE_MARGIN, 19);
            setDimension(DimensionKey.G_COUNTDOWN_TEXT_SIZE, 26);
            setDimension(DimensionKey.G_COUNTDOWN_TEXT_WIDTH, 83);
            setDimension(DimensionKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 41);

            setDimension(DimensionKey.G_AUDIO_SIDE_MARGIN, 14);
            setDimension(DimensionKey.G_AUDIO_WAVE_HEIGHT, 36);
            setDimension(DimensionKey.G_AUDIO_MIN_HEIGHT, 7);
            setDimension(DimensionKey.G_AUDIO_MAX_HEIGHT, 30);
            setDimension(DimensionKey.G_AUDIO_SHDOW_SIZE, 3);
            setDimension(DimensionKey.G_AUDIO_LONG_BAR_WIDTH, 15);
            setDimension(DimensionKey.G_AUDIO_TUTORIAL_SIZE, 152);
            setDimension(DimensionKey.APP_IMAGE_HEIGHT, 1045);
            setDimension(DimensionKey.APP_IMAGE_MASK_HEIGHT, 171);
            setDimension(DimensionKey.APP_IMAGE_INSTALL_HEIGHT, 114);
            setDimension(DimensionKey.APP_IMAGE_INFO_AREA_HEIGHT, 114);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_WIDTH, 95);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_HEIGHT, 95);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 28);
            setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 28);
            setDimension(DimensionKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 28);
            setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 465);
            setDimension(DimensionKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 28);
            setDimension(DimensionKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);

            // The border keeps the same offsets from the video here: 608 + 2 = 610 wide, 342 + 4 =
            // 346 tall, and a margin of 249 - 2 = 247.
            setDimension(DimensionKey.ROTATE_VIDEO_WIDTH, 608);
            setDimension(DimensionKey.ROTATE_VIDEO_HEIGHT, 342);
            setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_SIZE, 133);
            setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 353);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_WIDTH, 610);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_HEIGHT, 346);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 247);
            setDimension(DimensionKey.ROTATE_VIDEO_MARGIN_TOP, 249);

            setDimension(DimensionKey.MARQUEE_PADDING, 14);
            setDimension(DimensionKey.MARQUEE_PADDING_RIGHT, 28);
            setDimension(DimensionKey.MARQUEE_TEXT_SIZE, 23);
            setDimension(DimensionKey.MARQUEE_TAG_WIDTH, 152);
            setDimension(DimensionKey.MARQUEE_TAG_HEIGHT, 43);
            setDimension(DimensionKey.MARQUEE_TAG_MARGIN_LEFT, 23);
            setDimension(DimensionKey.MARQUEE_TAG_MARGIN_TOP, 11);
            setDimension(DimensionKey.MARQUEE_TEXT_WIDTH, 522);

            setDimension(DimensionKey.REPLAY_WIDTH, 266);
            setDimension(DimensionKey.REPLAY_HEIGHT, 114);
            setDimension(DimensionKey.ARRIVE_WIDTH, 266);
            setDimension(DimensionKey.ARRIVE_HEIGHT, 114);
            setDimension(DimensionKey.G_SKIP_WIDTH, 123);
            setDimension(DimensionKey.G_SKIP_HEIGHT, 95);

            setDimension(DimensionKey.REPLAY_TOP_MARGIN, 451);
            setDimension(DimensionKey.ARRIVE_TOP_MARGIN, 28);
        } else if(this.aspectRatio == AspectRatio.RATIO_16) {
            setDimension(DimensionKey.CONTENT_WIDTH, 624);
            setDimension(DimensionKey.CONTENT_HEIGHT, 1120);
            setDimension(DimensionKey.IMAGE_GENERAL_HEIGHT, 1120);
            setDimension(DimensionKey.G_ENGAGE_WIDTH, 624);
            setDimension(DimensionKey.G_ENGAGE_HEIGHT, 110);
            setDimension(DimensionKey.G_COUNTDOWN_SIDE_MARGIN, 18);
            setDimension(DimensionKey.G_COUNTDOWN_TEXT_SIZE, 25);
            setDimension(DimensionKey.G_COUNTDOWN_TEXT_WIDTH, 80);
            setDimension(DimensionKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 40);

            setDimension(DimensionKey.G_AUDIO_SIDE_MARGIN, 13);
            setDimension(DimensionKey.G_AUDIO_WAVE_HEIGHT, 34);
            setDimension(DimensionKey.G_AUDIO_MIN_HEIGHT, 7);
            setDimension(DimensionKey.G_AUDIO_MAX_HEIGHT, 29);
            setDimension(DimensionKey.G_AUDIO_SHDOW_SIZE, 3);
            setDimension(DimensionKey.G_AUDIO_LONG_BAR_WIDTH, 14);
            setDimension(DimensionKey.G_AUDIO_TUTORIAL_SIZE, 146);
            setDimension(DimensionKey.APP_IMAGE_HEIGHT, 1009);
            setDimension(DimensionKey.APP_IMAGE_MASK_HEIGHT, 165);
            setDimension(DimensionKey.APP_IMAGE_INSTALL_HEIGHT, 110);
            setDimension(DimensionKey.APP_IMAGE_INFO_AREA_HEIGHT, 110);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_WIDTH, 91);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_HEIGHT, 91);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 27);
            setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 27);
            setDimension(DimensionKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 27);
            setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 449);
            setDimension(DimensionKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);
            setDimension(DimensionKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);

            // The border is again 2 px wider and 4 px taller than the video (587 to 589, 330 to
            // 334), with its margin 2 px smaller (240 to 238).
            setDimension(DimensionKey.ROTATE_VIDEO_WIDTH, 587);
            setDimension(DimensionKey.ROTATE_VIDEO_HEIGHT, 330);
            setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_SIZE, 128);
            setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 341);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_WIDTH, 589);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_HEIGHT, 334);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 238);
            setDimension(DimensionKey.ROTATE_VIDEO_MARGIN_TOP, 240);

            setDimension(DimensionKey.MARQUEE_PADDING, 13);
            setDimension(DimensionKey.MARQUEE_PADDING_RIGHT, 27);
            setDimension(DimensionKey.MARQUEE_TEXT_SIZE, 22);
            setDimension(DimensionKey.MARQUEE_TAG_WIDTH, 146);
            setDimension(DimensionKey.MARQUEE_TAG_HEIGHT, 42);
            setDimension(DimensionKey.MARQUEE_TAG_MARGIN_LEFT, 22);
            setDimension(DimensionKey.MARQUEE_TAG_MARGIN_TOP, 11);
            setDimension(DimensionKey.MARQUEE_TEXT_WIDTH, 504);

            setDimension(DimensionKey.REPLAY_WIDTH, 257);
            setDimension(DimensionKey.REPLAY_HEIGHT, 110);
            setDimension(DimensionKey.ARRIVE_WIDTH, 257);
            setDimension(DimensionKey.ARRIVE_HEIGHT, 110);
            setDimension(DimensionKey.G_SKIP_WIDTH, 119);
            setDimension(DimensionKey.G_SKIP_HEIGHT, 91);

            setDimension(DimensionKey.REPLAY_TOP_MARGIN, 436);
            setDimension(DimensionKey.ARRIVE_TOP_MARGIN, 27);
        } else if(this.aspectRatio == AspectRatio.RATIO_15) {
            setDimension(DimensionKey.CONTENT_WIDTH, 584);
            setDimension(DimensionKey.CONTENT_HEIGHT, 1048);
            setDimension(DimensionKey.IMAGE_GENERAL_HEIGHT, 1048);
            setDimension(DimensionKey.G_ENGAGE_WIDTH, 584);
            setDimension(DimensionKey.G_ENGAGE_HEIGHT, 103);
            setDimension(DimensionKey.G_COUNTDOWN_SIDE_MARGIN, 17);
            setDimension(DimensionKey.G_COUNTDOWN_TEXT_SIZE, 24);
            setDimension(DimensionKey.G_COUNTDOWN_TEXT_WIDTH, 75);
            setDimension(DimensionKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 37);

            setDimension(DimensionKey.G_AUDIO_SIDE_MARGIN, 12);
            setDimension(DimensionKey.G_AUDIO_WAVE_HEIGHT, 32);
            setDimension(DimensionKey.G_AUDIO_MIN_HEIGHT, 6);
            setDimension(DimensionKey.G_AUDIO_MAX_HEIGHT, 27);
            setDimension(DimensionKey.G_AUDIO_SHDOW_SIZE, 3);
            setDimension(DimensionKey.G_AUDIO_LONG_BAR_WIDTH, 13);
            setDimension(DimensionKey.G_AUDIO_TUTORIAL_SIZE, 137);
            setDimension(DimensionKey.APP_IMAGE_HEIGHT, 944);
            setDimension(DimensionKey.APP_IMAGE_MASK_HEIGHT, 154);
            setDimension(DimensionKey.APP_IMAGE_INSTALL_HEIGHT, 103);
            setDimension(DimensionKey.APP_IMAGE_INFO_AREA_HEIGHT, 103);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_WIDTH, 85);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_HEIGHT, 85);
            setDimension(DimensionKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 25);
            setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 25);
            setDimension(DimensionKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 25);
            setDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 420);
            setDimension(DimensionKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 25);
            setDimension(DimensionKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);

            // Here the border is 2 px wider than the video (549 to 551) but only 3 px taller (309
            // to 312); its margin stays 2 px above the video's (225 to 223).
            setDimension(DimensionKey.ROTATE_VIDEO_WIDTH, 549);
            setDimension(DimensionKey.ROTATE_VIDEO_HEIGHT, 309);
            setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_SIZE, 120);
            setDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 319);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_WIDTH, 551);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_HEIGHT, 312);
            setDimension(DimensionKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 223);
            setDimension(DimensionKey.ROTATE_VIDEO_MARGIN_TOP, 225);

            setDimension(DimensionKey.MARQUEE_PADDING, 12);
            setDimension(DimensionKey.MARQUEE_PADDING_RIGHT, 25);
            setDimension(DimensionKey.MARQUEE_TEXT_SIZE, 21);
            setDimension(DimensionKey.MARQUEE_TAG_WIDTH, 137);
            setDimension(DimensionKey.MARQUEE_TAG_HEIGHT, 39);
            setDimension(DimensionKey.MARQUEE_TAG_MARGIN_LEFT, 21);
            setDimension(DimensionKey.MARQUEE_TAG_MARGIN_TOP, 10);
            setDimension(DimensionKey.MARQUEE_TEXT_WIDTH, 472);

            // All four tables give replay and arrive the same width and height, so those values
            // stay matched at every aspect ratio.
            setDimension(DimensionKey.REPLAY_WIDTH, 240);
            setDimension(DimensionKey.REPLAY_HEIGHT, 103);
            setDimension(DimensionKey.ARRIVE_WIDTH, 240);
            setDimension(DimensionKey.ARRIVE_HEIGHT, 103);
            setDimension(DimensionKey.G_SKIP_WIDTH, 111);
            setDimension(DimensionKey.G_SKIP_HEIGHT, 85);

            setDimension(DimensionKey.REPLAY_TOP_MARGIN, 408);
            setDimension(DimensionKey.ARRIVE_TOP_MARGIN, 25);
        }
    }

    /**
     * Applies the screen scale to every key once. Text-size keys go through scaleTextSize and all
     * others through scalePixelSize. A key listed twice, or a second call without rewriting defaults
     * first, would be scaled again on top of the already-scaled value.
     */
    private void scaleAllDimensions() {
        // Each key appears exactly once in this list, which together covers every DimensionKey.
        // Scaling is applied in place on the slot applyDefaultSizes just filled, so the order of
        // the calls among themselves does not change the result.
        scaleDimension(DimensionKey.CONTENT_WIDTH);
        scaleDimension(DimensionKey.CONTENT_HEIGHT);
        scaleDimension(DimensionKey.IMAGE_GENERAL_HEIGHT);
        scaleDimension(DimensionKey.G_COUNTDOWN_SIDE_MARGIN);
        scaleTextSize(DimensionKey.G_COUNTDOWN_TEXT_SIZE);
        scaleDimension(DimensionKey.G_COUNTDOWN_TEXT_WIDTH);
        scaleDimension(DimensionKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT);

        scaleDimension(DimensionKey.G_AUDIO_SIDE_MARGIN);
        scaleDimension(DimensionKey.G_AUDIO_WAVE_HEIGHT);
        scaleDimension(DimensionKey.G_AUDIO_MIN_HEIGHT);
        scaleDimension(DimensionKey.G_AUDIO_MAX_HEIGHT);
        scaleDimension(DimensionKey.G_AUDIO_SHDOW_SIZE);
        scaleDimension(DimensionKey.G_AUDIO_LONG_BAR_WIDTH);
        scaleDimension(DimensionKey.G_AUDIO_TUTORIAL_SIZE);
        scaleDimension(DimensionKey.G_ENGAGE_WIDTH);
        scaleDimension(DimensionKey.G_ENGAGE_HEIGHT);

        scaleDimension(DimensionKey.APP_IMAGE_HEIGHT);
        scaleDimension(DimensionKey.APP_IMAGE_MASK_HEIGHT);
        scaleDimension(DimensionKey.APP_IMAGE_INSTALL_HEIGHT);
        scaleDimension(DimensionKey.APP_IMAGE_INFO_AREA_HEIGHT);
        scaleDimension(DimensionKey.APP_IMAGE_APP_ICON_WIDTH);
        scaleDimension(DimensionKey.APP_IMAGE_APP_ICON_HEIGHT);
        scaleDimension(DimensionKey.APP_IMAGE_APP_ICON_SIDE_MARGIN);
        scaleDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_MARGIN);
        scaleTextSize(DimensionKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE);
        scaleDimension(DimensionKey.APP_IMAGE_APP_INFO_TEXT_WIDTH);
        scaleTextSize(DimensionKey.APP_IMAGE_APP_DESC_TEXT_SIZE);
        scaleTextSize(DimensionKey.APP_IMAGE_APP_NAME_TEXT_SIZE);

        scaleDimension(DimensionKey.ROTATE_VIDEO_WIDTH);
        scaleDimension(DimensionKey.ROTATE_VIDEO_HEIGHT);
        scaleDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_SIZE);
        scaleDimension(DimensionKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN);
        scaleDimension(DimensionKey.ROTATE_VIDEO_BORDER_WIDTH);
        scaleDimension(DimensionKey.ROTATE_VIDEO_BORDER_HEIGHT);
        scaleDimension(DimensionKey.ROTATE_VIDEO_BORDER_MARGIN_TOP);
        scaleDimension(DimensionKey.ROTATE_VIDEO_MARGIN_TOP);

        scaleDimension(DimensionKey.MARQUEE_PADDING);
        scaleDimension(DimensionKey.MARQUEE_PADDING_RIGHT);
        // This is the marquee's only text-size key; its padding, tag box and text width all use
        // the pixel path.
        scaleTextSize(DimensionKey.MARQUEE_TEXT_SIZE);
        scaleDimension(DimensionKey.MARQUEE_TAG_WIDTH);
        scaleDimension(DimensionKey.MARQUEE_TAG_HEIGHT);
        scaleDimension(DimensionKey.MARQUEE_TAG_MARGIN_LEFT);
        scaleDimension(DimensionKey.MARQUEE_TAG_MARGIN_TOP);
        scaleDimension(DimensionKey.MARQUEE_TEXT_WIDTH);

        scaleDimension(DimensionKey.REPLAY_WIDTH);
        scaleDimension(DimensionKey.REPLAY_HEIGHT);
        scaleDimension(DimensionKey.ARRIVE_WIDTH);
        scaleDimension(DimensionKey.ARRIVE_HEIGHT);
        scaleDimension(DimensionKey.G_SKIP_WIDTH);
        scaleDimension(DimensionKey.G_SKIP_HEIGHT);

        scaleDimension(DimensionKey.REPLAY_TOP_MARGIN);
        scaleDimension(DimensionKey.ARRIVE_TOP_MARGIN);
    }

    /**
     * Callers other than getInstance may call this again, for example after a rotation. Each call
     * recomputes scale and rewrites then rescales every slot, so the result depends only on the
     * latest arguments. Width and height may be given in either orientation.
     */
    public void setScreenMetrics(float density, int screenWidth, int screenHeight) {
        this.density = density;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Normalize to portrait so screenWidth always holds the smaller edge
        if (screenWidth > screenHeight) {
            this.screenHeight = screenWidth;
            this.screenWidth = screenHeight;
        }

        // Dividing by 720.0 rather than 720 keeps the division in floating point. For example, a
        // 1080 px short edge gives 1.5 and a 540 px one gives 0.75, where integer division would
        // have truncated 1080 / 720 to 1. A 1920x1080 landscape screen is swapped first, so it
        // also yields 1.5.
        this.scale = this.screenWidth / 720.0;

        // Fetched on every call before the base class is told the new screen size.
        this.deviceInfo = DeviceInfo.getInstance();

        // The long edge is passed first; after the swap above, it is never smaller than the second
        // argument.
        setScreenSize(this.screenHeight, this.screenWidth);

        // This order is required. applyDefaultSizes branches on aspectRatio and overwrites every
        // slot, and scaleAllDimensions must follow it because it scales those freshly written
        // values in place. Reversing the two would leave unscaled reference numbers in the array.
        applyDefaultSizes();
        scaleAllDimensions();
    }

    /**
     * Returns the already scaled size for the key; no scaling happens on read. For example,
     * CONTENT_WIDTH with the base table on a 1080 px short edge is 680 before scaling, which the
     * pixel scaling stretches by 1.5.
     */
    public int getDimension(DimensionKey dimensionKey) {
        return readDimension(dimensionKey);
    }

    private int readDimension(DimensionKey dimensionKey) {
        // The ordinal is always in range because sizes was sized from
        // DimensionKey.values().length.
        return sizes[dimensionKey.ordinal()];
    }

    private void setDimension(DimensionKey dimensionKey, int value) {
        // Overwrites the slot without checking, so a later setDimension for the same key wins; the
        // ratio branches rely on this to replace base values.
        sizes[dimensionKey.ordinal()] = value;
    }

    private void scaleDimension(DimensionKey dimensionKey) {
        // Passes the key's slot index to the base class's pixel scaling, which takes an int index
        // rather than the enum.
        scalePixelSize(dimensionKey.ordinal());
    }

    private void scaleTextSize(DimensionKey dimensionKey) {
        // This is not recursion: ordinal() returns an int, so overload resolution picks the
        // inherited scaleTextSize(int) rather than this enum overload.
        scaleTextSize(dimensionKey.ordinal());
    }

}
