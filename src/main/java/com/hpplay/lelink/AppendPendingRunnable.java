/*
 * Appends the owner's eventJson as one line to the owner's report file while holding the static
 * ReportManager.reportLock. That lock and the shared reportAccessFile field are also used by the
 * other append tasks and the flush task, so their file access cannot interleave. Any handle left
 * open is closed and cleared first, and the file is then reopened in read-write mode at its end.
 */
package com.hpplay.lelink;

import java.io.IOException;
import java.io.RandomAccessFile;

final class AppendPendingRunnable implements Runnable {
    private ReportManager owner;

    AppendPendingRunnable(ReportManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ReportManager.reportLock.lock();
        if (this.owner.reportAccessFile != null) {
            try {
                this.owner.reportAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.owner.reportAccessFile = null;
        }
        try {
            this.owner.reportAccessFile = new RandomAccessFile(this.owner.reportFile, "rw");
            long ptr = this.owner.reportAccessFile.length();
            this.owner.reportAccessFile.seek(ptr);
            // An empty file gets the trimmed JSON alone, and a non-empty one gets a CRLF before
            // it, so lines are CRLF-separated with no separator at the start.
            if (ptr == 0) {
                this.owner.reportAccessFile.write(this.owner.eventJson.trim().getBytes());
            } else {
                this.owner.reportAccessFile.write(("\r\n" + this.owner.eventJson.trim()).getBytes());
            }
            this.owner.reportAccessFile.close();
            this.owner.reportAccessFile = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ReportManager.reportLock.unlock();
        }
    }
}
