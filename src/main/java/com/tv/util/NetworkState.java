/*
 * Returns 0 when a network is connected and -1 otherwise. It scans all networks first and falls
 * back to the active network only when none reports CONNECTED.
 */
package com.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youku.util.log.Logger;

public class NetworkState {
    public static int getNetworkState(Context context) {
        // -1 also covers a missing ConnectivityManager.
        int result = -1;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null == cm) {
            Logger.d("NetWorkState", "Unavailabel");
            result = -1;
        } else {
            try {
                NetworkInfo[] tempInfo = cm.getAllNetworkInfo();

                if(tempInfo != null) {
                    for(int i = 0; i < tempInfo.length; ++i) {
                        // The first connected entry returns at once and skips the active-network
                        // check.
                        if(tempInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            Logger.d("NetWorkState", "Availabel");
                            result = 0;
                            return result;
                        }

                    }
                }
            } catch (Exception e) {
            }

            // Exceptions from either query are ignored, so a failure leaves -1 unless the other
            // query finds a connection.
            try {
                NetworkInfo tempInfo = cm.getActiveNetworkInfo();
                if(tempInfo != null && tempInfo.isConnected()) {
                    result = 0;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
