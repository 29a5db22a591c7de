/*
 * Adapts a Block for a presenter selector and puts the block's user_info in front of its normal
 * items. For example, with 3 underlying items, size is 4 and get(1) returns super.get(0).
 */
package com.tv.ui.presenter;

import androidx.leanback.widget.PresenterSelector;

import com.tv.ui.model.Block;

public class BlockItemPresenter extends BlockAdapter {
  private final Block block2 ;
  public BlockItemPresenter(Block block, PresenterSelector presenterSelector) {
    super(block,presenterSelector);
    block2 = block;
  }


  @Override public int size() {
    // A null block gives an empty adapter instead of a one-item list.
    return block2 != null ? super.size() + 1 : 0;
  }

  @Override public Object get(int position) {
    return position == 0 ? block2.user_info : super.get(position - 1);
  }
}
