package com.tv.ui.presenter;

import com.tv.ui.model.VideoItem;

public class VideoSubjectAdapter extends BlockAdapter{
    VideoItem videoItem;
    public VideoSubjectAdapter(VideoItem videoItem, androidx.leanback.widget.PresenterSelector presenter) {
        // Only the first block backs the list; an empty blocks list passes null. A null videoItem
        // throws here.
        super(videoItem.blocks != null && !videoItem.blocks.isEmpty() ? videoItem.blocks.get(0) : null, presenter);
        this.videoItem = videoItem;
    }

    @Override
    public int size() {
        // Position 0 is the subject info header; block items shift by one.
        return videoItem != null ? super.size() + 1 : 0;
    }

    @Override
    public Object get(int position) {
        if(position == 0){
            return videoItem.subjectinfo;
        }
        return super.get(position - 1);
    }
}
