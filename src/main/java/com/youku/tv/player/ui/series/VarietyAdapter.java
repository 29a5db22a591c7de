/*
 * Binds DisplayItem.Serie entries into focusable RecyclerView cells inflated from
 * layout_player_series_item_variety and held by VarietyViewHolder. Each cell shows serie.title,
 * with the period number in a separate subtitle view. bindItemView reads the shared
 * PlayerMediaState play mode to mark the playing cell. A click moves the playing icon to the
 * clicked cell and then notifies a listener kept in this class's own field. Focus callbacks run
 * the title marquee only on the focused cell.
 */
package com.youku.tv.player.ui.series;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.MarqueeTextView;
import com.youku.tv.player.R;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.ui.viewsupport.holder.ItemViewHolder;
import com.youku.tv.player.ui.viewsupport.listener.OnItemClickListener;
import com.youku.tv.player.ui.viewsupport.recycler.AbsBeanAdapter;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.List;

public class VarietyAdapter extends AbsBeanAdapter<DisplayItem.Serie> {

    private static final String logTag = VarietyAdapter.class.getSimpleName();
    /**
     * Assigned only by setOnItemClickListener below; the click handler checks this field and
     * nothing inherited.
     */
    private OnItemClickListener listener;

    public VarietyAdapter(Context context, RecyclerView recyclerView, List<DisplayItem.Serie> items) {
        super(context, recyclerView, items);
    }

    @Override
    public ItemViewHolder newItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_series_item_variety,
                parent, false);
        // The whole cell takes focus, and bindItemView makes the title non-focusable so focus
        // stays on the cell.
        itemView.setFocusable(true);
        VarietyViewHolder vh = new VarietyViewHolder(itemView);
        return vh;
    }

    @Override
    public AbsBeanAdapter.FocusCallback createFocusCallback() {
        return new AbsBeanAdapter.FocusCallback() {
            @Override
            public void onFocusChanged(View view, ItemViewHolder holder, boolean focused) {
                // The marquee runs only while focused. Gaining focus clears the playing highlight
                // on itemLayout, and losing focus leaves it cleared until the next bind.
                VarietyViewHolder vh = (VarietyViewHolder) holder;
                vh.titleView.setSelectedIndeed(focused);
                if (focused) {
                    vh.itemLayout.setSelected(false);
                }
            }
        };
    }

    @Override
    public void bindItemView(final ItemViewHolder holder, final int position) {
        final VarietyViewHolder viewHolder = (VarietyViewHolder) holder;
        // This adapter re-enables the item view for a real title, so a recycled cell that was
        // disabled for a blank title is usable again after it is rebound with a real
        // title.
        final DisplayItem.Serie serie = items.get(position);
        // The click listener keeps this reference and calls getPlayMode() at click time.
        final PlayerMediaState playerState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        if (null != serie) {
            // A null or empty title marks an unavailable entry: the cell is disabled, greyed with
            // white_30 and shows the unable_series text.
            if (TextUtils.isEmpty(serie.title)) {//不存在disbale的跳过处理
                viewHolder.itemView.setEnabled(false);
                viewHolder.titleView.setTextColor(context.getResources().
                        getColor(R.color.white_30));
                viewHolder.titleView.setText(R.string.unable_series);
                viewHolder.playingIcon.setVisibility(View.GONE);
            } else {
                viewHolder.itemView.setEnabled(true);
                // Kept non-focusable so focus stays on the whole cell.
                viewHolder.titleView.setFocusable(false);
                viewHolder.titleView.setText(serie.title);
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                // Cleared first because the holder may be recycled from the playing cell. Only the
                // position equal to the play mode index gets the icon and selected state back.
                viewHolder.playingIcon.setVisibility(View.GONE);
                viewHolder.itemLayout.setSelected(false);

                if (playerState.getPlayMode() != null && playerState.getPlayMode().index == position) {
                    viewHolder.playingIcon.setVisibility(View.VISIBLE);
                    viewHolder.itemLayout.setSelected(true);
                }

                // The number goes to subtitleView, padded to two digits: video_stage 5 gives 第05期,
                // and 23 gives 第23期.
                int period = serie.video_stage;
                if (period < 10) {
                    viewHolder.subtitleView.setText("第0" + period + "期");
                } else {
                    viewHolder.subtitleView.setText("第" + period + "期");
                }

                updateTipImage(viewHolder, serie);

            }
        } else {
            // A null entry clears the title and subtitle, and updateTipImage hides the badge.
            viewHolder.titleView.setFocusable(false);
            viewHolder.titleView.setText("");
            if (viewHolder.subtitleView != null) {
                viewHolder.subtitleView.setText("");
            }

            updateTipImage(viewHolder, serie);
        }

        // Rebound on each bind, so position and viewHolder always refer to the item just bound.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored until a listener has been set through setOnItemClickListener
                // and a play mode exists.
                if (listener != null && playerState.getPlayMode() != null) {
                    int selectedPosition = playerState.getPlayMode().index;
                    // findViewByPosition returns null when the playing cell is not laid out, and
                    // then only the clicked cell changes. series_item_playing is the same id
                    // VarietyViewHolder uses for playingIcon.
                    ViewGroup itemView = (ViewGroup) recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (itemView != null) {
                        View selectedView = itemView.findViewById(R.id.series_item_playing);
                        if (selectedView != null) {
                            selectedView.setVisibility(View.GONE);
                        }
                    }

                    viewHolder.contentView.setVisibility(View.VISIBLE);
                    viewHolder.playingIcon.setVisibility(View.VISIBLE);
                    // The item is read from items at click time, using the position captured at
                    // bind.
                    listener.onItemClick(v, position, items.get(position));
                }
            }
        });
    }

    /**
     * Later flags overwrite earlier backgrounds, so pay_type wins over is_new_release, which wins
     * over is_trailer. Only the value 1 counts, and a null entry or no flag equal to 1 hides the
     * badge.
     */
    private void updateTipImage(final VarietyViewHolder viewHolder, DisplayItem.Serie obj) {
        if (obj != null) {
            int isTrailer = obj.is_trailer;
            int isNew = obj.is_new_release;
            int payType = obj.pay_type;
            if (isTrailer == 1 || isNew == 1 || payType == 1) {
                viewHolder.tipImage.setVisibility(View.VISIBLE);
                if (isTrailer == 1) {
                    viewHolder.tipImage.setBackgroundResource(R.drawable.player_advance_img);
                }

                if (isNew == 1) {
                    viewHolder.tipImage.setBackgroundResource(R.drawable.player_new_img);
                }

                if (payType == 1) {
                    viewHolder.tipImage.setBackgroundResource(R.drawable.player_vip_img);
                }
            } else {
                // 均不为1
                viewHolder.tipImage.setVisibility(View.GONE);
            }

        } else {
            // null 不显示
            viewHolder.tipImage.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views that bindItemView and the focus callback touch, looked up once per inflated
     * cell by their layout ids.
     */
    public class VarietyViewHolder extends ItemViewHolder {
        private final ImageView playingIcon;
        private final ImageView tipImage;
        private final TextView subtitleView;
        private final MarqueeTextView titleView;
        private final RelativeLayout itemLayout;

        public VarietyViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.detail_series_item_layout);
            titleView = (MarqueeTextView) itemView.findViewById(R.id.item_tx);
            tipImage = (ImageView) itemView.findViewById(R.id.item_img_tip);
            subtitleView = (TextView) itemView.findViewById(R.id.series_item_subtitle);
            playingIcon = (ImageView) itemView.findViewById(R.id.series_item_playing);
        }
    }

    /**
     * Overridden to store the listener in this class's own field, which is the one the click
     * handler reads.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
