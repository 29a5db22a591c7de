/*
 * Picks VipPayDialog when mode has bit 0x100 set (e.g. 260 = 0x104) and PayDialog2 otherwise (e.g.
 * 515 = 0x203), then hands the mode to the dialog through setPayMode.
 */
package com.tv.ui.widget.pay;

import android.content.Context;

import com.tv.R;

public class PayDialogFactory {
    public static PayDialog create(Context context, int mode) {
        PayDialog dialog = null;
        if ((mode & 0x100) == 256) {
            dialog = new VipPayDialog(context, R.style.YoukuTVDialog);
        } else {
            dialog = new PayDialog2(context, R.style.YoukuTVDialog);
        }

        if (dialog != null) {
            dialog.setPayMode(mode);
        }

        return dialog;
    }
}
