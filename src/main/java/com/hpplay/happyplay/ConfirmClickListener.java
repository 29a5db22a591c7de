/*
 * Handles the positive button of the download prompt. It sets checkingDown and checkConfirmed so
 * DownloadTypeChecker's polling loop starts the download when it next wakes, and it sets the
 * static sReady so the dismiss that follows leaves those flags in place.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private DialogHandler handler;

    ConfirmClickListener(DialogHandler dialogHandler) {
        this.handler = dialogHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.d("Daemon", "**********确定");
        handler.service.checkingDown = true;
        handler.service.checkConfirmed = true;
        handler.service.downloadRequested = false;
        handler.service.installRequested = false;
        daemonService.sReady = true;
        handler.service.dialogShowing = false;
    }
}
