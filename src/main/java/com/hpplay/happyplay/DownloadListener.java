package com.hpplay.happyplay;

/**
 * Callback type JDNS.setCallback takes; JDNS keeps no listener, so nothing is called on it.
 */
public interface DownloadListener {
}
