/*
 * Hosts the TV user center screen: it reads an optional DisplayItem from the launching intent to
 * choose the starting tab, loads the page through a LoaderManager loader, and swaps in a
 * UserCenterFragment when the result is usable or an error layout when it is not. The tab index
 * lives in headerIndex, which is set from the intent, saved in onStop and copied into the loaded
 * data's block_index. Returning from a stop on any tab other than 4 re-opens the user center
 * through a product-scheme VIEW intent, and so do successful pay, login and VIP-card flows. A tiny
 * menu offers clearing play history, which goes through PlayHistoryFetcher and refreshes the
 * fragment when the fetcher reports success.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.tv.api.BaseLoader;
import com.tv.api.LoadCallbackManager2;
import com.tv.api.UserCenterLoader;
import com.tv.config.AppSettings;
import com.tv.fetcher.PlayHistoryFetcher;
import com.tv.service.PlayHistoryService;
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginError;
import com.tv.ui.fragment.BlockPageFragment;
import com.tv.ui.fragment.StaticFragment;
import com.tv.ui.fragment.UserCenterFragment;
import com.tv.ui.fragment.ViewPagerFragment;
import com.tv.ui.idata.DataStore;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.widget.ErrorDialogHelper;
import com.tv.ui.widget.LoginDialog;
import com.tv.ui.widget.LoginResultListener;
import com.tv.ui.widget.dialog.MenuDialog;
import com.tv.ui.widget.dialog.MessageDialog;
import com.tv.ui.widget.pay.PayDialog;
import com.tv.ui.widget.pay.PayDialogFactory;
import com.tv.ui.widget.pay.VipCardDialog;
import com.tv.util.FragmentUtils;
import com.tv.vo.LoginResult;
import com.tv.vo.PlayHistoryWrap;
import com.youku.util.log.Logger;

/**
 * Receives the user center HomeBlock from UserCenterLoader through LoaderCallbacks; onCreateLoader
 * answers only the UserCenterLoader.loaderType id.
 */
public class UserCenterActivity extends BaseMainActivity implements
        LoaderManager.LoaderCallbacks<HomeBlock<DisplayItem>> {
    private static final String TAG = UserCenterActivity.class.getSimpleName();

    /**
     * Set to false by onStop unless tab 4 was selected, and read by onResume to decide whether to
     * re-open the user center and by onNewIntent to decide whether to re-parse the intent's item.
     */
    private boolean isFirstStop = true;
    
    /**
     * Tab index in the range 0 to 4, taken from parseItem or from the fragment's selected position
     * in onStop; onLoadFinished passes it to the data as block_index.
     */
    public int headerIndex = 0;
    
    private boolean isFirstonResume = true;
    
    private boolean isLogin = false;

    public boolean isPageFocus = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The listener only logs the old and new focused views.
        final ViewTreeObserver.OnGlobalFocusChangeListener l = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                Logger.debug(TAG, "onGlobalFocusChanged(). oldFocus: " + oldFocus
                        + " newFocus: " + newFocus);
            }
        };

        findViewById(R.id.main_loading_view).getViewTreeObserver()
                .removeOnGlobalFocusChangeListener(l);

        findViewById(R.id.main_loading_view).getViewTreeObserver()
                .addOnGlobalFocusChangeListener(l);

        isFirstStop = true;
        
        isFirstonResume = true;
        
        // The loading view stays up until onLoadFinished either hides it 300 ms after showing the
        // fragment or replaces the page with the error layout.
        showLoadingView(true);
        DisplayItem item = (DisplayItem) getIntent().getSerializableExtra("item");
       
        if(item != null) {
            parseItem(item);
        
            // Vip promotion wins over the pay dialog when both flags are set; showVipPromotion
            // also finishes this activity.
            if (item.target != null && item.target.params != null
                    && !item.target.params.isEmpty()) {
                if (item.target.params.showVipPromotion()) {
                    showVipPromotion();
                } else if (item.target.params.showvipDialog()) {
                    showMemberPayDialog();
                }
            }
        }
        // Play history clearing is started from the tiny menu's confirm dialog, and the result
        // arrives through this listener; only the CLEAR work type is acted on, any other type is
        // ignored.
        historyFetcher = new PlayHistoryFetcher(new PlayHistoryService(this));
        historyFetcher.setListener(new PlayHistoryFetcher.Listener() {

            @Override
            public void onFinished(PlayHistoryFetcher.WorkType workType, int statusCode,
                    final PlayHistoryWrap response) {
                switch (workType) {
                    case CLEAR:
                        onClearPlayhistroySucc();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinished(PlayHistoryFetcher.WorkType workType, int errorCode) {
                switch (workType) {
                    case CLEAR:
                        onClearPlayhistroyFail();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    private void showVipPromotion() {
        // The promotion screen replaces this one: finish runs only after startActivity returns,
        // and any throwable is logged rather than propagated.
        try {
            Intent i = new Intent(this, PromotionActivity.class);
            startActivity(i);
            finish();
        } catch (Throwable t) {
            Logger.error(TAG, "show vip promotion error: "+t.getMessage());
        }
    }

   /**
    * A null item.target is treated as an unknown entity and selects tab 0.
    */
   private void parseItem(DisplayItem item) {
       
        String entity = item.target != null ? item.target.entity : null;
        // Example: entity "usercenter:fav" gives headerIndex 2, so the page loaded next opens on
        // tab 2; any entity not listed gives 0.
        if ("usercenter:history".equals(entity)) {
            headerIndex = 1;
        }else if("usercenter:fav".equals(entity)){
            headerIndex = 2;
        }else if("usercenter:subscribe".equals(entity)){
            headerIndex = 3;
        }else if("usercenter:upload".equals(entity)){
            headerIndex = 4;
        }else{
            headerIndex = 0;
        }
    }   

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume");

        // Trace: a stop with tab 2 selected sets isFirstStop to false, so this resume sets it back
        // to true and fires a VIEW intent for the user center with rid=1. A stop on tab 4 leaves
        // the flag true and no intent is sent.
        if (!isFirstStop) {
            isFirstStop = true;

            Intent i = new Intent(Intent.ACTION_VIEW);
            // The intent carries only a data URI and no "item" extra, so it does not name a tab.
            i.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
            startActivity(i);
        }
        
    }

    @Override
    protected void refreshData() {
        // The loader is registered only while mLoader is null; once onCreateLoader has stored one,
        // later refreshes skip initLoader and only call foreLoadData.
        if (mLoader == null) {
            /* 获取数据，更新UI */
            getLoaderManager().initLoader(UserCenterLoader.loaderType, null, this);
        }

        foreLoadData();
    }

    @Override
    public void initMainFragment(String ui_type) {
    	Logger.debug(TAG, "initMainFragment");
        // The fragment is created afresh on each successful load, and onLoadFinished replaces the
        // previous one with it.
        mMainFragment = UserCenterFragment.newInstance(ui_type);
        mMainFragment.setClickEventId("usercenter_action");
        mMainFragment.setNeedLoadPageWithDelay();
    }

    @Override
    protected BaseLoader createLoader() {
    	return new UserCenterLoader(this, item, 1);
    }

    @Override
    public Loader<HomeBlock<DisplayItem>> onCreateLoader(int id, Bundle args) {
        BaseLoader loader;
        // Any other id returns null, so only the user center loader can be created through this
        // activity.
        if (id == UserCenterLoader.loaderType) {
            mLoader = createLoader();
            loader = mLoader;
            } else {
                loader = null;
            }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HomeBlock<DisplayItem>> loader, HomeBlock<DisplayItem> data) {
    	Logger.debug(TAG, "data: "+data);

        // Success needs status 0, a non-empty block list, a ui_type, and a first block with
        // user_info; failing any of these shows the error layout instead.
        if (data != null && data.status == 0 && data.blocks != null && data.blocks.size() > 0 &&
                data.ui_type != null && null != data.blocks.get(0) && null != data.blocks.get(0).user_info) {
    
        		
        		// Cibn (partner) builds rename the left_nav layout before initMainFragment reads
        		// ui_type.name(), so the fragment is created with left_nav_user.
        		if(AppSettings.cibnBuild && "left_nav".equals(data.ui_type.name())) {
        			data.ui_type.put("name", "left_nav_user");
        		
        		}

        		// Copying headerIndex here makes the fragment open on the tab picked from the
        		// intent or saved in onStop.
        		data.block_index = headerIndex;
        		
                // initMainFragment must run before the transaction because it assigns
                // mMainFragment, which is then added and cast to UserCenterFragment.
                initMainFragment(data.ui_type.name());
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(0, 0)
                        .replace(R.id.main_fragment, mMainFragment)
                        .commit();
                UserCenterFragment f = (UserCenterFragment)mMainFragment;
                f.loadData(data, this);
                // Hiding the loading view 300 ms later gives the committed fragment time to appear
                // before the loading view goes away.
                findViewById(R.id.main_loading_view).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingView(false);
                    }
                }, 300L);
                
                // The outer check already guarantees the first block and its user_info; only a
                // non-empty uid decides whether the user info is stored in DataStore.
                if (null != data.blocks.get(0) && null != data.blocks.get(0).user_info && !TextUtils.isEmpty(data.blocks.get(0).user_info.uid)) {
                	DataStore.getInstance(TvApplication.getInstance());
                    DataStore.addDisplayItemUserInfo(UserCenterActivity.this.getApplicationContext(), data.blocks.get(0).user_info);
                }
            } else {
            	// The error fragment goes into main_loading_layout, not main_fragment, so it takes
            	// the loading area's place.
            	findViewById(R.id.main_loading_view).setVisibility(View.GONE);
                StaticFragment f = StaticFragment.create(R.layout.activity_error);
                FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.main_loading_layout, f);
            }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent");
        showLoadingView(true);
        // onResume sets isFirstStop to true before its own relaunch, so the flag is normally true
        // here and the new intent's item, when present, picks the tab.
        if(isFirstStop) {
            DisplayItem item = (DisplayItem) intent.getSerializableExtra("item");
            if(item != null) {
                parseItem(item);
            }
        }
        isFirstStop = true;
        isPageFocus = true;
        setIntent(intent);
        // Restarting the loader reloads the page for the new intent, and onLoadFinished then
        // builds a new fragment with the updated headerIndex.
        getLoaderManager().restartLoader(UserCenterLoader.loaderType, null, this);
    }

    @Override
    public void initLoadCallbackManage() {
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }
    
    @Override
    protected void onStop() {
        if(mMainFragment != null) {
            // Saving the selected position lets the next load reopen the same tab.
            headerIndex = mMainFragment.getSelectedPosition();
        }
        
        // Tab 4 is the one case that keeps isFirstStop true, so returning to it does not trigger
        // the relaunch in onResume.
        if (headerIndex != 4) {
            isFirstStop = false;
        }
        
        isLogin = BaseApplication.isLogined;
    
        super.onStop();
    }

    /**
     * Created in onCreate; its listener routes CLEAR results to the success and failure handlers
     * below.
     */
    PlayHistoryFetcher historyFetcher;
    public static final int MENU_ID_CLEAR_HISTORY = 10;
    
    @Override
    protected void onCreateTinyMenu(TinyMenu menu) {
        if (mMainFragment != null) {
            UserCenterFragment f = (UserCenterFragment) mMainFragment;
            ViewPagerFragment vpf = f.getViewPagerFragment();
            // The clear item is offered only when the fragment reports history and the pager shows
            // page 1, the same index parseItem gives to "usercenter:history".
            if (f.isHasHistory() && vpf.mPager.getCurrentItem() == 1) {
                menu.addItem(MENU_ID_CLEAR_HISTORY, "清空");
            }
        }
    }

    @Override
    protected void onTinyMenuItemClick(int itemId) {
        switch (itemId) {
            case MENU_ID_CLEAR_HISTORY:
            	// Clearing starts only when the dialog reports button -1; any other button closes
            	// without action.
            	ErrorDialogHelper.createErrorDialog(UserCenterActivity.this, 600, new MessageDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int button) {
                            switch (button) {
                                case -1:
                                    historyFetcher.clearHistory();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                break;

            default:
                break;
        }
    }

    @Override
    protected void showMenu() {
        TinyMenu menu =  new TinyMenu();
        onCreateTinyMenu(menu);
        // A menu with no items shows no dialog, so the menu key does nothing outside the history
        // page.
        if(menu.size()>0) {
        MenuDialog dialog = new MenuDialog(this, menu, R.style.BottomDialog);
        dialog.setItemClickListener(new MenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                onTinyMenuItemClick(itemId);
            }
        }).show();
    }
    }
    
    private void onClearPlayhistroySucc() {
        if (mMainFragment != null) {
            try {
                UserCenterFragment f = (UserCenterFragment) mMainFragment;
                ViewPagerFragment vpf = f.getViewPagerFragment();

                Logger.debug(TAG, "onClearPlayhistroySucc, updateData");
                // The fragment reloads its data first; the visible page's grid adapter is then
                // notified so the cleared list redraws.
                f.updateData(true);

                ViewPagerFragment.ViewPagerAdapter adapter = (ViewPagerFragment.ViewPagerAdapter) vpf.mPager.getAdapter();
                BlockPageFragment pageFragment = (BlockPageFragment) adapter.getmCurrentPrimaryItem();

                // Page 0 is skipped; any later page gets its current grid refreshed.
                if (vpf.mPager.getCurrentItem() > 0) {
                    Logger.debug(TAG, "onClearPlayhistroySucc, notifyDataSetChanged");
                    pageFragment.getVerticalGridView().getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void onClearPlayhistroyFail() {
        showToast("清除失败", Toast.LENGTH_SHORT);
    }
    
    protected void showVipCardPwdDialog() {
    	VipCardDialog mVipCardDialog = new VipCardDialog(this);
        // Closing the VIP card dialog re-opens the user center, reloading it the same way as the
        // other relaunches.
        mVipCardDialog.setDismissListener(new VipCardDialog.OnFinishedListener() {
            @Override
            public void onFinished() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
                startActivity(i);
            }
        });
        mVipCardDialog.show();
    }
    
    protected void showMemberPayDialog() {
    	PayDialog payDialog = PayDialogFactory.create(this, 259);
        payDialog.setCallback(new PayDialog.PayResultCallback() {
            @Override
            public void onPaySuccess() {
                // A successful payment re-opens the user center so it reloads with the new
                // membership state.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
                startActivity(i);
            }

            @Override
            public void onPayFailed(String errorMsg) {
            }

            @Override
            public void onActivateVipCard() {
                // 显示兑换码页面,先登录
                if(BaseApplication.isLogined){
                	showVipCardPwdDialog();
                }else{
                    LoginDialog loginDialog = new LoginDialog(UserCenterActivity.this,
                            R.style.YoukuTVDialogWithAnim);
                    loginDialog.setResultListener(new LoginResultListener() {
                        @Override
                        public void onSuccess() {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
                            startActivity(i);
                        }
                        
                        @Override
                        public void onFailed() {
                        	Logger.debug(TAG, "login onFailed!!!");
                        }
                    });
                    loginDialog.show();
                }
            }

        });
        // A login done inside the pay dialog also re-opens the user center; errors are only
        // logged.
        payDialog.setLoginCallback(new LoginApi.LoginCallback() {
            @Override
            public void onSuccess() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
                startActivity(i);
            }

            @Override
            public void onError(LoginError e) {
            	Logger.debug(TAG, "login onFailed e="+e);
            }

            @Override
            public void onResult(LoginResult result) {
            }
        });
        payDialog.show();
    }
    
    @Override
    public String getPageName() {
        return "UserCenter";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Until a load has created the main fragment, every key, including back, gets default
        // handling.
        if (mMainFragment == null) {
            return super.dispatchKeyEvent(event);
        }
       
        // On non-cibn builds, back is consumed on ACTION_DOWN. It returns to the headers when
        // focus is elsewhere and finishes only from the headers. If there is no headers fragment,
        // back is still swallowed.
        if (!AppSettings.cibnBuild &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mMainFragment != null
                    && mMainFragment.getHeadersFragment() != null) {
                if (!(mMainFragment.getHeadersFragment().hasFocus())) {
                    mMainFragment.onBackPressed();
                } else {
                    finish();
                }
            }
            return true;
        }
        
        return super.dispatchKeyEvent(event);
    }


}
