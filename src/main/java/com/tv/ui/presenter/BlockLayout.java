/*
 * Hosts a block's inflated content inside a focus-aware frame and exposes the RecyclerView found
 * in it. Callers create the layout, call inflateLayout, and only then read getGridView, which
 * returns null before inflation.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tv.R;
import com.tv.ui.widget.BrowseFrameLayout;

public class BlockLayout extends BrowseFrameLayout {
    private RecyclerView gridView;

    public BlockLayout(Context context) {
        this(context, null);
    }

    public BlockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout must hold a RecyclerView with id block_content. FOCUS_AFTER_DESCENDANTS lets
     * children take focus before the frame itself.
     */
    protected void inflateLayout(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        gridView = (RecyclerView) findViewById(R.id.block_content);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public RecyclerView getGridView() {
        return gridView;
    }
}
