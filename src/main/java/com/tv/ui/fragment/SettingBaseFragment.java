package com.tv.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages of the settings screen. A page hands the focus back to the screen's
 * first-level header list when the user leaves it to the left or with back.
 */
public class SettingBaseFragment extends Fragment {

    /**
     * Moves the focus back to the first-level headers; the page decides how its host does this.
     */
    protected void BackToFirstLevelHeader() {
    }
}
