/*
 * Contract for the advert side of a player: showing and configuring the pause advert, asking
 * whether an advert is playing, a listener for advert events, and a generic string-keyed action
 * get/set pair.
 */
package com.youku.videoplayer.adverts;

import java.util.Map;

public interface IAdvertControl {
  void setOnAdShowListener(OnAdShowListener onAdShowListener);

  void setPauseAdShow(boolean isShow);

  void setPauseAdParams(Map<String, String> params);

  boolean isAdPlaying();

  interface OnAdShowListener {
    void onMidAdWillPlay();

    void onAdShow(int position, boolean isShow);

    void onAdAciton(int position, Map<String, Object> info);
  }

  Map<Object, Object> getAdvertAction(String actionType, Map<Object, Object> extra);

  void setAdvertAction(String action, Map<Object, Object> extra);
}
