/*
 * Picks the header presenter for a row. For a BlockAdapter item, the simple header is used when
 * the block has no title, or in the cibn build for the search title or when the desktop switch is
 * on in MainActivity. The adapter's separate uiType named "single_page" gives the horizontal
 * channel header. Any other item falls back to the presenter mapped to the nav type given to the
 * constructor, or to the main header when that nav type is not a key.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.tv.MainActivity;
import com.tv.config.AppSettings;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

import java.util.HashMap;

public class HeaderPresenterSelector extends PresenterSelector {
    private MainHeaderPresenter.SimpleModeHeaderPresenter searchHeaderPresenter = new MainHeaderPresenter.SimpleModeHeaderPresenter();
    private MainHeaderPresenter defaultPresenter = new MainHeaderPresenter();
    private HorizontalHeaderPresenter topChannelPresenter = new HorizontalHeaderPresenter();
    private UserCenterHeaderPresenter userPresenter = new UserCenterHeaderPresenter();
    private HomeTopNavHeaderPresenter topNavPresenter = new HomeTopNavHeaderPresenter();
    private String navType = "left_nav_home";
    private Activity activity;
    /**
     * Maps nav type to presenter. Several keys share one instance, so rows with those nav types
     * are drawn by the same presenter.
     */
    HashMap<String, Presenter> presenterMap = new HashMap<String, Presenter>();
    Presenter fallbackPresenter = defaultPresenter;
    public HeaderPresenterSelector(String navType, Activity a) {
        super();
        if (presenterMap.size() == 0) {
            presenterMap.put("left_nav_home", defaultPresenter);
            presenterMap.put("left_nav_user", userPresenter);
            presenterMap.put("left_nav_channel", defaultPresenter);
            presenterMap.put("left_nav_search", defaultPresenter);
            presenterMap.put("top_nav_home", topNavPresenter);
            presenterMap.put("top_nav_user", topNavPresenter);
            presenterMap.put("top_nav_channel", topChannelPresenter);
            presenterMap.put("top_nav_search", topNavPresenter);
            presenterMap.put("single_page", topChannelPresenter);
        }
        this.navType = navType;
        activity = a;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // The block is read without a null check, so an adapter passed here must hold a non-null
        // block.
        if (item instanceof BlockAdapter) {
            BlockAdapter adapter = (BlockAdapter) item;
            Block<DisplayItem> block = adapter.block;
            Logger.log("HeaderPresenterSelector", "displayItem:" + "title:" + block.title);
            // In the cibn build, the search block, or the desktop switch on MainActivity, uses
            // the simple header.
            if (("搜索".equals(block.title) || (AppSettings.isDesktopSwitchOn() && activity instanceof MainActivity)) && AppSettings.cibnBuild) {
                return searchHeaderPresenter;
            } else if ((block.title == null || block.title.length() == 0)) {
                return searchHeaderPresenter;
            } else if (adapter.getUiType() != null) {
                DisplayItem.UI rootUi = adapter.getUiType();
                Logger.log("HeaderPresenterSelector", "rootUi.name() = " + rootUi.name());
                if ("single_page".equals(rootUi.name())) {
                    return topChannelPresenter;
                }
            }
        }

        // An unknown nav type falls back to the main header presenter.
        return (presenterMap.get(navType) != null ?
                presenterMap.get(navType) : fallbackPresenter);
    }
}
