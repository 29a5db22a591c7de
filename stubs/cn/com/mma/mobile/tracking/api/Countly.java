/*
 * Stand-in for Countly of the MMA ad-monitoring SDK (cn.com.mma.mobile.tracking), which is not served.
 * Ad tracking is not rebuilt: it keeps the configuration it is given and counts the exposures reported
 * after init, sending nothing.
 */
package cn.com.mma.mobile.tracking.api;

import android.content.Context;
import android.util.Log;

public class Countly {

    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();

    private Context context;
    private String configUrl;
    private boolean logState;
    private int exposures;

    private Countly() {
    }

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and the URL of the SDK's configuration. */
    public synchronized void init(Context context, String configUrl) {
        this.context = context == null ? null : context.getApplicationContext();
        this.configUrl = configUrl;
    }

    public synchronized void setLogState(boolean logState) {
        this.logState = logState;
    }

    /** Takes note of an exposure of the ad behind the given monitoring URL; ignored before init. */
    public synchronized void onExpose(String url) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        exposures++;
        if (logState) {
            Log.d(TAG, "onExpose #" + exposures + ": " + url);
        }
    }
}
