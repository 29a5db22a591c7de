/*
 * Builds one process-wide table of layout sizes, one int per SizeKey, from the size and density of
 * the default display. getInstance reads the display metrics on first use and hands them to init.
 * init fixes portrait orientation, derives a scale from the shorter side over 720, and then fills
 * the table in two passes. setDefaultSizes writes reference values plus per-aspect-ratio
 * overrides; computeDerivedSizes runs entries through the inherited pixel or text scaling and then
 * computes body widths, heights and padding from other entries. The sizes array, indexed by enum
 * ordinal, is the state every step shares, so the passes must run in that order; callers read
 * results through getSize.
 */
package com.elderix.sdk.layout;

import android.app.Activity;
import android.util.DisplayMetrics;
import com.elderix.sdk.device.DeviceInfo;

public class ScreenLayout extends BaseLayout {
	
	/**
	 * Static, so one table serves the whole process; it stays null until the first getInstance
	 * call and is never reset here.
	 */
	private static ScreenLayout instance = null;
	
	/**
	 * The synchronized check-then-create means concurrent first callers build only one instance,
	 * and later callers block until init has filled the table. The Activity is used only on the
	 * first call, which therefore needs a non-null one. Later calls ignore the argument entirely,
	 * even null, and return the table computed from the display as it was then. A rotation or
	 * display change afterwards does not rebuild it unless init is called again.
	 */
	public static synchronized ScreenLayout getInstance(Activity activity) {
		if(instance==null){
			// The instance is assigned before init runs, but the lock is held throughout, so no
			// other getInstance caller can see it half-filled.
			instance = new ScreenLayout();
    		DisplayMetrics met = new DisplayMetrics();
    		// getMetrics fills met with the default display's density and its width and height in
    		// pixels, which are exactly the three inputs init needs.
    		activity.getWindowManager().getDefaultDisplay().getMetrics(met);
    		instance.init(met.density, met.widthPixels, met.heightPixels);
		}
		return instance;
	}
	
	/**
	 * Each constant's ordinal is its slot in the sizes array, so the enum order defines the array
	 * layout. A new constant gets a slot automatically, because the constructor sizes the array
	 * from values().length. That slot reads 0 until setDefaultSizes or computeDerivedSizes puts a
	 * value in it. Values are only meaningful after init has run.
	 */
	public enum SizeKey {
		SCREEN_W,
		SCREEN_H,
		
		/**
		 * MO_BD_W, MO_BD_H, SO_BD_W and SO_BD_H get no table value; computeDerivedSizes computes
		 * them from the margin, title and index entries in these two groups.
		 */
		MO_BD_SIDE_MG,
		MO_BD_W,
		MO_BD_H,
		MO_TITLE_MG_T,
		MO_TITLE_H,
		MO_CLZ_BTN_SZ,
		MO_PAGE_IDX_H,
		MO_PAGE_IDX_ICON_SZ,
		MO_PAGE_IDX_ICON_MG,
		
		SO_BD_SIDE_MG,
		SO_BD_W,
		SO_BD_H,
		SO_TITLE_MG_T,
		SO_TITLE_H,
		SO_CLZ_BTN_SZ,
		SO_BD_BTM_MG,
		
		FLIP_VERTICAL_MG,
		FLIP_SIDE_MG,
		FLIP_BD_W,
		FLIP_BD_H,
		
		CARD_T_BTM_PD,
		CARD_L_R_PD,
		CARD_BORDER_SZ,
		CARD_MIDDLE_BORDER_SZ,
		CARD_BD_W,
		CARD_POSTER_BD_W,
        CARD_V_SYNCHCARD_H,
 				
		SP_AUD_CONTROL_W,
		SP_AUD_CONTROL_H,
		SP_REPLAY_MG_T,
		SP_REPLAY_SZ,
		
		SP_V_COUNTDOWN_T_MG,
		SP_V_COUNTDOWN_R_MG,
		SP_V_COUNTDOWN_TX_SZ,
        SP_V_COUNTDOWN_TX_W,
		CARD_V_COUNTDOWN_T_MG,
		EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN,
		EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN,
		EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE,
		EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH,

		/**
		 * Of these video card heights, the MO_ and SO_ body heights are recomputed at the end of
		 * computeDerivedSizes from the body heights and card heights. Only the FLIP_ body heights
		 * keep their table value, after scaling.
		 */
		MO_VIDEO_SYNCHCARD_CARD_HEIGHT,
		SO_VIDEO_SYNCHCARD_CARD_HEIGHT,
		FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT,
		MO_VIDEO_SYNCHCARD_BODY_HEIGHT,
		SO_VIDEO_SYNCHCARD_BODY_HEIGHT,
		FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT,

		MO_VIDEO_CUSTOMCARD_CARD_HEIGHT,
		SO_VIDEO_CUSTOMCARD_CARD_HEIGHT,
		FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT,
		MO_VIDEO_CUSTOMCARD_BODY_HEIGHT,
		SO_VIDEO_CUSTOMCARD_BODY_HEIGHT,
		FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT,
		
		MO_VIDEO_APPCARD_CARD_HEIGHT,
		SO_VIDEO_APPCARD_CARD_HEIGHT,
		FLIP_VIDEO_APPCARD_CARD_HEIGHT,
		MO_VIDEO_APPCARD_BODY_HEIGHT,
		SO_VIDEO_APPCARD_BODY_HEIGHT,
		FLIP_VIDEO_APPCARD_BODY_HEIGHT,

		BANNER_WIDTH,
        BANNER_HEIGHT,
		BANNER_VIDEO_MARGIN,
		BANNER_VIDEO_PADDING,
		BANNER_VIDEO_WIDTH,
		BANNER_VIDEO_HEIGHT,
		
		SPLASH_APPCARD_TEXT_AREA_WIDTH,
		SPLASH_APPCARD_APPNAME_TOP_MARGIN,
		SPLASH_APPCARD_APPNAME_LEFT_MARGIN,
		SPLASH_APPCARD_APPNAME_TEXT_SIZE,
		SPLASH_APPCARD_APPDESC_TEXT_SIZE,
		
		EXPANDABLE_APPCARD_TEXT_AREA_WIDTH,
		EXPANDABLE_APPCARD_CARD_HEIGHT,
		EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN,
		EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN,
		EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE,
		EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE,

		EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT,

		EXPANDABLE_BRANDCARD_CARD_HEIGHT,
		EXPANDABLE_BRANDCARD_ICON_SIZE,
		EXPANDABLE_BRANDCARD_TEXT_WIDTH,
		EXPANDABLE_BRANDCARD_TEXT_SIZE,
		EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN,
		EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN,

		EXPANDABLE_VBRANDCARD_WIDTH,
		
		SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH,
		SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT,
		SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN,
		SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN,
		SPLASH_VIDEO_ROTATE_DONE_WIDTH,
		SPLASH_VIDEO_ROTATE_DONE_HEIGHT,
		
		SPLASH_AUDIO_WAVE_MARGIN_TOP,
		SPLASH_AUDIO_WAVE_MARGIN_LEFT,
		SPLASH_AUDIO_WAVE_HEIGHT,
		SPLASH_AUDIO_LONG_BAR_WIDTH,
		SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT,
		SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT,
		SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE,
		
		STREAM_AUDIO_WAVE_MARGIN_TOP,
		STREAM_AUDIO_WAVE_MARGIN_LEFT,
		STREAM_AUDIO_WAVE_HEIGHT,
		STREAM_AUDIO_LONG_BAR_WIDTH,
		STREAM_AUDIO_LONG_BAR_MIN_HEIGHT,
		STREAM_AUDIO_LONG_BAR_MAX_HEIGHT,
		STREAM_AUDIO_LONG_BAR_SHADOW_SIZE,
		STREAM_AUDIO_LONG_BAR_INNER_MARGIN,

		SP_AUD_TUTORIAL_SIZE,

		WEB_NAVGATION_BAR_H,
		WEB_CLZ_BTN_SIZE,
		WEB_TITLE_TX_SIZE,
		WEB_TITLE_W,
		WEB_TITLE_W2,
		WEB_TITLE_MG_T,
		WEB_URL_TX_SIZE,
		WEB_PROGRESS_H,
		WEB_TITLE_MG_L,
		WEB_DIVISION_LINE_H,
		WEB_DIRECT_BTN_W,
		WEB_DIRECT_BTN_H,
		M_TAG_W,
		MQ_TAG_H,

		NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN,
		NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN,
		NATIVE_VIDEO_HORN_SIZE,
		NATIVE_VIDEO_HORN_MARGIN_RIGHT,
		NATIVE_VIDEO_HORN_COUNDOWN_TOP_MARGIN,

		CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN,
		CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH,
		CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE,
		CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH,
		CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH,
		CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT,
		CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT,
		CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP,
		CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE,
		CARD_VIDEO_POSTER_MARQUEE_PADDING,
		CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT,
		CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT,
		CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN,
		CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT,
		CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT,
		CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH,
		CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE,
		
		/**
		 * Put at 15 in the reference table and scaled like any other pixel size.
		 */
		CLICK_RANGE
	}
	
	/**
	 * Private, so only getInstance creates the object. The 720×1280 screen size is a placeholder
	 * that init replaces. The sizes array starts all zero, and init later fills it.
	 */
	private ScreenLayout(){
		screenWidth = 720;
		screenHeight = 1280;
		sizes = new int[SizeKey.values().length];
	}
	
	/**
	 * Values are in units of a 720-wide reference layout, matching the 720 divisor of scale in
	 * init. Later putSize calls replace earlier ones for the same key, which is how the
	 * aspect-ratio branches below override the base table. The method reads aspectRatio, so it
	 * must run after setScreenSize in init.
	 */
	private void setDefaultSizes(){
		
		// These two reference values are overwritten with the real pixel size at the start of
		// computeDerivedSizes, so nothing reads them after init.
		putSize(SizeKey.SCREEN_W, 			720);
		putSize(SizeKey.SCREEN_H, 			1280);
		putSize(SizeKey.CLICK_RANGE, 		15);
		
		// multiple offer
		putSize(SizeKey.MO_TITLE_MG_T, 		50);
		putSize(SizeKey.MO_TITLE_H, 		80);
		putSize(SizeKey.MO_BD_SIDE_MG, 		20);
		putSize(SizeKey.MO_CLZ_BTN_SZ, 		80);
		putSize(SizeKey.MO_PAGE_IDX_H, 		130);
		putSize(SizeKey.MO_PAGE_IDX_ICON_SZ, 24);
		putSize(SizeKey.MO_PAGE_IDX_ICON_MG, 18);
		
		// single offer
		putSize(SizeKey.SO_TITLE_MG_T, 		90);
		putSize(SizeKey.SO_TITLE_H, 		80);
		putSize(SizeKey.SO_BD_SIDE_MG, 		20);
		putSize(SizeKey.SO_CLZ_BTN_SZ, 		80);
		putSize(SizeKey.SO_BD_BTM_MG, 		90);

		
		// card
        putSize(SizeKey.CARD_BD_W, 680);
        // CARD_BD_W is used at the end of computeDerivedSizes to compute CARD_L_R_PD, so changing
        // it also changes that padding.
        putSize(SizeKey.CARD_POSTER_BD_W, 720);
		putSize(SizeKey.CARD_BORDER_SZ, 	3);
		putSize(SizeKey.CARD_MIDDLE_BORDER_SZ, 2);
		putSize(SizeKey.CARD_T_BTM_PD, 		10);
		// This table value is scaled and then replaced by the padding derived from CARD_BD_W and
		// CARD_BORDER_SZ, so editing it has no lasting effect.
		putSize(SizeKey.CARD_L_R_PD,		18);
		
		// flip
		putSize(SizeKey.FLIP_VERTICAL_MG, 		57);
		putSize(SizeKey.FLIP_SIDE_MG, 			20);
        putSize(SizeKey.FLIP_BD_W,              680);
        putSize(SizeKey.FLIP_BD_H,              1020);
		
		// splash page
		putSize(SizeKey.SP_V_COUNTDOWN_T_MG, 	15);
		putSize(SizeKey.SP_V_COUNTDOWN_R_MG, 	19);
		putSize(SizeKey.SP_V_COUNTDOWN_TX_SZ,	26);
        putSize(SizeKey.SP_V_COUNTDOWN_TX_W,    94);
		putSize(SizeKey.CARD_V_COUNTDOWN_T_MG, 	15);
		putSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN, 	15);
		putSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN, 	15);
		putSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE, 	    22);
		putSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH, 	    90);
		
		putSize(SizeKey.SP_AUD_CONTROL_W, 		180);
		putSize(SizeKey.SP_AUD_CONTROL_H, 		100);
		putSize(SizeKey.SP_REPLAY_MG_T, 		380);
		putSize(SizeKey.SP_REPLAY_SZ, 			110);
		putSize(SizeKey.SPLASH_APPCARD_TEXT_AREA_WIDTH, 400);
		putSize(SizeKey.SPLASH_APPCARD_APPNAME_TOP_MARGIN, 30);
		putSize(SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN, 30);
		putSize(SizeKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE, 	28);
		putSize(SizeKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE, 	26);

		putSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT, 					164);
		putSize(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH, 				393);
		putSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN, 				20);
		putSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN, 			30);
		putSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE, 				28);
		putSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE, 				26);

		putSize(SizeKey.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT, 				100);

		putSize(SizeKey.BANNER_WIDTH, 							720);
        putSize(SizeKey.BANNER_HEIGHT, 						    140);
		putSize(SizeKey.BANNER_VIDEO_MARGIN,                    10);
		putSize(SizeKey.BANNER_VIDEO_PADDING,                   1);
		putSize(SizeKey.BANNER_VIDEO_WIDTH,	                    212);
		putSize(SizeKey.BANNER_VIDEO_HEIGHT,                    118);
		putSize(SizeKey.CARD_V_SYNCHCARD_H,	                    103);
		
		putSize(SizeKey.EXPANDABLE_VBRANDCARD_WIDTH,				340);

		putSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT,			123);
		putSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE,				92);
		putSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH,			525);
		putSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE,				28);
		putSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN,		20);
		putSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN,		133);

		putSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH,		600);
		putSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT,		340);
		putSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN,	300);
		putSize(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN,	430);
		putSize(SizeKey.SPLASH_VIDEO_ROTATE_DONE_WIDTH,				80);
		putSize(SizeKey.SPLASH_VIDEO_ROTATE_DONE_HEIGHT,			140);
		
		//video synchcard
		putSize(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 	170);
		putSize(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 	170);
		putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 	170);
        putSize(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	850);
		putSize(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	850);
		putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 	850);

		//video customcard
		putSize(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 	170);
		putSize(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 	170);
		putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 	170);
		putSize(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	850);
		putSize(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	850);
		putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	850);
		
		//video appcard
		putSize(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 		850);
		putSize(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 		850);
		putSize(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 	850);
		
		putSize(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 		170);
		putSize(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 		170);
		putSize(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 	170);
		
		//audio
		putSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP, 		10);
		putSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_LEFT, 		15);
		putSize(SizeKey.SPLASH_AUDIO_WAVE_HEIGHT, 			40);
		putSize(SizeKey.SPLASH_AUDIO_LONG_BAR_WIDTH, 		15);
		putSize(SizeKey.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT, 	8);
		putSize(SizeKey.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT, 	32);
		putSize(SizeKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE, 	4);

		putSize(SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP, 		10);
		putSize(SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT, 		10);
		putSize(SizeKey.STREAM_AUDIO_WAVE_HEIGHT, 			32);
		putSize(SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH, 		12);
		putSize(SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT, 	6);
		putSize(SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT, 	24);
		putSize(SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE, 	4);
		putSize(SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN, 	2);
		
		putSize(SizeKey.SP_AUD_TUTORIAL_SIZE, 		160);
		
		//webview
		putSize(SizeKey.WEB_NAVGATION_BAR_H, 		98);
		putSize(SizeKey.WEB_CLZ_BTN_SIZE, 			98);
		putSize(SizeKey.WEB_TITLE_TX_SIZE, 			28);
		putSize(SizeKey.WEB_TITLE_W,				580);
		putSize(SizeKey.WEB_TITLE_W2,				420);
		putSize(SizeKey.WEB_TITLE_MG_T,				14);
		putSize(SizeKey.WEB_URL_TX_SIZE, 			20);
		putSize(SizeKey.WEB_PROGRESS_H, 			10);
		putSize(SizeKey.WEB_TITLE_MG_L, 			26);
		putSize(SizeKey.WEB_DIVISION_LINE_H, 		2);
		putSize(SizeKey.WEB_DIRECT_BTN_W,			90);
		putSize(SizeKey.WEB_DIRECT_BTN_H,			98);
		
		//tag
		putSize(SizeKey.M_TAG_W,					164);
		putSize(SizeKey.MQ_TAG_H,					47);

		// Video
		putSize(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN, 		15);
		putSize(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN,	15);

		putSize(SizeKey.NATIVE_VIDEO_HORN_SIZE,							100);
		putSize(SizeKey.NATIVE_VIDEO_HORN_MARGIN_RIGHT,					10);
		putSize(SizeKey.NATIVE_VIDEO_HORN_COUNDOWN_TOP_MARGIN, 			27);

		//video poster
		putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 	    20);
		putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 	    88);
		putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 			28);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 			550);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 			160);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 			46);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 		25);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 		12);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 			25);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 				15);
		putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 		30);
		putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 			38);
		putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 			15);
		putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 			8);
		putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 			32);
		putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 		16);
		putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 			4);

		// aspect-ratio specific overrides
		if(aspectRatio==AspectRatio.RATIO_167){
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 		19);
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 		83);
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 			26);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 			522);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 			152);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 			43);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 		23);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 		11);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 			23);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 				14);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 		28);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 			36);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 			14);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 			7);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 			30);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 		15);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 			3);

			// multiple offer
			putSize(SizeKey.MO_TITLE_MG_T, 		30);
			// Together with MO_TITLE_MG_T 30 this changes the derived MO_BD_H. In reference units,
			// 1280 − 30 − 80 − 102 = 1068 instead of 1020 with the base values.
			putSize(SizeKey.MO_PAGE_IDX_H, 		102);
			putSize(SizeKey.MO_BD_SIDE_MG, 		30);
			
			// Rotate Video ad
			putSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN,	290);
			putSize(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN,	400);
			
			putSize(SizeKey.FLIP_VERTICAL_MG,							18);
			
			putSize(SizeKey.SO_TITLE_MG_T, 		51);
			putSize(SizeKey.SO_BD_BTM_MG, 		51);
		
			//video
			putSize(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT,	165);
			putSize(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 	170);
			putSize(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT,	170);

			putSize(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 	855);
			putSize(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 	850);
			putSize(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);

			putSize(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT,		165);
			putSize(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT,	170);
			putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT,	170);

			putSize(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	855);
			putSize(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	850);
			putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 	850);

			putSize(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT,	165);
			putSize(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT,	170);
			putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT,	170);

			putSize(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	855);
			putSize(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	850);
			putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT,	850);
		}
		else if(aspectRatio==AspectRatio.RATIO_16){
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 		18);
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 		80);
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 			25);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 			504);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 			146);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 			42);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 		22);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 		12);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 			22);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 				13);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 		27);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 			34);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 			13);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 			7);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 			29);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 		14);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 			3);

			// multiple offer
			putSize(SizeKey.MO_TITLE_MG_T,			50);
			// A zero title height drops out of MO_BD_H entirely. In reference units that gives
			// 1280 − 50 − 0 − 112 = 1118.
			putSize(SizeKey.MO_TITLE_H, 			0);
			putSize(SizeKey.MO_PAGE_IDX_H, 			112);
			putSize(SizeKey.MO_BD_SIDE_MG, 			30);
			putSize(SizeKey.SO_TITLE_MG_T, 			26);
			putSize(SizeKey.SO_BD_BTM_MG, 			26);
			
			// Rotate Video ad
			putSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN,	290);
			putSize(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN,	340);
			
			putSize(SizeKey.FLIP_VERTICAL_MG,							12);
			putSize(SizeKey.FLIP_SIDE_MG,								43);
			// FLIP_BD_W and FLIP_BD_H are not derived from other keys, so the values set in this
			// branch are the ones returned after scaling.
			putSize(SizeKey.FLIP_BD_W,									634);
            putSize(SizeKey.FLIP_BD_H,									950);
            putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 	        792);

			//video appcard
			putSize(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT,	165);
			putSize(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 	170);
			putSize(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT,	158);
			
			putSize(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 	785);
			putSize(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 	780);
			putSize(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 792);

			//video synchcard
			putSize(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT,		165);
			putSize(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT,		170);
			putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT,	158);
			
			putSize(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	785);
			// Like the other SO_ body heights, this value is overwritten in computeDerivedSizes by
			// SO_BD_H minus SO_VIDEO_SYNCHCARD_CARD_HEIGHT.
			putSize(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	580);
			putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 	792);

			//video customcard
			putSize(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT,	165);
			putSize(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT,	170);
			putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT,	158);
			
			putSize(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	785);
			putSize(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	580);
			putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT,	792);
		}
		else if(aspectRatio==AspectRatio.RATIO_15){
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 		17);
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 		75);
			putSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 			24);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 			472);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 			137);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 			39);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 		21);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 		10);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 			21);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 				12);
			putSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 		25);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 			32);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 			12);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 			6);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 			27);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 		13);
			putSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 			3);

			putSize(SizeKey.MO_TITLE_MG_T,								20);
			// With MO_TITLE_H at 0 and the other margins overridden here, MO_BD_H in reference
			// units is 1280 − 20 − 0 − 100 = 1160.
			putSize(SizeKey.MO_TITLE_H,									0);
			putSize(SizeKey.MO_PAGE_IDX_H,								100);
			putSize(SizeKey.MO_BD_SIDE_MG, 								40);

			// Both the title height and the close button size shrink to 74 together, and SO_BD_H
			// in reference units becomes 1280 − 30 − 74 − 30 = 1146.
			putSize(SizeKey.SO_TITLE_H, 								74);
			putSize(SizeKey.SO_CLZ_BTN_SZ,								74);
			putSize(SizeKey.SO_TITLE_MG_T,								30);
			putSize(SizeKey.SO_BD_BTM_MG, 								30);
			// SO_BD_W is derived from this margin, so in reference units it becomes 720 − 2 × 45 =
			// 630.
			putSize(SizeKey.SO_BD_SIDE_MG, 								45);

			putSize(SizeKey.FLIP_VERTICAL_MG,							17);
			putSize(SizeKey.FLIP_SIDE_MG,								60);
            putSize(SizeKey.FLIP_BD_W,                                  600);
            putSize(SizeKey.FLIP_BD_H,                                  900);

			// Rotate Video ad
			putSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN,	282);
			putSize(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN,	302);
		
			//video
			putSize(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT,		160);
			putSize(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT,		158);
			putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT,	150);

			putSize(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	740);
			putSize(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 	742);
			putSize(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 	750);

			putSize(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT,	160);
			putSize(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT,	158);
			putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT,	150);
			
			putSize(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	740);
			putSize(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	742);
			putSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 	750);

			putSize(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT,		160);
			putSize(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT,		158);
			putSize(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT,	150);
			
			putSize(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 	    740);
			putSize(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 	    742);
			putSize(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 	750);
		}
	}
	
	/**
	 * Works in two phases on the table left by setDefaultSizes. First, each entry is passed by
	 * index to the inherited pixel or text scaling. Then derived entries are computed from the
	 * already scaled values, so the subtractions must come after the apply calls. Entries never
	 * passed to an apply call, such as the body sizes derived at the end, are written directly in
	 * device pixels.
	 */
	private void computeDerivedSizes(){
		
		// The real pixel width and height from init go in without scaling, because they are
		// already device pixels. After the portrait swap in init, SCREEN_W is always the shorter
		// side.
		putSize(SizeKey.SCREEN_W,						screenWidth);
		putSize(SizeKey.SCREEN_H,						screenHeight);
		
		applyPixelSize(SizeKey.CLICK_RANGE);
		
		// multiple offer
		applyPixelSize(SizeKey.MO_TITLE_MG_T);
		applyPixelSize(SizeKey.MO_TITLE_H);
		applyPixelSize(SizeKey.MO_CLZ_BTN_SZ);
		applyPixelSize(SizeKey.MO_BD_SIDE_MG);
		applyPixelSize(SizeKey.MO_PAGE_IDX_H);
		applyPixelSize(SizeKey.MO_PAGE_IDX_ICON_SZ);
		applyPixelSize(SizeKey.MO_PAGE_IDX_ICON_MG);
		
		// single offer
		applyPixelSize(SizeKey.SO_TITLE_MG_T);
		applyPixelSize(SizeKey.SO_TITLE_H);
		applyPixelSize(SizeKey.SO_CLZ_BTN_SZ);
		applyPixelSize(SizeKey.SO_BD_SIDE_MG);
		applyPixelSize(SizeKey.SO_BD_BTM_MG);

		applyPixelSize(SizeKey.SP_V_COUNTDOWN_T_MG);
		applyPixelSize(SizeKey.SP_V_COUNTDOWN_R_MG);
		// Text-size keys go through applyTextSize, which calls scaleTextSize instead of
		// scalePixelSize. Moving a key between the two paths changes how its value is scaled.
		applyTextSize(SizeKey.SP_V_COUNTDOWN_TX_SZ);
        applyPixelSize(SizeKey.SP_V_COUNTDOWN_TX_W);
		applyPixelSize(SizeKey.CARD_V_COUNTDOWN_T_MG);
		applyPixelSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN);
		applyPixelSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
		applyTextSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
		applyPixelSize(SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH);
		applyPixelSize(SizeKey.CARD_BD_W);
		applyPixelSize(SizeKey.CARD_POSTER_BD_W);
		applyPixelSize(SizeKey.CARD_BORDER_SZ);
        applyPixelSize(SizeKey.CARD_MIDDLE_BORDER_SZ);
        applyPixelSize(SizeKey.CARD_T_BTM_PD);
		applyPixelSize(SizeKey.CARD_L_R_PD);
		
		applyPixelSize(SizeKey.SP_AUD_CONTROL_W);
		applyPixelSize(SizeKey.SP_AUD_CONTROL_H);
		applyPixelSize(SizeKey.SP_REPLAY_MG_T);
		applyPixelSize(SizeKey.SP_REPLAY_SZ);
		applyPixelSize(SizeKey.CARD_V_SYNCHCARD_H);
		
		applyPixelSize(SizeKey.BANNER_WIDTH);
        applyPixelSize(SizeKey.BANNER_HEIGHT);
		applyPixelSize(SizeKey.BANNER_VIDEO_MARGIN);
		applyPixelSize(SizeKey.BANNER_VIDEO_PADDING);
		applyPixelSize(SizeKey.BANNER_VIDEO_WIDTH);
		applyPixelSize(SizeKey.BANNER_VIDEO_HEIGHT);
		
		// video
		applyPixelSize(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);
		
		applyPixelSize(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT);
		
		applyPixelSize(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT);
		applyPixelSize(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT);
		
		applyPixelSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH);
		applyPixelSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN);
		applyPixelSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
		applyTextSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE);
		applyTextSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE);
		applyPixelSize(SizeKey.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT);
		
		applyPixelSize(SizeKey.SPLASH_APPCARD_TEXT_AREA_WIDTH);
		applyPixelSize(SizeKey.SPLASH_APPCARD_APPNAME_TOP_MARGIN);
		applyPixelSize(SizeKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);
		applyTextSize(SizeKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE);
		applyTextSize(SizeKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE);
		
		applyPixelSize(SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
		applyPixelSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE);
		applyPixelSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH);
		applyPixelSize(SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
		applyPixelSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
		applyTextSize(SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE);
		applyPixelSize(SizeKey.EXPANDABLE_VBRANDCARD_WIDTH);
	
		applyPixelSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH);
		applyPixelSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT);
		applyPixelSize(SizeKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN);
		applyPixelSize(SizeKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN);
		applyPixelSize(SizeKey.SPLASH_VIDEO_ROTATE_DONE_WIDTH);
		applyPixelSize(SizeKey.SPLASH_VIDEO_ROTATE_DONE_HEIGHT);
		
		applyPixelSize(SizeKey.FLIP_VERTICAL_MG);
		applyPixelSize(SizeKey.FLIP_SIDE_MG);
        applyPixelSize(SizeKey.FLIP_BD_W);
        applyPixelSize(SizeKey.FLIP_BD_H);
		
		applyPixelSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
		applyPixelSize(SizeKey.SPLASH_AUDIO_WAVE_MARGIN_LEFT);
		applyPixelSize(SizeKey.SPLASH_AUDIO_WAVE_HEIGHT);
		applyPixelSize(SizeKey.SPLASH_AUDIO_LONG_BAR_WIDTH);
		applyPixelSize(SizeKey.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT);
		applyPixelSize(SizeKey.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT);
		applyPixelSize(SizeKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE);

		applyPixelSize(SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
		applyPixelSize(SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
		applyPixelSize(SizeKey.STREAM_AUDIO_WAVE_HEIGHT);
		applyPixelSize(SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH);
		applyPixelSize(SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
		applyPixelSize(SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
		applyPixelSize(SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
		applyPixelSize(SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);

		applyPixelSize(SizeKey.SP_AUD_TUTORIAL_SIZE);

		applyPixelSize(SizeKey.WEB_NAVGATION_BAR_H);
		applyPixelSize(SizeKey.WEB_CLZ_BTN_SIZE);	
		applyTextSize(SizeKey.WEB_TITLE_TX_SIZE);
		applyPixelSize(SizeKey.WEB_TITLE_W);
		applyPixelSize(SizeKey.WEB_TITLE_W2);
		applyPixelSize(SizeKey.WEB_TITLE_MG_T);
		applyTextSize(SizeKey.WEB_URL_TX_SIZE);
		applyPixelSize(SizeKey.WEB_PROGRESS_H);
		applyPixelSize(SizeKey.WEB_TITLE_MG_L);
		applyPixelSize(SizeKey.WEB_DIVISION_LINE_H);
		applyPixelSize(SizeKey.WEB_DIRECT_BTN_W);
		applyPixelSize(SizeKey.WEB_DIRECT_BTN_H);
		
		applyPixelSize(SizeKey.M_TAG_W);
		applyPixelSize(SizeKey.MQ_TAG_H);

		applyPixelSize(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
		applyPixelSize(SizeKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);

		applyPixelSize(SizeKey.NATIVE_VIDEO_HORN_SIZE);
		applyPixelSize(SizeKey.NATIVE_VIDEO_HORN_MARGIN_RIGHT);
		applyPixelSize(SizeKey.NATIVE_VIDEO_HORN_COUNDOWN_TOP_MARGIN);

		//video poster card
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH);
		applyTextSize(SizeKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP);
		applyTextSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH);
		applyPixelSize(SizeKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
		
		// On a 720×1280 screen, taking the scaled values to equal the base table's 50, 80 and 130,
		// MO_BD_H is 1280 − 260 = 1020. No lower bound is applied to the result.
		int size = readSize(SizeKey.SCREEN_H) - readSize(SizeKey.MO_TITLE_MG_T) - readSize(SizeKey.MO_TITLE_H) - readSize(SizeKey.MO_PAGE_IDX_H);
		putSize(SizeKey.MO_BD_H, size);
		
		// With the base values 90, 80 and 90 on a 720×1280 screen, SO_BD_H is 1280 − 260 = 1020.
		size = readSize(SizeKey.SCREEN_H) - readSize(SizeKey.SO_TITLE_MG_T) - readSize(SizeKey.SO_TITLE_H) - readSize(SizeKey.SO_BD_BTM_MG);
		putSize(SizeKey.SO_BD_H, size);
		
		// The side margin is taken off both edges. For a 720-wide screen and a scaled margin of
		// 20, MO_BD_W is 720 − 40 = 680.
		size = readSize(SizeKey.SCREEN_W) - (2 * readSize(SizeKey.MO_BD_SIDE_MG));
		putSize(SizeKey.MO_BD_W, size);
		
		size = readSize(SizeKey.SCREEN_W) - (2 * readSize(SizeKey.SO_BD_SIDE_MG));
		putSize(SizeKey.SO_BD_W, size);
		
		// This replaces the scaled table value for the body height. Continuing the 720×1280
		// example, 1020 − 170 = 850, which matches the base table's 850.
		size = readSize(SizeKey.MO_BD_H) - readSize(SizeKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
		putSize(SizeKey.MO_VIDEO_APPCARD_BODY_HEIGHT, size);
		
		size = readSize(SizeKey.SO_BD_H) - readSize(SizeKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
		putSize(SizeKey.SO_VIDEO_APPCARD_BODY_HEIGHT, size);
		
		// Same derivation for the synch card. It depends on MO_BD_H, which is computed above, so
		// these lines must stay below the body-height computations.
		size = readSize(SizeKey.MO_BD_H) - readSize(SizeKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
		putSize(SizeKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, size);
		
		size = readSize(SizeKey.SO_BD_H) - readSize(SizeKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
		putSize(SizeKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, size);
		
		size = readSize(SizeKey.MO_BD_H) - readSize(SizeKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
		putSize(SizeKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, size);
		
		// For the RATIO_16 branch in reference units, SO_BD_H is 1280 − 26 − 80 − 26 = 1148, and
		// this body height becomes 1148 − 170 = 978. The 580 put earlier does not survive.
		size = readSize(SizeKey.SO_BD_H) - readSize(SizeKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
		putSize(SizeKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, size);
		
		// The room left beside the card body and its two borders is split evenly between left and
		// right, and integer division drops any odd pixel. With a width of 720 and scaled values
		// of 680 and 3, the padding is (720 − 680 − 6) / 2 = 17.
		size = (readSize(SizeKey.SCREEN_W) - readSize(SizeKey.CARD_BD_W)-(readSize(SizeKey.CARD_BORDER_SZ)*2))/2;
		putSize(SizeKey.CARD_L_R_PD, size);
	}
	
	/**
	 * Looks up the slot by ordinal with no bounds or null check. A null key throws, and a key
	 * whose slot was never put reads 0.
	 */
	private int readSize(SizeKey key){
		int index = key.ordinal();
		return sizes[index];
	}
	/**
	 * Overwrites the slot unconditionally, so the last write for a key wins. The aspect-ratio
	 * overrides and the derived sizes depend on that.
	 */
	private void putSize(SizeKey key, int value){
		int index = key.ordinal();
		sizes[index] = value;
	}

	/**
	 * Passes only the ordinal, the same index readSize and putSize use, so scalePixelSize has to
	 * work on the sizes slot for that index.
	 */
	private void applyPixelSize(SizeKey key){
		int index = key.ordinal();
		scalePixelSize(index);
	}	
	/**
	 * Same as applyPixelSize, but hands the index to the inherited text scaling for font-size
	 * entries.
	 */
	private void applyTextSize(SizeKey key){
		int index = key.ordinal();
		scaleTextSize(index);
	}	
	
	/**
	 * Public, so it can be called again to rebuild the table for new metrics. It reuses the same
	 * sizes array and overwrites every entry the two passes touch. The steps run in a fixed order:
	 * fix orientation, compute scale, call setScreenSize, write the reference table, then scale
	 * and derive.
	 */
	public void init(float density, int screenWidth, int screenHeight){
		this.density = density;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// For metrics of 1920×1080 the fields become width 1080 and height 1920. A square screen
		// is left as is.
		if(screenWidth > screenHeight){ // keep portrait: width is always the shorter side
			this.screenWidth = screenHeight;
			this.screenHeight = screenWidth;
		}
		// The cast to double avoids integer division. A 1080-wide screen gives 1080 / 720 = 1.5,
		// and a 720-wide screen gives 1.0. The width used is the shorter side after the swap.
		this.scale = ((double)this.screenWidth)/720; 
		this.deviceInfo = DeviceInfo.getInstance();
		// The arguments go in height-then-width order. The call comes before setDefaultSizes,
		// which reads aspectRatio to choose its override branch.
		setScreenSize(this.screenHeight, this.screenWidth);
		// Must come before computeDerivedSizes, which scales and subtracts the values written
		// here. Running the derivation first would work on zeros or on stale values from an
		// earlier init.
		setDefaultSizes();
		computeDerivedSizes();
	}
	
	/**
	 * Returns whatever the last init left in the slot. Before init has run, every key reads 0,
	 * since the constructor's array starts zeroed.
	 */
	public int getSize(SizeKey key){
		return readSize(key);
	}
	
}
