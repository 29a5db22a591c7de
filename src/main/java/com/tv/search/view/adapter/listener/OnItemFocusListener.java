/*
 * SearchResultAdapter calls this on each focus gain or loss of a row, before its own scroll logic.
 */
package com.tv.search.view.adapter.listener;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * 普通列表中的item获取焦点时的回调方法
 */
public interface OnItemFocusListener {

    void onFocusChange(View view, RecyclerView.ViewHolder vh, boolean hasFocus, int position, Object item);
}
