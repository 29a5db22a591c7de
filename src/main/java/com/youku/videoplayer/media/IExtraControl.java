/*
 * Extra controls beyond basic playback: audio languages, resolutions, VR view drift and reset,
 * TrueView adverts, header and tail skipping, screen placement, preload hints, and a string-typed
 * action get/set pair for anything else.
 */
package com.youku.videoplayer.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IExtraControl {
  void setPlayerIsSmall(boolean isSmall);

  void setPreloadNextInfo(String preloadInfo);

  void changeLanguage(String language);

  /**
   * Parameters run left, top, right, bottom, but the comment on
   * Consts.Player.YK_PLAYER_EVENT_PRE_SCREEN_PERCENT lists top first. Swapping the first two
   * values when moving between them misplaces the window.
   */
  void setPlayerScreenPercent(int left, int top, int right, int bottom);

  Map<String, String> getLanguages();

  Map<String, String> getCurrentLanguage();

  boolean closeTrueViewAdvert();

  boolean canCloseTrueViewAdvert();

  boolean isTrueViewAdvert();

  void resetVrVideoPosition();

  boolean isVrVideo();

  boolean isVrReseted();

  void driftVrVideoOrientation(int dirction, float pixesl);

  void setIgnoreDistory(boolean isIgnore);

  /**
   * 获取支持的清晰度列表
   */
  List<Integer> getSupportedResolutions();

  int getCurrentResolution();

  void setResolution(int resolution);

  ArrayList<Float> getMidPointsInfo();

  void setSkipVideoHeader(boolean isSkip);

  void setSkipVideoTail(boolean isSkip);

  /**
   * 获取视频头的时长
   */
  int getVideoHeaderTime();

  /**
   * 获取片尾起始点时长
   */
  int getVideoTailTime();

  void setPlayerAction(String actionType, Map<Object, Object> map);

  Map<Object, Object> getPlayerAction(String actionType, Map<Object, Object> extra);
}
