/*
 * Binds a list of DisplayItem.Serie entries into focusable RecyclerView cells inflated from
 * layout_player_series_item and held by ViewHolder. bindItemView reads the shared PlayerMediaState
 * singleton for two things. Its content-type flags set the cell width, and its play mode index
 * marks the cell at that position as playing. Focus changes start or stop the title marquee. A
 * click hides the playing icon on the currently playing cell, shows it on the clicked one, then
 * hands the item to the inherited click listener.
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

import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.MarqueeTextView;
import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.ui.viewsupport.holder.ItemViewHolder;
import com.youku.tv.player.ui.viewsupport.recycler.AbsBeanAdapter;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.util.List;

public class SeriesAdapter extends AbsBeanAdapter<DisplayItem.Serie> {

    private static final String logTag = SeriesAdapter.class.getSimpleName();

    public SeriesAdapter(Context context, RecyclerView recyclerView, List<DisplayItem.Serie> items) {
        super(context, recyclerView, items);
    }

    @Override
    public ItemViewHolder newItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_series_item,
                parent, false);
        // The whole cell takes focus, while bindItemView makes the title view non-focusable, so
        // focus lands on the cell rather than on its text.
        itemView.setFocusable(true);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public AbsBeanAdapter.FocusCallback createFocusCallback() {
        return new AbsBeanAdapter.FocusCallback() {
            @Override
            public void onFocusChanged(View view, ItemViewHolder holder, boolean focused) {
                // The marquee runs only while the cell has focus. Gaining focus also clears the
                // playing highlight on itemLayout, and losing focus does not restore it, so the
                // highlight comes back only when the cell is bound again.
                ViewHolder vh = (ViewHolder) holder;
                vh.titleView.setSelectedIndeed(focused);
                if (focused) {
                    vh.itemLayout.setSelected(false);
                }
            }
        };
    }

    @Override
    public AbsBeanAdapter.ItemFocusListener createItemFocusListener() {
        return new AbsBeanAdapter.ItemFocusListener() {
            @Override
            public void onItemFocusChange(View itemView, ItemViewHolder holder, boolean hasFocus, int itemPosition) {
                // Only logs the position; item focus changes alter no state here.
                Logger.e(logTag,"xx==!!" + ", position : " + itemPosition);
            }
        };
    }

    @Override
    public void bindItemView(final ItemViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Enabled on every bind before the checks below, because a recycled cell may arrive
        // disabled from an earlier blank-title item.
        viewHolder.itemView.setEnabled(true);
        final DisplayItem.Serie serie = items.get(position);
        Logger.e(logTag," TEXT 0000000000000000000 : position : " + position + "  serie : " + serie);
        // The click listener keeps this reference and calls getPlayMode() when clicked, so it sees
        // the play mode at click time, not at bind time.
        final PlayerMediaState playerState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);

        //修改item宽度
        ViewGroup.LayoutParams params = viewHolder.itemLayout.getLayoutParams();
        // Width follows the player's current content type, not serie.category, so all cells bound
        // under one state share a width. Anime, movie or UGC content gets the px450 dimension, and
        // any other gets px240.
        if (playerState.isAnime() || playerState.isMovie() || playerState.isUgc()) {
            //动漫
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.px450);
        } else {
            //综艺
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.px240);
        }
        // The changed params are set back so the new width is applied.
        viewHolder.itemLayout.setLayoutParams(params);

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
                // Kept non-focusable so focus stays on the whole cell.
                viewHolder.titleView.setFocusable(false);
                viewHolder.titleView.setText(serie.title);
                Logger.e(logTag," TEXT 111111111111 : " + viewHolder.titleView.getText());
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                // Icon and selection are cleared first because the holder may be recycled from the
                // playing cell. Only the position equal to the play mode index gets them back; for
                // example, index 3 marks only the cell bound at position 3.
                viewHolder.playingIcon.setVisibility(View.GONE);
                viewHolder.itemLayout.setSelected(false);

                if (playerState.getPlayMode() != null && playerState.getPlayMode().index == position) {
                    viewHolder.playingIcon.setVisibility(View.VISIBLE);
                    viewHolder.itemLayout.setSelected(true);
                }

                //电影和动漫的item是总集 ，处理title不同
                if ("电影".equals(serie.category) || "动漫".equals(serie.category) || "UGC".equals(serie.category)) {
                    viewHolder.titleView.setText(serie.title);
                    Logger.e(logTag," TEXT 222222222222222 : " + viewHolder.titleView.getText());
                } else {
                    int videoStage = serie.video_stage;
                    if (videoStage < 10) {
                        viewHolder.titleView.setText("第0" + videoStage + "集");
                    } else {
                        viewHolder.titleView.setText("第" + videoStage + "集");
                    }
                    Logger.e(logTag," TEXT 3333333333333333 : " + viewHolder.titleView.getText());
                }

                // The badge depends only on the serie flags; see updateTipImage.
                updateTipImage(viewHolder, serie);
                Logger.e(logTag," TEXT 444444444444444 : " + viewHolder.titleView.getText());
            }
        } else {
            // A null entry shows an empty title and, through updateTipImage, no badge, and the
            // cell stays enabled from the earlier reset.
            viewHolder.titleView.setFocusable(false);
            viewHolder.titleView.setText("");
            updateTipImage(viewHolder, serie);
            Logger.e(logTag," TEXT 555555555555555555555 : " + viewHolder.titleView.getText());
        }

        // A new listener replaces the one from the cell's previous item on each bind, so position
        // and viewHolder here always refer to the item just bound.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored until both a listener and a play mode exist.
                if (onItemClickListener != null && playerState.getPlayMode() != null) {
                    int selectedPosition = playerState.getPlayMode().index;
                    // findViewByPosition returns null when the playing cell is not laid out, and
                    // then only the clicked cell changes. The id looked up is the same one
                    // ViewHolder uses for playingIcon.
                    ViewGroup itemView = (ViewGroup) recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (itemView != null) {
                        View selectedView = itemView.findViewById(R.id.player_series_item_playing);
                        if (selectedView != null) {
                            selectedView.setVisibility(View.GONE);
                        }
                    }

                    viewHolder.contentView.setVisibility(View.VISIBLE);
                    viewHolder.playingIcon.setVisibility(View.VISIBLE);
                    // The item is read from items again at click time, using the position captured
                    // at bind.
                    onItemClickListener.onItemClick(v, position, items.get(position));
                }
            }
        });
    }

    /**
     * Shows at most one badge, because each matching flag overwrites the background set before it:
     * pay_type beats is_new_release, which beats is_trailer. For example, is_trailer 1 with
     * pay_type 1 shows player_vip_img. Only the value 1 counts, and a null entry or no flag equal
     * to 1 hides the badge.
     */
    private void updateTipImage(final ViewHolder viewHolder, DisplayItem.Serie obj) {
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
    public class ViewHolder extends ItemViewHolder {
        private final MarqueeTextView titleView;
        private final ImageView tipImage;
        private final ImageView playingIcon;
        private final RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.player_series_item_layout);
            playingIcon = (ImageView) itemView.findViewById(R.id.player_series_item_playing);
            tipImage = (ImageView) itemView.findViewById(R.id.player_item_img_tip);
            titleView = (MarqueeTextView) itemView.findViewById(R.id.player_item_tx);
        }
    }
}
