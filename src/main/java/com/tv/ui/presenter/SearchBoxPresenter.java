/*
 * Presents a search box block whose row layout depends on a build flag. bindItem stores the bound
 * Block as a tag on the search box. The click handler reads it back and either follows the block's
 * target or opens the search screen and logs the tap. Focus changes re-show the main top bar.
 */
package com.tv.ui.presenter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tv.R;
import com.tv.BaseActivity;
import com.tv.MainActivity;
import com.tv.SearchActivity;
import com.tv.action.ItemNavigator;
import com.tv.config.AppSettings;
import com.tv.ui.model.Block;
import com.tv.ui.widget.FocusFrameHelper;
import com.tv.ui.widget.FocusHelper;
import com.tv.util.UtTracker;

public class SearchBoxPresenter extends BlockPresenter {
	public SearchBoxPresenter() {
	}

	@Override
	protected BlockViewHolder newViewHolder(final ViewGroup parent) {
		BlockLayout blockLayout = new BlockLayout(parent.getContext());
		blockLayout.inflateLayout(getLayoutId());
		final View searchBox = blockLayout.findViewById(R.id.search_box);
		searchBox.setTag(FocusFrameHelper.focusRectKey, false);
		searchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object data = view.getTag(R.id.view_item);
				if (data != null && data instanceof Block) {
					Block block = (Block) data;
					// A Block with a target entity goes to ItemNavigator and returns at once,
					// sending no tracking event.
					if (block.target != null && block.target.entity != null) {
						ItemNavigator.handleClick(searchBox.getContext(), block);
						return;
					}
				}
				// Fallback for no Block or no target entity. The logged page name stays null
				// unless the context is a BaseActivity.
				Intent intent = new Intent(view.getContext(), SearchActivity.class);
				view.getContext().startActivity(intent);
				String pageName = null;
				if (view.getContext() != null && view.getContext() instanceof BaseActivity) {
					BaseActivity page = (BaseActivity) view.getContext();
					pageName = page.getPageName();
				}
				UtTracker.sendButtonEvent(pageName, "搜索", "0");
			}
		});
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Gaining or losing focus both re-show a hidden MainActivity top bar.
				Context context = parent.getContext();
				if (context instanceof MainActivity) {
					View topBar = ((MainActivity) context).findViewById(R.id.browse_topbar);
					if (topBar != null && topBar.getVisibility() != View.VISIBLE) {
						topBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		FocusHelper.DefaultFocusHelper focusHelper = new FocusHelper.DefaultFocusHelper(1, false);
		focusHelper.attach(searchBox);
		return new SearchBoxViewHolder(blockLayout, blockLayout.getGridView(), this);
	}

	public int getLayoutId() {
		// Both layouts need a search_box view, which is dereferenced right after inflation.
		return AppSettings.cibnBuild ? R.layout.block_search_box : R.layout.block_search_box_xl;
	}

	@Override
	protected void bindItem(RowViewHolder holder, Object item) {
		SearchBoxViewHolder searchBox = (SearchBoxViewHolder) holder;
		if (item != null && item instanceof Block) {
			Block block = (Block) item;
			// Non-Block items leave any earlier tag in place, so a reused holder keeps its
			// previous Block.
			searchBox.searchBox.setTag(R.id.view_item, block);
		}
	}

	class SearchBoxViewHolder extends BlockViewHolder {
		private RelativeLayout searchBox;

		public SearchBoxViewHolder(View view, RecyclerView recyclerView, BlockPresenter blockGridPresenter) {
			super(view, recyclerView, blockGridPresenter);
			this.bindViews(view);
		}

		private void bindViews(View view) {
			searchBox = (RelativeLayout) view.findViewById(R.id.search_box);
		}

	}

}
