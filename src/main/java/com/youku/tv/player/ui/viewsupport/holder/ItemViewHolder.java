package com.youku.tv.player.ui.viewsupport.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder whose contentView is the same view as itemView.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public View contentView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.contentView = itemView;
    }

}
