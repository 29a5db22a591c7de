package com.hpplay.happyplay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;


/**
 * The centred prompt DialogBuilder lays out, asking whether to download the full receiver app.
 * It may be shown from the daemon service, so its window is an overlay window.
 */
public final class CustomDialog extends Dialog {
  /**
   * Set by DialogBuilder before a dialog is built; the constructor reads them once.
   */
  static int width;
  static int height;

  public CustomDialog(Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // The same overlay types FloatWindowManager uses, so a service context can show it.
    params.type = Build.VERSION.SDK_INT > 21 ? 2005 : 2002;
    params.width = width;
    params.height = height;
    params.dimAmount = .6f;
    getWindow().setAttributes(params);
  }

  @Override
  public final void setContentView(View view) {
    super.setContentView(view);
  }

  public static int dpToPx(Context context, int dp) {
    return CornerDialog.dpToPx(context, dp);
  }

  /**
   * A rounded button background of the given colour.
   */
  public static Drawable createBackground(int color) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius(8);
    return drawable;
  }

  public static CharSequence getTitleText() {
    return daemonService.localized("下载完整版投屏应用，获得更好的投屏体验？",
        "下載完整版投屏應用，獲得更好的投屏體驗？",
        "Download the full receiver app for a better casting experience?");
  }

  public static CharSequence getPositiveText() {
    return daemonService.getOkText();
  }

  public static CharSequence getNegativeText() {
    return daemonService.getCancelText();
  }
}
