package com.tv.background;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.youku.util.log.Logger;

/**
 * The app's own window background manager, after leanback's: one per activity, kept in a headless
 * fragment tagged FRAGMENT_TAG that hands the activity's start, resume and destroy on to it. Once
 * attached to the activity's window, setDrawable shows the drawable as the window's background.
 */
public final class BackgroundManager {
    private static final String TAG = BackgroundManager.class.getSimpleName();

    static final String FRAGMENT_TAG = BackgroundManager.class.getCanonicalName();

    /**
     * Marks the headless fragments that pass their activity's lifecycle on to a manager.
     */
    interface BackgroundLifecycleCallbacks {
    }

    /** When off, drawables are kept but not shown. */
    private static boolean enabled = true;

    private final Activity activity;
    private View backgroundView;
    private Drawable drawable;
    private boolean attached;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * The manager of the activity: the one its fragment holds, or a new one.
     */
    public static BackgroundManager getInstance(Activity activity) {
        if (activity instanceof FragmentActivity) {
            BackgroundSupportFragment fragment = (BackgroundSupportFragment) ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null && fragment.getBackgroundManager() != null) {
                return fragment.getBackgroundManager();
            }
        } else {
            LegacyBackgroundFragment fragment = (LegacyBackgroundFragment) activity.getFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null && fragment.getBackgroundManager() != null) {
                return fragment.getBackgroundManager();
            }
        }
        return new BackgroundManager(activity);
    }

    private BackgroundManager(Activity activity) {
        this.activity = activity;
        if (activity instanceof FragmentActivity) {
            androidx.fragment.app.FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            BackgroundSupportFragment fragment = (BackgroundSupportFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new BackgroundSupportFragment();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
            fragment.setBackgroundManager(this);
        } else {
            android.app.FragmentManager manager = activity.getFragmentManager();
            LegacyBackgroundFragment fragment = (LegacyBackgroundFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new LegacyBackgroundFragment();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
            fragment.setBackgroundManager(this);
        }
    }

    /**
     * Shows the backgrounds on the window's decor view from now on.
     */
    public void attach(Window window) {
        backgroundView = window.getDecorView();
        attached = true;
        apply();
    }

    public boolean isAttached() {
        return attached;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        apply();
    }

    /**
     * Drops the drawable and the window; the window keeps what it shows until another manager
     * attaches.
     */
    public void release() {
        Logger.log(TAG, "release " + activity);
        drawable = null;
        backgroundView = null;
        attached = false;
    }

    /** The activity is started again: show the kept drawable. */
    void onActivityStart() {
        apply();
    }

    /** The activity is resumed: show the kept drawable. */
    void onActivityResume() {
        apply();
    }

    private void apply() {
        if (enabled && attached && backgroundView != null && drawable != null) {
            backgroundView.setBackground(drawable);
        }
    }
}
