/*
 * Basic card presenter whose subtitle stays hidden until the card is focused. Binding fills the
 * subtitle and hides it. Focus changes swap the subtitle with the left and right hint tips and
 * start or stop marquee scrolling. Card height adds the title dimensions only for titled items.
 */
package com.tv.ui.presenter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.MarqueeTextView;

public class CardBasicPresenter extends CardPresenter2 {

	@Override
	public int getLayoutId() {
		return R.layout.card_presenter_basic;
	}

	@Override
	protected void onItemFocusChanged(View view, final DisplayItem item, boolean focused) {
		View cardTitle = view.findViewById(R.id.card_title);
		final MarqueeTextView cardSubTitle = (MarqueeTextView) view.findViewById(R.id.card_sub_title);
		final View cardHintTipLeft = view.findViewById(R.id.card_hint_tip_left);
		final View cardHintTipRight = view.findViewById(R.id.card_hint_tip_right);
		// Focus effects apply only when the title view is a MarqueeTextView.
		if (cardTitle != null && cardTitle instanceof MarqueeTextView) {
			if (focused) {
				// With an empty subtitle, only the title marquee starts and the hint tips stay as
				// they are.
				if (!TextUtils.isEmpty(item.sub_title)) {
					if (cardSubTitle != null) {
						cardSubTitle.setVisibility(View.VISIBLE);
					}
					cardHintTipLeft.setVisibility(View.GONE);
					cardHintTipRight.setVisibility(View.GONE);

					if (cardSubTitle != null) {
						// Posted so the marquee switches on after this handler returns, once the
						// visibility change is in place.
						cardSubTitle.post(new Runnable() {
							@Override
							public void run() {
								cardSubTitle.setSelectedIndeed(true);
								cardSubTitle.setMarquee(true);
							}
						});
					}
				}
				((MarqueeTextView) cardTitle).setSelectedIndeed(true);
			} else {
				((MarqueeTextView) cardTitle).setSelectedIndeed(false);
				if (cardSubTitle != null) {
					cardSubTitle.setVisibility(View.GONE);
					cardSubTitle.post(new Runnable() {
						@Override
						public void run() {
							cardSubTitle.setSelectedIndeed(false);
							cardSubTitle.setMarquee(false);
						}
					});
				}
				// Tips return only for items with a subtitle, since those are the ones whose tips
				// were hidden on focus. A tip shows when its side of hint has text, and both hide
				// when hint is null or isTextNull.
				if (!TextUtils.isEmpty(item.sub_title)) {
					if (item.hint != null && !item.hint.isTextNull()) {
						if (!TextUtils.isEmpty(item.hint.left()) && cardHintTipLeft != null)
							cardHintTipLeft.setVisibility(View.VISIBLE);
					} else {
						if (cardHintTipLeft != null)
							cardHintTipLeft.setVisibility(View.GONE);
					}
					if (item.hint != null && !item.hint.isTextNull()) {
						if (!TextUtils.isEmpty(item.hint.right()) && cardHintTipRight != null)
							cardHintTipRight.setVisibility(View.VISIBLE);
					} else {
						if (cardHintTipRight != null)
							cardHintTipRight.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void setTitleVisibility(CardPresenter2.CardViewHolder viewHolder, final DisplayItem item) {
		if (!TextUtils.isEmpty(item.title)) {
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.titleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindSubTitle(CardPresenter2.CardViewHolder viewHolder, final DisplayItem item) {
		ViewGroup.LayoutParams params = viewHolder.subTitleText.getLayoutParams();
		// Width is forced only when setSize gave a nonzero width and the item sets calwidth.
		if (cardWidth != 0 && item.calwidth) {
			params.width = cardWidth;
			viewHolder.subTitleText.setLayoutParams(params);
			com.youku.util.log.Logger.debug("CardBasicClassicPresenter", "mSubTitle:" + item.sub_title + "--width:" + cardWidth);
		}
		if (!TextUtils.isEmpty(item.sub_title)) {
			viewHolder.subTitleText.setText(Html.fromHtml(item.sub_title));
		} else {
			viewHolder.subTitleText.setText("");
		}
		// 正常概念是 BasicPresenter 只选中时才显示 SubTitle
		viewHolder.subTitleText.setVisibility(View.GONE);
	}

	@Override
	public int getCardHeight(Context context, Object item) {
		// Example: a cardHeight of 200 with a title gives 200 plus the title size, title top
		// padding and px2, each truncated to int. A null item or an empty title gives 200.
		DisplayItem di = (DisplayItem) item;
		if (di != null && !TextUtils.isEmpty(di.title)) {
			return cardHeight +
					(int) context.getResources().getDimension(R.dimen.display_item_title_size) +
					(int) context.getResources().getDimension(R.dimen.display_item_title_padding_top) +
					(int) context.getResources().getDimension(R.dimen.px2);
		} else if (di != null) {
			return cardHeight;
		} else {
			return cardHeight;
		}
	}
}
