/*
 * Card presenter that uses the image card layout and returns the inherited cardHeight for every
 * item.
 */
package com.tv.ui.presenter;

import android.content.Context;

import com.tv.R;

public class ImageCardPresenter extends CardPresenter2{

	@Override
	public int getLayoutId() {
        return R.layout.card_presenter_image;
	}
	
	@Override
	public int getCardHeight(Context context, Object item) {
		return cardHeight;
	}
}
