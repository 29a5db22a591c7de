/*
 * Runnable that requests focus for one Button when run. The builder argument is ignored.
 */
package com.hpplay.happyplay;

import android.widget.Button;

final class FocusRequester implements Runnable {
  private final Button button;

  FocusRequester(DialogBuilder builder, Button button) {
    this.button = button;
  }

  @Override
  public final void run() {
    button.requestFocus();
  }
}
