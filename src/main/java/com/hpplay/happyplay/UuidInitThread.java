/*
 * Sets up the value handed to jdns when getFun110 reports 0 or -1, holding uuidBusy true for the
 * run and clearing it on each return. It reuses a usable saved value, or fetches one with
 * getFun130 and saves it. If IsHappyPlay then fails, it stores the fixed reset value, writes
 * happyplay.dat from configKeyBytes and checks again, so the next run fetches a fresh value.
 */
package com.hpplay.happyplay;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class UuidInitThread extends Thread {
    private ServiceHandler handler;

    UuidInitThread(ServiceHandler serviceHandler) {
        super();
        this.handler = serviceHandler;
    }

    @Override
    public final void run() {
        handler.service.uuidBusy = true;
        int fun110 = handler.service.jdns.getFun110();
        // Any other getFun110 result skips all work and only clears uuidBusy.
        if (fun110 == 0 || fun110 == -1) {
            String value = handler.service.prefs.getString(
                    "happyplay_uuid", "none");
            String uuid;
            // The reset string counts as no value, so a run after a failed check fetches a new
            // value instead of reusing it.
            if (!value.equals("none") && !value.equals("1e:08:64:9a:c8:0d000000000000088")) {
                // The empty-bodied loop pads with zeros until the length is at least 32, and the
                // cut below trims the result to exactly 32.
                for (uuid = value; uuid.length() < 32; uuid = uuid + "00000000000000000000000000000000") {
                }
                if (uuid.length() > 32) {
                    uuid = uuid.substring(0, 32);
                }
                // A reused value is not written back to preferences; only a freshly fetched one is
                // committed below.
                handler.service.jdns.setFun131(uuid, handler.service.filesDir);
            } else {
                uuid = handler.service.jdns.getFun130();
                if (uuid == null) {
                    handler.service.uuidBusy = false;
                    return;
                }

                if (!handler.service.jdns.getFun120()) {
                    File oldFile = new File(handler.service.filesDir + "/happyplay.dat");
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                }

                while (uuid.length() < 32) {
                    uuid = uuid + "00000000000000000000000000000000";
                }

                if (uuid.length() > 32) {
                    uuid = uuid.substring(0, 32);
                }

                handler.service.jdns.setFun131(uuid, handler.service.filesDir);
                SharedPreferences.Editor editor = handler.service.prefs.edit();
                editor.putString("happyplay_uuid", uuid);
                editor.commit();
            }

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
                value = value.toUpperCase().replace(":", "");
            }

            File datFile = new File(handler.service.filesDir + "/happyplay.dat");
            if (datFile.exists()) {
                datFile.delete();
            }

            if (handler.service.jdns.IsHappyPlay(value)) {
                Log.i("Daemon", "Got New Key,The Next Time You Start Force!");
                handler.service.lastNetworkType = handler.service.jdns.getFun1();
                // With a network type of 0 or below, IsHappyPlay(null) is called and the run falls
                // through to the reset below; only a positive type is kept, and it ends the run.
                if (handler.service.lastNetworkType <= 0) {
                    handler.service.jdns.IsHappyPlay((String) null);
                }

                if (handler.service.lastNetworkType > 0) {
                    handler.service.playerConfig.networkType = handler.service.lastNetworkType;
                    handler.service.uuidBusy = false;
                    return;
                }
            }

            Log.i("Daemon", "Reset Key");
            SharedPreferences.Editor resetEditor = handler.service.prefs.edit();
            resetEditor.putString("happyplay_uuid", "1e:08:64:9a:c8:0d000000000000088");
            resetEditor.commit();
            handler.service.jdns.setFun131("1e:08:64:9a:c8:0d000000000000088", handler.service.filesDir);
            datFile = new File(handler.service.filesDir + "/happyplay.dat");
            if (!datFile.exists()) {
                try {
                    datFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The first 512 bytes of configKeyBytes overwrite the start of happyplay.dat.
                RandomAccessFile output = new RandomAccessFile(datFile, "rw");
                output.write(handler.service.configKeyBytes, 0, 512);
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This last check with null copies whatever network type getFun1 now reports, even 0
            // or below, into playerConfig.
            handler.service.jdns.IsHappyPlay((String) null);
            handler.service.lastNetworkType = handler.service.jdns.getFun1();
            handler.service.playerConfig.networkType = handler.service.lastNetworkType;
        }

        handler.service.uuidBusy = false;
    }
}
