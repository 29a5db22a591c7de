/*
 * Connects a casting receiver library to the app's own player. The constructor builds one AllCast
 * instance and wires it to an iControl listener, and the library then calls that listener as
 * remote senders push media. Video URLs launch a full-screen player activity and photos launch a
 * photo activity. Transport commands (pause, stop, seek) go to MultiScreenProxy and also out as
 * app broadcasts. The listener stores the session id, sender callback and cast type in shared
 * fields, which the proxy's stop callback later reads to broadcast a stopped status.
 */
package com.tv.multiscreen;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hpplay.happyplay.AllCast;
import com.hpplay.happyplay.OnAirPlayEventListener;
import com.hpplay.happyplay.iControl;
import com.tv.BaseApplication;
import com.tv.ShowMultiScreenPhotoActivity;
import com.tv.config.AppSettings;
import com.tv.config.R;
import com.tv.multiscreen2.MultiScreenProxy;
import com.youku.util.log.Logger;
import com.youku.tv.player.mode.settings.Settings;

public class MultiScreenManager {
    private static final String TAG = MultiScreenManager.class.getSimpleName();
    private Context context;
    private AllCast allCast;
    private OnAirPlayEventListener eventListener;
    private String sessionId;
    /**
     * Cleared on every non-empty setVideoUrl; while true, the proxy stop callback sends no status
     * broadcast, and nothing in this class ever sets it to true.
     */
    private boolean skipStopBroadcast;
    private AudioManager audioManager;
    /**
     * Cast type from the last non-empty setVideoUrl; only the exact value "AIRPLAY" selects the
     * AirPlay status action, and any other value, including null before any video was cast,
     * selects the DLNA one.
     */
    private String currentType;

    /**
     * The proxy callback is installed after initAllCast, so library events and proxy stops share
     * the same sessionId and currentType fields; the elapsed setup time is logged at the end.
     */
    public MultiScreenManager(Context context) {
        long start = System.currentTimeMillis();
        this.context = context;
        initAllCast(context);
        MultiScreenProxy.getInstance().setCallback(new MultiScreenProxy.StateCallback() {
            @Override
            public void onPlayStop() {
                // Reports the stop under the session id stored by the latest setVideoUrl, which is
                // still null if no video has been cast yet.
                if (!skipStopBroadcast) {
                    Logger.debug(TAG, "onPlayStop, mCurrentType:"+currentType);
                    Intent broadcast ;
                    if ("AIRPLAY".equals(currentType)) {
                        broadcast = new Intent("com.hpplaysdk.happyplay.QUERY_AIRPLAY_STATUS");
                    } else {
                        broadcast = new Intent("com.hpplaysdk.happyplay.QUERY_DLNA_STATUS");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("STATUS", "stopped");
                    bundle.putString("REASON", "stopped");
                    bundle.putString("SESSIONID", sessionId);
                    broadcast.putExtras(bundle);
                    context.sendBroadcast(broadcast);
                }
            }
        });
        Logger.debug(TAG, "init multiscreenManager:"+(System.currentTimeMillis()-start));
    }

    private void initAllCast(Context context) {
        // The guard makes repeated calls no-ops; the constructor is the only caller, so each
        // manager configures the library once.
        if (allCast == null) {
            Logger.info(TAG, "### mAllCast is null");
            allCast = new AllCast(context, controlListener);
            // getDlnaName is evaluated twice here, once for the call and once for the log, and
            // each evaluation reads the preference again.
            boolean setName = allCast.setDeviceName(getDlnaName(), true);
            Logger.info(TAG, "setDeviceName:" + getDlnaName() + "; result:" + setName);
            try {
                // Any failure leaves audioManager null, and setVolume and setMute then return
                // without doing anything.
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            } catch (Throwable e) {
                Logger.error(TAG, "get audioManager service error:" + e);
            }
            allCast.setAllCastDebug(false); //allcast调试和打印日志的开关
            allCast.setAirPlayPassword(""); //设置airplay需要校验的密码
            allCast.setScreenCodeAuthorizedMode(false);//授权模式,false为无需授权
            allCast.setPhotoDisplayMode(true);//图片正常展示或是图片下滑返回（空闲）模式
            allCast.setPublishType(false);//公网长连接是否使用https
            allCast.setPublishServiceSwith(true);//公网长连接服务是否打开
            allCast.setAirPlayTXTRecord(null, 0);  //透传airplay txtrecord字段
            allCast.setRAOPTXTRecord(null, 0);  //透传airplay raop txtrecord字段

            allCast.setAirPlaySwitch(true); //是否开启airplay，false为关闭状态，true为开启
            allCast.setDMRSwitch(true); //是否开启DLNA，false为关闭状态，true为开启

            allCast.setDisplayFrameRateSwitch(true);//帧率显示开关
            allCast.setDisplayFrameRateSwitch(false);//帧率显示开关

            allCast.setMirrorResolution("1920*1080");
            allCast.setMirrorDisplayMode(1);

            allCast.setAllCastType("yk");
        }
    }

    /**
     * Maps the stored preference value to a display title. The living-room and bedroom values map
     * to their own titles, and any other value, including the large-screen default used when the
     * key is absent, maps to the large-screen title. Any throwable, such as a null value reaching
     * equals, yields the fixed fallback name instead.
     */
    public String getDlnaName() {
        String pref_dlna_name = null;
        try {
            String value = BaseApplication.getPrefString(BaseApplication.getResString(R.string.setting_dlna_name), Settings.SettingOption.DLNA_NAME_LARGESCREEN.getValue());
            Logger.debug(TAG, "onCreate dlnaName:value=" + value);
            if (value.equals(Settings.SettingOption.DLNA_NAME_LIVINGROOM.getValue())) {
                pref_dlna_name = Settings.SettingOption.DLNA_NAME_LIVINGROOM.getTitle();
            } else if (value.equals(Settings.SettingOption.DLNA_NAME_BEDROOM.getValue())) {
                pref_dlna_name = Settings.SettingOption.DLNA_NAME_BEDROOM.getTitle();
            } else {
                pref_dlna_name = Settings.SettingOption.DLNA_NAME_LARGESCREEN.getTitle();
            }
            Logger.debug(TAG, "onCreate dlnaName:title=" + pref_dlna_name);
        } catch (Throwable e) {
            e.printStackTrace();
            pref_dlna_name = "YoukuTV";
        }
        return pref_dlna_name;
    }

    /**
     * Callbacks the casting library invokes for remote sender commands; most report the resulting
     * state back through the listener captured in setVideoUrl, and do nothing extra when it is
     * null.
     */
    private iControl controlListener = new iControl() {

        @Override
        public void setVideoUrl(String sessionId, String url, float mStart, String type, String resolution, OnAirPlayEventListener listener) {
            Logger.info(TAG, "setVideoUrl,,url:" + url + "; mStart:" + mStart + "; type:" + type);
            // An empty URL skips launching the player, but the stored listener and session id are
            // still replaced and "loading" is still posted.
            if (!TextUtils.isEmpty(url)) {
                currentType = type;
                skipStopBroadcast = false;
                Intent intent = new Intent();
                // NEW_TASK lets the launch work from a non-Activity context; NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep the cast player out of the back stack and the recents
                // list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("from","multiscreen");
                intent.putExtra("position", mStart);
                intent.putExtra("uri", url);
                // The player is opened through a deep link built from the configured product
                // scheme; the real media URL travels in the "uri" extra and the start position in
                // "position".
                intent.setData(Uri.parse(AppSettings.productName+"://tv/fullplayvideo?id=0"));
                context.startActivity(intent);
            }
            MultiScreenManager.this.eventListener = listener;
            MultiScreenManager.this.sessionId = sessionId;
            if (eventListener != null) {
                eventListener.OnPostEvent(sessionId, "loading", null);
            }
        }

        @Override
        public void play(String sessionId) {
            Logger.info(TAG, "play, sessionID:" + sessionId);
            // Resumes through the proxy only; unlike pause and stop, no control broadcast is sent.
            MultiScreenProxy.getInstance().play();
            if (eventListener != null) {
                eventListener.OnPostEvent(sessionId, "playing", null);
            }
        }

        @Override
        public void pause(String sessionId) {
            Logger.info(TAG, "pause, sessionID:" + sessionId);
            sendControlBroadcast("pause", null, sessionId);
            MultiScreenProxy.getInstance().pauseProxy();
            if (eventListener != null) {
                eventListener.OnPostEvent(sessionId, "paused", null);
            }
        }

        @Override
        public void stop(String sessionId) {
            Logger.info(TAG, "stop, sessionID:" + sessionId);
            // The order is: broadcast stop to the app, release the proxy, report "stopped" with a
            // reason to the sender, then send the same photo-display broadcast that onPhotoDispose
            // uses.
            sendControlBroadcast("stop", null, sessionId);
            MultiScreenProxy.getInstance().release();
            if (eventListener != null) {
                eventListener.OnPostEvent(sessionId, "stopped", "stopped");
            }
            Intent intent = new Intent("com.youku.airplay.photo.display");
            context.sendBroadcast(intent);
        }

        @Override
        public boolean isPlaying(String sessionId) {
            Logger.info(TAG, "isPlaying:" + !MultiScreenProxy.getInstance().isPaused());
            // Derived only from the proxy's paused flag, not from whether any media is loaded.
            return !MultiScreenProxy.getInstance().isPaused();
        }

        @Override
        public int getDuration(String sessionId) {
            Logger.info(TAG, "getDuration::" + MultiScreenProxy.getInstance().getDuration());
            int duration = MultiScreenProxy.getInstance().getDuration();
            // Zero or negative durations are reported as -1: a proxy value of 0 returns -1, while
            // 120000 passes through unchanged.
            return duration <= 0 ? -1 : duration;
        }

        @Override
        public int getCurrentPosition(String sessionId) {
            Logger.info(TAG, "getCurrentPosition::" + MultiScreenProxy.getInstance().getCurrentPosition());
            return MultiScreenProxy.getInstance().getCurrentPosition();
        }

        @Override
        public void seekTo(String sessionId, int mesc) {
            Logger.info(TAG, "seekTo " + mesc + "ms");
            // The millisecond position is turned into a string here and parsed back into an int
            // inside sendControlBroadcast under the "seekTo" key.
            sendControlBroadcast("seek", "" + mesc, sessionId);
            MultiScreenProxy.getInstance().seekTo(mesc);
        }

        @Override
        public void setVolume(String sessionId, int volume) {
            Logger.info(TAG, "setVolume:" + volume);
            if (audioManager == null) {
                return;
            }
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The sender's 0-100 percentage is scaled to the stream's index range with integer
            // division: with a maximum of 15, volume 50 gives 15*50/100 = 7, rounding down.
            int volumeValue = maxVolume * volume / 100;
            Logger.info(TAG, "setVolume:" + volume + "; volumeValue:" + volumeValue + "; maxVolume:" + maxVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, AudioManager.FLAG_SHOW_UI);
        }

        @Override
        public void setMute(String sessionId, boolean value) {
            Logger.info(TAG, "setMute:" + value);
            if (audioManager == null) {
                return;
            }
            // Mutes or unmutes the whole music stream, not only the cast playback.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, value);
        }

        @Override
        public void onScreenCodeShow(String sessionId, int timeout) {
            // Only logs; authorized mode is switched off in initAllCast, and the sessionId
            // parameter is logged as the screen code.
            Logger.info(TAG, "mScreenCode=" + sessionId + ",show dialog");
            Logger.info(TAG, "mTimeout=" + timeout + "ms");
        }

        @Override
        public void onScreenCodeDispose(String sessionId) {
            Logger.info(TAG, "mScreenCode=" + sessionId + ",dialog disposed");
        }

        @Override
        public void onPhotoDisplay(String sessionId, String photoPath, String deviceName) {
            Logger.info(TAG, "onPhotoDisplay,mSessionId=" + sessionId + ",path=" + photoPath + ",mDeviceName=" + deviceName);
            // Empty paths are ignored; the photo activity receives the path in the "bmapPath"
            // extra.
            if (!TextUtils.isEmpty(photoPath)) {
                Intent photoIntent = new Intent();
                photoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                photoIntent.putExtra("from","airplay");
                photoIntent.putExtra("bmapPath", photoPath);
                photoIntent.setClass(context, ShowMultiScreenPhotoActivity.class);
                context.startActivity(photoIntent);
            }
        }

        @Override
        public void onPhotoDispose() {
            Logger.info(TAG, "onPhotoDispose");
            // Sends the same broadcast action that stop sends after releasing the proxy.
            Intent intent = new Intent("com.youku.airplay.photo.display");
            context.sendBroadcast(intent);
        }
    };

    /**
     * Builds an app broadcast whose action is the command name itself, with the session id under
     * "SID". Only seekTo passes arg, always as a decimal int string, so Integer.valueOf cannot
     * fail for the shown callers.
     */
    private void sendControlBroadcast(String action, String arg, String sessionId) {
        Intent broadcast = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("SID", sessionId);
        if (arg != null) {
            bundle.putInt("seekTo", Integer.valueOf(arg));
        }
        broadcast.putExtras(bundle);
        context.sendBroadcast(broadcast);
    }

    public void startDaemon() {
        if (allCast != null) {
            Logger.debug(TAG, "starting daemonService");
            // Starts the library's background receiver service using the settings applied in
            // initAllCast.
            allCast.startDaemonService();
        }
    }

    public void stopDaemon() {
        if (allCast != null) {
            Logger.debug(TAG, "stopping daemonService");
            allCast.stopDaemonService();
        }
    }

    public boolean isRunning() {
        // True only when both the AirPlay and DLNA receivers report running; if either is down,
        // the whole check is false.
        return allCast != null && allCast.isAirPlayRuning() && allCast.isDMRRuning();
    }

    public void changeDeviceName(String name) {
        if (allCast != null) {
            // Renames the advertised device at runtime, separately from the startup name, which
            // comes from getDlnaName.
            allCast.changeDeviceName(name);
        }
    }
}
