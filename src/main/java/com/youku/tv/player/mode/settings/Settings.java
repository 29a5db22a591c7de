/*
 * Holds the player's setting options as an enum whose constants each carry a title and a value
 * string, plus a set of static setting names, all read from string resources through the
 * PlayerManager application context. Both the enum constants and the static fields are filled
 * once, when their class is first initialized, through ViewUtils.getStringSafe. That context must
 * already be available by then, or every string stays empty. PlayerOptionUtils maps numeric
 * formats and incoming text onto these constants by comparing against their titles and values.
 */
package com.youku.tv.player.mode.settings;

import android.content.Context;

import com.youku.tv.player.R;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.util.ViewUtils;

/**
 * Settings has no instance state; its static fields are set in the static initializer but stay
 * public and writable, so any code can replace them for all later readers.
 */
public class Settings {
    /**
     * The nested enum is initialized separately from the static block of Settings, the first time
     * one of its constants is touched. Each constant resolves its two resource strings at that
     * moment and keeps them, so later context or locale changes do not refresh them unless
     * setTitle or setValue is called.
     */
    public enum SettingOption {
        /**
         * The five format constants run from 4K down to SD; PlayerOptionUtils maps format numbers
         * 5 down to 1 onto them in that order, so FORMAT_4K is 5 and FORMAT_SD is 1.
         */
        FORMAT_4K(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_format_4K), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_format_4K)),
        FORMAT_1080P(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_format_1080P), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_format_1080P)),
        FORMAT_HD2(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_format_hd2), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_format_hd2)),
        FORMAT_HD(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_format_hd), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_format_hd)),
        FORMAT_SD(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_format_sd), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_format_sd)),

        /**
         * The skip-head-and-tail pair shares its value resources with the multi-screen pair below
         * (lib_option_value_on and lib_option_value_off), so a value string alone cannot tell
         * these options apart; those same resources are what PlayerOptionUtils.isSwitchOn compares
         * against.
         */
        SKIP_HEAD_AND_TAIL_ON(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_skip_on), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_on)),
        SKIP_HEAD_AND_TAIL_OFF(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_skip_off), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_off)),

        PLAYER_TYPE_SOFTWARE(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_player_type_software), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_player_type_software)),
        PLAYER_TYPE_HARDWARE(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_player_type_hardware), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_player_type_hardware)),
        PLAYER_TYPE_COMPATIBLE(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_player_type_compatible), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_player_type_compatible)),

        /**
         * PlayerOptionUtils.parseAspectRatio turns the strings of ASPECT_RATIO_ORIGINAL into 100,
         * and those of ASPECT_RATIO_FULLSCREEN into -1.
         */
        ASPECT_RATIO_ORIGINAL(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_aspect_ratio_original), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_aspect_ratio_original)),
        ASPECT_RATIO_FULLSCREEN(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_aspect_ratio_fullscreen), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_aspect_ratio_fullscreen)),

        DLNA_NAME_LIVINGROOM(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_dlna_name_livingroom), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_dlna_name_livingroom)),
        DLNA_NAME_BEDROOM(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_dlna_name_bedroom), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_dlna_name_bedroom)),
        DLNA_NAME_LARGESCREEN(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_dlna_name_largescreen), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_dlna_name_largescreen)),

        /**
         * The multi-screen titles come from the generic on/off title resources rather than from
         * option-specific ones.
         */
        MULTI_SCREEN_ON(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_on), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_on)),
        MULTI_SCREEN_OFF(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_off), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_off)),

        /**
         * LANGUAGE1 to LANGUAGE4 all load the same resource for both title and value, so their
         * strings are identical and only the constant itself tells them apart, unless setTitle or
         * setValue later gives each its own text.
         */
        LANGUAGE1(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language)),
        LANGUAGE2(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language)),
        LANGUAGE3(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language)),
        LANGUAGE4(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language)),
        /**
         * For the named languages title equals value, and these same resources are what
         * PlayerOptionUtils.parseLanguageCode compares against to produce guoyu, en or yue.
         */
        LANGUAGE_CH(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_ch), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_ch)),
        LANGUAGE_EG(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_eg), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_eg)),
        LANGUAGE_YUE(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_yue), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_yue)),

        TO_COLLECT(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_to_collect), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_to_collect)),
        COLLECTED(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_collected), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_collected)),

        DPAD_KEY_UP_DOWN_CONTROL_VOLUME(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_dpad_key_up_down_control_volume), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_dpad_key_up_down_control_volume)),
        DPAD_KEY_UP_DOWN_SHOW_INFO_BAR(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_title_dpad_key_up_down_show_info_bar), ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_dpad_key_up_down_show_info_bar));

        /**
         * These fields are not final: the setters overwrite them on the shared constant, so every
         * holder of that constant sees the change.
         */
        private String title;
        private String value;

        /**
         * Arguments are empty strings when getStringSafe had no context or its lookup failed.
         */
        private SettingOption(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        /**
         * Changing a title or value here alters what the parsing and lookup methods of
         * PlayerOptionUtils match for every caller, because each enum constant is a single shared
         * instance.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Prints the title and value but not the constant name, so LANGUAGE1 to LANGUAGE4 print
         * identically.
         */
        @Override
        public String toString() {
            return "title: " + title + " value: " + value;
        }
    }

    /**
     * Setting names are read once in the static initializer; they are plain mutable statics and
     * are empty when the context was unavailable or the lookup failed.
     */
    public static String quality;
    public static String language;
    public static String skipHeadAndTail;
    public static String playerType;
    public static String dlnaName;
    public static String aspectRatio;
    public static String multiScreen;
    public static String collect;
    public static String dpadKeyUpDown;
    /**
     * The remaining fields are read the same way, each from its own resource.
     */
    public static String switchWifi;
    public static String switchPowerBoot;
    public static String province;
    public static String city;
    public static String district;
    public static String weatherAreaId;
    public static String requested;
    public static String requestedTime;
    public static String hasLoadNativeAreas;

    static {
        // One context fetch serves every lookup below; if it is null, getStringSafe returns an
        // empty string for each field.
        Context context = PlayerManager.getInstance().getAppContext();
        quality = ViewUtils.getStringSafe(context, R.string.setting_quality);
        language = ViewUtils.getStringSafe(context, R.string.setting_language);
        skipHeadAndTail = ViewUtils.getStringSafe(context, R.string.setting_skip_head_and_tail_def_on);
        playerType = ViewUtils.getStringSafe(context, R.string.setting_player_type);
        dlnaName = ViewUtils.getStringSafe(context, R.string.setting_dlna_name);
        aspectRatio = ViewUtils.getStringSafe(context, R.string.setting_aspect_ratio);
        multiScreen = ViewUtils.getStringSafe(context, R.string.setting_multi_screen);
        collect = ViewUtils.getStringSafe(context, R.string.setting_collect);
        dpadKeyUpDown = ViewUtils.getStringSafe(context, R.string.setting_dpad_key_up_down);
        switchWifi = ViewUtils.getStringSafe(context, R.string.switch_wifi);
        switchPowerBoot = ViewUtils.getStringSafe(context, R.string.switch_power_boot);
        province = ViewUtils.getStringSafe(context, R.string.province);
        city = ViewUtils.getStringSafe(context, R.string.city);
        district = ViewUtils.getStringSafe(context, R.string.district);
        weatherAreaId = ViewUtils.getStringSafe(context, R.string.weather_area_id);
        requested = ViewUtils.getStringSafe(context, R.string.requested);
        requestedTime = ViewUtils.getStringSafe(context, R.string.requested_time);
        hasLoadNativeAreas = ViewUtils.getStringSafe(context, R.string.has_load_native_areas);
    }
}
