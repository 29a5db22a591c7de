/*
 * Builds a semi-transparent, untitled Dialog sized from the static dialogWidth and dialogHeight,
 * offset 20 dp on both axes and dimming what is behind it at 0.6.
 */
package com.hpplay.happyplay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public final class CornerDialog extends Dialog {
  /**
   * Read only inside the constructor, so set both before creating a dialog; changing them later
   * does not resize one already built.
   */
  static int dialogWidth;
  static int dialogHeight;

  public CornerDialog(final Context context)
  {
    super(context);
    requestWindowFeature(1);
    getWindow().setGravity(85);
    getWindow().setBackgroundDrawableResource(17170445);
    WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
    localLayoutParams.width = dialogWidth;
    localLayoutParams.height = dialogHeight;
    localLayoutParams.dimAmount = .6f;
    localLayoutParams.token = getWindow().getAttributes().token;
    localLayoutParams.alpha = .6f;
    localLayoutParams.x = dpToPx(context, 20);
    localLayoutParams.y = dpToPx(context, 20);
    getWindow().setAttributes(localLayoutParams);
  } 

  public final void setContentView(View paramView) {
    super.setContentView(paramView);
  }

  /**
   * The value passed as px is scaled by screen density and rounded to nearest: at density 1.5, 20
   * * 1.5 + 0.5 = 30.5, cast to 30.
   */
  public static int dpToPx(Context context, int px) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int)(px * scale + 0.5f);
  }
}
