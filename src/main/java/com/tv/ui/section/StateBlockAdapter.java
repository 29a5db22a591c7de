/*
 * Lets a BlockAdapter stand in for its content with one placeholder row. While LOADED, size and
 * get pass straight through. While LOADING or FAILED, size is 1 and get returns the state itself,
 * which StatePresenterSelector turns into a layout row.
 */
package com.tv.ui.section;

import androidx.leanback.widget.PresenterSelector;
import android.text.TextUtils;
import android.util.Log;

import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.BlockAdapter;

public class StateBlockAdapter extends BlockAdapter {

	public enum SectionState {
		LOADING, LOADED, FAILED, MORE
	}

	private SectionState state = SectionState.LOADED;

	public StateBlockAdapter(Block<DisplayItem> block,
			PresenterSelector presenterSelector) {
		super(block, presenterSelector);
	}

	public void resetState(boolean loading) {
		// Content decides first: any rows mean LOADED, whatever the flag. Only an empty block
		// becomes LOADING or FAILED.
		if (super.size() > 0) {
			setState(SectionState.LOADED);
		} else {
			setState(loading ? SectionState.LOADING : SectionState.FAILED);
		}
		Log.d("SectionAdapter", "resetState:" + this.state);
	}

	void updateFirstBlockTitle() {
		// get goes through the state switch, so outside LOADED this returns early.
		if (get(0) == null || !(get(0) instanceof Block)) {
			return;
		}
		Block<DisplayItem> securityFirstBlock = (Block<DisplayItem>) get(0);
		if (securityFirstBlock != null) {
			boolean titleNotSet = TextUtils.isEmpty(securityFirstBlock.title);
			if (titleNotSet) {
				securityFirstBlock.title = this.block.title;
			}
		}
	}

	public final void setState(SectionState state) {
		this.state = state;
	}

	@Override
	public Object get(int index) {
		switch (this.state) {
		case LOADED:
			return super.get(index);
		case LOADING:
		case FAILED:
		default:
			return this.state;
		}
	}

	@Override
	public int size() {
		Log.d("SectionAdapter", "state:" + this.state + ",super size="
				+ super.size());
		switch (this.state) {
		case LOADED:
			return super.size();
		case LOADING:
		case FAILED:
			return 1;
		// get returns MORE as an item, but size throws in that state.
		default:
			throw new IllegalStateException("Invalid state");
		}
	}

}
