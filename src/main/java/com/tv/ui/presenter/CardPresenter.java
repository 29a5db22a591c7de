/*
 * Base for card presenters that holds one card size set through setSize, with both values 0 until
 * it is called. Subclasses may override the size getters per item or report a dynamic height.
 * Unbinding does nothing.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.View;

import com.tv.R;

public abstract class CardPresenter extends Presenter {
	public static int viewHoldType = R.id.view_hold;
	protected int cardWidth = 0;
	protected int cardHeight = 0;

	public void setSize(int width, int height) {
		this.cardWidth = width;
		this.cardHeight = height;
	}

	public int getCardWidth(Context context, Object item) {
		return cardWidth;
	}

	public int getCardHeight(Context context, Object item) {
		return cardHeight;
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		// Do Nothing
	}

	public boolean isDynamicHeight() {
		return false;
	}

	public abstract class CardViewHolder extends Presenter.ViewHolder {
		public CardViewHolder(View view) {
			super(view);
		}

		public abstract View getContentView();
	}

}
