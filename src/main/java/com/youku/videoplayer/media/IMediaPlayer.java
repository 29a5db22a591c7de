/*
 * Core media-player contract. The data source is a path or a Context and Uri, each optionally with
 * an Object-keyed property map. Output goes to a SurfaceHolder or a Surface. Beyond that come
 * playback commands and position and duration queries. Events return through seven single-method
 * listener interfaces, each handed the player that raised the event, so one listener can serve
 * several players.
 */
package com.youku.videoplayer.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

public interface IMediaPlayer {

  interface OnPreparedListener {
    void onPrepared(IMediaPlayer mp);
  }

  interface OnCompletionListener {
    void onCompletion(IMediaPlayer mp);
  }

  interface OnBufferingUpdateListener {
    /**
     * Buffering reports a percent and, separately, a keyframe position, both as ints.
     */
    void onBufferingUpdate(IMediaPlayer mp, int percent, int mKeyframePos);
  }

  interface OnSeekCompleteListener {
    void onSeekComplete(IMediaPlayer mp);
  }

  interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
  }

  interface OnErrorListener {
    /**
     * Error and info callbacks both receive two ints, what and extra, and return a boolean whose
     * effect is up to the implementation.
     */
    boolean onError(IMediaPlayer mp, int what, int extra);
  }

  interface OnInfoListener {
    boolean onInfo(IMediaPlayer mp, int what, int extra);
  }

  void setDisplay(SurfaceHolder surfaceHolder);

  void setSurface(Surface surface);

  void setDataSource(String path);

  void setDataSource(String path, Map<Object, Object> propertieses);

  void setDataSource(Context context, Uri uri);

  void setDataSource(Context context, Uri uri, Map<Object, Object> propertieses);

  void start();

  void stop();

  void pause();

  void relesase();

  void seekTo(int position);

  boolean isPlaying();

  void setScreenOnWhilePlaying(boolean screenOn);

  int getCurrentPosition();

  int getDuration();

  void setOnPreparedListener(OnPreparedListener onPreparedListener);

  void setOnCompletionListener(OnCompletionListener onCompletionListener);

  void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);

  void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

  void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);

  void setOnErrorListener(OnErrorListener onErrorListener);

  void setOnInfoListener(OnInfoListener onInfoListener);
}
