/*
 * Shows and hides three system overlay views, a small centered view, a QR code view and a
 * countdown/skip view, through one cached WindowManager. Each view and its LayoutParams live in
 * static fields. A show method creates and adds its view only when the field is null, and the
 * matching hide removes it and clears the field, so repeated shows add at most one instance.
 * LayoutParams are built on the first show and reused afterwards. setSkipCountdown only touches
 * the skip view while it is shown.
 */
package com.hpplay.lelink;

import android.content.Context;
import android.os.Build.VERSION;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

public final class FloatWindowManager {
    /**
     * Each view field is set by its show method and cleared by its hide method; a non-null value
     * is what stops a second addView of the same kind.
     */
    private static FloatWindowSmallView smallWindow;
    private static LayoutParams smallParams;
    private static QrCodeView floatWindow;
    private static LayoutParams floatParams;
    private static AdView skipView;
    private static LayoutParams skipParams;
    private static WindowManager windowManager;

    public static void showSmallWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (smallWindow == null) {
            smallWindow = new FloatWindowSmallView(context);
            // Params are created only once; after a hide and a later show the same LayoutParams
            // object is reused.
            if (smallParams == null) {
                smallParams = new LayoutParams();
                // The window type depends on the SDK level, with one type constant above 21 and
                // another at 21 and below; the same split is used for all three views.
                if (VERSION.SDK_INT > 21) {
                    smallParams.type = 2005;
                } else {
                    smallParams.type = 2002;
                }
                smallParams.format = 1;
                smallParams.flags = 128;
                smallParams.gravity = 17;
                smallParams.width = FloatWindowSmallView.viewWidth;
                smallParams.height = FloatWindowSmallView.viewHeight;
                smallParams.x = 0;
                smallParams.y = 0;
            }
            smallWindow.setClickable(true);
            smallWindow.setParams(smallParams);
            // The params are attached to the view before addView, so the view and the window
            // manager share the same params object.
            windowManager.addView(smallWindow, smallParams);
            smallWindow.setDuplicateParentStateEnabled(true);
            smallWindow.requestFocus();
        }
    }

    /**
     * Does nothing when the view is not shown, so hide is safe to call repeatedly; clearing the
     * field lets the next show create a fresh view.
     */
    public static void hideSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void showFloatWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (floatWindow == null) {
            floatWindow = new QrCodeView(context);
            if (floatParams == null) {
                floatParams = new LayoutParams();
                if (VERSION.SDK_INT > 21) {
                    floatParams.type = 2005;
                } else {
                    floatParams.type = 2002;
                }
                floatParams.format = 1;
                floatParams.flags = 168;
                floatParams.gravity = 85;
                floatParams.width = QrCodeView.qrWidth;
                floatParams.height = QrCodeView.qrHeight;
                floatParams.x = 0;
                // The QR window is offset from its gravity edge by a twentieth of the screen
                // height, for example 1080 / 20 = 54 px on a 1080-px-high screen.
                floatParams.y = screenHeight / 20;
            }
            floatWindow.applyLayoutParams(floatParams);
            windowManager.addView(floatWindow, floatParams);
        }
    }

    public static void hideFloatWindow(Context context) {
        if (floatWindow != null) {
            getWindowManager(context).removeView(floatWindow);
            floatWindow = null;
        }
    }

    /**
     * Has no effect while the skip view is hidden; count + "" turns the number into the displayed
     * text, and the label is only replaced when setAdText is true.
     */
    public static void setSkipCountdown(int count, boolean setAdText) {
        if (skipView != null) {
            skipView.countdownText.setText(count + "");
            TextView adText = skipView.adText;
            if (setAdText) {
                adText.setText("按返回跳过  X");
            }
        }
    }

    public static void showSkipView(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (skipView == null) {
            skipView = new AdView(context);
            if (skipParams == null) {
                skipParams = new LayoutParams();
                if (VERSION.SDK_INT > 21) {
                    skipParams.type = 2005;
                } else {
                    skipParams.type = 2002;
                }
                skipParams.format = 1;
                skipParams.flags = 168;
                skipParams.gravity = 53;
                // Offsets scale with the screen using integer division, for example on a 1920x1080
                // screen x = 1920 / 40 = 48 and y = 1080 / 35 = 30.
                skipParams.x = screenWidth / 40;
                skipParams.y = screenHeight / 35;
            }
            skipView.applyLayoutParams(skipParams);
            skipView.setGravity(5);
            skipView.setPadding(0, 20, 20, 0);
            windowManager.addView(skipView, skipParams);
        }
    }

    public static void hideSkipView(Context context) {
        if (skipView != null) {
            getWindowManager(context).removeView(skipView);
            skipView = null;
        }
    }

    /**
     * The WindowManager is fetched from the first context passed in and reused for every later
     * call, whatever context those calls pass.
     */
    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService("window");
        }
        return windowManager;
    }
}
