package com.tv.ui.presenter;

import com.tv.ui.model.VideoItem;

public class VideoStarAdapter extends BlockAdapter{
    VideoItem videoItem;
    public VideoStarAdapter(VideoItem videoItem, androidx.leanback.widget.PresenterSelector presenter) {
        // Only the first block backs the list; an empty blocks list passes null. A null videoItem
        // throws here before the null check in size() can help.
        super(videoItem.blocks != null && !videoItem.blocks.isEmpty() ? videoItem.blocks.get(0) : null, presenter);
        this.videoItem = videoItem;
    }

    @Override
    public int size() {
        // One extra slot at position 0 holds the star info, and block items shift by one.
        return videoItem != null ? super.size() + 1 : 0;
    }

    @Override
    public Object get(int position) {
        if(position == 0){
            return videoItem.starinfo;
        }
        return super.get(position - 1);
    }
}
