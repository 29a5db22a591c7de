/*
 * Channel page built on the base main screen. The first load uses ChannelDataLoader; its result is
 * validated, handed to the parent to build the MainFragment, then the fragment is adjusted
 * (padding, click event id, header type, background). Filter changes go through
 * loadDataWithFitler, which requests a filter list URL through the LoadCallbackManager2 created by
 * the parent. onCreate registers this activity as that manager's start and finish listener, so the
 * pages loading view toggles around each request. Up and Back keys are handled first against the
 * filter and header state, and the bottom menu reports its show, click and dismiss events to
 * stats.
 */
package com.tv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tv.api.BaseLoader;
import com.tv.api.ChannelDataLoader;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.HeadersFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.fragment.ViewPagerFragment;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.model.Image;
import com.tv.ui.widget.dialog.MenuDialog;
import com.tv.ui.widget.dialog.MenuGuideDialog;
import com.tv.util.FragmentUtils;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.tv.util.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ChannelActivity extends BaseMainActivity implements LoadCallbackManager2
        .OnLoadFinishedListener, LoadCallbackManager2.OnLoadStartListener {
    private static final String TAG = ChannelActivity.class.getSimpleName();
    /**
     * loadDataWithFitler appends "filter=" and the encoded filter string to this relative path.
     */
    private static String STR_FILTER_PATH = "tv/v3/component/list?";
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_FILTER_ID = "filter_id";
    public static final String EXTRA_CHANNELID = "channel_id";
    public static final String EXTRA_TITLE = "title";
    public static final int MENU_ID_CHANNEL_SEARCH = 15;
    public static final int MENU_ID_CHANNEL_FILTER = 16;
    public static final int MENU_ID_CHANNEL_HISTORY = 17;
    public static final int MENU_ID_CHANNEL_USERCENTER = 18;
    /**
     * onResume reads this preference with a default of true; after the guide is shown it is stored
     * as false, so later resumes skip the guide.
     */
    public static final String IS_CHANNEL_FIRST_SHOW = "is_channel_first_show";

    private int mTransferTimes = 0;
    private String mFilterStr = "";
    /**
     * Set by onTinyMenuItemClick and cleared by the menu's dismiss listener, so a dismiss caused
     * by an item click does not send a dismiss stat.
     */
    private boolean isClick = false;
    /**
     * Taken from the String tag of the last block load in onLoadFinished(int, ...) and reported as
     * class_name by getPageProperties.
     */
    private String mUTClassName;
    /**
     * Second part of the conditions' base_filter, set in getPageProperties and kept from call to
     * call.
     */
    private String mUTChannelName;
    private MenuDialog menuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loading view stays visible until onLoadFinished either hides it or puts an error
        // page into the loading layout.
        this.showLoadingView(true);

        ((LoadCallbackManager2) mLoadCallbackManager).setStartListener((LoadCallbackManager2.OnLoadStartListener) this);
        ((LoadCallbackManager2) mLoadCallbackManager).setFinishListener((LoadCallbackManager2.OnLoadFinishedListener) this);
    }

    /**
     * The cast and setUrl run before refreshData, so mLoader must already hold a
     * ChannelDataLoader.
     */
    private void loadNewChannel(String channelId) {
        ((ChannelDataLoader) mLoader).setUrl(ServerUrls.getChannelTargetUrl(channelId));
        refreshData();
    }

    @Override
    protected void foreLoadData() {
        // Unlike the parent, this does not send the fragment back to its home page before forcing
        // the load.
        if (mLoader != null) {
            mLoader.forceLoad();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (BaseApplication.getPrefBoolean(IS_CHANNEL_FIRST_SHOW, true)) {
            MenuGuideDialog mMenuGuideDialog = new MenuGuideDialog(this, R.style.BottomDialog);
            mMenuGuideDialog.show();
            BaseApplication.putPrefBoolean(IS_CHANNEL_FIRST_SHOW, false);
        }
        super.onResume();
    }


    /**
     * Does nothing until mMainFragment exists. Example: filterStr "a:1" with base_filter "cat:2"
     * becomes "a:1|cat:2". URL-encoding turns it into "a%3A1%7Ccat%3A2", so the request is
     * tv/v3/component/list?filter=a%3A1%7Ccat%3A2.
     */
    public void loadDataWithFitler(String filterStr, String currentFilterName, String filter_whole_name) {
        if (mMainFragment != null) {
            String filter_category = "";
            if (mMainFragment.getConditions() != null && !TextUtils.isEmpty(mMainFragment.getConditions().base_filter)) {
                filterStr += "|" + mMainFragment.getConditions().base_filter;
                filter_category =  mMainFragment.getConditions().base_filter;
            }

            com.youku.util.log.Logger.debug(TAG, "loadDataWithFitler, filterStr = " + filterStr);
            String tmpFilter = "";
            try {
                // If encoding fails, tmpFilter stays empty and the request goes out with an empty
                // filter value.
                tmpFilter = URLEncoder.encode(filterStr, "utf-8");
            } catch (UnsupportedEncodingException ex) {
            }

            // A failure in the stats call is printed and does not stop the request below.
            try {
                Map<String, String> map = new HashMap<>();
                map.put("current_filter_name",currentFilterName);
                map.put("filter_whole_name",filter_whole_name);
                map.put("filter_category",filter_category);
                UmengStat.sendStatMap(this,"channelfilter_action",map);
            }catch (Exception e){
                e.printStackTrace();
            }


            String url = STR_FILTER_PATH + "filter=" + tmpFilter;
            refreshData(url);
        }
    }

    /**
     * Goes through the callback manager rather than mLoader, with request id 2306 and the relative
     * url. mMainFragment must be non-null here, because its view pager fragment is passed along.
     */
    public void refreshData(String url) {
        this.getLoadCallbackManager().request(2306, url, mMainFragment
                .getViewPagerFragment(), 0);
    }

    @Override
    protected int getLoaderId() {
        return ChannelDataLoader.loaderId;
    }

    @Override
    protected BaseLoader createLoader() {
        // The loader is built from the intent item; the url worked out below is only logged.
        ChannelDataLoader loader = new ChannelDataLoader(this, item);
        String url = (item != null && item.target != null && !TextUtils.isEmpty(item.target.url)) ?
                ServerUrls.getUrl(item.target.url) : "";
        com.youku.util.log.Logger.debug(TAG, "createLoader, url = " + url);
        return loader;
    }

    @Override
    public void onLoadFinished(android.content.Loader<HomeBlock<DisplayItem>> loader, HomeBlock<DisplayItem>
            data) {
        // Valid data needs a non-empty block list whose first block has its own non-null blocks.
        // Otherwise the spinner is hidden, an error layout replaces the loading container's
        // content, and the parent's handler never runs.
        boolean isValid = (data != null && data.blocks != null && data.blocks.size() > 0
                && data.blocks.get(0) != null && data.blocks.get(0).blocks != null);
        if (!isValid) {
            findViewById(R.id.main_loading_view).setVisibility(View.GONE);
            StaticFragment fragment = StaticFragment.create(R.layout.activity_error);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.main_loading_layout, fragment);
            return;
        }
        this.showLoadingView(false);


        // On cibn builds "top_nav" is renamed before the parent reads ui_type, so the channel
        // variant of the fragment is created.
        if (AppSettings.cibnBuild){
            if ("top_nav".equals(data.ui_type.name())) {
                data.ui_type.put("name","top_nav_channel");
            }
        }

        com.youku.util.log.Logger.debug(TAG, "onLoadFinished, data.ui_type = " + data.ui_type.name());
        // The parent may leave mMainFragment unset, or still holding the fragment from an earlier
        // load, if its own checks fail (for example status not 0). That is why every step below
        // tests for null.
        super.onLoadFinished(loader, data);

        if (mMainFragment != null) {
            mMainFragment.setTopPadding((int) getResources().getDimension(R.dimen.channel_page_padding_top));
        }

        if (mMainFragment != null) {
            mMainFragment.setClickEventId("channelcontent_action");

        }
        if (mMainFragment != null) {
            mMainFragment.setHeaderType("频道页");
        }

        if (mMainFragment != null) {
            mMainFragment.setFirstLoadPageWidthDelay();
        }

        com.youku.util.log.Logger.debug(TAG, "onLoadFinished, setChannelInfo, data.title = " + data.title +
                        "; data.id = " + data.id + "; data.block_index = " + data.block_index
        );
        if (data != null && data.status == 0) {
            // background() may return null, which leaves the background unchanged. The image is
            // loaded at the screen's full width and height in pixels.
            Image image = data.images.background();
            if (image != null) {
                View v = findViewById(R.id.main_fragment);
                ViewUtils.loadBackground(this, image.url, v, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mMainFragment == null) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Enter is left to the default handling
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent
                .ACTION_DOWN) {
            // Up is consumed when it would leave a collapsed filter row: either the filter has
            // focus, or focus is outside the filter, headers and pager. The filter expands to its
            // single-line items, and the key never reaches the parent's 100 ms throttle.
            if (mMainFragment.isShowingFilters() && mMainFragment.isFilterFocus() && !mMainFragment
                    .isShownFullFilter()) {
                mMainFragment.addSingleLineFilterItems();
                return true;
            }

            if (mMainFragment.isShowingFilters() && !mMainFragment.isFilterFocus() && !mMainFragment
                    .getHeadersFragment().hasFocus() && !mMainFragment.getViewPagerFragment().hasFocus
                    () && !mMainFragment.isShownFullFilter()) {
                mMainFragment.addSingleLineFilterItems();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mMainFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Back is only handled here while the headers do not have focus; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Checks run in this order. Collapsed filters are expanded first. With a single
            // adapter page, focus moves to the filter fragment, or the activity finishes if the
            // filter fragment already has focus or no filters are shown. With more pages, focus
            // returns to the headers. With no adapter, the activity finishes.
            if (mMainFragment != null && mMainFragment.getHeadersFragment() != null && !mMainFragment.getHeadersFragment()
                    .hasFocus()) {
                if (mMainFragment.isShowingFilters() && !mMainFragment.isShownFullFilter()) {
                    mMainFragment.showFullFilterData();
                    // && binds tighter than ||, so the key is consumed when there is no adapter,
                    // or when there is exactly one page and the filter fragment has focus.
                    if (mMainFragment.getAdapter() == null || mMainFragment.getAdapter().size() == 1
                            && mMainFragment.getChannelFilterFragment().hasFocus()) {
                        return true;
                    }
                }
                if (mMainFragment != null && mMainFragment.getAdapter() != null && mMainFragment
                        .getAdapter().size() == 1) {
                    if (mMainFragment.isShowingFilters() && !mMainFragment.getChannelFilterFragment()
                            .hasFocus()) {
                        mMainFragment.getChannelFilterFragment().requestFocus();
                        return true;
                    } else {
                        // After finish the method does not return here, so the key still goes on
                        // to the parent's onKeyDown.
                        finish();
                    }
                } else if (mMainFragment != null && mMainFragment.getAdapter() != null) {
                    mMainFragment.getHeadersFragment().requestFocus();
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadFinished(int url, Block<DisplayItem> data, Object tag,
                               Object obj) {
        // Undoes the pages loading view shown in onLoadStart. A String tag becomes the class name
        // that getPageProperties reports.
        mMainFragment.showPagesFragmentLoadingView(false);
        if (tag != null && tag instanceof String) {
            mUTClassName = (String) tag;
        }

    }

    @Override
    public void onLoadStart(int url) {
        mMainFragment.showPagesFragmentLoadingView(true);
    }


    @Override
    protected void onCreateTinyMenu(BaseActivity.TinyMenu menu) {
        // Search, history and user center are added on every call, so the menu is never empty.
        menu.addItem(MENU_ID_CHANNEL_SEARCH, "搜索");
        // The filter entry appears only when the fragment has a filter header (mFilterIndex >= 0)
        // and either another header is selected or the filters are shown collapsed. Example: with
        // mFilterIndex 2, selected header 0 shows the entry; selected header 2 with full filters
        // hides it.
        if (mMainFragment != null && mMainFragment.mFilterIndex >= 0 &&
                (mMainFragment.getHeadersFragment().getSelectedPosition() != mMainFragment
                        .mFilterIndex
                        || (mMainFragment.isShowingFilters() && !mMainFragment.isShownFullFilter()))
                ) {
            menu.addItem(MENU_ID_CHANNEL_FILTER, "筛选");
        }
        menu.addItem(MENU_ID_CHANNEL_HISTORY, "观看记录");
        menu.addItem(MENU_ID_CHANNEL_USERCENTER, "个人中心");
    }


    @Override
    protected void onTinyMenuItemClick(int menuId) {
        com.youku.util.log.Logger.debug(TAG,"sjjjjjjj:onTinyMenuItemClick:"+menuId);
       // Set before handling the item so that the dismiss listener, which runs when the dialog
       // closes, skips the dismiss stat.
       isClick = true;
        switch (menuId) {
            case MENU_ID_CHANNEL_SEARCH:
                sendumengStat("click","搜索");
                startActivity(new Intent(this, SearchActivity.class));
                sendMenuClick("搜索",String.valueOf(menuId));
                break;
            case MENU_ID_CHANNEL_FILTER:
                sendumengStat("click","筛选");
                if (mMainFragment != null) {
                    final HeadersFragment headers = mMainFragment.getHeadersFragment();
                    if (mMainFragment.mFilterIndex >= 0) {
                        // If another header is selected, selection jumps to the filter header. If
                        // the filter header is already selected and the filters are collapsed,
                        // they are expanded, the current page is reset to position 0, and the
                        // headers take focus in a Runnable posted to the page's view.
                        if (headers.getSelectedPosition() != mMainFragment.mFilterIndex &&
                                headers != null
                                ) {
                            headers.setSelectedPosition(mMainFragment.mFilterIndex);
                        } else if (mMainFragment.isShowingFilters() && !mMainFragment
                                .isShownFullFilter()) {
                            mMainFragment.showFullFilterData();
                            ViewPagerFragment
                                    .ViewPagerAdapter adapter = mMainFragment
                                    .getViewPagerFragment().getPageAdapter();
                            if (adapter != null) {
                                BlockPageFragment pageFragment = (BlockPageFragment)
                                        adapter.getCurrentPrimaryItem();
                                if (pageFragment != null && pageFragment != null &&
                                        pageFragment.getView() != null) {
                                    pageFragment.setSelectedPosition(0, false);
                                    pageFragment.getView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            headers.getView().requestFocus();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                    sendMenuClick("筛选",String.valueOf(menuId));
                break;
            case MENU_ID_CHANNEL_HISTORY:
                sendumengStat("click","观看记录");
                // History and user center both open the usercenter URI under the product scheme
                // with an item for tv/v3/user/info; only history also sets the entity to
                // usercenter:history.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                DisplayItem item = new DisplayItem();
                item.target.url = "tv/v3/user/info";
                item.target.entity = "usercenter:" + "history";
                intent.putExtra("item", item);
                intent.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?id=0"));
                startActivity(intent);
                sendMenuClick("观看记录",String.valueOf(menuId));
                break;
            case MENU_ID_CHANNEL_USERCENTER:
                sendumengStat("click","个人中心");
                Intent mintent = new Intent(Intent.ACTION_VIEW);
                DisplayItem item1 = new DisplayItem();
                item1.target.url = "tv/v3/user/info";
                mintent.putExtra("item", item1);
                mintent.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?id=0"));
                startActivity(mintent);
                sendMenuClick("个人中心",String.valueOf(menuId));
                break;
        }

    }

    @Override
    protected void showMenu() {
        // A show stat is sent each time the menu opens; the item click listener routes choices
        // back to onTinyMenuItemClick.
        sendumengStat("show",null);
        TinyMenu menu = new TinyMenu();
        onCreateTinyMenu(menu);
        if (menu.size() > 0) {
                menuDialog = new MenuDialog(this, menu, R.style
                        .BottomDialog).setItemClickListener(new MenuDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        ChannelActivity.this.onTinyMenuItemClick(itemId);
                    }
                });
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a dismiss with no item click sends the dismiss stat; the flag is
                    // cleared either way for the next opening.
                    if (!isClick) {
                        sendumengStat("dismiss",null);
                        com.youku.util.log.Logger.debug(TAG, "sjjjjjjj:setOnDismissListener:" + dialog);
                    }
                    isClick = false;
                }
            });
                menuDialog.show();
        }
    }


    /**
     * Every event carries page "channel" and the given type. A title is added only when it is
     * non-empty, so show and dismiss events have none.
     */
    private void sendumengStat(String value,String title){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "channel");
        map.put("type",value);
        if (!TextUtils.isEmpty(title)) {
            map.put("title",title);
        }
        UmengStat.sendStatMap(getApplicationContext(), "menu_action", map);

    }

    @Override
    public Map<String, String> getPageProperties() {

        // Values are added only when the parent returns a map. The channel name changes only when
        // base_filter splits on ':' into exactly two parts, so "cat:2" gives "2"; otherwise the
        // earlier value is kept, which is null until first set.
        Map<String, String> properties = super.getPageProperties();
        if (properties != null) {
            if (mMainFragment != null && mMainFragment.getConditions() != null && !TextUtils.isEmpty(mMainFragment.getConditions().base_filter)) {
                String[] temArray = mMainFragment.getConditions().base_filter.split(":");
                if (temArray != null && temArray.length == 2) {
                    mUTChannelName = temArray[1];
                }
            }
            com.youku.util.log.Logger.debug(TAG, "getPageProperties, mUTChannelName:" + mUTChannelName);
            com.youku.util.log.Logger.debug(TAG, "getPageProperties, mUTClassName:" + mUTClassName);
            properties.put("channel_name", mUTChannelName);
            properties.put("class_name", mUTClassName);
        }
        return properties;
    }

    @Override
    public String getPageName() {
        return "Channel";
    }

    /**
     * Reports a widget click on the "Channel" page with the menu title and the menu id as text.
     */
    private void sendMenuClick(String title, String num){
        UtTracker.TrackParams params = new UtTracker.TrackParams();
        params.objectNum = num;
        params.objectTitle = title;
        params.objectType = "menu";
        UtTracker.sendWidgetClickUt(getPageName(),params);
    }
}
