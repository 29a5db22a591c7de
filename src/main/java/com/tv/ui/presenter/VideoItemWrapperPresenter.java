package com.tv.ui.presenter;

import com.tv.ui.model.VideoItem;

/**
 * Adapter that puts the video's media first, followed by the items of its first block.
 */
public class VideoItemWrapperPresenter extends BlockAdapter {

    VideoItem videoItem;

    public VideoItemWrapperPresenter(VideoItem videoItem, androidx.leanback.widget.PresenterSelector PresenterSelector) {
        // Only the first block is adapted; an empty blocks list passes null. A null videoItem
        // throws before the check in size() is ever reached.
        super(videoItem.blocks != null && !videoItem.blocks.isEmpty() ? videoItem.blocks.get(0) : null, PresenterSelector);
        this.videoItem = videoItem;
    }

    @Override
    public int size() {
        // Adds one slot for the media at position 0.
        return videoItem != null ? super.size() + 1 : 0;
    }

    @Override
    public Object get(int position) {
        // Positions after 0 are shifted down by one into the block's items.
        return position == 0 ? videoItem.media : super.get(position - 1);
    }
}
