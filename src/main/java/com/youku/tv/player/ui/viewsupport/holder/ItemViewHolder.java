/*
 * Keeps the item view a second time in contentView so adapters can reach it without calling
 * itemView.
 */
package com.youku.tv.player.ui.viewsupport.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public View contentView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.contentView = itemView;
    }

}
