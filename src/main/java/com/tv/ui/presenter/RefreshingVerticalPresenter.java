/*
 * Vertical block presenter that, each time a row is attached, asks a hosting MainActivity to
 * refresh its history and VIP card before the normal attach runs. Other contexts attach normally.
 */
package com.tv.ui.presenter;

import android.content.Context;
import android.view.View;

import com.tv.MainActivity;

public class RefreshingVerticalPresenter extends VerticalBlockPresenter {
	public RefreshingVerticalPresenter() {
	}

	@Override
	protected void attachItem(RowViewHolder pHolder) {
		View rootView = pHolder.view;
		Context context = null;
		if (rootView != null) {
			context = rootView.getContext();
		}
		if (context != null && context instanceof MainActivity) {
			((MainActivity) context).refreshHistory();
			((MainActivity) context).refreshVipCard();
		}

		super.attachItem(pHolder);
	}

}
