/*
 * Handles the negative button of the download prompt by clearing every download flag on the shared
 * daemonService, which ends DownloadTypeChecker's one-second polling loop without starting a
 * download.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private DialogHandler handler;

    CancelClickListener(DialogHandler dialogHandler) {
        this.handler = dialogHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.d("Daemon", "**********取消");
        handler.service.checkingDown = false;
        handler.service.checkConfirmed = false;
        handler.service.downloadRequested = false;
        handler.service.installRequested = false;
        handler.service.dialogShowing = false;
    }
}
