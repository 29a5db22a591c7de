/*
 * Handles clicks on the positive button: passes the click with BUTTON_POSITIVE to the builder's
 * stored positive listener, then dismisses the dialog.
 */
package com.hpplay.happyplay;

import android.content.DialogInterface;
import android.view.View;

final class PositiveButtonListener implements View.OnClickListener{

    private final CustomDialog dialog;

    private DialogBuilder owner;

    PositiveButtonListener(DialogBuilder owner,final CustomDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        owner.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
