/*
 * Runs a search screen driven by an on-screen keyboard fragment. Each text change either triggers
 * a hidden debug or ad-preview command, shows hot keywords and help when the text is empty, or
 * asks the server for keyword suggestions. Hot-keyword and suggestion requests share one Volley
 * tag, and each new request cancels the previous one. A non-empty suggestion list gets a shared
 * "all results" row at its top and starts a full search through a LoaderManager loader, which
 * fills the result pane. mLSR, the last search term, decides whether a new search starts and
 * whether a finished load is shown.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.tv.api.HomeBlockLoader;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.http.ObjectCallback;
import com.tv.http.RequestManager;
import com.tv.http.RequestMessage;
import com.tv.http.RequestQueueHelper;
import com.tv.ui.fragment.KeyboardFragment;
import com.tv.ui.fragment.MainFragment;
import com.tv.ui.fragment.SearchListFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.model.HotKeywords;
import com.tv.ui.model.HotSuggestBase;
import com.tv.ui.model.SuggestKeywords;
import com.tv.ui.view.SearchContainer;

import java.util.ArrayList;

public class SearchActivity extends BaseMainActivity {

    static final String SearchBase = "/tv/lean/v/search";
    static final String TAG = SearchActivity.class.getSimpleName();

    SearchContainer mContainer;
    /**
     * Bound to the main looper, so the delayed hot-keyword runnable changes fragments on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Loads hot keywords into the suggestion pane and the help page into the result pane; the same
     * pair runs whenever the typed text becomes empty.
     */
    Runnable mHotRunner = new Runnable() {
        @Override
        public void run() {
            getHotKey();
            showHelp();
        }
    };
    private KeyboardFragment mKeyboardFragment;
    /**
     * Static, so one object is shared by every SearchActivity in the process. It is the "all
     * results" row placed at the top of each suggestion list, and each suggestion response
     * overwrites its keyword.
     */
    static HotSuggestBase hotSuggestBase;
    RequestQueueHelper mVollyQueue;
    /**
     * Last search term. It is set to the raw typed text on every change, then to the chosen title
     * in getSuggestResult. getSuggestResult compares against it to skip repeated searches, and
     * showSearchResult checks it to drop results once the text is cleared.
     */
    String mLSR;

    //loading view
    private View mLoadingView;
    private View mResultView;


    void initAllHolder(Context context) {

        // The field is static, so this runs once per process; the highlighting list starts empty.
        if (hotSuggestBase == null) {
            hotSuggestBase = new HotSuggestBase();
            hotSuggestBase.highlighting = new ArrayList<>();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        superOnCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // Must be assigned before any request is sent, since performVolleyReq and onStop both use
        // it.
        mVollyQueue = RequestManager.getInstance(this).getQueueHelper();
        initAllHolder(this);
        mContainer = (SearchContainer) findViewById(R.id.search_containter);

        mLoadingView = findViewById(R.id.search_loading_view);
        mResultView = findViewById(R.id.container_search_result);
    }

    /**
     * 初始化 LoadCallbackManage
     */
    @Override
    public void initLoadCallbackManage() {
        // Wraps the framework LoaderManager, the same one searchBySuggest uses to run
        // HomeBlockLoader.
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    @Override
    protected void setOnBackgroundListener() {

    }

    private void initViews() {
        // The layout must declare R.id.fragment_keyboard; otherwise the cast yields null and
        // setting the listener throws.
        mKeyboardFragment = (KeyboardFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_keyboard);
        mKeyboardFragment.setOnTextChangedListener(new KeyboardFragment.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // A fixed debug phrase, matched case-insensitively, opens DebugActivity and skips
                // all search handling for that change.
                if (!TextUtils.isEmpty(text) && "nnnnbbbb".equalsIgnoreCase(text)) {
                    Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
                    startActivity(intent);
                } else {
                    // Another fixed code shows a toast and sets the app version code in
                    // AppSettings, then handling continues to the normal search below.
                    if (!TextUtils.isEmpty(text) && "20160910".equalsIgnoreCase(text)) {
                        showToast("已切换到荣誉内测", 5000);
                        AppSettings.setAppVerCode(8);
                    }

                    try {
                        // Ad-preview command. For text that trims to start with "ADP" and end with
                        // "Z", the part between them is trimmed, its spaces become '|', and it is
                        // stored under preference "adp". For example, "ADP12 34Z" stores "12|34"
                        // and then the activity finishes. Exceptions from the substring are
                        // printed and ignored.
                        if (!TextUtils.isEmpty(text) && text.trim().startsWith("ADP") && text.trim().endsWith("Z")) {
                            String textTmp = text.trim();
                            String adid = textTmp.substring(textTmp.indexOf("ADP") + "ADP".length(), text.lastIndexOf("Z")).trim();
                            if (!TextUtils.isEmpty(adid)) {
                                adid = adid.replace(" ", "|");
                                BaseApplication.savePrefString("adp", adid);
                                showToast("已保存暂停广告预览ID:" + adid + " ,请播放任意视频预览：）", 5000);
                                com.youku.util.log.Logger.debug(TAG, "adpid: " + adid);
                                finish();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //播放前广告ID
                    try {
                        // Same parsing as the ADP block, for prefix "ADF", stored under "adf".
                        if (!TextUtils.isEmpty(text) && text.trim().startsWith("ADF") && text.trim().endsWith("Z")) {
                            String textTmp = text.trim();
                            String adid = textTmp.substring(textTmp.indexOf("ADF") + "ADF".length(), text.lastIndexOf("Z")).trim();
                            if (!TextUtils.isEmpty(adid)) {
                                adid = adid.replace(" ", "|");
                                BaseApplication.savePrefString("adf", adid);
                                showToast("已保存前贴广告预览ID:" + adid + " ,请播放任意视频预览：）", 5000);
                                com.youku.util.log.Logger.debug(TAG, "adpid: " + adid);
                                finish();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //播放中广告ID
                    try {
                        // Same parsing as the ADP block, for prefix "ADM", stored under "adm".
                        if (!TextUtils.isEmpty(text) && text.trim().startsWith("ADM") && text.trim().endsWith("Z")) {
                            String textTmp = text.trim();
                            String adid = textTmp.substring(textTmp.indexOf("ADM") + "ADM".length(), text.lastIndexOf("Z")).trim();
                            if (!TextUtils.isEmpty(adid)) {
                                adid = adid.replace(" ", "|");
                                BaseApplication.savePrefString("adm", adid);
                                showToast("已保存中插广告预览ID:" + adid + " ,请播放任意视频预览：）", 5000);
                                com.youku.util.log.Logger.debug(TAG, "adpid: " + adid);
                                finish();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Drops the container's remembered focus, since the panes are about to be
                    // replaced.
                    mContainer.clearFocusCache();
                    mLSR = text;
                    // Empty or null text returns to hot keywords and help; any other text requests
                    // suggestions.
                    if (text == null || text.length() == 0) {
                        getHotKey();
                        showHelp();
                    } else {
                        getSuggestByKey(text);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hot keywords load only when no fragment fills the suggestion pane yet, and only after
        // 500 ms. A restart that finds the pane already filled keeps it.
        if (getSupportFragmentManager().findFragmentById(R.id.container_search_suggest) == null) {
            mHandler.postDelayed(mHotRunner, 500L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending runnable and cancelling tagged requests keeps callbacks from
        // swapping fragments while the activity is stopped.
        mHandler.removeCallbacks(mHotRunner);
        mVollyQueue.cancelRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        // Back first moves focus one step left inside the container; the activity closes only when
        // the container reports it could not move.
        if (!mContainer.moveFocusLeft()) {
            super.onBackPressed();
        }
    }

    void getHotKey() {
        // Fetches recommended keywords. A non-empty list goes into a SearchListFragment; an empty
        // or missing list, or a failure, shows the empty_hot static page.
        String url = ServerUrls.getKeywordsRecommendUrl();
        RequestMessage requestMessage = new RequestMessage(url);
        Request request = RequestManager.createRequest(requestMessage, new ObjectCallback<HotKeywords>() {
            @Override
            public void onSuccess(HotKeywords list) {
                showHotKeywords(list);
            }

            public void showHotKeywords(HotKeywords list) {
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction trans = fm.beginTransaction();
                    if (list.results == null || list.results.size() <= 0) {
                        trans.replace(R.id.container_search_suggest,
                                StaticFragment.create(R.layout.empty_hot));
                    } else {
                        trans.replace(
                                R.id.container_search_suggest,
                                SearchListFragment.newInstance(
                                        getResources().getString(R.string.search_recommend),
                                        list.results, true));
                    }

                    // commitAllowingStateLoss avoids an exception if the response arrives after
                    // state was saved, and executePendingTransactions applies the swap at once.
                    // Any exception is printed and ignored.
                    trans.commitAllowingStateLoss();
                    fm.executePendingTransactions();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                com.youku.util.log.Logger.debug(TAG, "hotError:" + error);
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.container_search_suggest,
                            StaticFragment.create(R.layout.empty_hot));
                    trans.commitAllowingStateLoss();
                    fm.executePendingTransactions();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        performVolleyReq(request);
    }


    void getSuggestByKey(final String keyword) {
        // Requests suggestions for keyword; no results or a failure falls back to hot keywords.
        // Otherwise the shared row, titled through the all_result format string with keyword, goes
        // to index 0 and its search starts immediately.
        String url = ServerUrls.getKeywordsSuggestUrl(keyword);
        RequestMessage requestMessage = new RequestMessage(url);
        Request request = RequestManager.createRequest(requestMessage, new ObjectCallback<SuggestKeywords>() {
            @Override
            public void onSuccess(SuggestKeywords list) {
                showSuggestKeywords(list);
            }

            public void showSuggestKeywords(SuggestKeywords list) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                // This branch still commits the transaction, but it holds no operation, so only
                // getHotKey changes the pane.
                if (list.results == null || list.results.size() == 0) {
                    getHotKey();
                } else {
                    hotSuggestBase.keyword = String.format(getResources().
                            getString(R.string.all_result), keyword);
                    list.results.add(0, hotSuggestBase);
                    // Starts the full search before the list is shown. If the formatted title
                    // differs from mLSR, which holds the raw typed text, a new loader run begins.
                    getSuggestResult(hotSuggestBase);

                    trans.replace(
                            R.id.container_search_suggest,
                            SearchListFragment.newInstance(
                                    getResources().getString(
                                            R.string.search_recommend),
                                    list.results, false));
                }
                trans.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }

            @Override
            public void onFail(String error) {
                com.youku.util.log.Logger.debug(TAG, "suggestError:" + error);
                getHotKey();
            }
        });

        performVolleyReq(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getSuggestResult(HotSuggestBase data) {
        // Uses keyword, or title when keyword is null; with neither, nothing happens. A title
        // different from mLSR destroys the current loader and starts a new search. mLSR is then
        // set to the title, so picking the same entry twice does not search again.
        String title = null;

        if (data != null) {
            title = data.keyword;
            if (title == null) {
                title = data.title;
            }

            if (title == null) {
                return;
            }

            if (!title.equals(mLSR)) {
                // initLoader reuses an existing loader with the same id instead of calling
                // onCreateLoader, so the old loader must be destroyed for the new URL to take
                // effect.
                getLoaderManager().destroyLoader(HomeBlockLoader.loaderType);
                searchBySuggest(title);
            }

            mLSR = title;
        }
    }

    void searchBySuggest(final String keyword) {
        // Shows the loading view and starts a HomeBlockLoader whose target URL is the search URL
        // for keyword.
        com.youku.util.log.Logger.debug(TAG, "substring:showloading");
        showLoadingView(true);
        getLoaderManager().initLoader(HomeBlockLoader.loaderType, null, new SearchResultLoaderCallbacks() {
            @Override
            String getKeyword() {
                String value = keyword;
                // For the all-results row, only the text before the fixed suffix is searched; a
                // title of "abc" plus that suffix searches "abc".
                if (keyword.contains("的全部搜索结果")) {
                    int index = keyword.indexOf("的全部搜索结果");
                    value = keyword.substring(0, index);
                    com.youku.util.log.Logger.debug(TAG, "substring:" + value + "--index:" + index);
                }
                return ServerUrls.getSearchUrl(value);
            }
        });
    }

    void searchAll(String keyword) {
        getLoaderManager().initLoader(HomeBlockLoader.loaderType, null, new SearchResultLoaderCallbacks() {
            @Override
            String getKeyword() {
                return "";
            }
        });
    }


    /**
     * Every request carries TAG, so adding one cancels any still pending, and a slow earlier
     * response cannot overwrite a newer one.
     */
    void performVolleyReq(Request request) {
        mVollyQueue.cancelRequests(TAG);
        request.setTag(TAG);
        mVollyQueue.addRequest(request);
    }

    void showHelp() {
        // Replaces the result pane with the static help layout and applies the change immediately.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        Fragment fragment = StaticFragment.create(R.layout.search_help);
        trans.replace(R.id.container_search_result, fragment);
        trans.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Loader callbacks for search results; subclasses supply, through getKeyword, the URL placed
     * in the loader's display item target.
     */
    abstract class SearchResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        abstract String getKeyword();

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            showSearchResult(loader, (HomeBlock) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public Loader<HomeBlock<DisplayItem>> onCreateLoader(int id, Bundle args) {
            HomeBlockLoader loader = null;
            // Any other id gets null. forceLoad starts loading as soon as the loader is created.
            if (id == HomeBlockLoader.loaderType) {
                DisplayItem displayItem = new DisplayItem();
                displayItem.target.url = getKeyword();
                loader = new HomeBlockLoader(SearchActivity.this, displayItem);
                loader.forceLoad();
            }
            return loader;
        }

        public void showSearchResult(Loader<HomeBlock<DisplayItem>> loader, HomeBlock<DisplayItem> data) {
            com.youku.util.log.Logger.debug(TAG, "substring:onloadFinished");
            showLoadingView(false);

            // If the text was cleared while loading, the result is dropped and the help page
            // stays.
            if (mLSR != null && mLSR.length() > 0) {
                com.youku.util.log.Logger.debug(TAG, "substring:hintLoading");

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();

                Fragment fragment;
                // Falls back to the empty page when there are no blocks, no block holds any item,
                // or ui_type is missing.
                if (data == null || data.blocks == null || data.blocks.size() <= 0 || !hasDisplayItems(data.blocks) || data.ui_type == null) {
                    fragment = StaticFragment.create(R.layout.empty);
                } else {
                    // In cibn builds, the block_list and left_nav layouts are renamed to
                    // left_nav_search inside the data itself, before the fragment is chosen by
                    // name.
                    if (AppSettings.cibnBuild && ("block_list".equals(data.ui_type.name()) || "left_nav".equals(data.ui_type.name()))) {
                        data.ui_type.put("name", "left_nav_search");
                    }
                    com.youku.util.log.Logger.debug(TAG, "onLoadFinished, data.ui_type = " + data.ui_type.name());
                    fragment = MainFragment.newInstance(data.ui_type.name(), false, false);
                    ((MainFragment) fragment).setTopPadding((int) getResources().getDimension(R.dimen.px44));
                }

                trans.replace(R.id.container_search_result, fragment);
                trans.commitAllowingStateLoss();
                // Running the transaction now creates the fragment's view, so the empty page's
                // error_message can be looked up below.
                fm.executePendingTransactions();

                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).loadData(data);
                    ((MainFragment) fragment).setClickEventId("searchcontent_action");
                } else {
                    if (fragment != null && fragment.getView() != null) {
                        TextView tv = (TextView) fragment.getView().findViewById(R.id.error_message);
                        // Fills the empty page's message with text quoting the last search term.
                        tv.setText("没有找到 \"" + mLSR + "\" 的相关内容");
                    }
                }

            }
        }

        private boolean hasDisplayItems(ArrayList<Block<DisplayItem>> data) {
            // Becomes true as soon as any sub-block of any block has a non-empty items list. The
            // break leaves only the inner loop, so the outer loop keeps running, but the result
            // stays true.
            boolean result = false;
            for (Block<DisplayItem> block1 : data) {
                if (block1.blocks.size() > 0) {
                    for (int i = 0; i < block1.blocks.size(); i++) {
                        ArrayList<DisplayItem> displayItems = block1.blocks.get(i).items;
                        if (displayItems != null && displayItems.size() > 0) {
                            result = true;
                            break;
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * 显示进度条
     *
     * @param visible
     */
    @Override
    public void showLoadingView(boolean visible) {
        // Returns early if the views have not been found yet, for example before onCreate looks
        // them up; otherwise exactly one of the loading and result views is visible.
        if (mLoadingView == null || mResultView == null) {
            return;
        }
        mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mResultView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
