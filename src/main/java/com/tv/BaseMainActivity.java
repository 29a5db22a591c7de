/*
 * Shows the home-style main screen and drives its loading. In onCreate it sets the layout and
 * reads the DisplayItem passed in the intent's "item" extra. With no network it shows a dialog
 * whose positive button finishes the activity; otherwise refreshData creates the loader once
 * through the LoaderManager and then forces a load. The result arrives in onLoadFinished, which
 * builds a MainFragment from the result's ui_type, swaps it into the main_fragment container and
 * hands it the data. Subclasses change what is loaded by overriding getLoaderId, createLoader and
 * foreLoadData. dispatchKeyEvent also drops D-pad up and down presses that come too close
 * together.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.tv.api.BaseLoader;
import com.tv.api.HomeDataLoader;
import com.tv.api.LoadCallbackManager2;
import com.tv.background.BackgroundHelper;
import com.tv.config.AppSettings;
import com.tv.ui.fragment.MainFragment;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.HomeBlock;
import com.tv.ui.widget.dialog.DialogFactory;
import com.tv.ui.widget.dialog.MessageDialog;

/**
 * The base class of the MainActivity.
 * To provide the common methods for all the main activities.
 * For example, {@link #initLoadCallbackManage()} is used to initialize the load callback manager.
 */
public class BaseMainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<HomeBlock<DisplayItem>> {
    private static final String TAG = BaseMainActivity.class.getSimpleName();

    /**
     * Built in onLoadFinished through initMainFragment, and null until a load passes the checks
     * there, so callers test it before use.
     */
    protected MainFragment mMainFragment = null;

    /**
     * Set only in onCreateLoader when the id matches getLoaderId; refreshData treats null here as
     * the sign that initLoader has not yet been called.
     */
    protected BaseLoader mLoader;
    /**
     * Read from the launching intent in onCreate and passed to the loader by createLoader; it is
     * null when no "item" extra was sent.
     */
    protected DisplayItem item;

    /**
     * Times in System.currentTimeMillis() milliseconds of the last D-pad down and up presses that
     * were let through; dispatchKeyEvent compares new presses against them.
     */
    private long mLastDownTime = 0;
    private long mLastUpTime = 0;

    /**
     * Hiding the loading views also reveals main_fragment, but showing them does not hide it, so
     * the container keeps the visibility the layout gave it.
     */
    public void showLoadingView(boolean show) {
        if (show) {
            findViewById(R.id.main_loading_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.main_loading_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_loading_layout).setVisibility(View.GONE);
            findViewById(R.id.main_loading_view).setVisibility(View.GONE);
            findViewById(R.id.main_fragment).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The log calls go through Logger; setDebug toggles output with the debug flag,
        // and debug logs with a tag.
        com.youku.util.log.Logger.debug(TAG, "onCreate " + this);
        super.onCreate(savedInstanceState);
        setContentView(getMainLayoutId());

        item = (DisplayItem) getIntent().getSerializableExtra("item");
        com.youku.util.log.Logger.debug(TAG, "DisplayItem, item = " + item);

        // Without network no loader is created or started; only the dialog appears, and confirming
        // it closes this activity through TvApplication.
        if (!BaseApplication.isNetworkAvailable()) {
            DialogFactory.showSelectDialog(this, R.string.dialog_msg_no_network, R.string.lib_ensure, 0,
                    0, new MessageDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    TvApplication.finishActivity(BaseMainActivity.this);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            refreshData();
        }
    }

    /**
     * Runs only the parent's onCreate and skips the layout, intent and loading steps above.
     */
    protected void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLoadCallbackManage() {
        // ChannelActivity casts mLoadCallbackManager to LoadCallbackManager2 and relies on this
        // override to create it.
        mLoadCallbackManager = new LoadCallbackManager2(getLoaderManager());
    }

    protected void foreLoadData() {
        if (mLoader != null) {
            if (mMainFragment != null) {
                mMainFragment.toHomePage();
            }

            // forceLoad starts a fresh load even if the loader already holds data, and the result
            // is delivered to onLoadFinished.
            mLoader.forceLoad();
        }
    }

    protected void refreshData() {
        // For an id with no existing loader, initLoader calls onCreateLoader right away, which
        // sets mLoader before foreLoadData runs. If mLoader is still null afterwards, foreLoadData
        // does nothing.
        if (mLoader == null) {
            getLoaderManager().initLoader(getLoaderId(), null, this);
        }
        foreLoadData();
    }

    protected int getLoaderId() {
        return HomeDataLoader.loaderId;
    }

    @Override
    protected void setOnBackgroundListener() {
        com.youku.util.log.Logger.setDebug(BaseApplication.debug);

        // Each of the four listeners stores the drawable in mBgDrawable, but only the level-two
        // listener and the level-one clear listener also update mBgUrl.
        BackgroundHelper.setLevelOneListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable bgdrawble, String bgUrl) {
                com.youku.util.log.Logger.debug(TAG, "BackGroundHelper 123 setOnBackgroundLevel1ChangeListener drawable:"
                        + bgdrawble);
                mBgDrawable = bgdrawble;
            }
        });

        BackgroundHelper.setLevelZeroClearListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable bgdrawble, String bgUrl) {
                com.youku.util.log.Logger.debug(TAG, "BackGroundHelper 123 setOnBackgroundLevel1ClearListener drawable:"
                        + bgdrawble);
                mBgDrawable = bgdrawble;
            }
        });

        BackgroundHelper.setLevelTwoListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable bgdrawble, String bgUrl) {
                com.youku.util.log.Logger.debug(TAG, "BackGroundHelper 123 setOnBackgroundLevel2ChangeListener drawable:"
                        + bgdrawble);
                mBgDrawable = bgdrawble;
                mBgUrl = bgUrl;
            }
        });

        BackgroundHelper.setLevelOneClearListener(new BackgroundHelper.BackgroundChangeListener() {
            @Override
            public void onBackgroundChanged(Drawable bgdrawble, String bgUrl) {
                com.youku.util.log.Logger.debug(TAG, "BackGroundHelper 123 setOnBackgroundLevel2ClearListener drawable:"
                        + bgdrawble);
                mBgUrl = bgUrl;
                mBgDrawable = bgdrawble;
            }
        });
    }

    @Override
    protected void onDestroy() {
        com.youku.util.log.Logger.debug(TAG, "onDestroy " + this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        com.youku.util.log.Logger.setDebug(BaseApplication.debug);

        com.youku.util.log.Logger.debug(TAG, "onResume " + this + " mBgDrawable:" + mBgDrawable);
        super.onResume();
    }

    @Override
    protected void onPause() {
        com.youku.util.log.Logger.debug(TAG, "onPause " + this);

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initMainFragment(String uiType) {
        // Only MainActivity instances read the desktop-switch setting; every other subclass passes
        // false.
        boolean isSwitchToDsm = false;
        if (this instanceof MainActivity) {
            isSwitchToDsm =
                    AppSettings.isDesktopSwitchOn();
            Log.d(TAG, "isSwitchToDsm = " + isSwitchToDsm);
        }
        // Each call creates a new fragment and drops the reference to the previous one.
        mMainFragment = MainFragment.newInstance(uiType, true, isSwitchToDsm);
    }

    public MainFragment getMainFragment() {
        return mMainFragment;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each direction keeps its own timestamp, so an up press right after a down press is not
        // dropped. Example: a down press at 1000 ms passes and stores 1000. A down press at 1060
        // gives 60, which is below 100, so it is consumed and the stored time stays 1000. A down
        // press at 1110 then passes.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (System.currentTimeMillis() - mLastDownTime < 100) { // 小于100ms则消费掉
                return true;
            }

            mLastDownTime = System.currentTimeMillis();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (System.currentTimeMillis() - mLastUpTime < 100) { // 小于100ms则消费掉
                return true;
            }

            mLastUpTime = System.currentTimeMillis();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Only repeated presses from a held key report the key code to KeyNavigationHelper, and
        // onKeyUp resets it to 0.
        if (event.getRepeatCount() != 0) {
            KeyNavigationHelper.onKeyCode(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        KeyNavigationHelper.onKeyCode(0);
        // Returns false whatever the parent's onKeyUp returned.
        return false;
    }

    @Override
    public android.content.Loader<HomeBlock<DisplayItem>> onCreateLoader(int id, Bundle args) {
        BaseLoader loader = null;
        // Any other id returns a null loader and leaves mLoader unchanged.
        if (id == getLoaderId()) {
            loader = createLoader();
            mLoader = loader;
        }

        return loader;
    }

    protected BaseLoader createLoader() {
        return new HomeDataLoader(this, item);
    }

    @Override
    public void onLoadFinished(android.content.Loader<HomeBlock<DisplayItem>> loader, HomeBlock<DisplayItem> data) {
        Log.d(TAG, "onLoadFinished data: " + data);
        try {
            // The fragment is rebuilt only when the activity is active and the result has status
            // 0, a non-null ui_type and at least one block; otherwise the screen is left as it
            // was. Any exception thrown while building or committing is printed and swallowed.
            if (isActive() && data != null && data.status == 0 && data.blocks != null && data.ui_type != null && data.blocks.size() > 0) {
                initMainFragment(data.ui_type.name());
                // replace with zero animations removes any fragment from an earlier load. commit
                // only schedules the transaction, so loadData is called before the new fragment is
                // attached.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(
                        R.id.main_fragment, mMainFragment).commit();
                mMainFragment.loadData(data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(android.content.Loader<HomeBlock<DisplayItem>> loader) {

    }

    /**
     * The cibn build uses activity_main; every other build uses activity_main_xl.
     */
    public int getMainLayoutId() {
        return AppSettings.cibnBuild ? R.layout.activity_main : R.layout.activity_main_xl;
    }

}
