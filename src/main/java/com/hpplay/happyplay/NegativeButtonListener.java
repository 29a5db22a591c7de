/*
 * Handles clicks on the negative button: passes the click with BUTTON_NEGATIVE to the builder's
 * stored negative listener, then dismisses the dialog.
 */
package com.hpplay.happyplay;

import android.content.DialogInterface;
import android.view.View;

final class NegativeButtonListener implements View.OnClickListener{

    private final CustomDialog dialog;

    private DialogBuilder owner;

    NegativeButtonListener(DialogBuilder owner,final CustomDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        owner.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        dialog.dismiss();
    }
}
