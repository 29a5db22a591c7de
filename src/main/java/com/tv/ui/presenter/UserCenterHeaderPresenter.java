/*
 * Header presenter for the user center: it inflates usercenter_header and sets the searchView
 * background by exact title match for "账号", "历史记录" or "历史", and "收藏". Any other title, a null item
 * or a missing searchView leaves the background unchanged.
 */
package com.tv.ui.presenter;

import com.tv.R;
import com.tv.ui.model.DisplayItem;

public class UserCenterHeaderPresenter extends MainHeaderPresenter {

  @Override protected void onBindHeaderItem(MainHeaderViewHolder holder, DisplayItem item) {
    if (item != null && holder.searchView != null) {
      if ("账号".equals(item.title)) {
        holder.searchView.setBackgroundResource(R.drawable.usercenter_info_bg);
      } else if ("历史记录".equals(item.title) || "历史".equals(item.title)) {
        holder.searchView.setBackgroundResource(R.drawable.usercenter_history_bg);
      } else if ("收藏".equals(item.title)) {
        holder.searchView.setBackgroundResource(R.drawable.usercenter_store_bg);
      }
    }
  }

  @Override public int getLayoutResId() {
    return R.layout.usercenter_header;
  }
}
