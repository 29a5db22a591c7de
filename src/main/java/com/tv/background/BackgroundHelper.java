/*
 * Drives a two-level window background: a level-one image (optionally blurred) and a level-two
 * image that replaces it, both loaded with Glide at display size into BackgroundManager. A default
 * image or plain color is shown when a level is cleared. prepareBackgroundManager must run first
 * with a live activity; it builds the default and the two load targets, then shows the default
 * once. updateBackground and clearBackground then swap drawables and notify static listeners, and
 * releaseBackgroundManager detaches everything and drops the singleton and the per-level
 * listeners.
 */
package com.tv.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tv.R;
import com.tv.config.AppSettings;
import com.tv.util.StackBlurTransform;
import com.youku.util.log.Logger;

import java.util.List;

/**
 * Used as a process-wide singleton: getInstance creates one lazily, prepareBackgroundManager
 * publishes the prepared object in its place, and release nulls it so the next getInstance builds
 * a fresh, unprepared helper.
 */
public class BackgroundHelper {

    /**
     * Extra listeners told of every new level-one and level-two image, before the level-specific
     * listener; when null the loop is skipped.
     */
    static List<BackgroundChangeListener> listeners;



    public static void setLevelZeroClearListener(BackgroundChangeListener levelZeroClearListener) {
        BackgroundHelper.levelZeroClearListener = levelZeroClearListener;
    }

    public static void setLevelOneClearListener(BackgroundChangeListener levelOneClearListener) {
        BackgroundHelper.levelOneClearListener = levelOneClearListener;
    }

    public static void setLevelOneListener(BackgroundChangeListener levelOneListener) {
        BackgroundHelper.levelOneListener = levelOneListener;
    }

    public static void setLevelTwoListener(BackgroundChangeListener levelTwoListener) {
        BackgroundHelper.levelTwoListener = levelTwoListener;
    }

    /**
     * Called with a null drawable and uri only when a level-0 clear actually shows the default,
     * that is when no level-two image is held.
     */
    static BackgroundChangeListener levelZeroClearListener;

    /**
     * Called with nulls on every level-1 clear while a manager exists.
     */
    static BackgroundChangeListener levelOneClearListener;

    /**
     * Told of each new level-one image together with the latest requested uri.
     */
    static BackgroundChangeListener levelOneListener;

    /**
     * Told of each new level-two image; by then the level-one image has already been forgotten.
     */
    static BackgroundChangeListener levelTwoListener;


    private final Handler mHandler = new Handler();
    private BackgroundManager backgroundManager;

    /**
     * Last image delivered for each level: level one is dropped when a level-two image arrives or
     * level 0 is cleared, and level two is dropped only by a level-1 clear.
     */
    private Drawable backgroundLevel1;
    private Drawable backgroundLevel2;

    private Drawable defaultBackground;

    private Activity activity;
    /**
     * Bookkeeping only within this class: the level drawable that was replaced, and the manager's
     * drawable just before each change.
     */
    private Drawable previousBackground;
    private Drawable savedBackground;

    /**
     * Uri and level of the latest request; targets report this uri, so a callback carries whatever
     * uri was set last, not necessarily the one that produced its bitmap.
     */
    private String backgroundUri;
    private int level;





    private SimpleTarget<Bitmap> level1Target;
    private SimpleTarget<Bitmap> level2Target;
    private DisplayMetrics displayMetrics;
    private static final String TAG = BackgroundHelper.class.getSimpleName();

    public static BackgroundHelper getInstance() {
        if (instance == null) {
            instance = new BackgroundHelper();
        }

        return instance;
    }

    private static BackgroundHelper instance = null;

    /**
     * Must be called with a live activity before any update; loadedDefault, when not null, is
     * shown only for the initial clear and is not kept as the default.
     */
    public void prepareBackgroundManager(Activity activity, Drawable loadedDefault) {
        Logger.log(TAG, "prepareBackgroundManager activity:" + activity);
        this.activity = activity;
        backgroundManager = BackgroundManager.getInstance(activity);
        backgroundManager.attach(activity.getWindow());

        // An image default is used unless the performance UI is on without shortcuts; then a solid
        // color is used, and updateBackground ignores every request, so only the color is shown.
        if (!AppSettings.usePerformanceUI() || AppSettings.isShortcutEnabled()) {
            Logger.log(TAG, "prepareBackgroundManager set background image  R.drawable.background");
            if (AppSettings.cibnBuild)
                defaultBackground = activity.getResources().getDrawable(R.drawable.background);
            else
                defaultBackground = activity.getResources().getDrawable(R.drawable.background_xl);
        } else {
            Logger.log(TAG, "prepareBackgroundManager set background color ");
            defaultBackground = new ColorDrawable(AppSettings.getPerformanceBackgroundColor());
        }

        // Targets are sized to the real display, for example 1920x1080 pixels, so Glide delivers
        // full-screen bitmaps.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        level1Target = new SimpleTarget<Bitmap>(displayMetrics.widthPixels, displayMetrics.heightPixels) {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    {
                        Logger.log(TAG, "mBackgroundTargetLevel1 widthPixels:" + displayMetrics.widthPixels + " heightPixels:" + displayMetrics.heightPixels +
                                " backgroundManager:" + backgroundManager);
                        if (backgroundManager != null) {
                            // Capture the current drawable before it is replaced.
                            savedBackground = backgroundManager.getDrawable();

                            // The new image is drawn only when the manager is attached, but it is
                            // still stored and listeners are still told when it is not.
                            if(backgroundManager.isAttached()){
                                backgroundManager.setDrawable(new BitmapDrawable(null, resource));
                            }

                            previousBackground = backgroundLevel1;
                            backgroundLevel1 = new BitmapDrawable(null, resource);
                            if(listeners!= null){
                                for(int i = 0; i< listeners.size();i++){
                                    listeners.get(i).onBackgroundChanged(backgroundLevel1, backgroundUri);
                                }
                            }
                            if(levelOneListener!=null)
                                levelOneListener.onBackgroundChanged(backgroundLevel1, backgroundUri);
                        }
                    }
            }
        };

        level2Target = new SimpleTarget<Bitmap>(displayMetrics.widthPixels, displayMetrics.heightPixels) {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Logger.log(TAG, "mBackgroundTargetLevel2 widthPixels:" + displayMetrics.widthPixels + " heightPixels:" + displayMetrics.heightPixels);
                    if (backgroundManager != null) {
                        savedBackground = backgroundManager.getDrawable();
                        if (backgroundManager.isAttached()) {
                            backgroundManager.setDrawable(new BitmapDrawable(null, resource));
                        }



                        // The level-one image is what this level-two image covers, so it becomes
                        // the previous background and is forgotten; while backgroundLevel2 is
                        // held, a level-0 clear leaves this image on screen.
                        previousBackground = backgroundLevel1;
                        backgroundLevel2 = new BitmapDrawable(null, resource);
                        backgroundLevel1 = null;
                        if(listeners!= null){
                            for(int i = 0; i< listeners.size();i++){
                                listeners.get(i).onBackgroundChanged(backgroundLevel2, backgroundUri);
                            }
                        }
                        if(levelTwoListener!=null)
                            levelTwoListener.onBackgroundChanged(backgroundLevel2, backgroundUri);
                    }
            }
        };

        // Publish this object so getInstance returns the prepared helper.
        instance = this;
        BackgroundManager.setEnabled(true);
        // Clear once with the supplied drawable, then restore the regular default
        Drawable tempDefaultBackground = defaultBackground;
        if (loadedDefault != null) {
            defaultBackground = loadedDefault;
        }
        // clearBackground(0) shows defaultBackground only when no level-two image is held, which
        // holds on a newly built helper.
        instance.clearBackground(0);
        defaultBackground = tempDefaultBackground;
    }

    public void releaseBackgroundManager() {
        Logger.log(TAG, "releaseBackgroundManager");
        if (backgroundManager != null)
            backgroundManager.release();
        backgroundManager = null;

        if (activity != null) {
            // The activity must be a FragmentActivity or this cast throws; the fragment found
            // under BackgroundManager.FRAGMENT_TAG is removed at once, even after state has been
            // saved.
            BackgroundSupportFragment bsf = (BackgroundSupportFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(BackgroundManager.FRAGMENT_TAG);
            if (bsf != null) {
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().remove(bsf).commitNowAllowingStateLoss();
            }
        }
        // After this, updateBackground returns early because activity is null, and getInstance
        // builds a new unprepared helper.
        instance = null;
        activity = null;

        levelZeroClearListener = null;
        levelOneListener = null;
        levelTwoListener = null;
        levelOneClearListener = null;
    }

    public interface BackgroundChangeListener {
        public void onBackgroundChanged(Drawable background, String uri);
    }

    public void updateBackground(String uri, int level) {
        updateBackground(uri, level, false);
    }

    /**
     * A request at level 1 loads into the level-two target; any other level loads into the
     * level-one target.
     */
    public void updateBackground(String uri, int level, boolean blur) {
        // Requests are ignored once the activity is finishing or gone, or after release.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Matches the color-only default chosen in prepareBackgroundManager.
        if (AppSettings.usePerformanceUI() && !AppSettings.isShortcutEnabled()) {
            return;
        }

        backgroundUri = uri;
        this.level = level;
        Logger.log(TAG, "updateBackground mBackgroundURI: " + backgroundUri + " mBackgroundLevel: " + level +
                " isBlur:" + blur +
                " activity: " + activity +
                " mBackgroundTargetLevel1 :" + level1Target +
                " mBackgroundTargetLevel2 :" + level2Target + " ");

        // Blur decodes a small bitmap before blurring: on a 1920x1080 screen the override is
        // 960x67 (1080/16 truncated), and the default background is the placeholder while loading.
        if (blur) {
            if (this.level == 1) {
                Glide.with(activity).load(backgroundUri).asBitmap().override(((activity.getResources().getDisplayMetrics().widthPixels / 2)), ((activity.getResources().getDisplayMetrics().heightPixels / 16)))
                        .transform(new BitmapTransformation[]{new StackBlurTransform(activity)}).placeholder(defaultBackground).into(level2Target);
            } else {
                Glide.with(activity).load(backgroundUri).asBitmap().override((activity.getResources().getDisplayMetrics().widthPixels / 2), ((activity.getResources().getDisplayMetrics().heightPixels / 16)))
                        .transform(new BitmapTransformation[]{new StackBlurTransform(activity)}).placeholder(defaultBackground).into(level1Target);
            }
        } else {
            if (this.level == 1) {
                // Without blur the image is center-cropped to the target's display size.
                Glide.with(activity).load(backgroundUri).asBitmap().centerCrop().placeholder(defaultBackground).into(level2Target);
            } else {
                Glide.with(activity).load(backgroundUri).asBitmap().centerCrop().placeholder(defaultBackground).into(level1Target);
            }
        }
    }

    /**
     * Level 0 shows the default only when no level-two image is held, and always forgets the
     * level-one image; level 1 always shows the default and forgets the level-two image; any other
     * level only records the level and the current drawable. With no manager, only the level is
     * recorded.
     */
    public void clearBackground(int level) {
        Logger.log(TAG, " clearBackground " +
                " level:" + level +
                " backgroundManager:" + backgroundManager +
                " mBackgroundLevel1:" + backgroundLevel1 +
                " mBackgroundLevel2:" + backgroundLevel2 +
                " mDefaultBackground:" + defaultBackground);
        this.level = level;
        if (backgroundManager != null) {
            savedBackground = backgroundManager.getDrawable();
            if (this.level == 0) {
                if (backgroundLevel2 == null) {
                    backgroundManager.setDrawable(defaultBackground);
                    if(levelZeroClearListener!=null)
                        levelZeroClearListener.onBackgroundChanged(null, null);
                }
                previousBackground = backgroundLevel1;
                backgroundLevel1 = null;
            } else if (this.level == 1) {
                backgroundManager.setDrawable(defaultBackground);
                if(levelOneClearListener!=null)
                    levelOneClearListener.onBackgroundChanged(null, null);
                previousBackground = backgroundLevel2;
                backgroundLevel2 = null;
            }
        }
    }
}
