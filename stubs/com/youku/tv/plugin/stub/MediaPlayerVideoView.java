/*
 * Stand-in for the external player plug-in's video view (another maker's player, which the app downloads
 * as a plug-in file and loads by the class_name of its plug-in info; it is not rebuilt here). A plain
 * player that lets the code run: it plays the play source the cp play-info answer gives
 * ("cp_playsource") with android.media.MediaPlayer (SystemMediaPlayer) from the start position the app
 * asks for, and reports loading, prepared, the video type (1, a trial, for a play source that holds
 * only the trial; else 0), progress (every second), seek, completion and errors through the
 * com.youku.videoplayer listeners; a seek goes on playing from the new point. No ads, one
 * audio language; every quality code asked for plays the same source. The progress callback carries
 * (position, buffered position, duration), the order PlayerView reads.
 */
package com.youku.tv.plugin.stub;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.youku.videoplayer.media.IMediaPlayer;
import com.youku.videoplayer.videoview.AbsVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPlayerVideoView extends AbsVideoView implements SurfaceHolder.Callback {
    private static final String TAG = "MediaPlayerVideoView";
    private static final int PROGRESS_INTERVAL = 1000;
    private static final List<Integer> QUALITIES = Arrays.asList(1, 2, 3, 4, 5);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private SystemMediaPlayer player;
    private Map<Object, Object> initParams = new HashMap<Object, Object>();
    private Map<Object, Object> sourceParams = new HashMap<Object, Object>();
    private String videoId;
    private String playSource;
    private int startPosition;
    private int duration;
    private int resolution = 2;
    private int bufferPercent;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean resumeOnActivityResume;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private OnVideoLoadingListener loadingListener;
    private OnVideoProgressChangeListener progressListener;
    private OnVideoResolutionChangeListener resolutionListener;
    private OnVideoTypeListener typeListener;
    private OnPlayerActionListener actionListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) {
                return;
            }
            if (progressListener != null && player.isPlaying()) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                int buffered = Math.max(position, (int) ((long) duration * bufferPercent / 100));
                progressListener.onVideoProgressChange(position, buffered, duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public MediaPlayerVideoView(Context context) {
        super(context);
        this.context = context;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected IMediaPlayer createMediaPlayer() {
        return new SystemMediaPlayer();
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void initialize(Map<Object, Object> params) {
        if (params != null) {
            initParams = new HashMap<Object, Object>(params);
        }
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    /**
     * Keeps what to play; start() opens it. The params are the app's (yk_player_event_*) with the
     * play source of the cp play info.
     */
    @Override
    public void setDataSource(String vid, Map<Object, Object> params) {
        closePlayer();
        videoId = vid;
        sourceParams = params != null ? new HashMap<Object, Object>(params) : new HashMap<Object, Object>();
        Object source = sourceParams.get("cp_playsource");
        playSource = source != null && !TextUtils.isEmpty(source.toString()) ? source.toString() : vid;
        startPosition = intParam("yk_player_event_video_start_position", 0) * 1000;
        duration = 0;
        resolution = intParam("yk_player_event_pre_definition", resolution);
        Log.d(TAG, "setDataSource " + vid + " -> " + playSource + " from " + startPosition + " ms");
    }

    @Override
    public void start() {
        if (player != null && prepared) {
            player.start();
            startProgress();
            return;
        }
        playWhenPrepared = true;
        if (player == null && playSource != null) {
            open();
        }
    }

    private void open() {
        if (loadingListener != null) {
            loadingListener.onVideoLoadingStart();
        }
        player = (SystemMediaPlayer) createMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                onMediaPrepared();
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                stopProgress();
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
                sendAction("vvEnd");
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                stopProgress();
                if (!prepared && loadingListener != null) {
                    loadingListener.onVideoLoadingFail("NETWORK_FAILED", errorInfo(what, extra));
                    return true;
                }
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                // Like a TV player, a seek goes on playing from the new point.
                if (prepared && playWhenPrepared && !mp.isPlaying()) {
                    mp.start();
                    startProgress();
                }
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(mp);
                }
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent, int position) {
                bufferPercent = percent;
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(mp, percent >= 100 ? 2 : 1, percent);
                }
            }
        });
        player.setOnInfoListener(infoListener);
        player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        try {
            player.setDataSource(getContext(), Uri.parse(playSource), null);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (RuntimeException e) {
            Log.w(TAG, "can not open " + playSource, e);
            closePlayer();
            if (loadingListener != null) {
                loadingListener.onVideoLoadingFail("UNREACHED", errorInfo(1, -1004));
            }
        }
    }

    private void onMediaPrepared() {
        prepared = true;
        if (startPosition > 0 && startPosition < player.getDuration()) {
            player.seekTo(startPosition);
        }
        if (typeListener != null) {
            // a play source that holds only the trial names it (PlayerPluginServer): type 1, a trial
            typeListener.onVideoType(Uri.parse(playSource).getQueryParameter("trial") != null ? 1 : 0);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(player);
        }
        if (loadingListener != null) {
            loadingListener.onVideoLoadingSuccess();
        }
        sendAction("vvBegin");
        if (playWhenPrepared && player != null) {
            player.start();
            startProgress();
        }
    }

    @Override
    public void pause() {
        playWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        stopProgress();
    }

    /**
     * Stops and lets the player go, keeping its position and duration as a stopped MediaPlayer does;
     * a later start() opens the source again where it stopped.
     */
    @Override
    public void stop() {
        if (player != null && prepared) {
            startPosition = player.getCurrentPosition();
            duration = player.getDuration();
            player.stop();
        }
        closePlayer();
    }

    @Override
    public void release() {
        closePlayer();
    }

    private void closePlayer() {
        stopProgress();
        if (player != null) {
            player.relesase();
            player = null;
        }
        prepared = false;
        playWhenPrepared = false;
        bufferPercent = 0;
    }

    @Override
    public void seekTo(int position) {
        if (player != null && prepared) {
            playWhenPrepared = true;
            player.seekTo(position);
        } else {
            startPosition = position;
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : startPosition;
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : duration;
    }

    @Override
    public Uri getUri() {
        return playSource == null ? null : Uri.parse(playSource);
    }

    private void startProgress() {
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTick);
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (resumeOnActivityResume) {
            resumeOnActivityResume = false;
            start();
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        resumeOnActivityResume = isPlaying();
        if (resumeOnActivityResume) {
            pause();
        }
    }

    @Override
    public void onActivityDestroy() {
        closePlayer();
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        return new ArrayList<Integer>(QUALITIES);
    }

    @Override
    public int getCurrentResolution() {
        return resolution;
    }

    /**
     * Every quality plays the same source, so the switch ends at once.
     */
    @Override
    public void setResolution(int resolution) {
        if (resolution == this.resolution || !QUALITIES.contains(resolution)) {
            return;
        }
        this.resolution = resolution;
        if (resolutionListener != null) {
            resolutionListener.onVideoResolutionChangeStart();
            resolutionListener.onVideoResolutionChangeEnd();
        }
    }

    /** The placeholder media has no header or tail to skip. */
    @Override
    public void setSkipVideoHeader(boolean isSkip) {
    }

    @Override
    public void setSkipVideoTail(boolean isSkip) {
    }

    /**
     * "video_info": the whole video's length in ms; "version_info": which player plays it.
     */
    @Override
    public Map<Object, Object> getPlayerAction(String action, Map<Object, Object> params) {
        Map<Object, Object> result = new HashMap<Object, Object>();
        if ("video_info".equals(action)) {
            result.put("showid", stringParam("showid"));
            // in ms, as PlayerView reads it for a trial: the whole video's, which a trial's play source names
            String total = playSource != null ? Uri.parse(playSource).getQueryParameter("total") : null;
            result.put("totalseconds", total != null ? Integer.parseInt(total) * 1000 : getDuration());
            result.put("show_vthumburl", "");
            result.put("img_hd", "");
            result.put("prompt_reason", "");
            result.put("prompt_link", "");
        } else if ("version_info".equals(action)) {
            result.put("player_plugin_version", stringParam("version_name"));
            result.put("sdk_version_info", "android.media.MediaPlayer");
            result.put("sdk_player_type", String.valueOf(initParams.get("yk_player_event_player_type")));
        }
        return result;
    }

    /**
     * There are no ads: the vip question of an ad is answered no, the rest is empty.
     */
    @Override
    public Map<Object, Object> getAdvertAction(String action, Map<Object, Object> params) {
        Map<Object, Object> result = new HashMap<Object, Object>();
        if ("yk_player_event_ad_is_vip".equals(action)) {
            result.put(action, Boolean.FALSE);
        }
        return result;
    }

    @Override
    public Map<String, String> getCurrentLanguage() {
        return new HashMap<String, String>();
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
        if (player != null) {
            player.setOnInfoListener(l);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
        if (player != null) {
            player.setOnVideoSizeChangedListener(l);
        }
    }

    @Override
    public void setOnVideoLoadingListener(OnVideoLoadingListener l) {
        loadingListener = l;
    }

    @Override
    public void setOnVideoProgressChangeListener(OnVideoProgressChangeListener l) {
        progressListener = l;
    }

    @Override
    public void setOnVideoResolutionChangeListener(OnVideoResolutionChangeListener l) {
        resolutionListener = l;
    }

    @Override
    public void setOnVideoTypeListener(OnVideoTypeListener l) {
        typeListener = l;
    }

    @Override
    public void setOnPlayerActionListener(OnPlayerActionListener l) {
        actionListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    private void sendAction(String action) {
        if (actionListener != null) {
            Map<String, String> info = new HashMap<String, String>();
            info.put("vid", videoId);
            info.put("playsource", playSource);
            info.put("position", String.valueOf(getCurrentPosition()));
            actionListener.onPlayerAciton(action, info);
        }
    }

    private Map<String, Object> errorInfo(int what, int extra) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("what", what);
        info.put("extra", extra);
        info.put("playsource", playSource);
        return info;
    }

    private int intParam(String key, int defaultValue) {
        try {
            return Integer.parseInt(String.valueOf(sourceParams.get(key)).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private String stringParam(String key) {
        Object value = sourceParams.get(key);
        return value == null ? "" : value.toString();
    }
}
