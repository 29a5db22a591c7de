/*
 * Applies a changed report interval: on message 100 it cancels the owning ReportManager's timer
 * and task and starts a new schedule.
 */
package com.hpplay.lelink;

import android.os.Handler;
import android.os.Message;

final class ReportHandler extends Handler{
    private ReportManager owner;
    ReportHandler(ReportManager reportManager){
        owner = reportManager;
    }

    @Override
    public final void handleMessage(Message paramMessage)
    {
        switch (paramMessage.what)
        {
        case 100:
            // appliedInterval starts at 0 and reportInterval at 60, so the first message normally
            // reschedules; later ones do so only once a server reply has changed reportInterval.
            if (owner.reportInterval != owner.appliedInterval) {
                if (owner.reportTimer != null) {
                    owner.reportTimer.cancel();
                    owner.reportTimer.purge();
                    owner.reportTimer = null;
                }
                if (owner.reportTask != null) {
                    owner.reportTask.cancel();
                    owner.reportTask = null;
                }
                owner.restartTimer();
                owner.appliedInterval = owner.reportInterval;
            }
            break;
        }
    }
}
