/*
 * Converts between the player's numeric video formats 1 to 5 and the FORMAT_* setting options,
 * their strings and display names, and parses aspect-ratio, on/off and language strings. Every
 * method is static and keeps no state. The parsers compare input against Settings.SettingOption
 * titles and values, or against string resources looked up through the PlayerManager application
 * context on each call, so their results depend on what those resources resolved to. Unknown input
 * falls back to -1, null, an empty string, true or "default", depending on the method.
 */
package com.youku.tv.player.util;

import android.text.TextUtils;

import com.youku.tv.player.R;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.mode.settings.Settings;

public class PlayerOptionUtils {
    /**
     * Passes 1 to 5 through unchanged and maps every other number to -1; for example 3 stays 3,
     * while 0 or 7 become -1.
     */
    public static int normalizeFormat(int format) {
        int result;
        switch (format) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            default:
                result = -1;
                break;
        }

        return result;
    }

    /**
     * Returns a display name for each format; any value outside 1 to 5 gets the same name as
     * format 2, so this never returns null.
     */
    public static String getResolutionName(int format) {
        String name;
        switch (format) {
            case 1:
                name = "标清";
                break;
            case 2:
                name = "高清";
                break;
            case 3:
                name = "超清";
                break;
            case 4:
                name = "蓝光 1080P";
                break;
            case 5:
                name = "4K";
                break;
            default:
                name = "高清";
                break;
        }

        return name;
    }

    /**
     * Uses the same numbering as parseResolution (1 is SD, 5 is 4K); returns null for anything
     * else, so callers must check.
     */
    public static Settings.SettingOption getResolutionOption(int format) {
        Settings.SettingOption option = null;
        switch (format) {
            case 1:
                option = Settings.SettingOption.FORMAT_SD;
                break;
            case 2:
                option = Settings.SettingOption.FORMAT_HD;
                break;
            case 3:
                option = Settings.SettingOption.FORMAT_HD2;
                break;
            case 4:
                option = Settings.SettingOption.FORMAT_1080P;
                break;
            case 5:
                option = Settings.SettingOption.FORMAT_4K;
                break;
            default:
                break;
        }
        return option;
    }

    /**
     * Unknown formats yield an empty string rather than null.
     */
    public static String getResolutionValue(int format) {
        String value = "";
        switch (format) {
            case 1:
                value = Settings.SettingOption.FORMAT_SD.getValue();
                break;
            case 2:
                value = Settings.SettingOption.FORMAT_HD.getValue();
                break;
            case 3:
                value = Settings.SettingOption.FORMAT_HD2.getValue();
                break;
            case 4:
                value = Settings.SettingOption.FORMAT_1080P.getValue();
                break;
            case 5:
                value = Settings.SettingOption.FORMAT_4K.getValue();
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Branches run from 4K (5) down to SD (1), and the first match wins. Titles must match
     * exactly, while values match ignoring case, so the value of FORMAT_HD in upper case still
     * gives 2. A null or empty string skips every check and returns -1, which also keeps empty
     * titles from matching when resources were unavailable.
     */
    public static int parseResolution(String resolutionStr) {
        int resolution = -1;
        if (!TextUtils.isEmpty(resolutionStr)) {
            if (resolutionStr.equals(Settings.SettingOption.FORMAT_4K.getTitle())
                    || resolutionStr.equalsIgnoreCase(Settings.SettingOption.FORMAT_4K.getValue())) {
                resolution = 5;
            } else if (resolutionStr.equals(Settings.SettingOption.FORMAT_1080P.getTitle())
                    || resolutionStr.equalsIgnoreCase(Settings.SettingOption.FORMAT_1080P.getValue())) {
                resolution = 4;
            } else if (resolutionStr.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_format_hd2))
                    || resolutionStr.equals(Settings.SettingOption.FORMAT_HD2.getTitle())
                    || resolutionStr.equalsIgnoreCase(Settings.SettingOption.FORMAT_HD2.getValue())) {
                resolution = 3;
            } else if (resolutionStr.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_format_hd))
                    || resolutionStr.equals(Settings.SettingOption.FORMAT_HD.getTitle())
                    || resolutionStr.equalsIgnoreCase(Settings.SettingOption.FORMAT_HD.getValue())) {
                resolution = 2;
            } else if (resolutionStr.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_format_hd))
                    || resolutionStr.equals(Settings.SettingOption.FORMAT_SD.getTitle())
                    || resolutionStr.equalsIgnoreCase(Settings.SettingOption.FORMAT_SD.getValue())) {
                resolution = 1;
            }
        }

        return resolution;
    }

    /**
     * Only the title or value of ASPECT_RATIO_ORIGINAL yields 100. The strings of
     * ASPECT_RATIO_FULLSCREEN, empty input and any other text all yield -1, so -1 does not tell
     * fullscreen apart from unrecognized input.
     */
    public static int parseAspectRatio(String aspectRatioStr) {
        int aspectRatio = -1;
        if (!TextUtils.isEmpty(aspectRatioStr)
                && !aspectRatioStr.equals(Settings.SettingOption.ASPECT_RATIO_FULLSCREEN.getTitle())
                && !aspectRatioStr.equals(Settings.SettingOption.ASPECT_RATIO_FULLSCREEN.getValue())) {
            if (aspectRatioStr.equals(Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getTitle())
                    || aspectRatioStr.equals(Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue())) {
                aspectRatio = 100;
            }
        }

        return aspectRatio;
    }

    /**
     * Defaults to on: empty input returns true at once, and text that matches neither the on nor
     * the off resource also keeps true; only an exact match with the off resource gives false.
     */
    public static boolean isSwitchOn(String optionValue) {
        boolean switchOn = true;
        if (TextUtils.isEmpty(optionValue)) {
            return true;
        }
        if (optionValue.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_on))) {
            switchOn = true;
        } else if (optionValue.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_value_off))) {
            switchOn = false;
        }

        return switchOn;
    }

    /**
     * Maps the three language resource strings to guoyu, en or yue and anything else to default;
     * language must be non-null, since equals is called on it.
     */
    public static String parseLanguageCode(String language) {
        if(language.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_ch))){
            return "guoyu";
        } else if(language.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_eg))){
            return "en";
        } else if(language.equals(ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), R.string.lib_option_language_yue))){
            return "yue";
        }
        return "default";
    }
}
