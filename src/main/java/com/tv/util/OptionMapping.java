package com.tv.util;

import com.tv.AppResources;
import com.tv.config.res.OptionStringKeys;

import java.util.HashMap;
import java.util.Map;

public class OptionMapping {
    private static final String TAG = OptionMapping.class.getSimpleName();
    public static Map<String, String> optionMap = new HashMap<String, String>();

    static {
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_software), AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_software));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_hardware), AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_hardware));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_compatible), AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_compatible));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_system_player), AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_system));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_aspect_ratio_original), AppResources.getStringById(OptionStringKeys.lib_option_value_aspect_ratio_original));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_aspect_ratio_fullscreen), AppResources.getStringById(OptionStringKeys.lib_option_value_aspect_ratio_fullscreen));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_dlna_name_livingroom), AppResources.getStringById(OptionStringKeys.lib_option_value_dlna_name_livingroom));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_dlna_name_bedroom), AppResources.getStringById(OptionStringKeys.lib_option_value_dlna_name_bedroom));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_dlna_name_largescreen), AppResources.getStringById(OptionStringKeys.lib_option_value_dlna_name_largescreen));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_format_auto), AppResources.getStringById(OptionStringKeys.lib_option_value_format_auto));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_format_4K), AppResources.getStringById(OptionStringKeys.lib_option_value_format_4K));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_format_1080P), AppResources.getStringById(OptionStringKeys.lib_option_value_format_1080P));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_format_hd2), AppResources.getStringById(OptionStringKeys.lib_option_value_format_hd2));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_format_hd), AppResources.getStringById(OptionStringKeys.lib_option_value_format_hd));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_format_sd), AppResources.getStringById(OptionStringKeys.lib_option_value_format_sd));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_to_collect), AppResources.getStringById(OptionStringKeys.lib_option_value_to_collect));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_collected), AppResources.getStringById(OptionStringKeys.lib_option_value_collected));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_on), AppResources.getStringById(OptionStringKeys.lib_option_value_on));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_off), AppResources.getStringById(OptionStringKeys.lib_option_value_off));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_dpad_key_up_down_control_volume), AppResources.getStringById(OptionStringKeys.lib_option_value_dpad_key_up_down_control_volume));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_title_dpad_key_up_down_show_info_bar), AppResources.getStringById(OptionStringKeys.lib_option_value_dpad_key_up_down_show_info_bar));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_language_ch),AppResources.getStringById(OptionStringKeys.lib_option_language_ch));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_language_eg),AppResources.getStringById(OptionStringKeys.lib_option_language_eg));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_language_yue),AppResources.getStringById(OptionStringKeys.lib_option_language_yue));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_software), AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_software));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_hardware), AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_hardware));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_compatible), AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_compatible));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_player_type_system), AppResources.getStringById(OptionStringKeys.lib_option_title_player_type_system_player));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_aspect_ratio_original), AppResources.getStringById(OptionStringKeys.lib_option_title_aspect_ratio_original));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_aspect_ratio_fullscreen), AppResources.getStringById(OptionStringKeys.lib_option_title_aspect_ratio_fullscreen));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_dlna_name_livingroom), AppResources.getStringById(OptionStringKeys.lib_option_title_dlna_name_livingroom));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_dlna_name_bedroom), AppResources.getStringById(OptionStringKeys.lib_option_title_dlna_name_bedroom));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_dlna_name_largescreen), AppResources.getStringById(OptionStringKeys.lib_option_title_dlna_name_largescreen));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_format_auto), AppResources.getStringById(OptionStringKeys.lib_option_title_format_auto));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_format_1080P), AppResources.getStringById(OptionStringKeys.lib_option_title_format_1080P));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_format_hd2), AppResources.getStringById(OptionStringKeys.lib_option_title_format_hd2));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_format_hd), AppResources.getStringById(OptionStringKeys.lib_option_title_format_hd));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_format_sd), AppResources.getStringById(OptionStringKeys.lib_option_title_format_sd));


        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_to_collect), AppResources.getStringById(OptionStringKeys.lib_option_title_to_collect));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_collected), AppResources.getStringById(OptionStringKeys.lib_option_title_collected));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_on), AppResources.getStringById(OptionStringKeys.lib_option_title_on));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_off), AppResources.getStringById(OptionStringKeys.lib_option_title_off));

        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_dpad_key_up_down_control_volume), AppResources.getStringById(OptionStringKeys.lib_option_title_dpad_key_up_down_control_volume));
        optionMap.put(AppResources.getStringById(OptionStringKeys.lib_option_value_dpad_key_up_down_show_info_bar), AppResources.getStringById(OptionStringKeys.lib_option_title_dpad_key_up_down_show_info_bar));
    }
}
