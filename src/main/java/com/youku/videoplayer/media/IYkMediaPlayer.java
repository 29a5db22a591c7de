/*
 * One player type that joins the advert, extra, lifecycle and media-player contracts and adds no
 * members of its own.
 */
package com.youku.videoplayer.media;

import com.youku.videoplayer.adverts.IAdvertControl;

public interface IYkMediaPlayer extends IAdvertControl,IExtraControl,ILifecycle,IMediaPlayer {
}
