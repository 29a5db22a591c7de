/*
 * Builds one static lookup table that translates between the display titles of player options and
 * their stored values, in both directions. Every string comes from app string resources through
 * TvApplication.getStringById while the class initializes. The first access to optionMap must
 * therefore happen after those resources can be resolved, and the strings stay in whatever
 * language was active at that moment. Titles are mapped to values first, then each value is mapped
 * back to its title, so a caller can pass either form and get the other one back.
 */
package com.tv.util;

import com.tv.R;
import com.tv.TvApplication;

import java.util.HashMap;
import java.util.Map;

public class OptionMapping {
    private static final String TAG = OptionMapping.class.getSimpleName();
    /**
     * Public and mutable; an unknown key returns null from get. Titles and values share one key
     * space, so a title equal to another option's value string is overwritten by the later reverse
     * entry.
     */
    public static Map<String, String> optionMap = new HashMap<String, String>();

    static {
        // Player type choices. The system-player title pairs with the player_type_system value
        // resource, whose name differs from the title resource's name, and the reverse block uses
        // the same pairing.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_player_type_software), TvApplication.getStringById(R.string.lib_option_value_player_type_software));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_player_type_hardware), TvApplication.getStringById(R.string.lib_option_value_player_type_hardware));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_player_type_compatible), TvApplication.getStringById(R.string.lib_option_value_player_type_compatible));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_player_type_system_player), TvApplication.getStringById(R.string.lib_option_value_player_type_system));

        // Aspect ratio choices, original and fullscreen.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_aspect_ratio_original), TvApplication.getStringById(R.string.lib_option_value_aspect_ratio_original));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_aspect_ratio_fullscreen), TvApplication.getStringById(R.string.lib_option_value_aspect_ratio_fullscreen));
        // DLNA device name choices for living room, bedroom and large screen.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_dlna_name_livingroom), TvApplication.getStringById(R.string.lib_option_value_dlna_name_livingroom));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_dlna_name_bedroom), TvApplication.getStringById(R.string.lib_option_value_dlna_name_bedroom));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_dlna_name_largescreen), TvApplication.getStringById(R.string.lib_option_value_dlna_name_largescreen));

        // Video format choices, from auto down to sd.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_format_auto), TvApplication.getStringById(R.string.lib_option_value_format_auto));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_format_4K), TvApplication.getStringById(R.string.lib_option_value_format_4K));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_format_1080P), TvApplication.getStringById(R.string.lib_option_value_format_1080P));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_format_hd2), TvApplication.getStringById(R.string.lib_option_value_format_hd2));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_format_hd), TvApplication.getStringById(R.string.lib_option_value_format_hd));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_format_sd), TvApplication.getStringById(R.string.lib_option_value_format_sd));

        // Collect and collected states.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_to_collect), TvApplication.getStringById(R.string.lib_option_value_to_collect));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_collected), TvApplication.getStringById(R.string.lib_option_value_collected));

        // Generic on and off switch labels.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_on), TvApplication.getStringById(R.string.lib_option_value_on));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_off), TvApplication.getStringById(R.string.lib_option_value_off));

        // What the D-pad up and down keys do, either change volume or show the info bar.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_dpad_key_up_down_control_volume), TvApplication.getStringById(R.string.lib_option_value_dpad_key_up_down_control_volume));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_title_dpad_key_up_down_show_info_bar), TvApplication.getStringById(R.string.lib_option_value_dpad_key_up_down_show_info_bar));

        // Each language string maps to itself, so a lookup returns the same text from either side
        // and these entries need no reverse copy.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_language_ch),TvApplication.getStringById(R.string.lib_option_language_ch));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_language_eg),TvApplication.getStringById(R.string.lib_option_language_eg));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_language_yue),TvApplication.getStringById(R.string.lib_option_language_yue));

        // Reverse half: each value maps back to its title. These puts run after the forward ones,
        // so when a value string equals a title string already used as a key, the reverse mapping
        // replaces the forward one.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_player_type_software), TvApplication.getStringById(R.string.lib_option_title_player_type_software));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_player_type_hardware), TvApplication.getStringById(R.string.lib_option_title_player_type_hardware));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_player_type_compatible), TvApplication.getStringById(R.string.lib_option_title_player_type_compatible));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_player_type_system), TvApplication.getStringById(R.string.lib_option_title_player_type_system_player));

        // Reverse entries for aspect ratio.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_aspect_ratio_original), TvApplication.getStringById(R.string.lib_option_title_aspect_ratio_original));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_aspect_ratio_fullscreen), TvApplication.getStringById(R.string.lib_option_title_aspect_ratio_fullscreen));
        // Reverse entries for the DLNA device names.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_dlna_name_livingroom), TvApplication.getStringById(R.string.lib_option_title_dlna_name_livingroom));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_dlna_name_bedroom), TvApplication.getStringById(R.string.lib_option_title_dlna_name_bedroom));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_dlna_name_largescreen), TvApplication.getStringById(R.string.lib_option_title_dlna_name_largescreen));

        // Reverse entries for the video formats, mirroring the forward format block one for one.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_format_auto), TvApplication.getStringById(R.string.lib_option_title_format_auto));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_format_4K), TvApplication.getStringById(R.string.lib_option_title_format_4K));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_format_1080P), TvApplication.getStringById(R.string.lib_option_title_format_1080P));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_format_hd2), TvApplication.getStringById(R.string.lib_option_title_format_hd2));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_format_hd), TvApplication.getStringById(R.string.lib_option_title_format_hd));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_format_sd), TvApplication.getStringById(R.string.lib_option_title_format_sd));


        // Reverse entries for collect state.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_to_collect), TvApplication.getStringById(R.string.lib_option_title_to_collect));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_collected), TvApplication.getStringById(R.string.lib_option_title_collected));

        // Reverse entries for on and off.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_on), TvApplication.getStringById(R.string.lib_option_title_on));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_off), TvApplication.getStringById(R.string.lib_option_title_off));

        // Reverse entries for the D-pad behaviour choices; this is the last block, so its keys win
        // over any equal earlier key.
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_dpad_key_up_down_control_volume), TvApplication.getStringById(R.string.lib_option_title_dpad_key_up_down_control_volume));
        optionMap.put(TvApplication.getStringById(R.string.lib_option_value_dpad_key_up_down_show_info_bar), TvApplication.getStringById(R.string.lib_option_title_dpad_key_up_down_show_info_bar));
    }
}
