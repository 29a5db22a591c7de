/*
 * Base class for the app's activities that ties lifecycle callbacks to shared services. onCreate
 * sets TAG, registers a receiver that finishes the activity on a Home key press, and asks the
 * subclass for its LoadCallbackManager. onResume clears Glide's memory cache, toggles shortcuts
 * for subject pages and rebuilds the background from the protected mBgDrawable, mBgUrl and mIsBlur
 * fields; onPause and onDestroy undo those steps. It also reports page names to the UT tracker and
 * turns Menu key releases into showMenu.
 */
package com.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tv.api.LoadCallbackManager;
import com.tv.action.BackgroundSelector;
import com.tv.background.BackgroundHelper;
import com.tv.config.AppSettings;
import com.tv.config.R;
import com.tv.util.UtTracker;
import com.umeng.analytics.MobclickAgent;
import com.ut.mini.IUTPageTrack;
import com.youku.util.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements IUTPageTrack{
    /**
     * Stays null until onCreate assigns it from getTagName.
     */
    protected String TAG ;
    public static final boolean ENABLE_VIEW_SERVER = false;
    // for tiny menu
    public static final int MENU_ID_FIRST = 0;
    public static final int MENU_ID_SEARCH = 1;
    public static final int MENU_ID_WATCH_HISTORY = 2;
    public static final int MENU_ID_SETTING = 3;
    public static final int MENU_ID_FILTER = 4;
    
    /**主界面，换台用到的背景。*/
    protected Drawable mBgDrawable;
    /**
     * While true, every onResume rebuilds the background through initBackGroundHelper; subclasses
     * set it false to keep their current background.
     */
    protected boolean mNeedUpdateBackground = true;
    /** 换台（activity互相切换）用的背景图是否添加黑色磨砂效果。*/
    protected boolean mIsBlur;
    /** 换台（activity互相切换）用的背景图url。*/
    protected String mBgUrl;
    /**为true时，按"subject_background"设置开关背景图。*/
    protected boolean isSubject = false;

    /**
     * Assigned by subclasses in initLoadCallbackManage. getLoadCallbackManager returns null if a
     * subclass never sets it.
     */
    protected LoadCallbackManager mLoadCallbackManager;

    // 清除内存中的图片缓存，只在主线程执行
    public void clearImageMemoryCache() {
        try {
            // Glide's clearMemory must run on the main thread. Calls from other threads do nothing
            // and log nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) { // 只能在主线程执行
                long start = System.currentTimeMillis();
                Glide.get(getApplicationContext()).clearMemory();
                long runtimes = System.currentTimeMillis() - start;
                Logger.debug(TAG, "clearImageMemoryCache success" + " runtimes:" + runtimes + "ms");
            }
        } catch (Exception e) { // 其他任何异常
            Logger.error(TAG, "clearImageMemoryCache Exception: " + e);
        } catch (Error e) {
            Logger.error(TAG, "clearImageMemoryCache Error: " + e);
        }
    }

    private HomeKeyReceiver mHomeKeyReceiver = null;

    /**
     * home Receiver
     *
     */
    public static class HomeKeyReceiver extends BroadcastReceiver{
        /**
         * A weak reference, so the registered receiver does not keep a finished activity in
         * memory. A cleared reference simply skips the finish.
         */
        private WeakReference<Activity> activityRef ;

        HomeKeyReceiver(Activity activity){
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("HomeReceiver", "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra("reason");
                // Only a short Home press finishes the activity. The other reasons are recognised
                // but do nothing.
                if ("homekey".equals(reason)) {
                    // 短按Home键
                    if (activityRef.get() != null) {
                        activityRef.get().finish();
                    }
                }
                else if ("recentapps".equals(reason)) {
                    // 长按Home键 或者 activity切换键
                } else if ("lock".equals(reason)) {
                    // 锁屏
                } else if ("assist".equals(reason)) {
                    // samsung 长按Home键
                }
            }
        }
    }

    /** 注册home键监听 */
    private void registerHomeKeyReceiver(Context context) {
        // Called once per onCreate with the activity itself as context, and removed again in
        // onDestroy.
        mHomeKeyReceiver = new HomeKeyReceiver(this);
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }
    /** 解除home键监听 */
    private void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 重置背景图
        BackgroundSelector.resetBackground();
        unregisterHomeKeyReceiver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // log
        TAG = getTagName();
        super.onCreate(savedInstanceState);
        registerHomeKeyReceiver(this);
        // Runs after the receiver is registered; subclasses use it to create mLoadCallbackManager.
        initLoadCallbackManage();
    }

    @Override
    protected void onResume() {
        Logger.setDebug(BaseApplication.isDebug);
        clearImageMemoryCache();
        if (isSubject) {
            // Defaults to true when the preference was never written, so subject pages enable
            // shortcuts unless the user turned them off.
            boolean enable = BaseApplication.getPrefBoolean(
                    "subject_background", true);
            Logger.debug(TAG, "subject_background : " + enable);
            if (enable) {
                AppSettings.setShortcutEnabled(true);
            } else {
                AppSettings.setShortcutEnabled(false);
            }
        }
        super.onResume();
        if (mNeedUpdateBackground) {
            // The background is rebuilt after super.onResume, on each resume while
            // mNeedUpdateBackground holds.
            initBackGroundHelper();
        }
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pairs with onResume: subject pages turn shortcuts off whenever they leave the
        // foreground.
        if (isSubject) {
            // 关闭背景图触发机制
            AppSettings.setShortcutEnabled(false);
        }
    }
    
    /**
     * 主界面，详情页，换台界面等，调用这个方法更新背景图。 mBgDrawable 和 mBgUrl 是类成员，当前类型的都是使用类成员参数来赋值。
     */
    protected void initBackGroundHelper() {
        Logger.debug(TAG, "BackGroundHelper 123 initBackGroundHelper mBgDrawable:" + mBgDrawable + " mBgUrl:" + mBgUrl);
        // The previous background manager is released first, so only one manager is tied to the
        // current activity.
        BackgroundHelper.getInstance().releaseBackgroundManager();

        // The subclass hook runs before prepareBackgroundManager, so it can still change
        // mBgDrawable, mBgUrl or mIsBlur for this pass.
        setOnBackgroundListener();
        
        // Because mBgDrawable is cleared right after this call, later resumes prepare the manager
        // with null unless the subclass sets a new drawable.
        BackgroundHelper.getInstance().prepareBackgroundManager(this, mBgDrawable);
        // mBgDrawable 只有第一次有效。 防止之后如果mBgDrawable有值的情况下，使用
        mBgDrawable = null;
        // 如果有mBgUrl，就去截取背景图。
        if (!TextUtils.isEmpty(mBgUrl)) {
            // The URL-based update runs only when mBgUrl is non-empty, and it passes mIsBlur
            // along.
            BackgroundHelper.getInstance().updateBackground(mBgUrl, 1, mIsBlur);
        }
    }
    
    /**
     * 返回本页面的LoadCallbackManager。
     */
    public LoadCallbackManager getLoadCallbackManager(){
    	return mLoadCallbackManager; 
    }
    
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }
    
    public void showToast(String message, int duration) {
        // No toast is shown once the activity is finishing or destroyed.
        if (isActive()) {
            try {
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.youku_toast,
                        (ViewGroup) this.findViewById(R.id.toast));
                TextView text = (TextView) layout.findViewById(R.id.toastText);
                text.setText(message);
                Toast toast = new Toast(this);
                toast.setDuration(duration);
                toast.setView(layout);
                // Centred on screen and shifted 220 pixels down.
                toast.setGravity(Gravity.CENTER, 0, 220);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
    
    // for tiny menu
    protected void showMenu() {
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // menu key
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Only the Menu key release opens the menu and is consumed. The key press itself still
            // goes to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                showMenu();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    // for tiny menu
    protected void onCreateTinyMenu(TinyMenu menu) {
    }
    
    // for tiny menu
    protected void onTinyMenuItemClick(int id) {
    }
    
    public static class TinyMenu {
        private List<MenuItem> menuItems = new ArrayList<MenuItem>();

        public void addItem(int id, String title) {
            addItem(new MenuItem(id, title));
        }

        /**
         * Ids must be unique: adding a second item with id 2, for example, throws
         * IllegalArgumentException and leaves the list unchanged.
         */
        public void addItem(MenuItem item) {
            for (MenuItem exist: menuItems) {
                if (item.id == exist.id) {
                    throw new IllegalArgumentException();
                }
            }
            menuItems.add(item);
        }
        
        public List<MenuItem> getItems() {
            // Returns the live list, so changes made by callers affect this menu.
            return menuItems;
        }
        
        public int size() {
            return menuItems.size();
        }
        
        public static class MenuItem {
            private int id;
            private String title;
            
            public MenuItem(int id, String title) {
                this.id = id;
                this.title = title;
            }
            
            public int getId() {
                return id;
            }
            
            public String getTitle() {
                return title;
            }
        }
    }
    
    public String getTagName() {
        // Subclasses can override this to change the log TAG; by default it is the runtime class's
        // simple name.
        return this.getClass().getSimpleName();
    }

    @Override
    public String getReferPage() {
        // No referring page is reported to the UT tracker.
        return null;
    }

    @Override
    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public Map<String,String> getPageProperties() {
        // Every page reports the same shared common parameters from UtTracker.
        return UtTracker.getPublicCommonParams();
    }
    
    /**
     * 初始化LoadCallbackManage，在onCreate中调用。
     */
    public abstract void initLoadCallbackManage();
    
    /**
     * 根据不同的activity设置不同的背景。
     * 背景Drawable 通过 mBgDrawable 传入，背景图 url 通过 mBgUrl ，isBlur通过mIsBlur传入。
     */
    protected abstract void setOnBackgroundListener();

}
