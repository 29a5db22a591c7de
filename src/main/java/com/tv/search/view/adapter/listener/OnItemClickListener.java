/*
 * Called on an item click with the view, its bind-time position and its data item.
 */
package com.tv.search.view.adapter.listener;

import android.view.View;

/**
 * 普通列表中item被点击时的回调方法
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, Object data);
}
