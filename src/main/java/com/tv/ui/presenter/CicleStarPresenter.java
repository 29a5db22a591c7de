/*
 * Presents circular star cards, each showing an optional HTML title over a round avatar sized to
 * the card dimensions. onCreateViewHolder inflates the card, makes it focusable, and attaches the
 * shared focus listener and focus effect. onBindViewHolder resizes the avatar, stores the
 * DisplayItem in the view_item tag, and loads the poster with a circle crop. When focus changes,
 * the listener reads that tag back and starts or stops marquee scrolling on the title and
 * subtitle.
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
import com.tv.ui.widget.FocusHelper.DefaultFocusHelper;
import com.tv.ui.widget.FocusHelper.FocusEffect;
import com.tv.util.CircleCropTransform;

public class CicleStarPresenter extends CardPresenter {

    private FocusEffect focusHelper = new DefaultFocusHelper(1, false);
    /**
     * One listener instance is shared by every card, so it finds the item through the view tag
     * rather than holding it.
     */
    CicleStarPresenter.TitleFocusListener focusListener = new CicleStarPresenter.TitleFocusListener();
    public int itemBg = R.drawable.item_bg_default;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cicle_star_item, parent, false);
        v.setFocusable(true);
        CicleStarViewHolder vh = new CicleStarViewHolder(v);
        vh.view.setOnFocusChangeListener(focusListener);
        if (focusHelper != null) {
            focusHelper.attach(v);
        }
        // Reassigned each time a holder is created, so itemBg only reflects the build once the
        // first card exists.
        if (AppSettings.isCibnBuild()) {
            itemBg = R.drawable.cibn_it_bg;
        } else {
            itemBg = R.drawable.youku_it_bg;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        CicleStarViewHolder holder = (CicleStarViewHolder) viewHolder;
        // A recycled view may still carry an animation or key listener from an earlier binding, so
        // both are reset here.
        holder.view.clearAnimation();
        holder.view.setOnKeyListener(null);

        ViewGroup.LayoutParams layoutParams1 = holder.avatarLayout.getLayoutParams();
        // cardHeight and cardWidth are inherited from CardPresenter, and the avatar container
        // takes the card's full size.
        layoutParams1.height = cardHeight;
        layoutParams1.width = cardWidth;
        holder.avatarLayout.setLayoutParams(layoutParams1);

        DisplayItem displayItem = (DisplayItem) item;
        // TitleFocusListener reads this tag back, so it must be set before the card can gain
        // focus.
        holder.view.setTag(R.id.view_item, displayItem);
        holder.view.setTag(R.id.focus_res, null);
        holder.view.setTag(R.id.focus_rect, Boolean.valueOf(true));

        // A null or empty title clears any text left from a previous item and hides the view with
        // GONE, so it takes no space.
        if (!TextUtils.isEmpty(displayItem.title)) {
            holder.title.setText(Html.fromHtml(displayItem.title));
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setText("");
            holder.title.setVisibility(View.GONE);
        }

        // A recycled card drops any earlier request and shows the default avatar until a poster
        // URL is loaded.
        com.bumptech.glide.Glide.clear(holder.image);
        holder.image.setImageResource(R.drawable.img_cicle_default);
        // A null images, poster or url skips loading and leaves the default avatar set above.
        if (displayItem.images != null && displayItem.images.poster() != null) {
            String url = displayItem.images.poster().url;
            if (url != null) {
                com.bumptech.glide.Glide.with(holder.image.getContext())
                    .load(url)
                        .centerCrop()
                    .placeholder(R.drawable.img_cicle_default)
                    .dontAnimate()
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransform(holder.image.getContext())})
                    .into(holder.image);
            }
        }
    }

    /**
     * Marquee scrolling is toggled only for views that exist, are MarqueeTextView instances and
     * have non-empty text in the item; any other view is left unchanged.
     */
    protected void updateTitleFocus(View v, DisplayItem item, boolean hasFocus) {
        View title = v.findViewById(R.id.card_title);
        View subtitle = v.findViewById(R.id.card_subtitle);
        if (title != null && title instanceof MarqueeTextView && !TextUtils.isEmpty(item.title)) {
            if (hasFocus) {
                ((MarqueeTextView) title).setSelectedIndeed(true);
            } else {
                ((MarqueeTextView) title).setSelectedIndeed(false);
            }
        }
        if (subtitle != null && subtitle instanceof MarqueeTextView && !TextUtils.isEmpty(item.sub_title)) {
            if (hasFocus) {
                ((MarqueeTextView) subtitle).setSelectedIndeed(true);
            } else {
                ((MarqueeTextView) subtitle).setSelectedIndeed(false);
            }
        }
    }

    final class TitleFocusListener implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            DisplayItem item = (DisplayItem) v.getTag(R.id.view_item);
            updateTitleFocus(v, item, hasFocus);
        }
    }

    private class CicleStarViewHolder extends CardPresenter.CardViewHolder {
        private final ImageView image;
        private final TextView title;
        private final RelativeLayout avatarLayout;

        public CicleStarViewHolder(View view) {
            super(view);
            avatarLayout = (RelativeLayout) view.findViewById(R.id.star_avartar_layout);
            image = (ImageView) view.findViewById(R.id.card_img);
            title = (TextView) view.findViewById(R.id.card_title);
        }

        @Override
        public View getContentView() {
            return null;
        }
    }
}
