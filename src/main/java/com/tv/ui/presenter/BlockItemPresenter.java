package com.tv.ui.presenter;

import android.support.v17.leanback.widget.bc;

import com.tv.ui.model.Block;

/**
 * Puts the block's user_info at position 0, ahead of the block's own items.
 */
public class BlockItemPresenter extends BlockAdapter {
  private final Block block2 ;
  public BlockItemPresenter(Block block, bc presenterSelector) {
    super(block,presenterSelector);
    block2 = block;
  }


  @Override public int a() {
    // A null block shows no rows at all, not even user_info.
    return block2 != null ? super.a() + 1 : 0;
  }

  @Override public Object a(int position) {
    return position == 0 ? block2.user_info : super.a(position - 1);
  }
}
