package com.hpplay.happyplay;

import android.content.Context;
import android.os.Build.VERSION;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.hpplay.player.AutoHideImageView;
import com.hpplay.player.NetworkCheckView;
import com.hpplay.player.SplashView;
import com.hpplay.player.TutorialView;

/**
 * Adds and removes the full-screen help overlays of the mirror screen, each held as a single
 * static instance like FloatWindowManager's windows. The network guide runs splash (checking),
 * then the check result, then on OK the optimisation tutorial; the tutorial ends with a short
 * confirmation picture.
 */
public final class AppNavigator {
    private static SplashView splashView;
    private static TutorialView tutorialView;
    private static NetworkCheckView networkCheckView;
    private static AutoHideImageView autoHideImageView;

    /**
     * The optimisation tutorial (mirror tip 1, or OK on the check result).
     */
    public static void openGuide(Context context) {
        if (tutorialView == null) {
            tutorialView = new TutorialView(context);
            LayoutParams params = fullScreenParams();
            tutorialView.applyLayoutParams(params);
            addView(context, tutorialView, params);
        }
    }

    /**
     * The network check: the splash says it is checking, and its timeout shows the result.
     */
    public static void openNetworkGuide(Context context) {
        if (splashView == null) {
            splashView = new SplashView(context);
            LayoutParams params = fullScreenParams();
            splashView.applyLayoutParams(params);
            addView(context, splashView, params);
        }
    }

    public static void removeSplashView(Context context) {
        if (splashView != null) {
            removeView(context, splashView);
            splashView = null;
        }
    }

    public static void onSplashTimeout(Context context) {
        if (networkCheckView == null) {
            networkCheckView = new NetworkCheckView(context);
            addView(context, networkCheckView, fullScreenParams());
        }
    }

    public static void removeTutorialView(Context context) {
        if (tutorialView != null) {
            removeView(context, tutorialView);
            tutorialView = null;
        }
    }

    public static void onTutorialFinished(Context context) {
        if (autoHideImageView == null) {
            autoHideImageView = new AutoHideImageView(context);
            LayoutParams params = fullScreenParams();
            autoHideImageView.applyWindowParams(params);
            addView(context, autoHideImageView, params);
        }
    }

    public static void closeNetworkCheckView(Context context) {
        if (networkCheckView != null) {
            removeView(context, networkCheckView);
            networkCheckView = null;
        }
    }

    public static void onNetworkCheckConfirm(Context context) {
        closeNetworkCheckView(context);
        openGuide(context);
    }

    public static void closeAutoHideImageView(Context context) {
        if (autoHideImageView != null) {
            removeView(context, autoHideImageView);
            autoHideImageView = null;
        }
    }

    // Focusable overlays over the whole screen, so the views get the remote's keys.
    private static LayoutParams fullScreenParams() {
        LayoutParams params = new LayoutParams();
        params.type = VERSION.SDK_INT > 21 ? 2005 : 2002;
        params.format = 1;
        params.flags = LayoutParams.FLAG_FULLSCREEN;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        return params;
    }

    private static void addView(Context context, View view, LayoutParams params) {
        windowManager(context).addView(view, params);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private static void removeView(Context context, View view) {
        try {
            windowManager(context).removeView(view);
        } catch (IllegalArgumentException e) {
            // already gone with its window
        }
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
