/*
 * Timer task that uploads the owner's report file as one JSON document and rewrites the file with
 * what must be kept. Under the static reportLock it reads the file, parses each CRLF-separated
 * line as a JSON object, wraps them in {"items": [...]} and sends that with owner.postReport. On
 * success the lines are blanked. Bytes past the length read at the start are then carried over,
 * the file is recreated, and the kept lines plus that tail are written back. The owner fields
 * failCount, sentCount, reportLines and lastData carry this state from step to step.
 */
package com.hpplay.lelink;

import android.util.Log;

import com.hpplay.happyplay.AppConfig;
import com.youku.util.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportFlushTask extends TimerTask {
    private ReportManager owner;

    ReportFlushTask(ReportManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Log.e("test", "66***********************thread id=" + Thread.currentThread().getId());
        ReportManager.reportLock.lock();
        if (this.owner.reportAccessFile != null) {
            try {
                this.owner.reportAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.owner.reportAccessFile = null;
        }
        // If the file cannot be opened, the lock is released and the task ends here without
        // posting the delayed handler message.
        try {
            this.owner.reportAccessFile = new RandomAccessFile(this.owner.reportFile, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ReportManager.reportLock.unlock();
            return;
        }
        try {
            // failCount keeps the byte length seen at read time; it is later used as the offset
            // where any newer bytes start.
            this.owner.failCount = (int) this.owner.reportAccessFile.length();
            // An empty file also ends the task early, without the delayed handler message.
            if (this.owner.failCount == 0) {
                Logger.log("MyDataReported", "None data Option Before,return");
                ReportManager.reportLock.unlock();
                return;
            }
            byte[] logbuf = new byte[((int) this.owner.reportAccessFile.length())];
            this.owner.reportAccessFile.readFully(logbuf);
            this.owner.reportAccessFile.close();
            this.owner.reportAccessFile = null;
            this.owner.logoutJson = null;
            // Splitting on CRLF matches what the append tasks write, for example "A\r\nB" gives
            // ["A", "B"].
            this.owner.reportLines = new String(logbuf).split("\r\n");
            int cou = 0;
            JSONArray reportDataArray = new JSONArray();
            for (int i = 0; i < this.owner.reportLines.length; i++) {
                try {
                    // Blank lines are skipped and a line that fails to parse is only logged, so
                    // one bad line does not stop the rest; cou keeps array indices dense, so lines
                    // valid, bad, valid fill indices 0 and 1.
                    if (!(this.owner.reportLines[i].trim().toString().equals("") || this.owner.reportLines[i].trim() == null)) {
                        JSONObject jsonData = new JSONObject(this.owner.reportLines[i].trim().toString());
                        int cou2 = cou + 1;
                        reportDataArray.put(cou, jsonData);
                        cou = cou2;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject itemsList = new JSONObject();
            try {
                itemsList.put("items", reportDataArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.owner.logoutJson = itemsList.toString();
            boolean post_result_new;
            if (AppConfig.buildType.equals("debuge")) {
                post_result_new = this.owner.postReport(AppConfig.host("happyplay_host_report", "http://203.0.113.10:8848"), this.owner.logoutJson);
            } else {
                post_result_new = this.owner.postReport(AppConfig.host("happyplay_host_report", "http://data.stats.example:8848"), this.owner.logoutJson);
            }
            // reporting holds the post result only until the blanking step, which resets it to
            // false.
            if (post_result_new) {
                this.owner.reporting = true;
            } else {
                this.owner.reporting = false;
            }
            // Uploaded lines are cleared so they are not written back
            if (this.owner.reporting) {
                // On success every line is blanked, including lines that failed to parse, so none
                // are written back; on failure all lines are kept.
                for (int i = 0; i < this.owner.reportLines.length; i++) {
                    this.owner.reportLines[i] = "";
                }
                this.owner.reporting = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Keep whatever was appended to the file while the upload was running
        if (this.owner.reportFile.exists()) {
            // lastData is reset so that a tail from an earlier run is not written again.
            this.owner.lastData = "";
            try {
                this.owner.reportAccessFile = new RandomAccessFile(this.owner.reportFile, "rw");
                this.owner.sentCount = (int) this.owner.reportAccessFile.length();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only bytes beyond failCount are read; for example, with failCount 300 and sentCount
            // 420, skipBytes(300) moves past the old data and the last 120 bytes go into lastData.
            if (this.owner.sentCount > this.owner.failCount) {
                try {
                    byte[] tmpbuf = new byte[(this.owner.sentCount - this.owner.failCount)];
                    this.owner.reportAccessFile.skipBytes(this.owner.failCount);
                    this.owner.reportAccessFile.readFully(tmpbuf);
                    this.owner.reportAccessFile.close();
                    this.owner.reportAccessFile = null;
                    this.owner.lastData = new String(tmpbuf);
                    Log.e("MyDataReported", "tmpbuf=" + this.owner.lastData.trim());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The handle is closed whichever path ran, before the file is deleted and recreated
            // empty.
            if (this.owner.reportAccessFile != null) {
                try {
                    this.owner.reportAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.owner.reportAccessFile = null;
            }
            this.owner.reportFile.delete();
            try {
                this.owner.reportFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            this.owner.reportAccessFile = new RandomAccessFile(this.owner.reportFile, "rw");
            for (int i2 = 0; i2 < this.owner.reportLines.length; i2++) {
                if (!(this.owner.reportLines[i2].equals("") || this.owner.reportLines[i2] == null)) {
                    // Only index 0 checks the file length to decide on a leading CRLF; any later
                    // non-blank line is always written with a CRLF prefix.
                    if (i2 == 0) {
                        if (this.owner.reportAccessFile.length() == 0) {
                            this.owner.reportAccessFile.write(this.owner.reportLines[i2].trim().getBytes());
                        } else {
                            this.owner.reportAccessFile.write(("\r\n" + this.owner.reportLines[i2].trim()).getBytes());
                        }
                    } else {
                        this.owner.reportAccessFile.write(("\r\n" + this.owner.reportLines[i2].trim()).getBytes());
                    }
                }
            }
            // The carried tail is written last, after the kept lines, with a CRLF before it.
            if (!(this.owner.lastData.equals("") || this.owner.lastData == null)) {
                this.owner.reportAccessFile.write(("\r\n" + this.owner.lastData.trim()).getBytes());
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
        // Reached only when the task runs to the end; the message is posted after the lock has
        // been released.
        this.owner.handler.sendEmptyMessageDelayed(100, 2000);
    }
}
