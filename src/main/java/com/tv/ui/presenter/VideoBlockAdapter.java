package com.tv.ui.presenter;

import androidx.leanback.widget.PresenterSelector;

import com.tv.ui.model.VideoItem;

/**
 * Block adapter over the first block of a video item.
 */
public class VideoBlockAdapter extends BlockAdapter {
    VideoItem video;
    public VideoBlockAdapter(VideoItem videoItem, PresenterSelector blockPresenter) {
        // Only the first block is shown. A missing or empty list passes null.
        super(videoItem.blocks != null && !videoItem.blocks.isEmpty() ? videoItem.blocks.get(0) : null, blockPresenter);
        this.video = videoItem;
    }

    @Override
    public int size() {
        // With no video the size is 0, even if a block was given.
        return video != null ? super.size() : 0;
    }

    @Override
    public Object get(int index) {
        return super.get(index);
    }
}
