/*
 * Describes one setting entry: a name, the SettingOption choices it offers, a default value string
 * and an int array specialResIds, built with chained setters.
 */
package com.youku.tv.player.mode.settings;

import java.util.Arrays;

public class SettingOptionItem {
    private String optionName;
    /**
     * Options start null and defaultValue starts empty, so readers must handle both cases until
     * the setters run.
     */
    private Settings.SettingOption[] options = null;
    private String defaultValue = "";

    private int[] specialResIds;

    public String getOptionName() {
        return optionName;
    }

    public SettingOptionItem setOptionName(String optionName) {
        this.optionName = optionName;
        return this;
    }

    public Settings.SettingOption[] getOptions() {
        return options;
    }

    public SettingOptionItem setOptions(Settings.SettingOption[] options) {
        this.options = options;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public SettingOptionItem setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public int[] getSpecialResIds() {
        return specialResIds;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a setter chain.
     */
    public void setSpecialResIds(int[] specialResIds) {
        this.specialResIds = specialResIds;
    }

    @Override
    public String toString() {
        // Labelled PlayerSettingOptionItem; Arrays.toString prints null for arrays that were never
        // set.
        return "PlayerSettingOptionItem{" +
                "optionName='" + optionName + '\'' +
                ", options=" + Arrays.toString(options) +
                ", defaultValue='" + defaultValue + '\'' +
                ", specialResIDs=" + Arrays.toString(specialResIds) +
                '}';
    }
}
