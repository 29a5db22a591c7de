/*
 * Shows detail-page clip cards: each holder is inflated from detail_clips_item and holds a poster,
 * an icon, a title and a subtitle inside a RelativeLayout. onCreateViewHolder makes the view
 * focusable, attaches the shared focus effect and registers one shared listener. onBindViewHolder
 * sizes the card from the inherited cardWidth and cardHeight, stores the item in the view_item
 * tag, fills the texts and starts the Glide loads. When focus changes, the listener reads that tag
 * back and starts or stops the marquee on any title or subtitle that has text.
 */
package com.tv.ui.presenter;

import androidx.leanback.widget.Presenter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.R;
import com.tv.config.AppSettings;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.MarqueeTextView;
import com.tv.ui.widget.FocusHelper;

public class DetailClipsPresenter extends CardPresenter {

    /**
     * One focus effect instance serves every holder; attach is called once on each new item view.
     */
    private FocusHelper.FocusEffect focusEffect = new FocusHelper.DefaultFocusHelper(1, false);
    /**
     * A single listener is shared by all holders; it keeps no per-card state because it reads the
     * item from the view's tag.
     */
    FocusChangeListener focusListener = new FocusChangeListener();
    /**
     * Public and overwritten on every onCreateViewHolder call according to the build flavour.
     */
    public int backgroundRes = R.drawable.item_bg_default;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_clips_item,
                parent, false);
        // Makes the whole card a target for D-pad focus, so the listener and focus effect get
        // events.
        itemView.setFocusable(true);
        ClipsViewHolder vh = new ClipsViewHolder(itemView);
        // The listener needs the view_item tag, which is set only in onBindViewHolder(vh, item). A focus change
        // before binding passes a null item to onItemFocusChanged.
        vh.view.setOnFocusChangeListener(focusListener);

        if (focusEffect != null) {
            focusEffect.attach(itemView);
        }
        if (AppSettings.isCibnBuild()) {
            backgroundRes = R.drawable.cibn_it_bg;
        } else {
            backgroundRes = R.drawable.youku_it_bg;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        ClipsViewHolder holder = (ClipsViewHolder) vh;
        // The outer layout takes cardWidth and cardHeight as they are, even if they are zero,
        // while the poster below is resized only when both are non-zero.
        ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
        layoutParams.height = cardHeight;
        layoutParams.width = cardWidth;
        holder.layout.setLayoutParams(layoutParams);

        DisplayItem displayItem = ((DisplayItem) item);
        if (displayItem.ui_type != null && displayItem.ui_type.style() != null && displayItem.ui_type.style().equals("avatar")) {
            holder.view.setTag(R.id.focus_res, R.drawable.img_focus_circle);
        } else {
            holder.view.setTag(R.id.focus_res, null);
        }
        // Clip cards always set focus_rect to true, whether or not a foreground image exists.
        holder.view.setTag(R.id.focus_rect, true);

        holder.view.setTag(R.id.view_item, item);

        if (!TextUtils.isEmpty(displayItem.title)) {
            holder.title.setText(Html.fromHtml(displayItem.title));
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setText("");
            holder.title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(displayItem.sub_title)) {
            holder.subtitle.setText(Html.fromHtml(displayItem.sub_title));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setText("");
            holder.subtitle.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params = holder.poster.getLayoutParams();
        // ui_type w and h multiply the poster size, for example cardHeight 150 with h 2 gives 300;
        // zero or negative factors keep the base size.
        if (cardHeight != 0 && cardWidth != 0) {
            params.width = cardWidth;
            params.height = cardHeight;
            if (displayItem.ui_type != null) {
                int uiScaleWidth = displayItem.ui_type.w();
                int uiScaleHeight = displayItem.ui_type.h();
                if (uiScaleWidth > 0 && uiScaleHeight > 0) {
                    params.width = uiScaleWidth * params.width;
                    params.height = uiScaleHeight * params.height;
                }
            }
        }

        // A reused holder drops any earlier request and picture before the new item's urls load.
        com.bumptech.glide.Glide.clear(holder.poster);
        // Clearing the drawable means an item without a poster or icon url shows an empty view,
        // not a stale picture.
        holder.poster.setImageDrawable(null);
        com.bumptech.glide.Glide.clear(holder.icon);
        holder.icon.setImageDrawable(null);
        if (displayItem.images != null && displayItem.images.poster() != null) {
            String imgUrl = displayItem.images.poster().url;
            if (imgUrl != null) {
                com.bumptech.glide.Glide.with(holder.poster.getContext())
                        .load(imgUrl)
                        .centerCrop().dontAnimate()
                        .into(holder.poster);
            }
        }

        if (displayItem.images != null && displayItem.images.icon() != null) {
            String icon = displayItem.images.icon().url;
            if (icon != null) {
                com.bumptech.glide.Glide.with(holder.poster.getContext())
                        .load(icon)
                        .centerCrop().dontAnimate()
                        .into(holder.icon);
            }
        }
    }

    /**
     * Holder for the clip layout: child views are looked up once in the constructor, so bind does
     * no findViewById calls.
     */
    private class ClipsViewHolder extends CardViewHolder {

        private final ImageView poster;
        private final TextView title;
        private final TextView subtitle;
        private final ImageView icon;
        private final RelativeLayout layout;

        public ClipsViewHolder(View layout) {
            super(layout);
            this.layout = (RelativeLayout) layout.findViewById(R.id.detail_clips_item_layout);
            this.poster = (ImageView) layout.findViewById(R.id.card_img);
            this.icon = (ImageView) layout.findViewById(R.id.card_icon);
            this.title = (TextView) layout.findViewById(R.id.card_title);
            this.subtitle = (TextView) layout.findViewById(R.id.card_subtitle);
        }

        /**
         * Returns null instead of a content view for this holder type.
         */
        @Override
        public View getContentView() {
            return null;
        }

    }

    /**
     * Only MarqueeTextView titles react, and only when the item has text in that field; hasFocus
     * turns the marquee selection on or off.
     */
    protected void onItemFocusChanged(View view, DisplayItem item, boolean hasFocus) {
        View title = view.findViewById(R.id.card_title);
        View subTitle = view.findViewById(R.id.card_subtitle);
        if (title != null && title instanceof MarqueeTextView) {
            if (!TextUtils.isEmpty(item.title)) {
                if (hasFocus) {
                    ((MarqueeTextView) title).setSelectedIndeed(true);
                } else {
                    ((MarqueeTextView) title).setSelectedIndeed(false);
                }
            }
        }

        if (subTitle != null && subTitle instanceof MarqueeTextView) {
            if (!TextUtils.isEmpty(item.sub_title)) {
                if (hasFocus) {
                    ((MarqueeTextView) subTitle).setSelectedIndeed(true);
                } else {
                    ((MarqueeTextView) subTitle).setSelectedIndeed(false);
                }
            }
        }
    }

    final class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The item is whatever onBindViewHolder last stored in the tag, so a rebound view
            // reports its current item.
            DisplayItem item = (DisplayItem) v.getTag(R.id.view_item);
            onItemFocusChanged(v, item, hasFocus);
        }
    }
}
