/*
 * Runs on a worker thread and decides whether to offer the download URL stored in preferences for
 * the trigger named by service.downloadType. When the trigger's bit of downType is set, it posts
 * message 5 so that DialogHandler shows the prompt. If the package is not installed, it then
 * checks once a second the flags that the dialog listeners set, until the user answers.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.util.Log;

final class DownloadTypeChecker implements Runnable {
    private daemonService service;

    DownloadTypeChecker(daemonService daemon) {
        this.service = daemon;
    }

    @Override
    public final void run() {
        Log.e("Daemon", "9**************************thread id=" + Thread.currentThread().getId());

        try {
            // A missing type (-1), a type of 0 or below, or an empty URL means nothing is offered
            // and no flag is touched.
            int downType = service.prefs.getInt("happyplay_downtype", -1);
            String downUrl = service.prefs.getString("happyplay_downtype_url", "");
            if (downType <= 0 || downUrl.equals("")) {
                return;
            }

            byte[] typeBytes = daemonService.intToBytes(downType);
            // Each trigger tests its own bit of typeBytes[3]. With a value of 6, bits 2 and 4 are
            // set, so AirPlay and BootReceiver go on, while Mirror falls to the final reset
            // branch.
            if ((typeBytes[3] & 1) == 1 && service.downloadType.equals("Mirror")) {
                service.downloadHandler.sendEmptyMessage(5);
                service.checkingDown = true;
                service.checkConfirmed = false;
                service.pendingDownloadUrl = downUrl;
                // The prompt has already been posted at this point, so when the package is
                // installed the prompt still appears, but no loop waits for the answer.
                if (!service.isPackageInstalled("com.hpplay.happyplay.aw")) {
                    // Wait for the user's answer in the prompt dialog.
                    while (service.checkingDown) {
                        Logger.d("Daemon",
                                "****ischeckDown *****" + service.checkingDown + "***" + service.checkConfirmed);
                        Thread.sleep(1000L);
                        // A cancel or a back press clears checkingDown and ends the loop. A
                        // confirm sets checkConfirmed; both flags are cleared here before the
                        // blocking download call, so the loop exits afterwards.
                        if (service.checkConfirmed) {
                            service.checkingDown = false;
                            service.checkConfirmed = false;
                            service.downloadAndInstallTvApk(service.pendingDownloadUrl);
                        }
                    }
                }
            } else if ((typeBytes[3] & 2) == 2 && service.downloadType.equals("AirPlay")) {
                service.downloadHandler.sendEmptyMessage(5);
                service.checkingDown = true;
                service.checkConfirmed = false;
                service.pendingDownloadUrl = downUrl;
                if (!service.isPackageInstalled("com.hpplay.happyplay.aw")) {
                    Log.e("Daemon", "is bu cunzai");
                    while (service.checkingDown) {
                        Logger.d("Daemon",
                                "****ischeckDown *****" + service.checkingDown + "***" + service.checkConfirmed);
                        Thread.sleep(1000L);
                        if (service.checkConfirmed) {
                            service.checkingDown = false;
                            service.checkConfirmed = false;
                            service.downloadAndInstallTvApk(service.pendingDownloadUrl);
                        }
                    }
                }
            } else if ((typeBytes[3] & 4) == 4 && service.downloadType.equals("BootReceiver")) {
                service.downloadHandler.sendEmptyMessage(5);
                service.checkingDown = true;
                service.checkConfirmed = false;
                service.pendingDownloadUrl = downUrl;
                if (!service.isPackageInstalled("com.hpplay.happyplay.aw")) {
                    Log.e("Daemon", "is bu cunzai");
                    while (service.checkingDown) {
                        Logger.d("Daemon",
                                "****ischeckDown *****" + service.checkingDown + "***" + service.checkConfirmed);
                        Thread.sleep(1000L);
                        if (service.checkConfirmed) {
                            service.checkingDown = false;
                            service.checkConfirmed = false;
                            service.downloadAndInstallTvApk(service.pendingDownloadUrl);
                        }
                    }
                }
            } else {
                // With no matching bit and trigger, every download flag is cleared and the URL is
                // emptied.
                service.checkingDown = false;
                service.checkConfirmed = false;
                service.pendingDownloadUrl = "";
                service.downloadRequested = false;
                service.installRequested = false;
            }
        } catch (NullPointerException e) {
            // Both handlers, one of which also catches an InterruptedException from sleep, clear
            // checkingDown and the URL but leave checkConfirmed as it was.
            service.checkingDown = false;
            service.pendingDownloadUrl = "";
            e.printStackTrace();
        } catch (Exception e) {
            service.checkingDown = false;
            service.pendingDownloadUrl = "";
            e.printStackTrace();
        }

    }
}
