package com.youku.videoplayer.videoview;

import android.view.View;

import com.youku.videoplayer.adverts.IAdvertControl;
import com.youku.videoplayer.media.IExtraControl;
import com.youku.videoplayer.media.ILifecycle;
import com.youku.videoplayer.media.IMediaPlayer;
import com.youku.videoplayer.media.IPlayerControl;

import java.util.Map;

/**
 * video view
 *
 */
public interface IVideoView extends ILifecycle, IAdvertControl, IPlayerControl, IExtraControl {

    /**
     * 获取VideoView的真实view, 方便使用者放进自己的布局中
     */
    View asView();

    /**
     * 获取video的宽
     */
    int getVideoWidth();

    /**
     * 获取video的高
     */
    int getVideoHeight();

    /**
     * 设置prepared监听器
     */
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    /**
     * 设置completion监听器
     */
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    /**
     * 设置error监听器
     */
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    /**
     * 设置seek complete监听器
     */
    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

    /**
     * 设置info监听器
     */
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    /**
     * 设置buffering update监听器
     */
    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener);

    /**
     * 设置video尺寸变化监听器
     */
    void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener);

    /**
     * 设置video loading监听器
     */
    void setOnVideoLoadingListener(OnVideoLoadingListener listener);

    /**
     * video loading监听器
     */
    interface OnVideoLoadingListener {

        /**
         * 正式播放开始通知
         */
        void onVideoLoadingStart();

        /**
         * 正式播放成功通知
         */
        void onVideoLoadingSuccess();

        /**
         * 开始播放失败
         */
        void onVideoLoadingFail(String error, Map<String, Object> info);

    }

    /**
     * 设置video播放进度变化监听器
     */
    void setOnVideoProgressChangeListener(OnVideoProgressChangeListener listener);

    /**
     * video进度变化监听器
     */
    interface OnVideoProgressChangeListener {

        /**
         * 播放进度通知
         */
        void onVideoProgressChange(int currentProgress, int duration, int bufferPercent);

    }

    /**
     * 设置video skip监听器
     */
    void setOnVideoSkipListener(OnVideoSkipListener listener);

    /**
     * video skip监听器
     */
    interface OnVideoSkipListener {

        /**
         * 跳过片头通知
         */
        void onSkipHeader();

        /**
         * 跳过片尾通知
         */
        void onSkipTail();

    }

    /**
     * 设置video resolution变化监听器
     */
    void setOnVideoResolutionChangeListener(OnVideoResolutionChangeListener listener);

    /**
     * video resolution变化监听器
     */
    interface OnVideoResolutionChangeListener {

        /**
         * 清晰度切换开始通知
         */
        void onVideoResolutionChangeStart();

        /**
         * 清晰度切换结束通知
         */
        void onVideoResolutionChangeEnd();

    }

    /**
     * 设置video extra info监听器
     */
    void setOnVideoExtraInfoListener(OnVideoExtraInfoListener listener);

    /**
     * video extra info监听器
     */
    interface OnVideoExtraInfoListener {

        /**
         * 设置水印通知
         */
        void onWatermark(boolean isShow);

        /**
         * 准备下一个视频IDs通知
         */
        void onNextVideo(String info);

    }

    /**
     * 设置video type监听器
     */
    void setOnVideoTypeListener(OnVideoTypeListener listener);

    /**
     * video type监听器
     */
    interface OnVideoTypeListener {

        /**
         * 视频类型通知
         */
        void onVideoType(int type);

    }

    /**
     * 设置video net speed监听器
     */
    void setOnVideoNetSpeedListener(OnVideoNetSpeedListener listener);

    /**
     * video net speed监听器
     */
    interface OnVideoNetSpeedListener {

        /**
         * 视频网络速度通知
         */
        void onVideoNetSpeed(int speed);

    }

    /**
     * 设置player action监听器
     */
    void setOnPlayerActionListener(OnPlayerActionListener listener);

    /**
     * player action监听器
     */
    interface OnPlayerActionListener {

        /**
         * 播放行为变化监听
         */
        void onPlayerAciton(String action, Map<String, String> info);

    }

}
