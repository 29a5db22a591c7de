/*
 * A download request holding the source URL, local target path, checksum, display name and two
 * after-download flags. It can only be built through Builder, since the constructor is private.
 * getKey returns the URL, so DownloadManager treats tasks with the same URL as one download.
 * isValid requires a non-empty URL and path.
 */
package com.tv.download;

import android.text.TextUtils;

import com.youku.util.log.Logger;

/**
 * 下载请求
 */
public class DownloadTask {

    private static final String TAG = DownloadTask.class.getSimpleName();

    private String md5;
    private String url;
    private String path;
    private String name;
    private boolean needUnzip;
    private boolean needLaunch;

    private DownloadTask() {

    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isNeedUnzip() {
        return needUnzip;
    }

    public boolean isNeedLaunch() {
        return needLaunch;
    }

    /**
     * The key is the URL alone, so tasks that differ only in path or flags still map to the same
     * worker.
     */
    public String getKey() {
        return url;
    }

    /**
     * The URL is checked first, so a task missing both URL and path logs only the URL message.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(url)) {
            Logger.debug(TAG, "download url is empty");
            return false;
        } else if (TextUtils.isEmpty(path)) {
            Logger.debug(TAG, "local path is empty");
            return false;
        }
        return true;
    }

    public static class Builder {
        private DownloadTask task;

        public Builder() {
            task = new DownloadTask();
        }

        public Builder setMd5(String md5) {
            task.md5 = md5;
            return this;
        }

        public Builder setUrl(String url) {
            task.url = url;
            return this;
        }

        public Builder setPath(String path) {
            task.path = path;
            return this;
        }

        public Builder setName(String name) {
            task.name = name;
            return this;
        }

        public Builder setNeedUnzip(boolean needUnzip) {
            task.needUnzip = needUnzip;
            return this;
        }

        public Builder setNeedLaunch(boolean needLaunch) {
            task.needLaunch = needLaunch;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters called on the builder afterwards
         * also change tasks already returned.
         */
        public DownloadTask build() {
            return task;
        }
    }
}
