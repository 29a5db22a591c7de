/*
 * Runs on the Looper of the thread that created it and applies message codes 0 to 5 to the
 * daemonService it shares with the listeners and DownloadTypeChecker. Codes 0 to 4 drive the
 * download progress dialog. Code 5 builds the confirm prompt and wires up the three listeners,
 * which report the user's answer back through the service's flags.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

final class DialogHandler extends Handler {
    daemonService service;

    DialogHandler(daemonService daemon) {
        super();
        this.service = daemon;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (service.progressDialog != null) {
                    // Float division avoids integer truncation: 512 of 2048 bytes gives 0.25 × 100
                    // = 25. With bytesTotal 0, the quotient is NaN (cast to 0) or Infinity (cast
                    // to Integer.MAX_VALUE).
                    int progress = (int) ((float) service.bytesDone / (float) service.bytesTotal * 100.0F);
                    service.progressBar.setProgress(progress);
                    // Reading back getProgress() rather than the computed value closes the dialog
                    // once the bar itself reports full.
                    if (service.progressBar.getProgress() >= 100) {
                        service.progressDialog.dismiss();
                        service.downloadView = null;
                    }
                }
                break;
            case 1:
                // Codes 1 and 2 both close the dialog and clear downloading; code 1 first fills
                // the bar to 100, and code 2 resets it to 0.
                if (service.progressDialog != null) {
                    service.progressBar.setProgress(100);
                    service.progressDialog.dismiss();
                    service.downloadView = null;
                }
                service.downloading = false;
                break;
            case 2:
                if (service.progressDialog != null) {
                    service.progressBar.setProgress(0);
                    service.progressDialog.dismiss();
                    service.downloadView = null;
                }
                service.downloading = false;
                break;
            case 3:
                if (service.progressDialog != null) {
                    service.progressDialog.dismiss();
                    service.downloadView = null;
                }
                service.showDownloadDialog();
                service.downloading = true;
                break;
            case 4:
                if (service.progressDialog != null) {
                    TextView view = service.progressText;
                    // The shown text is the downloadedSize number followed by the failure text,
                    // and the bar is left where it was.
                    StringBuilder builder = new StringBuilder(String.valueOf(service.downloadedSize));
                    view.setText(builder.append(daemonService.getDownloadFailedText()).toString());
                }
                service.downloading = false;
                break;
            case 5:
                Logger.i("Daemon", "ischeckDown=" + service.checkingDown);
                Log.i("Daemon", "ischeckDown=" + service.checkingDown);

                try {
                    // DownloadTypeChecker posts this code from its worker thread, so the dialog is
                    // built here on the Handler's thread, and dialogShowing is set just before
                    // show().
                    DialogBuilder dialogBuilder = (new DialogBuilder(service.appContext))
                            .setNegativeButton(
                                    daemonService.getCancelText(),
                                    new CancelClickListener(this)
                            );

                    String okText = daemonService.getOkText();
                    dialogBuilder = dialogBuilder.setPositiveButton(okText, new ConfirmClickListener(this));
                    CustomDialog dialog = dialogBuilder.create();
                    dialog.setOnDismissListener(new DialogDismissListener(this));
                    Log.e("Daemon", "**********xianshi");
                    service.dialogShowing = true;
                    dialog.show();
                } catch (Exception e) {
                }
        }

        super.handleMessage(msg);
    }
}
