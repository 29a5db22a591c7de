/*
 * Shows a debug settings screen. The activity fills its window with a preference fragment. The
 * fragment loads its layout from XML and seeds each widget from AppSettings, BaseApplication's
 * stored preferences or its static log flag. While the fragment is resumed, it listens for
 * shared-preference changes and copies each changed widget's state back into those stores,
 * ServerUrls or Logger.
 */
package com.tv;

import com.tv.config.AppSettings;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.tv.api.ServerUrls;
import com.youku.util.log.Logger;

public class DebugActivity extends BaseActivity {

    private static final String TAG = DebugActivity.class.getSimpleName();

    /**
     * Empty override: this screen adds no behavior for the load-callback hook.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initLoadCallbackManage() {
    }

    /**
     * Empty override: this screen registers no background listener.
     */
    @Override
    protected void setOnBackgroundListener() {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Putting the fragment into android.R.id.content makes it the whole window content, so no
        // layout is set. Using replace rather than add leaves only one fragment in that container.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new DebugPreferenceFragment()).commit();
    }

    @SuppressWarnings("deprecation")
    public static class DebugPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        SwitchPreference uiPerformance;
        SwitchPreference playerLog;
        SwitchPreference switchPlayerType;
        ListPreference playerType;
        EditTextPreference uiPerformanceColor;
        SwitchPreference uiAnimHeader;
        ListPreference domainType;
        SwitchPreference subjectBackground;
        SwitchPreference rgb565;
        SwitchPreference appLog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every findPreference key below must exist in R.xml.debug, because each result is
            // cast and used right away.
            addPreferencesFromResource(R.xml.debug);
            uiPerformance = (SwitchPreference) findPreference("ui_performance");
            uiPerformance.setChecked(AppSettings.usePerformanceUI());
            playerLog = (SwitchPreference) findPreference("player_log");
            playerLog.setChecked(BaseApplication.getPrefBoolean("player_log", false));
            switchPlayerType = (SwitchPreference) findPreference("switch_player_type");
            switchPlayerType.setChecked(BaseApplication.getPrefBoolean("switch_player_type", false));
            playerType = (ListPreference) findPreference("player_type");
            // Only the default value is set here, taken from the stored string or "-1" if none is
            // stored; the listener below keeps it in step after each choice.
            playerType.setDefaultValue(BaseApplication.getPrefString("player_type", "-1"));
            playerType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The choice is stored under the same key. Returning true lets the preference
                    // save the value as well, which fires onSharedPreferenceChanged with
                    // "player_type", and that branch does nothing.
                    BaseApplication.putPrefString("player_type", (String) newValue);
                    playerType.setDefaultValue(BaseApplication.getPrefString("player_type", "-1"));
                    return true;
                }
            });
            uiPerformanceColor = (EditTextPreference) findPreference("ui_performance_color");
            // The edit box gets uppercase hex and the summary lowercase hex, both without a
            // prefix; a stored 255 shows as "FF" in the box and "ff" in the summary.
            uiPerformanceColor.setText(String.format("%X", AppSettings.getPerformanceBackgroundColor()));
            uiPerformanceColor.setSummary(getString(R.string.ui_performance_color) + " 当前值:" + String.format("%x", AppSettings.getPerformanceBackgroundColor()));
            uiAnimHeader = (SwitchPreference) findPreference("ui_anim_header");
            uiAnimHeader.setChecked(AppSettings.isAnimHeader());
            domainType = (ListPreference) findPreference("domain_type");
            String dtype = AppSettings.getDomainType(getActivity().getApplicationContext());
            Logger.debug(TAG, "domain_type:" + dtype);
            domainType.setValue(dtype);

            subjectBackground = (SwitchPreference) findPreference("switch_subject_background");
            // Subject background and rgb565 both default to on when nothing is stored.
            boolean subject = BaseApplication.getPrefBoolean("subject_background", true);
            Logger.debug(TAG, "subject_background : " + subject);
            subjectBackground.setChecked(subject);
            rgb565 = (SwitchPreference) findPreference("switch_rgb565");
            boolean shouldRgb = BaseApplication.getPrefBoolean("rgb565", true);
            Logger.debug(TAG, "rgb565 : " + shouldRgb);
            rgb565.setChecked(shouldRgb);
            appLog = (SwitchPreference) findPreference("switch_app_log");
            // The switch is seeded from the static flag, not read from a stored preference.
            boolean shouldLog = BaseApplication.shouldLog;
            Logger.debug(TAG, "switch_app_log : " + shouldLog);
            appLog.setChecked(shouldLog);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is registered only while the fragment is resumed and removed in
            // onPause, so changes are handled only while the screen is visible.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Logger.debug(TAG, "onSharedPreferenceChanged key:" + key);
            if ("ui_performance".equals(key)) {
                AppSettings.setPerformanceUI(uiPerformance.isChecked());
            } else if ("player_log".equals(key)) {
                BaseApplication.putPrefBoolean(key, playerLog.isChecked());
            } else if ("switch_player_type".equals(key)) {
                BaseApplication.putPrefBoolean(key, switchPlayerType.isChecked());
            } else if ("player_type".equals(key)) {
                // stored by the preference's change listener
            } else if ("ui_performance_color".equals(key)) {
                // The typed text goes to AppSettings as is. The summary is then rebuilt from
                // AppSettings, so it shows the value AppSettings holds after the update.
                AppSettings.setPerformanceBackgroundColor(uiPerformanceColor.getText());
                uiPerformanceColor.setSummary(getString(R.string.ui_performance_color) + " 当前值:" + String.format("%x", AppSettings.getPerformanceBackgroundColor()));
            } else if ("ui_anim_header".equals(key)) {
                AppSettings.setAnimHeader(uiAnimHeader.isChecked());
            } else if ("domain_type".equals(key)) {
                Logger.debug(TAG, "onSharedPreferenceChanged domain_type:" + domainType.getValue());
                // The new domain type is set first, and ServerUrls is then initialized again with
                // the application context.
                ServerUrls.setDomainType(domainType.getValue());
                ServerUrls.initialize(getActivity().getApplicationContext());
            } else if ("switch_subject_background".equals(key)) {
                Logger.debug(TAG, "onSharedPreferenceChanged subject_background:" + subjectBackground.isChecked());
                BaseApplication.putPrefBoolean("subject_background", subjectBackground.isChecked());
            } else if ("switch_rgb565".equals(key)) {
                Logger.debug(TAG, "onSharedPreferenceChanged rgb565:" + rgb565.isChecked());
                BaseApplication.putPrefBoolean("rgb565", rgb565.isChecked());
            } else if ("switch_app_log".equals(key)) {
                Logger.debug(TAG, "onSharedPreferenceChanged switch_app_log:" + appLog.isChecked());
                // The static flag changes first so that Logger gets the new state. It is saved
                // under "app_log", a different key from the widget's "switch_app_log".
                BaseApplication.shouldLog = appLog.isChecked();
                BaseApplication.putPrefBoolean("app_log", appLog.isChecked());
                Logger.setLogEnabled(BaseApplication.shouldLog);
            }
        }
    }
}
