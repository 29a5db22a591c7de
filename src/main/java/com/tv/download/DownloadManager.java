/*
 * A single process-wide manager that keeps one worker per task key, which is the URL, and one
 * listener for that key, in two maps. startDownload returns the existing worker or creates one
 * wired to the shared callback. It does not start the worker; the caller calls start2. The
 * callback looks up the listener by key when each event arrives, so a replaced listener receives
 * the later events. Each terminal event (finished, error, cancelled) removes both map entries for
 * its key.
 */
package com.tv.download;

import android.content.Context;
import android.text.TextUtils;

import com.tv.BaseApplication;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    private static DownloadManager instance = null;

    /**
     * Keyed by DownloadTask.getKey(), which returns the URL, so a second request for the same URL
     * finds the running worker.
     */
    private Map<String, DownloadTask2> workers = new HashMap<String, DownloadTask2>();
    /**
     * At most one listener per key; put replaces the earlier one, so only the most recent caller
     * is notified.
     */
    private Map<String, DownloadListener> listeners = new HashMap<String, DownloadListener>();

    private Context context;

    /**
     * Turns worker events into listener calls. onDownloadCompleted is sent as onDownloadConnected,
     * and onUnzipCompleted as onDownloadReset.
     */
    private DownloadTask2.DownloadListener workerCallback = new DownloadTask2.DownloadListener() {

        @Override
        public void onDownloadStarted(String key) {
            DownloadListener listener = getListener(key);
            if (listener != null) {
                listener.onDownloadStart();
            }
        }

        @Override
        public void onDownloadProgress(String key, int progress, int maxProgress) {
            DownloadListener listener = getListener(key);
            if (listener != null) {
                listener.onDownloadProgress(progress, maxProgress);
            }
        }

        @Override
        public void onDownloadCompleted(String key, String path) {
            DownloadListener listener = getListener(key);
            if (listener != null) {
                listener.onDownloadConnected(path);
            }
        }

        @Override
        public void onUnzipCompleted(String key, String path) {
            DownloadListener listener = getListener(key);
            if (listener != null) {
                listener.onDownloadReset(path);
            }
        }

        @Override
        public void onTaskFinished(String key, String path) {
            DownloadListener listener = getListener(key);
            if (listener != null) {
                listener.onDownloadComplete(path);
            }
            // The entries are removed after notifying, so a later startDownload for the same URL
            // creates a fresh worker.
            removeTask(key);
        }

        @Override
        public void onDownloadError(String key, int errno, String path) {
            DownloadListener listener = getListener(key);
            if (listener != null) {
                listener.onDownloadError(errno, path);
            }
            removeTask(key);
        }

        @Override
        public void onDownloadCancelled(String key, String path) {
            DownloadListener listener = getListener(key);
            if (listener != null) {
                listener.onDownloadCanceled(path);
            }
            removeTask(key);
        }
    };

    private DownloadManager() {
        this.context = BaseApplication.appContext;
    }

    /**
     * Created on the first call, and the application context is read from BaseApplication at that
     * moment.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadTask2 startDownload(DownloadTask task, DownloadListener listener) {
        DownloadTask2 worker = null;
        // An invalid task (empty URL or path) gets no worker. The listener receives error 6 with a
        // null path, and null is returned.
        if (task != null && task.isValid()) {
            worker = workers.get(task.getKey());
            if (worker != null) {
                Logger.debug(TAG, "download task has existed!");
                // A null listener keeps the one already registered for this key; a non-null one
                // replaces it.
                if (listener != null) {
                    listeners.put(task.getKey(), listener);
                }
            } else {
                worker = new DownloadTask2(task, workerCallback);
                workers.put(task.getKey(), worker);
                if (listener != null) {
                    listeners.put(task.getKey(), listener);
                }
            }
        } else {
            Logger.debug(TAG, "apk download request is not validate");
            if (listener != null) {
                // 6: invalid download request
                listener.onDownloadError(6, null);
            }
        }
        return worker;
    }

    private DownloadListener getListener(String key) {
        return listeners.get(key);
    }

    /**
     * Both maps are cleared for the key; an unknown key leaves them unchanged.
     */
    public void removeTask(String key) {
        workers.remove(key);
        listeners.remove(key);
    }

    /**
     * An empty or null key returns null without a map lookup.
     */
    public DownloadTask2 getWorker(String key) {
        return (TextUtils.isEmpty(key) ? null : workers.get(key));
    }

}
