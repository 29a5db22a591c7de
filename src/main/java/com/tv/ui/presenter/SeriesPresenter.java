/*
 * Shows the episodes of a series as focusable cards. onCreateViewHolder takes the view from the
 * subclass's createItemViewHolder, wraps it in a SeriesViewHolder and adds a focus listener plus a
 * scale effect. Focusing a card calls the OnSeriesClickListener and starts the title marquee.
 * Binding sizes the card and marks the episode now playing in DetailActivity. It also chooses
 * between a plain title, a padded episode label and a disabled state, and shows one status badge.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.R;
import com.tv.DetailActivity;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.MarqueeTextView;
import com.tv.ui.widget.FocusHelper;

public class SeriesPresenter extends CardPresenter {
    private OnSeriesClickListener clickListener;
    SeriesFocusListener focusListener = new SeriesFocusListener();
    /**
     * The focus effect is attached to each card view when the holder is created.
     */
    private FocusHelper.FocusEffect focusHelper = new FocusHelper.DefaultFocusHelper(1, false);


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The item holder is used only for its view, which is wrapped in a new SeriesViewHolder
        // below.
        Presenter.ViewHolder cardHolder = createItemViewHolder(parent);
        cardHolder.view.setFocusable(true);
        SeriesViewHolder viewHolder;
        viewHolder = new SeriesViewHolder(cardHolder.view);
        viewHolder.view.setOnFocusChangeListener(focusListener);
        if (focusHelper != null) {
            focusHelper.attach(cardHolder.view);
        }
        return viewHolder;
    }



    /**
     * The subclasses in this package override this to inflate their layouts; onCreateViewHolder
     * reads .view from the result, so the result must not be null.
     */
    protected Presenter.ViewHolder createItemViewHolder(ViewGroup parent) {
        return null;

    }



    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        SeriesViewHolder holder = (SeriesViewHolder) viewHolder;
        // Holders are recycled, so the enabled state is reset on each bind before an empty title
        // may disable it again.
        holder.view.setEnabled(true);
        final Context context = holder.view.getContext();
        DisplayItem.Serie serie = (DisplayItem.Serie) item;

        //set playing icon
        if (context instanceof DetailActivity) {
            // The playing icon is shown only when the serie's position equals the activity's
            // isPlaying value; outside DetailActivity the icon keeps its previous visibility.
            int playingSeq = ((DetailActivity) context).isPlaying;
            if (serie != null && serie.position == playingSeq) {
                holder.playingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playingIcon.setVisibility(View.GONE);
            }
        }
        // Every card is forced to the presenter's cardWidth by cardHeight, whatever size the
        // layout sets.
        ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
        lp.height = cardHeight;
        lp.width = cardWidth;
        holder.itemLayout.setLayoutParams(lp);

        // The serie is stored as a tag, so listeners can get back the bound item from the view.
        holder.view.setTag(R.id.series_conten_item, serie);

        if (item != null) {
            // An entry with an empty title is shown greyed out and unfocusable, with a fixed
            // placeholder string, and gets no badge update.
            if (TextUtils.isEmpty(serie.title)) {
                holder.view.setEnabled(false);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white_30));
                holder.playingIcon.setVisibility(View.GONE);
                holder.titleView.setText(R.string.unable_series);
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                int index = serie.video_stage;
                holder.titleView.setFocusable(false);
                if (holder.subtitleView != null) {
                    holder.titleView.setText(serie.title);
                    // Stages under 10 get a leading zero: stage 7 becomes "07" and stage 12 stays
                    // "12".
                    if (index < 10) {
                        holder.subtitleView.setText("第0" + index + "期");
                    } else {
                        holder.subtitleView.setText("第" + index + "期");
                    }
                } else {
                    // Layouts without a subtitle show the title as-is for these two categories,
                    // and an episode label built from video_stage for all others.
                    if ("电影".equals(serie.category)
                            || "动漫".equals(serie.category)) {
                        holder.titleView.setText(serie.title);
                    } else {
                        if (index < 10) {
                            holder.titleView.setText("第0" + index + "集");
                        } else {
                            holder.titleView.setText("第" + index + "集");
                        }
                    }
                }
                updateSeriesBadge(holder, serie);
            }
        } else {
            holder.titleView.setFocusable(false);
            holder.titleView.setText("");
            if (holder.subtitleView != null) {
                holder.subtitleView.setText("");
            }
            updateSeriesBadge(holder, serie);
        }
    }


    private void updateSeriesBadge(SeriesViewHolder holder, DisplayItem.Serie serie) {
        if (serie != null) {
            int isTrailer = serie.is_trailer;
            int isNewRelease = serie.is_new_release;
            int isVipRight = serie.pay_type;
            // Later checks win when several flags are set: with is_trailer and pay_type both 1,
            // the VIP drawable is the one that stays.
            if ((isTrailer == 1) || (isNewRelease == 1) || (isVipRight == 1)) {
                holder.badgeView.setVisibility(View.VISIBLE);
                if (isTrailer == 1) {
                    holder.badgeView.setBackgroundResource(R.drawable.detail_advance_img);
                }

                if (isNewRelease == 1) {
                    holder.badgeView.setBackgroundResource(R.drawable.detail_new_img);
                }

                if (isVipRight == 1) {
                    holder.badgeView.setBackgroundResource(R.drawable.detail_vip_img);
                }
            } else {
                // With no flag set, or no serie, the badge is hidden so a recycled card does not
                // keep the previous item's badge.
                holder.badgeView.setVisibility(View.GONE);
            }
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    final class SeriesFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            MarqueeTextView marqueeTextView = (MarqueeTextView) v.findViewById(R.id.item_tx);
            if (hasFocus) {
                // Gaining focus counts as a click here, and the selectId passed is always 0;
                // losing focus calls no listener.
                if (clickListener != null) {
                    clickListener.onSeriesClick(v, 0);
                }
                if (marqueeTextView != null) {
                    // The marquee scrolls only while its card is focused.
                    marqueeTextView.setSelectedIndeed(true);
                }
            } else {
                if (marqueeTextView != null) {
                    marqueeTextView.setSelectedIndeed(false);
                }
            }
        }

    }

    public class SeriesViewHolder extends CardViewHolder {
        private final RelativeLayout itemLayout;
        private final MarqueeTextView titleView;
        private final ImageView badgeView;
        private final TextView subtitleView;
        private final ImageView playingIcon;

        public SeriesViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view
                    .findViewById(R.id.detail_series_item_layout);
            titleView = (MarqueeTextView) view.findViewById(R.id.item_tx);
            badgeView = (ImageView) view.findViewById(R.id.item_img_tip);
            // This is null for layouts without a subtitle view; onBindViewHolder checks for that
            // to choose its label format.
            subtitleView = (TextView) view.findViewById(R.id.series_item_subtitle);
            playingIcon = (ImageView) view.findViewById(R.id.series_item_playing);
        }
        @Override
        public View getContentView() {
            return null;
        }

    }


    public interface OnSeriesClickListener {
        void onSeriesClick(View v, int selectId);
    }

    public void setOnSeriesClickListener(OnSeriesClickListener listener) {
        clickListener = listener;
    }
}
