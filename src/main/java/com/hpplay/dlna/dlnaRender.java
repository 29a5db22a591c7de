/*
 * Runs a DLNA media renderer as an Android Service, with the renderer engine driven through
 * DlnaJniProxy. Controller actions arrive through onActionInvoke, which this service registers
 * with DlnaReflection in onCreate. Each action becomes a call on the shared iControl callback
 * taken from PlayerConfig, and state goes back to the controller through
 * DlnaJniProxy.responseGenaEvent. Media starts are deferred by one second through mHandler. While
 * a session is active, msnedHandler pushes position, duration and play state every second, and
 * statushandle runs a per-second counter that shows and hides a floating window. Player status
 * broadcasts reach sReceiver, and onCreate must run first because it sets the context, callback
 * and preferences every other path reads.
 */
package com.hpplay.dlna;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.DebugLog;
import com.youku.util.log.Logger;
import com.hpplay.happyplay.OnAirPlayEventListener;
import com.hpplay.happyplay.PlaybackState;
import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.happyplay.iControl;
import com.hpplay.lelink.FloatWindowManager;
import com.hpplay.lelink.ReportManager;
import com.hpplay.premium.AdActivity;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

public class dlnaRender extends Service implements DlnaReflection.ActionReflectionListener {
    final String TAG = "DMR";

    /**
     * Message codes for mHandler; the three start codes carry a DlnaMediaModel in msg.obj, and
     * MSG_START_PLAY carries nothing.
     */
    private static final int MSG_START_MUSICPLAY = 1;
    private static final int MSG_START_PICPLAY = 2;
    private static final int MSG_START_VIDOPLAY = 3;
    private static final int MSG_SEND_STOPCMD = 4;
    public static final int MSG_START_PLAY = 5;

    /**
     * Used in milliseconds both as the delay before a queued start runs and as the period of the
     * msnedHandler status loop.
     */
    private static final int DELAYTIME = 1000;

    private DlnaReflection.ActionReflectionListener mListener;

    /**
     * Set only after registerReceiver succeeds, so unRegisterReceivers never unregisters a
     * receiver that was never registered.
     */
    private boolean mIsRegister = false;


    private SharedPreferences prefMgr;
    /**
     * 音频内容模型对象
     */
    private DlnaMediaModel mMusicMediaInfo;
    /**
     * 视频内容模型对象
     */
    private DlnaMediaModel mVideoMediaInfo;
    /**
     * 图片内容模型对象
     */
    private DlnaMediaModel mImageMediaInfo;

    Context mContext;

    /**
     * Gates the msnedHandler loop: set true when a new URI is accepted (event 256) and false on
     * stop or destroy; once false, the next tick does not reschedule itself.
     */
    boolean issend = false;
    /**
     * 当前媒体内容播放类型
     */
    private int mCurMediaInfoType = -1;
    /**
     * Values stored in mCurMediaInfoType by onRenderAvTransport; media of an unrecognised type is
     * stored as video.
     */
    public static final int CUR_MEDIA_TYPE_MUSCI = 1;
    public static final int CUR_MEDIA_TYPE_VIDEO = 2;
    public static final int CUR_MEDIA_TYPE_PICTURE = 3;
    /**
     * Passed as the start offset to setVideoUrl and to the ad activity.
     */
    float mStartTime = 0; // 视频播放的startime ，初始化为0

    iControl callback;

    PlayerConfig mPlaybackService;

    /**
     * Random id reported with the play event and again with the stop event, so both reports carry
     * the same value.
     */
    private int tokennum = 0;
    /**
     * Counts status ticks that found the player playing since the last set-URI action; for the
     * channels checked in msnedHandler it limits the PLAYING event to the first such tick.
     */
    int sendplaynum = 0;

    /**
     * True while the ad screen is shown in place of direct playback; it makes sReceiver ignore
     * status broadcasts and stops the status loop from reporting STOPPED when the player gives no
     * position.
     */
    boolean isadjump = false;

    /**
     * Tracks whether DLNA_START has been broadcast, so dlnaevent sends DLNA_START and DLNA_STOP
     * alternately and never sends the same one twice in a row.
     */
    boolean dlnaisruning = false;

    /**
     * 将服务开启
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化业务信息
        Log.i(TAG, "DMR Starting");
        DebugLog.info(TAG, "DMR Starting");
        // mContext must be set before the handlers or receivers use it, and prefMgr must be set
        // before startEngine, because friend_name and friend_uuid read it.
        mContext = getApplicationContext();

        registerReceivers();

        mListener = this;
        DlnaReflection.setActionInvokeListener(mListener);

        mPlaybackService = PlayerConfig.getInstance();

        // Every player command in this class goes through this callback, so the PlayerConfig
        // singleton must already hold a controlHandler.
        callback = mPlaybackService.controlHandler;


        prefMgr = PreferenceManager
                .getDefaultSharedPreferences(this);

        startEngine();
        // Lets the rest of the app see that the renderer is running; onDestroy clears the flag
        // again.
        mPlaybackService.dlnaRunning = true;

    }

    /**
     * Seconds counted by the statushandle loop since it was last reset; 0 means the counter is
     * fresh.
     */
    int QRTime = 0;
    /**
     * Handles player status broadcasts and device-name changes; it is registered in
     * registerReceivers with the filter built there.
     */
    protected BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Restarting the engine makes it advertise the name that friend_name now builds
                // from the preferences.
                if ("com.hpplaysdk.devicename.CHANGED".equals(action)) {
                    stopEngine();
                    startEngine();
                }
                if (action.equals(
                        "com.hpplaysdk.happyplay.QUERY_DLNA_STATUS")
                        || action.equals(
                        "com.hpplaysdk.happyplay.QUERY_AIRPLAY_STATUS")) {
                    String status = intent.getExtras().getString(
                            "STATUS");
                    // While the ad screen is up, status broadcasts are ignored so the controller
                    // is not told STOPPED.
                    if (!isadjump) {
                        Log.i(TAG, status);
                        // A stopped player ends the status loop and the window timer, hides the
                        // floating window and tells the controller STOPPED; paused, playing and
                        // loading states need no action here.
                        if (status.equals(PlaybackState.STOPPED)) {
                            QRTime = 0;
                            isadjump = false;
                            msnedHandler.removeMessages(0);
                            statushandle.removeMessages(111);
                            FloatWindowManager.hideFloatWindow(mContext);
                            Log.e(TAG, "***************dlna Stop");
                            DlnaJniProxy.responseGenaEvent(
                                    258, "STOPPED",
                                    null, 0);
                        } else if (status.equals(PlaybackState.PAUSED)
                                || status.equals(PlaybackState.PLAYING) || status.equals(PlaybackState.LOADING)) {

                        } else if (action
                                .equals("com.hpplaysdk.photo.DLNA_STOP_SLIDER_BY_USER")) {

                        }
                    }
                }
            }
        }
    };
    /**
     * Runs a once-per-second timer (message 111) that decides whether the floating window is
     * shown.
     */
    Handler statushandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    ++QRTime;
                    Logger.d(TAG, "****************************dlna*showQRTime*****************************************" + QRTime);
                    // Example: on ticks 1 to 60 the window is hidden; on tick 61 it is shown,
                    // since 61 is the only value above 60 and below 62; on ticks 62 to 74 nothing
                    // changes; from tick 75 on it is hidden on every tick.
                    if (QRTime > 60 && QRTime < 75) {
                        if (QRTime < 62) {
                            Log.e(TAG, "********************createSmallWindowQr*************************");
                            FloatWindowManager.showFloatWindow(mContext);
                        }
                    } else {
                        FloatWindowManager.hideFloatWindow(mContext);
                    }
                    // The timer reschedules itself on every tick, so it runs until
                    // removeMessages(111) is called on stop, on destroy or on a new video start.
                    statushandle.sendEmptyMessageDelayed(111, 1000);
                    break;
            }
        }
    };

    /**
     * Status loop (message 0): while issend is true, each tick reports play state, position and
     * duration to the controller through responseGenaEvent and then reschedules itself one second
     * later.
     */
    Handler msnedHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // When issend is false the message is dropped without rescheduling, which ends
                    // the loop.
                    if (issend) {
                        if (callback.isPlaying("dlna_with_no_session_id")) {
                            isadjump = false;

                            // Event 257 carries the current position, formatted from the
                            // callback's value by DlnaUtils.formatTimeFromMSInt.
                            DlnaJniProxy
                                    .responseGenaEvent(
                                            257,
                                            DlnaUtils.formatTimeFromMSInt(callback.getCurrentPosition("dlna_with_no_session_id")),
                                            null, 0);
                            ++sendplaynum;
                            String channel = getMetaDataValue("InstallChannel");
                            // getMetaDataValue returns "allcast" when the key is missing, so the
                            // other branch is taken then.
                            if (channel.equals("shumashixun") || channel.equals("guanfang")) {
                                // If the remaining time (duration minus position) is below 2 in
                                // the callback's units, the controller is told position 00:00:00
                                // and STOPPED; the duration must be positive for this check to
                                // apply.
                                if (callback.getDuration("dlna_with_no_session_id") > 0 && callback.getDuration("dlna_with_no_session_id") - callback.getCurrentPosition("dlna_with_no_session_id") < 2) {
                                    DlnaJniProxy.responseGenaEvent(
                                            257,
                                            "00:00:00",
                                            null, 0);
                                    DlnaJniProxy.responseGenaEvent(
                                            258, "STOPPED",
                                            null, 0);
                                } else {
                                    // sendplaynum was just incremented, so PLAYING is sent only on
                                    // the first playing tick after a set-URI action; later ticks
                                    // send only the position.
                                    if (sendplaynum < 2) {
                                        DlnaJniProxy.responseGenaEvent(
                                                258, "PLAYING",
                                                null, 0);
                                    }
                                }
                            } else {
                                DlnaJniProxy.responseGenaEvent(
                                        258, "PLAYING",
                                        null, 0);
                            }
                        } else {
                            String timeString = DlnaUtils
                                    .formatTimeFromMSInt(callback.getCurrentPosition("dlna_with_no_session_id"));
                            if (!isadjump) {
                                Logger.verbose("", "timeString--contiontime=" + timeString + " getDuration =" + callback.getDuration("dlna_with_no_session_id"));
                                // Both position and duration at -1 means the player holds no
                                // media, so the controller is told position zero and STOPPED; this
                                // is skipped while an ad is shown.
                                if (callback.getCurrentPosition("dlna_with_no_session_id") == -1 && callback.getDuration("dlna_with_no_session_id") == -1) {
                                    DlnaJniProxy.responseGenaEvent(
                                            257,
                                            "00:00:00",
                                            null, 0);
                                    DlnaJniProxy.responseGenaEvent(
                                            258, "STOPPED",
                                            null, 0);
                                }
                            }
                        }
                        // The duration is reported as event 256 on every tick, but only when it is
                        // known to be positive.
                        if (callback.getDuration("dlna_with_no_session_id") > 0) {
                            DlnaJniProxy.responseGenaEvent(
                                    256,
                                    DlnaUtils.formatTimeFromMSInt(callback.getDuration("dlna_with_no_session_id")),
                                    null, 0);
                        }
                        this.sendEmptyMessageDelayed(0, DELAYTIME);
                    }
                    break;
            }
        }
    };

    /**
     * Reads one entry from the application's manifest meta-data; when the package lookup fails or
     * the key is absent it returns "allcast", so callers never get null.
     */
    final String getMetaDataValue(String name) {
        Object value = null;
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (applicationInfo.metaData != null)
                    value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "allcast";
        }
        if (value == null) {
            return "allcast";
        }
        return value.toString();
    }

    /**
     * Registers sReceiver for the two status queries, the photo slider stop and the device-name
     * change.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hpplaysdk.happyplay.QUERY_DLNA_STATUS");

        getMetaDataValue("InstallChannel");
        intentFilter.addAction("com.hpplaysdk.happyplay.QUERY_AIRPLAY_STATUS");

        intentFilter.addAction("com.hpplaysdk.photo.DLNA_STOP_SLIDER_BY_USER");
        intentFilter.addAction("com.hpplaysdk.devicename.CHANGED");

        registerReceiver(sReceiver, intentFilter);
        mIsRegister = true;
    }


    /**
     * 将服务关闭
     */
    @Override
    public void onDestroy() {
        // Stops both handler loops and all pending delayed starts before stopping the engine, so
        // no queued work touches the player after the service is gone.
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        DebugLog.info(TAG, "DMR onDestroy");
        issend = false;
        msnedHandler.removeMessages(0);
        isadjump = false;
        statushandle.removeMessages(111);
        mHandler.removeCallbacksAndMessages(null);
        stopEngine();
        unRegisterReceivers();
        mPlaybackService.dlnaRunning = false;
        Log.e(TAG, "onDestroyed");

    }

    /**
     * Safe to call more than once: mIsRegister is cleared after the first unregister, so later
     * calls return early.
     */
    private void unRegisterReceivers() {
        if (!mIsRegister) {
            return;
        }
        if (sReceiver != null) {
            unregisterReceiver(sReceiver);
            mIsRegister = false;
        }
    }

    // 利用Handler延迟播放多媒体内容


    /**
     * 对收到的多媒体数据进行封装，通过消息通知
     *
     * @param NextURI  多媒体uri
     * @param NextURIMetaData 多媒体各种配置
     */
    private void onRenderAvTransport(String NextURI,
                                     String NextURIMetaData) {
        // Handles a new media URI: it rejects null metadata and URIs shorter than two characters,
        // builds a DlnaMediaModel from the metadata, queues the start by media type, reports the
        // start and tells the controller TRANSITIONING.
        if (NextURIMetaData == null) {
            Log.e(TAG, "meteData = null!!!");
            return;
        }
        if (NextURI == null || NextURI.length() < 2) {
            Log.e(TAG, "url = " + NextURI + ", it's invalid...");
            return;
        }
        // Stat tracking with StatService applies only to these two channel values; all other
        // channels report through MobclickAgent further down.
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            Properties prop = new Properties();
            prop.setProperty("start", "ServiceLinkStart"); // 设置键值对
            StatService.trackCustomKVEvent(mContext, "ServiceLink", prop); // 统计自定义事件的发生次数。
            StatService.trackBeginPage(mContext, "dlnastart");  //自定义页面埋点，起始时间
        }
        DlnaMediaModel mediaInfo = DlnaMediaModelFactory
                .createFromMetaData(NextURIMetaData);

        String modelurl = NextURI;
        //jni传递过来的url是防止转义过的
        modelurl = modelurl.replace("&lt;", "<");
        modelurl = modelurl.replace("&gt;", ">");
        modelurl = modelurl.replace("&quot;", "\"");
        modelurl = modelurl.replace("&apos;", "'");
        modelurl = modelurl.replace("&amp;", "&");
        mediaInfo.setUrl(modelurl);

        // Audio and video start the status loop with message 0, while images do not; media of an
        // unrecognised type is queued as video.
        if (DlnaUtils.isAudioItem(mediaInfo)) {
            mMusicMediaInfo = mediaInfo;
            mCurMediaInfoType = CUR_MEDIA_TYPE_MUSCI;

            isadjump = false;
            msnedHandler.sendEmptyMessage(0);
            delayToPlayMusic(mMusicMediaInfo);
        } else if (DlnaUtils.isVideoItem(mediaInfo)) {
            mVideoMediaInfo = mediaInfo;
            mCurMediaInfoType = CUR_MEDIA_TYPE_VIDEO;
            isadjump = false;
            msnedHandler.sendEmptyMessage(0);
            delayToPlayVideo(mVideoMediaInfo);
        } else if (DlnaUtils.isImageItem(mediaInfo)) {
            mImageMediaInfo = mediaInfo;
            mCurMediaInfoType = CUR_MEDIA_TYPE_PICTURE;
            delayToPlayImage(mImageMediaInfo);
        } else {
            mVideoMediaInfo = mediaInfo;
            isadjump = false;
            msnedHandler.sendEmptyMessage(0);
            mCurMediaInfoType = CUR_MEDIA_TYPE_VIDEO;
            delayToPlayVideo(mVideoMediaInfo);
        }


        if (!AppConfig.channel.equals("letv") && !AppConfig.channel.equals("konka")) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("DLNA_URL", mediaInfo.getUrl());
            MobclickAgent.onEvent(getApplicationContext(), "DLNA_Play", map);
            Log.e(TAG, "DLNA START RESPORTED!!!!!");
        }

        // nextInt(999999999) gives a token from 0 to 999999998; the stop report in onActionInvoke
        // reuses it.
        Random rand = new Random();
        tokennum = rand.nextInt(999999999);

        ReportManager.getInstance().reportEvent("DLNA", "play", mediaInfo.getUrl(), "", "", 0, tokennum, 0, "", 0, 0, 0, 0);

        // Start time in seconds; the stop path subtracts it from the current time to report how
        // long playback lasted.
        mPlaybackService.dlnaStartTime = System.currentTimeMillis() / 1000;

        DlnaJniProxy.responseGenaEvent(
                258,
                "TRANSITIONING", null, 0);
    }

    /**
     * 将多媒体播放停止
     */
    private void onRenderStop(String udn, String nextUri) {
        // Stops the player, resets the window counter and hides the floating window; it does not
        // end the status loop, which callers do by clearing issend.
        callback.stop("dlna_with_no_session_id");

        QRTime = 0;
        statushandle.removeMessages(111);
        FloatWindowManager.hideFloatWindow(mContext);


    }

    /**
     * PLAYING is reported at once, while the play command reaches the player only after DELAYTIME;
     * delayToPlay does not clear other queued starts, so a pending media start still runs first.
     */
    private void onRenderPlay(String udn, String nextUri) {
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            //自定义事件埋点，此处用statcustomevent
            Properties prop = new Properties();
            prop.setProperty("play", "Dlnaplay"); // 设置键值对
            StatService.trackCustomKVEvent(mContext, "dlna", prop); // 统计自定义事件的发生次数。
            StatService.trackBeginPage(mContext, "DlnaPlay");  //自定义页面埋点，起始时间
        }
        delayToPlay();
        DlnaJniProxy.responseGenaEvent(
                258, "PLAYING",
                null, 0);
    }

    /**
     * Pauses the player and tells the controller PAUSED_PLAYBACK.
     */
    private void onRenderPause(String udn, String nextUri) {
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            //自定义页面的结束，END
            StatService.trackEndPage(mContext, "DlnaPause");
        }

        callback.pause("dlna_with_no_session_id");

        DlnaJniProxy
                .responseGenaEvent(
                        258,
                        "PAUSED_PLAYBACK", null, 0);
    }

    /**
     * If the target cannot be parsed, seekTime stays 0 and the player seeks to the start.
     */
    private void onRenderSeek(String target, String unit) {
        int seekTime = 0;
        try {
            seekTime = DlnaUtils.parseSeekTime(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.seekTo("dlna_with_no_session_id", seekTime);
    }

    /**
     * The volume passes through as the parsed integer; null, empty and non-numeric targets are
     * ignored.
     */
    private void onRenderSetVolume(String target, String unit) {
        if (target != null && !target.equals("")) {
            try {
                int volume = Integer.parseInt(target);
                callback.setVolume("dlna_with_no_session_id", volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only "1" and "0" change the mute state; any other value, including null, is ignored.
     */
    private void onRenderSetMute(String target, String unit) {
        if ("1".equals(target)) {
            callback.setMute("dlna_with_no_session_id", true);
        } else if ("0".equals(target)) {
            callback.setMute("dlna_with_no_session_id", false);
        }
    }

    /**
     * Left empty, so this action produces no player call and no event.
     */
    private void onRenderGetPositionInfo(String target, String unit) {
        // DMC关心, 不需要处理
    }

    private void onRenderGetMediaInfo(String target, String unit) {
        // DMC关心, 不需要处理
    }

    /**
     * Drops the stored models for all three media types.
     */
    private final void clearState() {
        mMusicMediaInfo = null;
        mVideoMediaInfo = null;
        mImageMediaInfo = null;
    }

    private void clearDelayMsg(int msg) {
        mHandler.removeMessages(msg);
    }

    /**
     * Removes the queued media starts and the stop message, but not MSG_START_PLAY, so a pending
     * play command survives a new media start.
     */
    private void clearDelayMsg() {
        clearDelayMsg(MSG_START_MUSICPLAY);
        clearDelayMsg(MSG_START_PICPLAY);
        clearDelayMsg(MSG_START_VIDOPLAY);
        clearDelayMsg(MSG_SEND_STOPCMD);
    }

    /**
     * Runs the deferred starts on the main looper; each case reads its DlnaMediaModel from
     * msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            Log.e("test sxj ", "*******msg.what*********" + msg.what);
            try {
                switch (msg.what) {
                    case MSG_START_MUSICPLAY:
                        // Before audio starts, these broadcasts ask other playback paths in the
                        // app to stop.
                        mContext.sendBroadcast(new Intent("com.hpplay.happyplay.aw.RTMP_STOP"));
                        mContext.sendBroadcast(new Intent("com.hpplay.happyplay.aw.disconectairplay"));
                        mContext.sendBroadcast(new Intent("com.hpplay.jartest.JIMI_DLNA_PLAYAUDIO"));

                        DlnaMediaModel model = (DlnaMediaModel) msg.obj;
                        Log.e("test sxj ", "*******MUSIC*********" + model.getUrl());
                        String channel = getMetaDataValue("InstallChannel");
                        // The media title is passed to the player only for these two install
                        // channels; other channels get an empty title.
                        if (channel.equals("shumashixun") || channel.equals("guanfang")){
                            callback.setVideoUrl("dlna_with_no_session_id", model.getUrl(), mStartTime, "AUDIO",model.getTitle(), dlnaevent);
                        }else{
                            callback.setVideoUrl("dlna_with_no_session_id", model.getUrl(), mStartTime, "AUDIO","", dlnaevent);
                        }
                        DebugLog.info(TAG, "MUSIC=" + model.getUrl());
                        break;
                    case MSG_START_PICPLAY:
                        DlnaMediaModel model1 = (DlnaMediaModel) msg.obj;
                        callback.onPhotoDisplay("dlna_with_no_session_id", model1.getUrl(), "");
                        DebugLog.info(TAG, "PICPLAY=" + model1.getUrl());
                        break;
                    case MSG_START_VIDOPLAY:
                        mContext.sendBroadcast(new Intent("stopmusic"));
                        mContext.sendBroadcast(new Intent("com.hpplay.happyplay.aw.disconectairplay"));
                        mContext.sendBroadcast(new Intent("com.hpplay.jartest.JIMI_DLNA_PLAYVIDEO"));
                        DlnaMediaModel model2 = (DlnaMediaModel) msg.obj;

                        // The ad path needs adEnabled, bit 2 of the lowest byte of adFlags and bit
                        // 1 of the lowest byte of adTypeFlags. Example: adFlags 4 gives lowest
                        // byte 0x04, so bit 2 is set, and adTypeFlags 2 gives 0x02, so bit 1 is
                        // set.
                        byte[] initbyte = int2BytesArray(mPlaybackService.adFlags);
                        byte[] initbyte1 = int2BytesArray(mPlaybackService.adTypeFlags);
                        if (mPlaybackService.adEnabled && (initbyte[3] & (0x01 << 2)) == (0x01 << 2) && (initbyte1[3] & (0x01 << 1)) == (0x01 << 1)) {
                            isadjump = true;

                            // The controller is told position 00:00:01 and PLAYING while the ad
                            // activity runs instead of the player.
                            DlnaJniProxy.responseGenaEvent(
                                    257,
                                    "00:00:01",
                                    null, 0);
                            DlnaJniProxy.responseGenaEvent(
                                    258,
                                    "PLAYING", null, 0);

                            Intent intentadadress = new Intent();
                            intentadadress.setClass(getApplicationContext(), AdActivity.class);
                            intentadadress.putExtra("SESSIONID", "dlna_with_no_session_id");
                            intentadadress.putExtra("playurl", model2.getUrl());
                            intentadadress.putExtra("starttime", mStartTime);
                            intentadadress.putExtra("TYPE", "DLNA");
                            intentadadress.putExtra("ClientName", "");
                            // The ad screen receives the play URL and start time, and dlnaevent is
                            // stored so player events from that path still reach this service.
                            mPlaybackService.eventListener = dlnaevent;
                            intentadadress.setFlags(0x40000000 | 0x10000000);
                            getApplicationContext().startActivity(intentadadress);
                        } else {
                            callback.setVideoUrl("dlna_with_no_session_id", model2.getUrl(), mStartTime, "DLNA", "", dlnaevent);
                        }

                        // Every video start restarts the window counter from zero; the counter
                        // runs only when the QR code is enabled and not hidden.
                        QRTime = 0;
                        statushandle.removeMessages(111);
                        FloatWindowManager.hideFloatWindow(mContext);
                        if (mPlaybackService.qrCodeEnabled && !mPlaybackService.qrCodeHidden) {
                            statushandle.sendEmptyMessageDelayed(111, 1000);
                        }
                        mContext.sendBroadcast(new Intent("com.hpplaysdk.happyplay.aw.CHECK_MINI_APK_ENABLE"));
                        DebugLog.info(TAG, "VIDOPLAY=" + model2.getUrl());
                        break;
                    case MSG_START_PLAY:
                        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
                            //自定义页面埋点，起始时间
                            StatService.trackBeginPage(mContext, "com.hpplay.dlna.DlnaActivity");
                        }
                        callback.play("dlna_with_no_session_id");
                        DebugLog.info(TAG, "MSG_START_PLAY");
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("test", "DMRCenter transdel msg catch Exception!!! msgID = " + msg.what);
                DebugLog.error(TAG, "DMRCenter transdel msg catch Exception!!! msgID = " + msg.what);
            }
        }
    };


    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is used only in started form.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Splits an int into four bytes, most significant first; example: 0x01020304 gives {1, 2, 3,
     * 4}, so index 3 always holds the lowest byte.
     */
    public static byte[] int2BytesArray(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 32 - (ix + 1) * 8;
            byteNum[ix] = (byte) (num >> offset);
        }
        return byteNum;
    }

    /**
     * Handles only the DLNA status query: on STOPPED it resets the window timer, hides the window
     * and reports STOPPED. Unlike sReceiver, it does not stop the status loop or check isadjump.
     */
    final void processAction(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        Logger.d(TAG, action);
        if (action.equals("com.hpplaysdk.happyplay.QUERY_DLNA_STATUS")) {
            String status = intent.getExtras().getString(
                    "STATUS");
            Logger.info(TAG, status);
            if (status.equals(PlaybackState.STOPPED)) {
                QRTime = 0;
                statushandle.removeMessages(111);
                FloatWindowManager.hideFloatWindow(mContext);
                Log.e(TAG, "***************dlna Stop");
                DlnaJniProxy.responseGenaEvent(
                        258, "STOPPED",
                        null, 0);
            } else if (status.equals(PlaybackState.PAUSED)
                    || status.equals(PlaybackState.PLAYING) || status.equals(PlaybackState.LOADING)) {

            } else if (action
                    .equals("com.hpplaysdk.photo.DLNA_STOP_SLIDER_BY_USER")) {

            }
        }
    }

    /**
     * Listener passed to the player and the ad screen; it turns the "loading" and "stopped" events
     * into app-wide DLNA_START and DLNA_STOP broadcasts.
     */
    public OnAirPlayEventListener dlnaevent = new OnAirPlayEventListener() {
        @Override
        public void OnPostEvent(String s, String event, String reason) {
            /**
             * stopped：表示停止通知
             * loading：表示开始通知
             */
            Logger.info(TAG, "DLNA Post Event:" + event + "," + "Session Id:" + s + "," + "Reason:" + reason);
            if (event.equals("stopped")) {
                if (dlnaisruning) {
                    dlnaisruning = false;
                    Intent intent = new Intent("com.hpplaysdk.happyplay.DLNA_STOP");
                    mContext.sendBroadcast(intent);
                }

                // Every "stopped" event also resets the window counter and hides the floating
                // window, even when DLNA_STOP was not sent.
                QRTime = 0;
                statushandle.removeMessages(111);
                FloatWindowManager.hideFloatWindow(mContext);
            } else if (event.equals("loading")) {
                if (!dlnaisruning) {
                    dlnaisruning = true;
                    Intent intent = new Intent("com.hpplaysdk.happyplay.DLNA_START");
                    mContext.sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * 延迟发射型通知函数
     */
    private void delayToPlayMusic(DlnaMediaModel musicInfo) {
        if (musicInfo != null) {
            clearDelayMsg();
            Message msg = mHandler.obtainMessage(MSG_START_MUSICPLAY,
                    musicInfo);
            mHandler.sendMessageDelayed(msg, DELAYTIME);
        }
    }

    private void delayToPlayVideo(DlnaMediaModel videoInfo) {
        if (videoInfo != null) {
            clearDelayMsg();
            Message msg = mHandler.obtainMessage(MSG_START_VIDOPLAY,
                    videoInfo);
            mHandler.sendMessageDelayed(msg, DELAYTIME);
        }
    }

    private void delayToPlayImage(DlnaMediaModel imageInfo) {
        if (imageInfo != null) {
            clearDelayMsg();
            Message msg = mHandler
                    .obtainMessage(MSG_START_PICPLAY, imageInfo);
            mHandler.sendMessageDelayed(msg, DELAYTIME);
        }
    }

    /**
     * Queues MSG_SEND_STOPCMD after clearing the other delayed messages.
     */
    private void delayToStop() {
        clearDelayMsg();
        Message msg = mHandler.obtainMessage(MSG_SEND_STOPCMD);
        mHandler.sendMessageDelayed(msg, DELAYTIME);
    }

    /**
     * Queues the play command after DELAYTIME without clearing anything.
     */
    private void delayToPlay() {
        Message msg = mHandler.obtainMessage(MSG_START_PLAY, null);
        mHandler.sendMessageDelayed(msg, DELAYTIME);
    }

    /**
     * Returns the renderer's identifier; the first call stores a random UUID in preferences, so
     * later calls and restarts return the same value.
     */
    public String friend_uuid() {
        String dlna_uuid = prefMgr.getString("dlna_uuid", "none");
        if (dlna_uuid.equals("none")) {
            dlna_uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = prefMgr.edit();
            edit.putString("dlna_uuid", dlna_uuid);
            edit.commit();
        }
        return dlna_uuid;
    }

    /**
     * Builds the advertised name from the custom name (or the device name) plus "(id)". Example:
     * index 21 gives 21 % 1920 = 21, then 21 % 16 = 5, so no suffix is added; index 3 gives name +
     * "(888)" when device_init_id is unset.
     */
    public String friend_name() {
        int model = prefMgr.getInt("device_init_id", 888);
        String str = "(" + model + ")";
        String name = prefMgr.getString("happyplay_name_custom", mPlaybackService.deviceName);
        int model1 = prefMgr.getInt("happyplay_name_preference_index", 0) % 1920 % 16;
        // Values above 5 or below 0 fall back to 0, which adds the suffix.
        if (model1 > 5 || model1 < 0)
            model1 = 0;
        switch (model1) {
            case 5:
                break;
            default:
                name += str;
                break;
        }
        return name;
    }

    /**
     * Entry point for controller actions from DlnaReflection; it is synchronized so two actions
     * never run at the same time.
     */
    @Override
    public synchronized void onActionInvoke(int eventID, String target,
                                            String unit) {
        switch (eventID) {
            // The stop action ends the status loop and the ad state, stops the player, reports the
            // session length in seconds with the play token, and tells the controller STOPPED.
            case 257:
                Log.e(TAG, "*************************MEDIA_RENDER_CTL_MSG_STOP**************************");
                issend = false;
                isadjump = false;
                msnedHandler.removeMessages(0);
                onRenderStop(target, unit);
                if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")){
                    Properties prop = new Properties();
                    prop.setProperty("stop", "DlnaStop"); // 设置键值对
                    StatService.trackCustomKVEvent(mContext, "dlna", prop); // 统计自定义事件的发生次数。
                    StatService.trackEndPage(mContext, "DlnaStop");
                }
                if (!AppConfig.channel.equals("letv") && !AppConfig.channel.equals("konka")) {
                    //友盟
                    final HashMap map = new HashMap();
                    map.put("DLNA_TIME", System.currentTimeMillis()/1000 - mPlaybackService.dlnaStartTime+"");
                    MobclickAgent.onEvent(getApplicationContext(), "DLNA_Stop", map);
                    Log.e(TAG, "DLNA STOP RESPORTED!!!!!");
                }

                ReportManager.getInstance().reportEvent("DLNA", "onStop", "", "", "", System.currentTimeMillis()/1000 - mPlaybackService.dlnaStartTime, tokennum, 0, "", 0, 0, 0, 0);

                DlnaJniProxy
                        .responseGenaEvent(
                                258,
                                "STOPPED", null, 0);
                break;
            case 258:
                onRenderPlay(target, unit);
                break;
            case 259:
                onRenderPause(target, unit);
                break;
            case 260:
                onRenderSeek(target, unit);
                break;
            case 262:
                onRenderSetMute(target, unit);
                break;
            case 261:
                onRenderSetVolume(target, unit);
                break;
            // The set-URI action stops any current media and clears the pending status tick, then
            // arms issend with a fresh sendplaynum; the loop itself restarts only when
            // onRenderAvTransport accepts audio or video.
            case 256:
                if (AppConfig.channel.equals("")) {
                    mContext.sendBroadcast(new Intent(mContext.getPackageName() + "startmainActivity"));
                }
                onRenderStop(null, null);
                msnedHandler.removeMessages(0);
                issend = true;
                sendplaynum = 0;
                // With mode 1 and a non-empty channel, a download check is broadcast when neither
                // of the two packages is installed.
                if (AppConfig.mode == 1 && !AppConfig.channel.equals("")) {
                    if (!searchInst("com.hpplay.happyplay.aw") && !searchInst("com.hpplay.happyplay.game")) {
                        Intent intent = new Intent("com.hpplaysdk.happyplay.aw.CHECK_DOWN_COMPLETEAPK");
                        Bundle bundle = new Bundle();
                        bundle.putString("isType", "AirPlay");
                        intent.putExtras(bundle);
                        mContext.sendBroadcast(intent);
                    }
                }
                onRenderAvTransport(target, unit);
                break;
            case 266:
                onRenderGetMediaInfo(target, unit);
                break;
            case 267:
                onRenderGetPositionInfo(target, unit);
                break;
            default:
                Log.e("unrognized cmd!!!",
                        "********default*********");
                break;
        }
    }

    /**
     * Scans the installed packages for an exact name match; an empty list leaves res empty, which
     * returns false.
     */
    public boolean searchInst(String mInst) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        String res = new String();
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(mInst)) {
                res = "true";
                break;
            } else {
                res = "false";
            }
        }
        if (res.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the native renderer with the current name and UUID; the engine's result is ignored
     * and true is always returned.
     */
    public boolean startEngine() {
        int result = DlnaJniProxy
                .startMediaRender(friend_name(),
                        friend_uuid(), 0);
        DlnaJniProxy.enableLogPrint(false);
        return true;
    }

    public boolean stopEngine() {
        DlnaJniProxy.stopMediaRender();
        return true;
    }

    /**
     * Receiver that restarts the engine when the device name changes and then passes every intent
     * on to processAction.
     */
    public class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.hpplaysdk.devicename.CHANGED")) {
                // Name changed, have to restart engine
                stopEngine();
                startEngine();
            }

            processAction(intent);
        }
    }
}
