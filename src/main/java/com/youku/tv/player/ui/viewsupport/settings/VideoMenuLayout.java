/*
 * Root view of the player menu: a RelativeLayout holding a vertical container into which a
 * settings section and an episode section are added, with one MenuItemController animating and
 * navigating between them. Each section is created on the first showSettings or showEpisodes call
 * and refilled on every call. Key presses pass through dispatchKeyEvent, where D-pad up and down
 * move between sections before normal dispatch continues. setOnPlayerMenuItemClickListener must be
 * called before the sections exist, since each section copies the listener only when it is
 * created.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.mode.settings.SettingOptionItem;
import com.youku.tv.player.ui.viewsupport.recycler.AbsBeanAdapter;

import java.util.ArrayList;

public class VideoMenuLayout extends RelativeLayout {
    private static final String TAG = VideoMenuLayout.class.getSimpleName();

    private LinearLayout contentContainer = null;

    private MenuItemController menuController;

    private MenuSection settingsSection;
    private MenuSection episodeSection;

    private SettingOptionListener settingListener;

    public VideoMenuLayout(Context context) {
        this(context, null);
    }

    public VideoMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        menuController = new MenuItemController();
        setBackgroundResource(R.drawable.bg_selectdialog_player);
        // The controller keeps this layout so its slide-in can start from the layout's measured
        // height.
        menuController.setMenuLayout(this);

        contentContainer = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentContainer.setLayoutParams(lp);
        contentContainer.setClipChildren(false);
        contentContainer.setClipToPadding(false);
        contentContainer.setFocusable(false);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        addView(contentContainer);
        Logger.e(TAG, "xyz  VideoMenuLayout init ....................");
    }

    public void setOnPlayerMenuItemClickListener(SettingOptionListener listener) {
        this.settingListener = listener;
    }

    public void showSettings(ArrayList<SettingOptionItem> settingList) {
        if (settingsSection == null) {
            settingsSection = new MenuSection(getContext());
            // Settings is inserted at container index 0 and registered first, so it is controller
            // index 0 as well.
            contentContainer.addView(settingsSection.getRootView(), 0);
            menuController.addSection(settingsSection);
            settingsSection.setOptionListener(this.settingListener);
        }
        settingsSection.fillSettings(settingList);
    }

    public void showEpisodes() {
        if (episodeSection == null) {
            episodeSection = new MenuSection(getContext());
            episodeSection.setItemVisibility(VISIBLE);
            // Index 1 is rejected by ViewGroup when the container is empty, so showSettings must
            // run first; that order also keeps the controller indexes matching the container
            // order.
            contentContainer.addView(episodeSection.getRootView(), 1);
            menuController.addSection(episodeSection);
            episodeSection.setOptionListener(this.settingListener);
        }
        episodeSection.fillEpisodes();
    }

    /**
     * Passes the index straight to the controller, which ignores values at or past the section
     * count.
     */
    public void selectItem(int index) {
        if (menuController != null) {
            menuController.selectSection(index);
        }
    }

    /**
     * Finds the settings item whose title equals flag and resets it to the position it had when
     * its click started; does nothing before showSettings or when no title matches.
     */
    public void restoreItemPosition(String flag) {
        if (settingsSection != null) {
            BottomSettingItemView settingItem = settingsSection.findSettingItem(flag);
            if (settingItem != null) {
                Logger.e(TAG, " @@@@ 4444444  position: " + settingItem.getStartClickPosition());
                settingItem.setRestPosition(settingItem.getStartClickPosition());
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.e(TAG, " onKeyDown videomenuLayout dispatchKeyEvent ");
        // Only key-down events drive navigation, so a held key repeats moves, which showItem drops
        // while a transition runs; ENTER only logs the focused view.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                menuController.showNext();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                menuController.showPrevious();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (findFocus() != null) {
                    Logger.debug("jdoe_test","findFocus:"+findFocus().toString());
                } else {
                    Logger.debug("jdoe_test","findFocus is null");
                }
            }
        }
        // The event always continues to normal dispatch, so focused children still receive the
        // same keys.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Null until showEpisodes has run at least once.
     */
    public AbsBeanAdapter getEpisodeAdapter() {
        return episodeSection != null ? episodeSection.getAdapter() : null;
    }

    public MenuSection getItemEpisode() {
        return episodeSection;
    }
}
