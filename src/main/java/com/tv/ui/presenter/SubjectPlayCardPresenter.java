/*
 * A CardPresenter2 variant that uses the subject-play layout, where the subtitle and the left and
 * right hint tips share space depending on focus. bindSubTitle fills the subtitle but always hides
 * it. When the card gains focus, onItemFocusChanged shows the subtitle and hides the tips if the
 * item has a subtitle. When the card loses focus, it hides the subtitle and shows each tip only if
 * the matching hint text exists. getCardHeight adds room for the title row when there is a title,
 * and onBindViewHolder hides the playing icon after the parent bind.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.MarqueeTextView;

public class SubjectPlayCardPresenter extends CardPresenter2 {

    @Override
    public int getLayoutId() {
        return R.layout.card_presenter_subject_play;
    }

    @Override
    protected void onItemFocusChanged(View view, DisplayItem item, boolean hasFocus) {
        View title = view.findViewById(R.id.card_title);
        if (title != null && title instanceof MarqueeTextView) {
            if (hasFocus) {
                View subTitle = view.findViewById(R.id.card_sub_title);
                View tipLeft = view.findViewById(R.id.card_hint_tip_left);
                View tipRight = view.findViewById(R.id.card_hint_tip_right);

                // Tips are hidden only when a subtitle is there to take their place; with no
                // subtitle the tips stay as they are.
                if (!TextUtils.isEmpty(item.sub_title)) {
                    subTitle.setVisibility(View.VISIBLE);
                    tipLeft.setVisibility(View.GONE);
                    tipRight.setVisibility(View.GONE);
                }


                ((MarqueeTextView) title).setSelectedIndeed(true);
            } else {
                ((MarqueeTextView) title).setSelectedIndeed(false);
                View subTitle = view.findViewById(R.id.card_sub_title);
                View tipLeft = view.findViewById(R.id.card_hint_tip_left);
                View tipRight = view.findViewById(R.id.card_hint_tip_right);
                // On losing focus the subtitle is always hidden, but tips are restored only for
                // items that have a subtitle.
                if (subTitle != null) subTitle.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.sub_title)){
                    if (item.hint == null || item.hint.isTextNull()) {
                        if (tipLeft != null) tipLeft.setVisibility(View.GONE);
                    } else {
                        // A tip is shown only when its own hint text is non-empty; when only the
                        // right hint has text, the left tip keeps its current visibility.
                        if (!TextUtils.isEmpty(item.hint.left())) {
                            if (tipLeft != null)
                                tipLeft.setVisibility(View.VISIBLE);
                        }
                    }
                    if (item.hint == null || item.hint.isTextNull()) {
                        if (tipRight != null) tipRight.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(item.hint.right())) {
                            if (tipRight != null)
                                tipRight.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void setTitleVisibility(CardViewHolder holder, DisplayItem displayItem) {
        if (!TextUtils.isEmpty(displayItem.title)) {
            holder.titleLayout.setVisibility(View.VISIBLE);

        } else {
            // GONE instead of INVISIBLE, so a card without a title drops the title row's space;
            // getCardHeight leaves it out as well.
            holder.titleLayout.setVisibility(View.GONE);

        }

    }

    @Override
    protected void bindSubTitle(CardViewHolder holder, DisplayItem displayItem) {
        ViewGroup.LayoutParams subTitleParams = holder.subTitleText.getLayoutParams();
        if (cardWidth != 0) {
            // The subtitle is as wide as the card, so its text wraps or is cut at the card edge.
            subTitleParams.width = cardWidth;
            holder.subTitleText.setLayoutParams(subTitleParams);
        }
        if (!TextUtils.isEmpty(displayItem.sub_title)) {
            holder.subTitleText.setText(Html.fromHtml(displayItem.sub_title));
        } else {
            holder.subTitleText.setText("");
        }
        // Always hidden at bind time; only onItemFocusChanged shows it.
        holder.subTitleText.setVisibility(View.GONE);
    }


    @Override
    public int getCardHeight(Context context, Object o) {
        DisplayItem item = (DisplayItem) o;

        // With a title, the height grows by the title size, its top padding and the px2 dimension;
        // for example 300 + 28 + 10 + 2 = 340. Without a title, or for a null item, the height is
        // just cardHeight.
        return item != null && !TextUtils.isEmpty(item.title)
                ? cardHeight + (int) context.getResources().getDimension(R.dimen.display_item_title_size) +
                (int) context.getResources().getDimension(R.dimen.display_item_title_padding_top) + (int) context.getResources().getDimension(R.dimen.px2)
                : item != null ? cardHeight : cardHeight;

    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The parent bind runs first, so the playing icon is hidden after anything the parent set
        // on it.
        super.onBindViewHolder(viewHolder, item);
        ((CardViewHolder) viewHolder).playingIcon.setVisibility(View.GONE);
    }
}
