/*
 * Callbacks that DownloadManager sends for a task. It keeps at most one listener per task key and
 * maps worker events onto these methods.
 */
package com.tv.download;

/**
 * 下载回调
 */
public interface DownloadListener {
    
    void onDownloadStart();
    
    void onDownloadProgress(int progress, int maxProgress);

    void onDownloadError(int errno, String path);
    
    void onDownloadConnected(String path);
    
    void onDownloadReset(String path);

    void onDownloadComplete(String path);
    
    void onDownloadCanceled(String path);

}
