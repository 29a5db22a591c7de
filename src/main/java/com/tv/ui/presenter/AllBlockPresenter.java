/*
 * Builds and binds a block row that has a clickable "all" text view in addition to the block grid.
 * newViewHolder inflates a layout chosen by build flavor, wires the text view's click and focus
 * effect, and wraps the layout in an AllBlockViewHolder. bindItem then writes the block's title to
 * that text view and stores the block in its view_item tag. The click listener reads the block
 * back from that tag and hands it to ItemNavigator.
 */
package com.tv.ui.presenter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tv.R;
import com.tv.action.ItemNavigator;
import com.tv.config.AppSettings;
import com.tv.ui.model.Block;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.ui.widget.FocusHelper.DefaultFocusHelper;
import com.tv.ui.widget.FocusHelper.FocusEffect;

public class AllBlockPresenter extends BlockPresenter {

  @Override protected BlockViewHolder newViewHolder(ViewGroup parent) {
    BlockLayout layout = new BlockLayout(parent.getContext());
    layout.inflateLayout(getLayoutId());
    final View allTxt = layout.findViewById(R.id.all_txt);
    allTxt.setTag(FocusFrameHelper.focusRectKey, Boolean.FALSE);
    allTxt.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The block is read from the tag that bindItem sets. Before any bind the tag is null and a
        // click does nothing.
        Object item = v.getTag(R.id.view_item);
        if (item != null && item instanceof Block) {
          Block target = (Block) item;
          ItemNavigator.handleClick(allTxt.getContext(), target);
        }
      }
    });
    FocusEffect focusEffect = new DefaultFocusHelper(1, false);
    focusEffect.attach(allTxt);

    return new AllBlockViewHolder(layout, layout.getGridView(), this);
  }

  public int getLayoutId() {
    // The cibnBuild flag picks block_all; every other build uses the _xl variant.
    return AppSettings.cibnBuild ? R.layout.block_all : R.layout.block_all_xl;
  }

  @Override protected void bindItem(RowViewHolder h, Object item) {
    // A null or non-Block item returns early, so the holder keeps the text and tag from its
    // previous bind.
    if (item == null || !(item instanceof Block)) return;
    AllBlockViewHolder holder = (AllBlockViewHolder) h;
    Block block = (Block) item;
    if (holder.allText != null) {
      holder.allText.setText(block.title);
      holder.allText.setTag(R.id.view_item, block);
    }
  }

  /**
   * Caches the all_txt view once at construction, so bindItem does not repeat the lookup.
   */
  class AllBlockViewHolder extends BlockViewHolder {
    private TextView allText;

    public AllBlockViewHolder(View v, RecyclerView rv, BlockPresenter p) {
      super(v, rv, p);
      bindViews(v);
    }

    private void bindViews(View v) {
      allText = (TextView) v.findViewById(R.id.all_txt);
    }
  }
}
