/*
 * Runs on its own thread, started by LogUploader.queueLog, and appends LogUploader.pendingLog to
 * the receive log file. It creates the file if needed, takes logLock, closes any handle left in
 * LogUploader.logFile, and reopens the file for appending. An oversized file is deleted and
 * recreated empty first, so its earlier entries are dropped rather than trimmed. Nothing happens
 * while LogUploader.appContext is null.
 */
package com.hpplay.lelink;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class LogWriteTask implements Runnable {
    LogWriteTask() {
    }

    @Override
    public final void run() {
        if (LogUploader.appContext != null) {
            String pathOfFile = LogUploader.appContext.getFilesDir().getAbsoluteFile() + "/hppalyreceivelog.log";
            File ptrToLog = new File(pathOfFile);
            // A failure to create the file is ignored; opening a RandomAccessFile in "rw" mode
            // below also creates it.
            if (!ptrToLog.exists()) {
                try {
                    ptrToLog.createNewFile();
                } catch (IOException e) {
                }
            }
            // Passing true as the second argument limits read and write permission to the file's
            // owner.
            ptrToLog.setWritable(true, true);
            ptrToLog.setReadable(true, true);
            // Creation and permission changes happen before the lock is taken; the handle, the
            // size check and the write happen under it.
            LogUploader.logLock.lock();
            if (LogUploader.logFile != null) {
                try {
                    LogUploader.logFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUploader.logFile = null;
            }
            try {
                LogUploader.logFile = new RandomAccessFile(ptrToLog, "rw");
                // Start a fresh file once it grows past 512 KB
                if (LogUploader.logFile.length() > 524288 && ptrToLog.exists()) {
                    // The old handle is still open when the file is deleted, so it is closed and a
                    // new handle is opened on the new empty file.
                    ptrToLog.delete();
                    try {
                        ptrToLog.createNewFile();
                    } catch (IOException e) {
                    }
                    if (LogUploader.logFile != null) {
                        try {
                            LogUploader.logFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LogUploader.logFile = null;
                    }
                    LogUploader.logFile = new RandomAccessFile(ptrToLog, "rw");
                }
                long ptr = LogUploader.logFile.length();
                LogUploader.logFile.seek(ptr);
                // A CRLF is written only when the file already has content, so entries are
                // CRLF-separated with none at the start.
                if (ptr == 0) {
                    LogUploader.logFile.write(LogUploader.pendingLog.trim().getBytes());
                    LogUploader.logFile.close();
                } else {
                    LogUploader.logFile.write(("\r\n" + LogUploader.pendingLog.trim()).getBytes());
                    LogUploader.logFile.close();
                }
                LogUploader.logFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogUploader.logLock.unlock();
            }
        }
    }
}
