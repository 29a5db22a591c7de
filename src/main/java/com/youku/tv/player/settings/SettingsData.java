package com.youku.tv.player.settings;

import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.util.PlayerOptionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the player reports about the current video once it is prepared: the qualities it offers
 * and the one playing, and its audio languages (name to language code) with the one playing.
 */
public class SettingsData {
    /**
     * The language slots of Settings.SettingOption, renamed to the video's languages.
     */
    private static final Settings.SettingOption[] LANGUAGE_SLOTS = {
            Settings.SettingOption.LANGUAGE1, Settings.SettingOption.LANGUAGE2,
            Settings.SettingOption.LANGUAGE3, Settings.SettingOption.LANGUAGE4};

    private final List<Settings.SettingOption> qualityOptions = new ArrayList<Settings.SettingOption>();
    private final List<Settings.SettingOption> languageOptions = new ArrayList<Settings.SettingOption>();
    private int level = -1;
    private String currentLanguageCode;

    /**
     * @param resolutions the player's quality codes 1 to 5; other codes are left out
     */
    public void setQualityOptions(List<Integer> resolutions) {
        qualityOptions.clear();
        if (resolutions != null) {
            for (Integer resolution : resolutions) {
                Settings.SettingOption option = resolution == null ? null
                        : PlayerOptionUtils.getResolutionOption(resolution);
                if (option != null && !qualityOptions.contains(option)) {
                    qualityOptions.add(option);
                }
            }
        }
    }

    /**
     * @param code the quality code the player reports; -1 for an unknown one
     */
    public void setLevelFromCode(int code) {
        setLevel(PlayerOptionUtils.normalizeFormat(code));
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * @param languages language name to language code, as the player gives them; at most four
     *                  are kept
     */
    public void setLanguageItems(Map<String, String> languages) {
        languageOptions.clear();
        if (languages == null) {
            return;
        }
        int slot = 0;
        for (Map.Entry<String, String> language : languages.entrySet()) {
            if (slot >= LANGUAGE_SLOTS.length) {
                break;
            }
            Settings.SettingOption option = LANGUAGE_SLOTS[slot++];
            option.setTitle(language.getKey());
            option.setValue(language.getValue());
            languageOptions.add(option);
        }
    }

    /**
     * @param currentLanguage the language playing, as name to language code
     */
    public void setDefaultItem(Map<String, String> currentLanguage) {
        currentLanguageCode = null;
        if (currentLanguage != null && !currentLanguage.isEmpty()) {
            currentLanguageCode = currentLanguage.values().iterator().next();
        }
    }

    public Settings.SettingOption[] getQualityOptions() {
        return qualityOptions.toArray(new Settings.SettingOption[qualityOptions.size()]);
    }

    public Settings.SettingOption[] getLanguageOptions() {
        return languageOptions.toArray(new Settings.SettingOption[languageOptions.size()]);
    }

    public String getCurrentLanguageCode() {
        return currentLanguageCode;
    }

    /**
     * @return the language code of the language with this name, or null when the video has none
     */
    public String findLanguageCode(String name) {
        for (Settings.SettingOption option : languageOptions) {
            if (option.getTitle().equals(name)) {
                return option.getValue();
            }
        }
        return null;
    }
}
