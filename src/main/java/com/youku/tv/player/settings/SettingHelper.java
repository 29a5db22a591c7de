package com.youku.tv.player.settings;

import com.tv.BaseApplication;
import com.youku.tv.player.R;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.event.PlayerNotifier;
import com.youku.tv.player.mode.settings.SettingOptionItem;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.util.PlayerOptionUtils;
import com.youku.tv.player.util.ViewUtils;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.util.log.Logger;

import java.util.ArrayList;

/**
 * Builds the items of the player's settings menu and applies a chosen option: the choice is kept
 * in the preferences the player reads at the next start and is sent to the playing video as an
 * action_ui_player_user_change_settings broadcast.
 */
public class SettingHelper {
    private static final String TAG = SettingHelper.class.getSimpleName();

    private final ArrayList<SettingOptionItem> items = new ArrayList<SettingOptionItem>();
    private boolean collected;

    public ArrayList<SettingOptionItem> getItems() {
        return items;
    }

    /**
     * Rebuilds the items from what the player reported (SettingsData) and the saved preferences:
     * quality, aspect ratio, language (only when the video has languages), skip head and tail,
     * collection.
     */
    public void initItems() {
        items.clear();
        SettingsData source = SingletonManager.getInstance().getSingleton(PlayerMediaState.class).getSourceHelper();

        items.add(new SettingOptionItem().setOptionName(getString(R.string.player_setting_quality))
                .setOptions(source.getQualityOptions())
                .setDefaultValue(PlayerOptionUtils.getResolutionValue(source.getLevel())));

        items.add(new SettingOptionItem().setOptionName(getString(R.string.player_setting_select_aspect_ratio))
                .setOptions(new Settings.SettingOption[]{Settings.SettingOption.ASPECT_RATIO_ORIGINAL,
                        Settings.SettingOption.ASPECT_RATIO_FULLSCREEN})
                .setDefaultValue(BaseApplication.getPrefString(Settings.aspectRatio,
                        Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue())));

        Settings.SettingOption[] languages = source.getLanguageOptions();
        if (languages.length > 0) {
            String code = source.getCurrentLanguageCode();
            items.add(new SettingOptionItem().setOptionName(getString(R.string.player_setting_language))
                    .setOptions(languages)
                    .setDefaultValue(code != null ? code : ""));
        }

        items.add(new SettingOptionItem().setOptionName(getString(R.string.player_setting_skip_head_tail))
                .setOptions(new Settings.SettingOption[]{Settings.SettingOption.SKIP_HEAD_AND_TAIL_ON,
                        Settings.SettingOption.SKIP_HEAD_AND_TAIL_OFF})
                .setDefaultValue(BaseApplication.getPrefString(Settings.skipHeadAndTail,
                        getString(R.string.lib_option_value_on))));

        items.add(new SettingOptionItem().setOptionName(getString(R.string.player_setting_collection))
                .setOptions(new Settings.SettingOption[]{Settings.SettingOption.TO_COLLECT,
                        Settings.SettingOption.COLLECTED})
                .setDefaultValue(getCollectState().getValue()));
        Logger.d(TAG, "initItems : " + items);
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * @return the title of the collection state before a toggle, for the click tracking
     */
    public String getCollectOption() {
        return getCollectState().getTitle();
    }

    /**
     * @param option COLLECTED to collect the video, TO_COLLECT to remove it
     */
    public void toggleCollect(Settings.SettingOption option) {
        collected = option == Settings.SettingOption.COLLECTED;
        PlayerNotifier.notifyCollectedChanged(collected);
    }

    public void selectQuality(Settings.SettingOption option) {
        if (option == null) {
            return;
        }
        BaseApplication.putPrefString(Settings.quality, option.getValue());
        PlayerNotifier.notifyQualityChanged(PlayerOptionUtils.parseResolution(option.getValue()));
    }

    public void selectAspectRatio(Settings.SettingOption option) {
        if (option == null) {
            return;
        }
        BaseApplication.putPrefString(Settings.aspectRatio, option.getValue());
        PlayerNotifier.notifyScreenPercentChanged(PlayerOptionUtils.parseAspectRatio(option.getValue()));
    }

    /**
     * The language name is kept (PlayerView looks its code up again), the code goes to the player.
     */
    public void selectLanguage(Settings.SettingOption option) {
        if (option == null) {
            return;
        }
        BaseApplication.putPrefString(Settings.language, option.getTitle());
        PlayerNotifier.notifyLanguageChanged(option.getValue());
    }

    public void selectSkipHeadTail(Settings.SettingOption option) {
        if (option == null) {
            return;
        }
        BaseApplication.putPrefString(Settings.skipHeadAndTail, option.getValue());
        PlayerNotifier.notifySkipSettingChanged(PlayerOptionUtils.isSwitchOn(option.getValue()));
    }

    /**
     * @return the language code of the current video's language with this name, or null
     */
    public String findLanguageCode(String name) {
        return SingletonManager.getInstance().getSingleton(PlayerMediaState.class).getSourceHelper()
                .findLanguageCode(name);
    }

    /**
     * Applies an option chosen before a login was needed, e.g. 1080P, once the login succeeded.
     */
    public void setSettingOption(Settings.SettingOption option) {
        if (option == null) {
            return;
        }
        switch (option) {
            case FORMAT_4K:
            case FORMAT_1080P:
            case FORMAT_HD2:
            case FORMAT_HD:
            case FORMAT_SD:
                selectQuality(option);
                break;
            case ASPECT_RATIO_ORIGINAL:
            case ASPECT_RATIO_FULLSCREEN:
                selectAspectRatio(option);
                break;
            case LANGUAGE1:
            case LANGUAGE2:
            case LANGUAGE3:
            case LANGUAGE4:
                selectLanguage(option);
                break;
            case SKIP_HEAD_AND_TAIL_ON:
            case SKIP_HEAD_AND_TAIL_OFF:
                selectSkipHeadTail(option);
                break;
            case TO_COLLECT:
            case COLLECTED:
                toggleCollect(option);
                break;
            default:
                Logger.w(TAG, "setSettingOption not a player option : " + option);
                break;
        }
    }

    private Settings.SettingOption getCollectState() {
        return collected ? Settings.SettingOption.COLLECTED : Settings.SettingOption.TO_COLLECT;
    }

    private static String getString(int resId) {
        return ViewUtils.getStringSafe(PlayerManager.getInstance().getAppContext(), resId);
    }
}
