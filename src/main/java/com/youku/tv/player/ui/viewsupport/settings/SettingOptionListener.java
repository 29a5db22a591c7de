/*
 * Callbacks that MenuSection uses to hand a menu choice onward: one per setting kind, plus episode
 * selection, which also receives the clicked list position.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import com.youku.tv.player.mode.settings.Settings;

public interface SettingOptionListener {
	void onEpisodeSelected(Object episode, int index);
	void onQualityOptionSelected(Settings.SettingOption item);
	void onAspectRatioSelected(Settings.SettingOption item);
	void onLanguageSelected(Settings.SettingOption item);
	void onCollectionOptionSelected(Settings.SettingOption item);
	void onSkipHeadTailSelected(Settings.SettingOption item);
	void onRomAudioVideoSelected(Settings.SettingOption item);
}
