/*
 * Lazily created process-wide singleton that carries the player's broadcast helper and the extra
 * parameter map. init must be called before getInstance returns anything but null. Repeated init
 * calls keep the first instance and the context it was given.
 */
package com.youku.tv.player.broadcast;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class PlayerManager extends PlayerBaseContext {
    private final static String TAG = PlayerManager.class.getSimpleName();
    private static PlayerManager instance;

    private PlayerManager(Context ctx) {
        super(ctx);
        Log.e(TAG," %%%%jdx .....33333");
    }

    public void setExtraParams(HashMap<String, String> params){
        // The stored map is replaced by reference; the previous map is discarded.
        extraParams = params;
        Log.e(TAG,"jdx, appExtraParams : "+params.toString());
    }

    public static void init(Context ctx) {
        Log.e(TAG,  " %%%%jdx .....1111");
        // The unsynchronized check skips locking once the instance exists. createInstance checks
        // again under the lock, so two racing callers still create only one instance.
        if (instance == null) {
            Log.e(TAG," %%%%jdx .....22222");
            createInstance(ctx);
        }
    }

    private static synchronized void createInstance(Context ctx) {
        if (instance == null) {
            instance = new PlayerManager(ctx);
        }
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    public void release() {

    }

}
