package com.tv.ui.presenter;

import android.support.v17.leanback.widget.bc;

import com.tv.ui.model.VideoItem;

/**
 * Prepends the channel info as position 0 ahead of the first block's items.
 */
public class VideoChannelPresenter extends BlockAdapter {
  VideoItem video;

  public VideoChannelPresenter(VideoItem video, bc presenterSelector) {
    // Only blocks.get(0) is used. An empty non-null list throws, and a null video throws before
    // the null check in a().
    super(video.blocks != null ? video.blocks.get(0) : null, presenterSelector);
    this.video = video;
  }

  @Override public int a() {
    return video != null ? super.a() + 1 : 0;
  }

  @Override public Object a(int position) {
    // Later positions shift down by one into the block adapter.
    return position == 0 ? video.channel_info : super.a(position - 1);
  }
}
