/*
 * Holds one app-wide MultiScreenProxy that forwards play, pause, seek, stop and position queries
 * to whichever MediaPlayerProxy was registered last. Every call first checks that a player is
 * registered and swallows any exception it throws, so callers never see a failure. When there is
 * no player or a call fails, the queries return 0 or false. release stops the player and forgets
 * it, and later calls do nothing until a new player is registered. The StateCallback is only
 * stored and handed back here; nothing in this class calls onPlayStop.
 */
package com.tv.multiscreen2;

import com.youku.util.log.Logger;

public class MultiScreenProxy {

    private static final String TAG = "MultiScreenProxy";

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final MultiScreenProxy instance = new MultiScreenProxy();
    private StateCallback callback;
    private MediaPlayerProxy mediaPlayerProxy;

    /**
     * 状态回调
     */
    public interface StateCallback {
        void onPlayStop();
    }

    private MultiScreenProxy() {
    }

    public static MultiScreenProxy getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier player without stopping it; passing null unregisters the current one.
     */
    public void registerMediaPlayerProxy(MediaPlayerProxy mediaPlayer) {
        Logger.i(TAG, "registerMediaPlayerProxy, proxy = " + mediaPlayer);
        mediaPlayerProxy = mediaPlayer;
    }

    public void release() {
        Logger.i(TAG, "mediaPlayerProxy = " + mediaPlayerProxy);
        if (mediaPlayerProxy != null) {
            try {
                mediaPlayerProxy.stop();
                // The reference is cleared only after stop returns. If stop throws, the reference
                // stays set and a later release tries again.
                mediaPlayerProxy = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void play() {
        if (mediaPlayerProxy != null) {
            try {
                mediaPlayerProxy.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseProxy() {
        if (mediaPlayerProxy != null) {
            try {
                mediaPlayerProxy.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(int seekTime) {
        if (mediaPlayerProxy != null) {
            try {
                mediaPlayerProxy.seekTo(seekTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getCurrentPosition() {
        Logger.i(TAG, "getCurrentPostition = " + mediaPlayerProxy);
        if (mediaPlayerProxy != null) {
            try {
                return mediaPlayerProxy.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when the player throws, so 0 can mean no player, a failed call or a real
        // position of zero.
        return 0;
    }

    public int getDuration() {
        if (mediaPlayerProxy != null) {
            try {
                return mediaPlayerProxy.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Negates isPlaying, so a stopped or not yet started player counts as paused. Having no
     * player, or a player that throws, reports false.
     */
    public boolean isPaused() {
        if (mediaPlayerProxy != null) {
            try {
                return !mediaPlayerProxy.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public StateCallback getCallback() {
        return callback;
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

}
