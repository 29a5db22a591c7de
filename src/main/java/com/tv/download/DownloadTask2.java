package com.tv.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tv.util.FileUtils;
import com.youku.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipException;

public class DownloadTask2 {
    private static final String TAG = DownloadTask2.class.getSimpleName();
    private long lastActiveTime = 0;
    private boolean running;
    /**
     * Atomic because it is set on the main thread by the watchdog or a caller and read by the
     * worker loop.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Holds the server's content length, or -1 when the server sends none.
     */
    private int totalBytes;
    private int downloadedBytes;
    // Cancels the download when no progress has been reported for 30 seconds
    private Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Example: if the last progress was at time t, checks every 5 s keep reposting
                // until one lands after t+30000 ms, so a stall is acted on 30 to 35 s after the
                // last message.
                if (lastActiveTime + 30000 < System.currentTimeMillis()) {
                    cancel();
                } else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 5000);
                }

            }
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleStatus(msg);
                    break;

                case 1:
                    notifyProgress(msg);
                    break;

                case 2:
                    notifyError(msg);
                    break;
            }
        }
    };
    private DownloadTask params;
    private DownloadListener listener;

    public DownloadTask2(DownloadTask task, DownloadListener listener) {
        this.params = task;
        this.listener = listener;
    }

    /**
     * Returns at once; the work runs on a new thread.
     */
    public void start2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startTask();
            }
        }).start();
    }

    private void startTask() {
        Logger.debug(TAG, "onStart");

        // Missing-URL (4) and missing-path (3) errors are sent before running is set, so such a
        // task can be started again.
        if (TextUtils.isEmpty(params.getUrl())) {
            sendStatus(2, 4);
        } else if (TextUtils.isEmpty(params.getPath())) {
            sendStatus(2, 3);
        } else if (running) {
            Logger.debug(TAG, "downloader has started");
        } else {
            running = true;

            File file = new File(params.getPath());
            // An existing file with a matching MD5 counts as complete without downloading. Without
            // an MD5 there is nothing to compare against, so the file is deleted and fetched
            // again.
            if (file != null && file.exists()) {
                if (!TextUtils.isEmpty(params.getMd5())
                        && isFileValid()) {
                    Logger.debug(TAG, "start download ,file exists");
                    sendStatus(0, 2);
                    return;
                }

                FileUtils.deleteFile(file);
            }

            sendStatus(0, 1);
            download();
        }
    }

    private void download() {
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile raf = null;

        try {
            String url = params.getUrl();
            String path = params.getPath();

            if (!url.startsWith("file://")) {
                URL conUrl = new URL(url);

                connection = (HttpURLConnection) conUrl.openConnection();
                connection.setConnectTimeout(20 * 1000);
                // Connecting may take up to 20 s, and a single read may block for up to 30
                // minutes.
                connection.setReadTimeout(30 * 60 * 1000);
                totalBytes = connection.getContentLength();
                in = connection.getInputStream();
            } else {
                File file = new File(url.substring("file://".length()));
                totalBytes = (int) file.length();
                in = new FileInputStream(file);
            }

            Logger.debug(TAG, "file size: " + totalBytes);

            if (in != null) {
                int index = path.lastIndexOf(File.separator);
                // An index of 0 or -1 means there is no directory part before the file name to
                // check, which is reported as error 8.
                if (index > 0) {
                    String dir = path.substring(0, index);
                    long available = FileUtils.getAvailableSpace(dir);
                    Logger.debug(TAG, "start download: available space is " + available
                            + " ;file length is " + totalBytes + " ;dir is " + dir);
                    // When totalBytes is -1 this check passes whenever the free space is not
                    // negative; otherwise too little space gives error 7.
                    if (available > totalBytes) {
                        // Mode "rwd" writes each block through to storage, and seek(0) overwrites
                        // from the start.
                        raf = new RandomAccessFile(path, "rwd");
                        raf.seek(0);

                        byte[] buffer = new byte[4096];
                        int length, count = 0;
                        while ((length = in.read(buffer)) != -1) {
                            raf.write(buffer, 0, length);
                            downloadedBytes += length;

                            // Stops as soon as the declared length is reached, even if the stream
                            // has more; with an unknown length of -1 the loop reads to the end of
                            // the stream.
                            if (totalBytes > 0 && downloadedBytes >= totalBytes) {
                                break;
                            }

                            // Progress is posted every 100 reads, at most about 400 KB apart with
                            // this buffer, and each post also pushes back the watchdog.
                            if (++count % 100 == 0) {
                                sendStatus(1, downloadedBytes);
                            }

                            // Cancellation is only seen between reads, so a read that blocks
                            // delays it.
                            if (cancelled.get()) {
                                break;
                            }
                        }

                        if (cancelled.get()) {
                            sendStatus(0, 3);
                        } else if ((downloadedBytes >= totalBytes && totalBytes > 0) || totalBytes < 0) {
                            if (isFileValid()) {
                                sendStatus(0, 2);
                            } else {
                                sendStatus(2, 1);
                            }
                        } else {
                            sendStatus(2, 2);
                        }
                    } else {
                        sendStatus(2, 7);
                    }
                } else {
                    sendStatus(2, 8);
                }
            } else {
                sendStatus(2, 2);
            }
        } catch (Exception e) {
            Logger.info(TAG, "DownloadThread Exception : ", e);
            sendStatus(2, 2);
        } finally {
            FileUtils.closeQuietly(raf);
            FileUtils.closeQuietly(in);
            FileUtils.disconnectQuietly(connection);
        }
    }

    /**
     * Only raises the flag; the worker then stops and reports status 3 through the handler.
     */
    public void cancel() {
        cancelled.set(true);
    }

    // what: 0 status (arg1: 1 started, 2 completed, 3 cancelled),
    // 1 progress (arg1: downloaded bytes), 2 error (arg1: error code)
    private void sendStatus(int what, int error) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = error;
        msg.sendToTarget();
    }

    private void handleStatus(Message msg) {
        switch (msg.arg1) {
            case 1:
                notifyStarted();
                break;

            case 2:
                notifyCompleted();
                break;

            case 3:
                notifyCancelled();
                break;
        }
    }

    private void notifyCancelled() {
        running = false;

        if (listener != null) {
            listener.onDownloadCancelled(params.getKey(), params.getPath());
        }
    }

    private void notifyCompleted() {
        running = false;

        if (listener != null) {
            listener.onDownloadCompleted(params.getKey(), params.getPath());
        }

        // onDownloadCompleted always comes first. onTaskFinished follows either here or from
        // UnzipTask, in which case it carries the unzipped path.
        if (needsUnzip()) {
            new UnzipTask(params.getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (listener != null) {
                listener.onTaskFinished(params.getKey(), params.getPath());
            }
        }
    }

    private void notifyStarted() {
        running = true;
        // Starting the clock here gives the transfer 30 s to post its first progress message.
        lastActiveTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onDownloadStarted(params.getKey());
        }

        // Removing the callback first keeps a single watchdog chain if the task is started again.
        handler.removeCallbacks(watchdog);
        handler.postDelayed(watchdog, 5000);
    }

    private void notifyProgress(Message msg) {
        lastActiveTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onDownloadProgress(params.getKey(), msg.arg1, totalBytes);
        }
    }

    private void notifyError(Message msg) {
        running = false;

        if (listener != null) {
            listener.onDownloadError(params.getKey(), msg.arg1, params.getPath());
        }
    }

    public boolean needsUnzip() {
        return params.isNeedUnzip();
    }

    private boolean isFileValid() {
        // With no MD5, every file counts as valid; otherwise the hashes are compared ignoring
        // case.
        return TextUtils.isEmpty(params.getMd5())
                || FileUtils.getFileMd5(new File(params.getPath())).equalsIgnoreCase(params.getMd5());
    }

    public int getProgress() {
        // Example: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50, because multiplying
        // first keeps integer division from rounding down to 0. An unknown length reports 0.
        return totalBytes > 0 ? downloadedBytes * 100 / totalBytes : 0;
    }

    private class UnzipTask extends AsyncTask<Void, Void, Boolean> {

        private String zipPath;
        private String unzippedPath;

        public UnzipTask(String path) {
            this.zipPath = path;
        }

        protected Boolean doInBackground(Void... params) {
            // The file is extracted into the zip's own directory, so a path with no separator
            // fails at once.
            int index = zipPath.lastIndexOf(File.separator);
            Logger.info(TAG, "validate mPath");
            if (index < 0) {
                return false;
            }

            boolean result = false;
            try {
                Logger.info(TAG, "Start to unzip file: " + zipPath);
                unzippedPath = FileUtils.unzipFirstEntry(new File(zipPath), zipPath.substring(0, index));
                result = !TextUtils.isEmpty(unzippedPath);
            } catch (ZipException zipException) {
                zipException.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                Logger.info(TAG, "unzip result: " + result + " file path is " + unzippedPath);
                if (result) {
                    listener.onUnzipCompleted(DownloadTask2.this.params.getKey(), unzippedPath);
                    listener.onTaskFinished(DownloadTask2.this.params.getKey(), unzippedPath);
                } else {
                    // A failed unzip is reported as error 5 with the zip path, and onTaskFinished
                    // is not called.
                    listener.onDownloadError(DownloadTask2.this.params.getKey(), 5, zipPath);
                }
            }
        }
    }

    interface DownloadListener {
        void onDownloadStarted(String key);

        void onDownloadProgress(String key, int downloadedBytes, int totalBytes);

        void onDownloadCompleted(String key, String path);

        void onUnzipCompleted(String key, String path);

        void onTaskFinished(String key, String path);

        void onDownloadCancelled(String key, String path);

        void onDownloadError(String key, int errorCode, String filePath);
    }
}
