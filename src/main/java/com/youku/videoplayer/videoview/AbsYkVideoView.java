/*
 * Narrows the base video view to the IYkMediaPlayer player type and adds no other behaviour.
 */
package com.youku.videoplayer.videoview;

import android.content.Context;
import android.util.AttributeSet;

import com.youku.videoplayer.media.IYkMediaPlayer;

/**
 * 视频播放器自定义View的基类
 */
public abstract class AbsYkVideoView extends AbsVideoView {

    /**
     * This separate field hides AbsVideoView.mediaPlayer, which code typed as the base class still
     * reads.
     */
    protected IYkMediaPlayer mediaPlayer;

    public AbsYkVideoView(Context context) {
        super(context);
    }

    public AbsYkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsYkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A covariant override, so implementations must return an IYkMediaPlayer.
     */
    @Override
    protected abstract IYkMediaPlayer createMediaPlayer();

}
