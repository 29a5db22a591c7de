/*
 * Supplies the user center header list: a selector binds every header item to one shared
 * UserCenterHeaderPresenter, whatever the item, and the fragment inflates its own layout resource.
 */
package com.tv.ui.fragment;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.tv.R;
import com.tv.ui.presenter.UserCenterHeaderPresenter;

public class UserCenterHeadersFragment extends HeadersFragment {

	private UserCenterHeaderPresenter itemPresenter = new UserCenterHeaderPresenter();

	private final PresenterSelector sHeaderPresenter = new PresenterSelector() {
		@Override
		public Presenter getPresenter(Object item) {
			return itemPresenter;
		}
	};

	/**
	 * Clears and replaces the bridge adapter on each call; the grid is given null when mAdapter is
	 * null, and listeners are attached only to a newly built bridge.
	 */
	@Override
	void updateAdapter() {
		if (mBridgeAdapter != null) {
			mBridgeAdapter.clear();
			mBridgeAdapter = null;
		}

		if (mAdapter != null) {
			mBridgeAdapter = new ItemBridgeAdapter(mAdapter, sHeaderPresenter);
		}
		if (mVerticalGridView != null) {
			mVerticalGridView.setAdapter(mBridgeAdapter);
		}

		if (mBridgeAdapter != null) {
			mBridgeAdapter.setAdapterListener(mAdapterListener);
			mBridgeAdapter.setWrapper(mWrapper);
		}

		if (mBridgeAdapter != null && mVerticalGridView != null) {
		}

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.headers_fragment;
	}


}
