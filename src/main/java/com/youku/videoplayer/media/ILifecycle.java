/*
 * Forwards Activity create, resume, pause and destroy to the player. Only resume and pause receive
 * the Activity.
 */
package com.youku.videoplayer.media;

import android.app.Activity;

public interface ILifecycle {

  void onActivityResume(Activity ac);

  void onActivityPause(Activity ac);

  void onActivityDestroy();

  void onActivityCreate();
}
