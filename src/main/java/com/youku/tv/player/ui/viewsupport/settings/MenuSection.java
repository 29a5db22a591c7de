/*
 * One row of the video menu: a layout with a title and a container that holds either setting
 * controls (fillSettings) or an episode RecyclerView (fillEpisodes), with contentType recording
 * which. Choices from the setting views and episode adapters are routed by option name to the
 * matching SettingOptionListener method. The controller reads the root, title, container and
 * container height to animate the section. It calls setContainerVisibility and requestDefaultFocus
 * when the section is selected, and consults isSwitchOn before moving away. A fill method must run
 * before getContainerHeight or requestDefaultFocus return useful values.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.mode.settings.SettingOptionItem;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.ui.series.SeriesAdapter;
import com.youku.tv.player.ui.series.VarietyAdapter;
import com.youku.tv.player.ui.viewsupport.recycler.AbsBeanAdapter;
import com.youku.tv.player.ui.viewsupport.listener.OnItemClickListener;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.ArrayList;
import java.util.List;

public class MenuSection {

    private final String tag = getClass().getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    private LinearLayout itemLayout;

    private TextView titleView;

    private LinearLayout itemContainer;

    /**
     * Set by MenuItemController.addSection.
     */
    private MenuItemController controller;

    /**
     * Receives the height a setting view grows or shrinks by; here it moves the title by that
     * amount.
     */
    public static interface FoldCallback {
        public void onExpand(float height);

        public void onCollapse(float height);
    }

    /**
     * The checked state it reports is stored in switchEnabled.
     */
    public static interface SwitchCallback {
        public void onSwitchChanged(boolean checked);
    }

    // 1 = settings, 4 = episodes
    private int contentType;
    /**
     * The title text also serves as the marker that adjustTitleMargin checks to pick a margin.
     */
    private final String settingsTitle = "设置";
    private final String episodesTitle = "选集";
    /**
     * Read by the controller to size transitions; stays 0 until a fill method sets it.
     */
    private int containerHeight;
    /**
     * Option names matched against each incoming setting to choose a foldable view and a listener
     * method; they are read from PlayerManager's resources when the section is constructed, so
     * PlayerManager must already be available.
     */
    private final String collectionTag = PlayerManager.getInstance().getResources()
            .getString(R.string.player_setting_collection);
    private final String skipHeadTailTag = PlayerManager.getInstance().getResources()
            .getString(R.string.player_setting_skip_head_tail);
    private final String romAudioVideoTag = PlayerManager.getInstance().getResources()
            .getString(R.string.player_setting_rom_audio_video_mode);

    /**
     * Starts true and is changed only by a multi-option item's switch callback; while it is false
     * the controller will not navigate away from this section.
     */
    private boolean switchEnabled = true;

    private RecyclerView recyclerView;
    private AbsBeanAdapter adapter;
    private SettingOptionListener optionListener;

    public MenuSection(Context context) {
        initView(context);
    }

    /**
     * Routes a toggle click by its tag, which is the option name; each known tag calls its own
     * listener method, and unknown tags or a missing listener do nothing.
     */
    private ToggleSettingItemView.OnSingleOptionClickListener singleOptionClickListener = new ToggleSettingItemView.OnSingleOptionClickListener() {
        @Override
        public void onSingleOptionClick(String tag, Settings.SettingOption item) {
            Logger.debug(MenuSection.this.tag, "mOnSingleOptionClickListener tag:" + tag + " curOption:" + item);
            if (tag.equals(collectionTag)) {
                if (optionListener != null) {
                    optionListener.onCollectionOptionSelected(item);
                }
            } else if (tag.equals(skipHeadTailTag)) {
                if (optionListener != null) {
                    optionListener.onSkipHeadTailSelected(item);
                }
            } else if (tag.equals(romAudioVideoTag)) {
                if (optionListener != null) {
                    optionListener.onRomAudioVideoSelected(null);
                }
            }
        }

    };

    /**
     * Closing any setting view folds every multi-option item in this section.
     */
    private BottomSettingItemView.OnMenuExpandListener closeSettingListener = new BottomSettingItemView.OnMenuExpandListener() {
        @Override
        public void onCloseSetting() {
            foldAllItems();
        }
    };

    /**
     * position indexes the settingOptions array passed by the view, so it must be within its
     * length; tags are compared with resource strings fetched on every click, and an empty tag is
     * ignored.
     */
    private BottomSettingItemView.OnSettingMenuItemClickListener settingMenuItemClickListener = new BottomSettingItemView.OnSettingMenuItemClickListener() {
        @Override
        public void onSettingMenuItemClick(int position, String tag, Settings.SettingOption[] settingOptions) {
            Logger.debug(MenuSection.this.tag, "position:" + position + " tag:" + tag + " settingOptions:" + settingOptions);
            if (TextUtils.isEmpty(tag)) {
                return;
            }

            if (tag.equals(context.getResources().getString(R.string.player_setting_quality))) {
                Logger.e(MenuSection.this.tag, "curQuality: VideoMenuLayoutItem  1111111111111");
                if (optionListener != null) {
                    optionListener.onQualityOptionSelected(settingOptions[position]);
                }
            } else if (tag
                    .equals(context.getResources().getString(R.string.player_setting_select_aspect_ratio))) {
                if (optionListener != null) {
                    optionListener.onAspectRatioSelected(settingOptions[position]);
                }
            } else if (tag.equals(context.getResources().getString(R.string.player_setting_language))) {
                if (optionListener != null) {
                    optionListener.onLanguageSelected(settingOptions[position]);
                }
            }
        }
    };

    /**
     * Expanding slides the title from -height back to 0 and collapsing lifts it from 0 to -height,
     * over 300 ms each.
     */
    @SuppressLint("NewApi")
    private FoldCallback foldCallback = new FoldCallback() {
        @Override
        public void onExpand(float height) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(titleView, "translationY", -height, 0);
            animator.setDuration(300);
            animator.start();
        }

        @Override
        public void onCollapse(float height) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(titleView, "translationY", 0, -height);
            animator.setDuration(300);
            animator.start();
        }
    };

    /**
     * The layout is inflated with no parent, so a caller must add getRootView to a layout;
     * clipping is turned off on the root and the container so children moved by translation can
     * draw outside their bounds.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemLayout = (LinearLayout) inflater.inflate(R.layout.video_bottom_item_layout, null);
        itemLayout.setClipChildren(false);
        itemLayout.setClipToPadding(false);

        titleView = (TextView) itemLayout.findViewById(R.id.tv_video_bottom_item_title);

        itemContainer = (LinearLayout) itemLayout
                .findViewById(R.id.ll_video_bottom_item_container);
        itemContainer.setClipChildren(false);
        itemContainer.setClipToPadding(false);

        initRecyclerView();

        // 0 means neither fill method has run, and requestDefaultFocus then focuses nothing.
        contentType = 0;
    }

    /**
     * The RecyclerView is built once and stays detached until fillEpisodes adds it; the right
     * padding with clipToPadding off lets the last item scroll clear of the edge while still
     * drawing inside the padding.
     */
    private void initRecyclerView() {
        recyclerView = new RecyclerView(context);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        // Children get focus first, and the RecyclerView itself takes it only when none of them
        // does.
        recyclerView.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
        recyclerView.setLayoutManager(manager);
        int paddingRight = getPixelSize(R.dimen.px70);
        recyclerView.setPadding(0, 0, paddingRight, 0);
        recyclerView.setClipToPadding(false);

        int itemSpacing = getPixelSize(R.dimen.px20);
        recyclerView.addItemDecoration(new SpacingItemDecoration(itemSpacing));
    }

    public View getRootView() {
        return itemLayout;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getItemContainer() {
        return itemContainer;
    }


    /**
     * Scans direct children only and returns the first BottomSettingItemView whose title equals
     * key, or null when the container is empty or nothing matches.
     */
    public BottomSettingItemView findSettingItem(String key) {
        if (itemContainer != null && itemContainer.getChildCount() > 0) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View view = itemContainer.getChildAt(i);
                Logger.e(tag, " @@@@ 11111111 " + view);
                if (view instanceof BottomSettingItemView) {
                    BottomSettingItemView settingItem = (BottomSettingItemView) view;
                    Logger.e(tag, " @@@@ 22222222 " + settingItem.getTitle());
                    if (settingItem.getTitle().equals(key)) {
                        Logger.e(tag, " @@@@ 3333333 " + key);
                        return settingItem;
                    }
                }

            }
        }
        return null;
    }

    /**
     * A null or empty list leaves the earlier content, title and height untouched. Otherwise the
     * container's children are replaced with one view per non-null option: the three special names
     * get toggle-style views and every other option gets a multi-option view.
     */
    public void fillSettings(ArrayList<SettingOptionItem> settingList) {
        if (settingList == null || settingList.isEmpty()) {
            Logger.debug(tag, "fillSetting settingList = null");
            return;
        }
        int size = settingList.size();

        contentType = 1;
        titleView.setText(settingsTitle);
        itemContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            SettingOptionItem option = settingList.get(i);
            if (option != null) {
                if (isSpecialTag(option.getOptionName())) {
                    addFoldableSetting(option);
                } else {
                    addMultiOptionItem(option);
                }
            }
        }
        // Sets the title's top margin here, before the margin is read to compute the height below.
        adjustTitleMargin();
        containerHeight = getPixelSize(R.dimen.px200);
        Logger.debug(tag, "fillSetting containerHeight:" + containerHeight);

        int titleLayoutOffset = ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin;
        // The height is the base dimension minus half the title's top margin; for example, with a
        // 200 px base and a 75 px margin, integer 75 / 2 is 37, giving 163.
        containerHeight -= titleLayoutOffset / 2;
        Logger.debug(tag, "fillSetting containerHeight final:" + containerHeight);
    }

    public void setOptionListener(SettingOptionListener listener) {
        this.optionListener = listener;
    }

    /**
     * Picks the top margin from the title text that the fill method just set; any other text
     * leaves the margin unchanged.
     */
    private void adjustTitleMargin() {
        if (titleView != null) {
            if (titleView.getText().equals(settingsTitle)) {
                int top = getPixelSize(R.dimen.px75);
                ((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(0, top, 0, 0);
            } else if (titleView.getText().equals(episodesTitle)) {
                int top = getPixelSize(R.dimen.px10);
                ((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(0, top, 0, 0);
            }
        }
    }

    private void addFoldableSetting(SettingOptionItem option) {
        if (option != null) {
            ToggleSettingItemView settingView = new ToggleSettingItemView(context, option);
            // This replaces the toggle view in the same variable, so FixedSettingItemView must be
            // a subclass of ToggleSettingItemView.
            if (option.getOptionName().equals(romAudioVideoTag)) {
                settingView = new FixedSettingItemView(context, option);
            }
            LinearLayout.LayoutParams itemlayoutlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            settingView.setOnSingleOptionClickListener(singleOptionClickListener);

            settingView.setCloseSettingListener(closeSettingListener);

            itemContainer.addView(settingView, itemlayoutlp);
        }
    }

    /**
     * Options with null or empty choice arrays add nothing. The view gets the choice titles and
     * the index of the last choice whose value equals the default, or 0 when none matches or the
     * default is empty; for example, values a, b, c with default b give position 1.
     */
    private void addMultiOptionItem(SettingOptionItem option) {
        if (option.getOptions() != null && option.getOptions().length > 0) {
            int defaultPosition = 0;
            List<String> optDesStrs = new ArrayList<>();
            for (int x = 0; x < option.getOptions().length; x++) {
                optDesStrs.add(option.getOptions()[x].getTitle());
                if (!TextUtils.isEmpty(option.getDefaultValue())
                        && option.getDefaultValue().equals(option.getOptions()[x].getValue())) {
                    defaultPosition = x;
                }
            }
            BottomSettingItemView menuItemView = new BottomSettingItemView(context, optDesStrs, defaultPosition,
                    option.getOptionName());
            LinearLayout.LayoutParams menuItemViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            menuItemView.setCloseSettingListener(closeSettingListener);
            menuItemView.setOnSettingMenuItemClickListener(settingMenuItemClickListener);
            menuItemView.setSettingOptions(option.getOptions());
            // MenuItemController reads this flag through isSwitchOn to decide whether the user may
            // leave this section.
            menuItemView.setSwitchCallBack(new SwitchCallback() {
                @Override
                public void onSwitchChanged(boolean checked) {
                    switchEnabled = checked;
                }
            });
            menuItemView.setFoldCallBack(foldCallback);
            itemContainer.addView(menuItemView, menuItemViewLp);
        }
    }


    /**
     * True only for the collection, skip-head/tail and rom audio/video names; an empty or null
     * name gives false.
     */
    private boolean isSpecialTag(String tag) {
        if (!TextUtils.isEmpty(tag) && (tag.equals(collectionTag) || tag.equals(skipHeadTailTag)
                || tag.equals(romAudioVideoTag))) {
            return true;
        }
        return false;
    }

    /**
     * There is no empty check here: the adapter is chosen by PlayerMediaState.isShowType
     * (VarietyAdapter when true, SeriesAdapter otherwise), and each adapter takes the series list
     * as it is at this moment.
     */
    public void fillEpisodes() {
        contentType = 4;
        titleView.setText(episodesTitle);
        itemContainer.removeAllViews();
        PlayerMediaState mPMSState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        if (mPMSState.isShowType()) {
            recyclerView.setAdapter(createGridEpisodeAdapter());
        } else {
            recyclerView.setAdapter(createListEpisodeAdapter());
        }
        if (null != mPMSState.getPlayMode()) {
            // A zero or negative play index scrolls to the first episode.
            int position = mPMSState.getPlayMode().index <= 0 ? 0 : mPMSState.getPlayMode().index;
            Logger.e(tag, "xyz fillEpisode position : " + position);
            recyclerView.scrollToPosition(position);
        }

        LinearLayout.LayoutParams recyclerViewlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getPixelSize(R.dimen.px340));
        // The same RecyclerView can be added again on each call because removeAllViews above
        // detached it first.
        itemContainer.addView(recyclerView, recyclerViewlp);

        adjustTitleMargin();

        // The episode height equals the RecyclerView's own height and has no title-margin
        // adjustment.
        containerHeight = getPixelSize(R.dimen.px340);
        Logger.debug(tag, "fillEpisode containerHeight:" + containerHeight);
    }

    /**
     * Replaces the adapter field on each call; clicks forward the bound Serie and its position to
     * the option listener.
     */
    private AbsBeanAdapter createListEpisodeAdapter() {
        Logger.e(tag, "xyz cratePlayerMenuEpisodeItemAdapter... ");
        List<DisplayItem.Serie> seriesList = SingletonManager.getInstance().getSingleton(PlayerMediaState.class).getSeriesList();
        adapter = new SeriesAdapter(context, recyclerView, seriesList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object data) {
                Logger.debug(tag, "onEpisodeItemClick v:" + v + " position:" + position + " bean:" + data);
                if (optionListener != null) {
                    optionListener.onEpisodeSelected((DisplayItem.Serie) data, position);
                }
            }
        });
        return adapter;
    }

    /**
     * Same wiring as the list adapter, but built as a VarietyAdapter.
     */
    private AbsBeanAdapter createGridEpisodeAdapter() {
        Logger.e(tag, "xyz cratePlayerMenuEpisodeItemAdapter... ");
        List<DisplayItem.Serie> seriesList = SingletonManager.getInstance().getSingleton(PlayerMediaState.class).getSeriesList();
        adapter = new VarietyAdapter(context, recyclerView, seriesList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object data) {
                Logger.debug(tag, "onEpisodeItemClick v:" + v + " position:" + position + " bean:" + data);
                if (optionListener != null) {
                    optionListener.onEpisodeSelected((DisplayItem.Serie) data, position);
                }
            }
        });
        return adapter;
    }

    public AbsBeanAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns whether a focus request succeeded. For settings it focuses
     * first_display_focus_view_layout inside the first child. For episodes it focuses the
     * RecyclerView, then scrolls to the playing index and focuses that row if it is laid out. An
     * empty container or contentType 0 gives false.
     */
    public boolean requestDefaultFocus() {
        boolean result = false;
        if (itemContainer.getChildCount() <= 0) {
            Logger.e(tag, "requestFocus itemContainer is empty");
        } else {
            if (contentType == 1) {
                result = itemContainer.getChildAt(0).findViewById(R.id.first_display_focus_view_layout)
                        .requestFocus();
            } else if (contentType == 4) {
                result = itemContainer.getChildAt(0).requestFocus();
                if (null != recyclerView) {
                    PlayerMediaState mPMSState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
                    if (null != mPMSState.getPlayMode()) {
                        int position = mPMSState.getPlayMode().index;
                        recyclerView.scrollToPosition(position);
                        // findViewByPosition returns null when the row is not laid out yet,
                        // because scrollToPosition only takes effect on the next layout pass; in
                        // that case the RecyclerView keeps the focus.
                        View view = recyclerView.getLayoutManager().findViewByPosition(position);
                        if (null != view) {
                            result = view.requestFocus();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The title's selected state follows the container, so state-based title styling shows which
     * section is open; both branches set the same text size.
     */
    public void setContainerVisibility(int visibility) {
        Logger.debug(tag, "setContainerVisibility VISIBLE:" + (visibility == View.VISIBLE) + " type:" + contentType);
        itemContainer.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            titleView.setSelected(true);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelSize(R.dimen.px36));
        } else {
            titleView.setSelected(false);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelSize(R.dimen.px36));
        }
    }

    /**
     * Applies to the whole root, title included.
     */
    public void setItemVisibility(int visibility) {
        itemLayout.setVisibility(visibility);
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    public boolean isSwitchOn() {
        return switchEnabled;
    }



    private int getPixelSize(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public void setController(MenuItemController controller) {
        this.controller = controller;
    }

    /**
     * Only children that are BottomSettingItemView instances are hidden; any other children are
     * left as they are.
     */
    public void foldAllItems() {
        int count = itemContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (itemContainer.getChildAt(i) instanceof BottomSettingItemView) {
                ((BottomSettingItemView) itemContainer.getChildAt(i)).animateHide();
            }
        }
    }
}
