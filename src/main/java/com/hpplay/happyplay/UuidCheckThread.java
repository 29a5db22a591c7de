/*
 * Makes one attempt to set up the 32-character value that jdns checks. It takes a saved or freshly
 * fetched value, pads or cuts it to 32 characters and hands it to jdns, then calls IsHappyPlay
 * with the gateway's MAC read from the ARP table. On success it starts jmdnsHelper and calls
 * registerBonjour; otherwise it reposts message 25 on serverHandler with a delay, for at most ten
 * attempts counted in retryAttempts.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import android.content.SharedPreferences;

import java.io.File;

final class UuidCheckThread extends Thread {
    private ServiceHandler handler;

    UuidCheckThread(ServiceHandler serviceHandler) {
        super();
        this.handler = serviceHandler;
    }

    @Override
    public final void run() {
        // When getFun120 is false and no network interface is flagged, nothing is tried now:
        // message 34 is posted for 100 ms later and message 25 for 5 s later.
        if (!handler.service.jdns.getFun120() && !handler.service.useWlan && !handler.service.useEth) {
            handler.service.serverHandler.sendEmptyMessageDelayed(34, 100L);
            handler.service.serverHandler.sendEmptyMessageDelayed(25, 5000L);
        } else {
            String savedUuid = handler.service.prefs.getString("happyplay_uuid", "none");
            String value;
            if (savedUuid.equals("none")) {
                value = handler.service.jdns.getFun130();
                if (value == null) {
                    handler.service.serverHandler.sendEmptyMessageDelayed(25, 5000L);
                    return;
                }

                if (!handler.service.jdns.getFun120()) {
                    File oldFile = new File(handler.service.filesDir + "/happyplay.dat");
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                }

                // Appending 32 zeros at a time and then cutting keeps exactly 32 characters: a
                // 12-character value grows to 44 and is cut to itself plus 20 zeros, while a
                // longer value just loses its tail.
                while (value.length() < 32) {
                    value = value + "00000000000000000000000000000000";
                }

                if (value.length() > 32) {
                    value = value.substring(0, 32);
                }

                handler.service.jdns.setFun131(value, handler.service.filesDir);
                SharedPreferences.Editor editor = handler.service.prefs.edit();
                editor.putString("happyplay_uuid", value);
                editor.commit();
            } else {
                value = savedUuid;
                while (value.length() < 32) {
                    value = value + "00000000000000000000000000000000";
                }

                if (value.length() > 32) {
                    value = value.substring(0, 32);
                }

                handler.service.jdns.setFun131(value, handler.service.filesDir);
            }

            // The count rises on every attempt that gets this far, and the retry branches below
            // stop posting once it reaches 10.
            handler.service.retryAttempts++;
            if (handler.service.useWlan) {
                value = daemonService.getGatewayIp("wlan0");
            } else if (handler.service.useEth) {
                value = daemonService.getGatewayIp("eth0");
            } else {
                value = null;
            }

            value = daemonService.getMacFromArp(value);
            if (value != null) {
                // The MAC is turned into uppercase with colons removed, so "ab:cd" becomes "ABCD";
                // a null from the lookup is passed on as null.
                value = value.toUpperCase().replace(":", "");
            }

            File datFile = new File(handler.service.filesDir + "/happyplay.dat");
            if (datFile.exists()) {
                datFile.delete();
            }

            if (handler.service.jdns.IsHappyPlay(value)) {
                handler.service.lastNetworkType = handler.service.jdns.getFun1();
                handler.service.playerConfig.networkType = handler.service.lastNetworkType;
                // If IsHappyPlay is true but getFun1 gives 0 or below, the check is retried after
                // 10 s; after ten attempts it only logs.
                if (handler.service.lastNetworkType <= 0 && handler.service.retryAttempts < 10) {
                    handler.service.serverHandler.sendEmptyMessageDelayed(25, 10000L);
                } else if (handler.service.lastNetworkType > 0) {
                    if (handler.service.serverNotify) {
                        handler.service.serverHandler.sendEmptyMessageDelayed(28, 1000L);
                    }

                    Logger.i("Daemon", "Use Client Bonjour");
                    if (!handler.service.jmdnsHelper.isRunning()) {
                        handler.service.jmdnsHelper.start();
                    }

                    handler.service.registerBonjour();
                } else {
                    Logger.i("Daemon", "Try Connect Server Timeout ");
                }
            } else if (!handler.service.checkNetwork()) {
                if (handler.service.retryAttempts < 10) {
                    handler.service.serverHandler.sendEmptyMessageDelayed(25, 20000L);
                }
            } else if (handler.service.retryAttempts < 10) {
                handler.service.serverHandler.sendEmptyMessageDelayed(25, 20000L);
            }
        }

    }
}
