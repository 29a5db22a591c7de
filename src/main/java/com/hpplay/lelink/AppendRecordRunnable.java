/*
 * Appends the owner's errorJson to the owner's report file as one line, using the same locked
 * open-append-close sequence as the other append tasks. Because every writer takes
 * ReportManager.reportLock and nulls reportAccessFile after closing it, at most one handle to the
 * report file is open at a time through that field.
 */
package com.hpplay.lelink;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class AppendRecordRunnable implements Runnable {
    private ReportManager owner;

    AppendRecordRunnable(ReportManager owner) {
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
            // No CRLF is written before the first line of an empty file; every later line is
            // prefixed with one, so the file splits cleanly on CRLF.
            if (ptr == 0) {
                this.owner.reportAccessFile.write(this.owner.errorJson.trim().getBytes());
            } else {
                this.owner.reportAccessFile.write(("\r\n" + this.owner.errorJson.trim()).getBytes());
            }
            this.owner.reportAccessFile.close();
            this.owner.reportAccessFile = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ReportManager.reportLock.unlock();
        }
    }
}
