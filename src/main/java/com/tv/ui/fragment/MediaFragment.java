/*
 * Shows a DetailMediaBlock as the fragment's whole view and forwards media to it once the view has
 * been created.
 */
package com.tv.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.DetailMediaBlock;

public class MediaFragment extends Fragment{

    private DetailMediaBlock mediaPlayLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaPlayLayout = new DetailMediaBlock(container.getContext());
        return mediaPlayLayout;
    }

    /**
     * A call made before onCreateView has no effect; the media is not stored to be applied later.
     */
    public void setMedia(DisplayItem.Media media){
        if(mediaPlayLayout!=null){
            mediaPlayLayout.setMedia(media);
        }


    }
}
