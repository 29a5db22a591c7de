/*
 * Restyles a Button as its focus changes: black text on a white background when focused, and
 * translucent colours when not. The builder argument is ignored.
 */
package com.hpplay.happyplay;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

final class FocusColorListener implements View.OnFocusChangeListener {
  FocusColorListener(DialogBuilder builder) {
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    // The cast assumes the listener is only attached to Button views.
    Button button = (Button)view;
    button.setTextColor(Color.parseColor(hasFocus ? "#000000" : "#80ffffff"));
    button.setBackgroundDrawable(CustomDialog.createBackground(Color.parseColor(hasFocus ? "#ffffff" : "#80a1a1a1")));
  }
}
