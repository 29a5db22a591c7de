/*
 * Ranks a video format string from 0 (standard) to 4 (4K), checking the highest format first. A
 * string matches by the option's title exactly, its value ignoring case, a localized string
 * resource, or a literal code such as "hd3" or "flv". Empty and unrecognized strings give -1. The
 * class also holds the preference key names.
 */
package com.tv.ui.settings;

import android.text.TextUtils;

import com.tv.R;
import com.tv.TvApplication;
import com.youku.tv.player.mode.settings.Settings;

public class SettingsUtils {
	private static final String TAG = SettingsUtils.class.getSimpleName();
	
	public static int getFormatIndex(String format) {
		int index = -1;
		if (TextUtils.isEmpty(format)) {
			return index;
		}

		// The first branch to match wins, so a string that equals entries for two formats ranks as
		// the higher one.
		if (format.equals(Settings.SettingOption.FORMAT_4K.getTitle()) || format.equalsIgnoreCase(Settings.SettingOption.FORMAT_4K.getValue())
				|| format.equals("hd4")) {
			index = 4;
		} else if (format.equals(Settings.SettingOption.FORMAT_1080P.getTitle()) || format.equalsIgnoreCase(Settings.SettingOption.FORMAT_1080P.getValue())
				|| format.equals("hd3")) {
			index = 3;
		} else if (format.equals(TvApplication.getStringById(R.string.lib_format_hd2)) || format.equals(Settings.SettingOption.FORMAT_HD2.getTitle())
				|| format.equalsIgnoreCase(Settings.SettingOption.FORMAT_HD2.getValue()) || format.equals("hd2")) {
			index = 2;
		} else if (format.equals(TvApplication.getStringById(R.string.lib_format_hd)) || format.equals(Settings.SettingOption.FORMAT_HD.getTitle())
				|| format.equalsIgnoreCase(Settings.SettingOption.FORMAT_HD.getValue()) || format.equals("mp4")) {
			index = 1;
		} else if (format.equals(TvApplication.getStringById(R.string.lib_format_sd)) || format.equals(Settings.SettingOption.FORMAT_SD.getTitle()) || format.equalsIgnoreCase(Settings.SettingOption.FORMAT_SD.getValue())) {
			index = 0;
		} else if (format.equals("flv")) {
			index = 0;
		}
		return index;
	}

	/**
	 * These keys are public and not final, so any caller can reassign them.
	 */
	public static String PLAY_HISTORY_KEY = "playHistory";
	public static String CONFIGURATION_KEY = "configuration";
	public static String IS_LIVE_KEY = "islive";
}
