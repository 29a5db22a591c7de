/*
 * Adds the same fixed gap above and to the right of every RecyclerView item.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

	public SpacingItemDecoration(int spacing) {
		this.spacing = spacing;
	}

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Returns NO_POSITION (-1) when the view's adapter position is unknown, such as for a
        // removed item, and such views get no spacing.
        int position = parent.getChildPosition(view);

		if (position >= 0) {
			outRect.top = spacing;
			outRect.right = spacing;
		}
	}

}
