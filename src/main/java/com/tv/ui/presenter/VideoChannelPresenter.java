package com.tv.ui.presenter;

import androidx.leanback.widget.PresenterSelector;

import com.tv.ui.model.VideoItem;

/**
 * Prepends the channel info as position 0 ahead of the first block's items.
 */
public class VideoChannelPresenter extends BlockAdapter {
  VideoItem video;

  public VideoChannelPresenter(VideoItem video, PresenterSelector presenterSelector) {
    // Only blocks.get(0) is used; an empty list passes null. A null video throws before the null
    // check in size().
    super(video.blocks != null && !video.blocks.isEmpty() ? video.blocks.get(0) : null, presenterSelector);
    this.video = video;
  }

  @Override public int size() {
    return video != null ? super.size() + 1 : 0;
  }

  @Override public Object get(int position) {
    // Later positions shift down by one into the block adapter.
    return position == 0 ? video.channel_info : super.get(position - 1);
  }
}
