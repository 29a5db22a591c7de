/*
 * Time view whose content comes from the simple time layout, which getContentRes supplies to
 * BaseTimeView.
 */
package com.youku.tv.player.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;

import com.tv.ui.widget.BaseTimeView;
import com.youku.tv.player.R;

/**
 * Time view using the simple time layout.
 */
public class STimeView extends BaseTimeView {

    public STimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentRes() {
        return R.layout.time_simple;
    }
}
