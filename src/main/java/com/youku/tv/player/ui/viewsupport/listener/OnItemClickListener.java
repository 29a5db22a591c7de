/*
 * Callback for a clicked list item, passing its view, its position and its bound data.
 */
package com.youku.tv.player.ui.viewsupport.listener;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View v, int position, Object data);

}
