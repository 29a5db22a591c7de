/*
 * Runs whenever the prompt closes, and uses the static sReady to tell whether ConfirmClickListener
 * ran first. If it did, the flag is consumed and the confirmed state is kept; otherwise, as after
 * a back press, all download flags are cleared as a cancel would.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private DialogHandler handler;

    DialogDismissListener(DialogHandler dialogHandler) {
        this.handler = dialogHandler;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Logger.d("Daemon", "**********fanhui" + daemonService.sReady);
        handler.service.dialogShowing = false;
        if (daemonService.sReady) {
            daemonService.sReady = false;
        } else {
            handler.service.checkingDown = false;
            handler.service.checkConfirmed = false;
            handler.service.downloadRequested = false;
            handler.service.installRequested = false;
        }
    }
}
