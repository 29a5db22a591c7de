/*
 * Plain playback control: initialize with a property map, set a path source, start, pause, stop,
 * seek and release, and read the position, the duration and the current Uri.
 */
package com.youku.videoplayer.media;

import android.net.Uri;

import java.util.Map;

public interface IPlayerControl {
  void initialize(Map<Object, Object> propertieses);

  void setDataSource(String path);

  void setDataSource(String path, Map<Object, Object> propertieses);

  void start();

  void stop();

  void pause();

  void release();

  void seekTo(int position);

  boolean isPlaying();

  int getCurrentPosition();

  int getDuration();

  Uri getUri();
}
