/*
 * Base adapter for a horizontal RecyclerView of beans that takes over left and right D-pad moves
 * between items. Each bind attaches a key listener and a focus listener to the holder's
 * contentView before the subclass fills the item in bindItemView. The key listener records the
 * direction in two flags shared by all items and scrolls by the px70 dimension when focus cannot
 * move. The focus listener reads those flags to scroll ahead so the newly focused item stays in
 * view, then notifies the optional callbacks.
 */
package com.youku.tv.player.ui.viewsupport.recycler;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.youku.util.log.Logger;
import com.youku.tv.player.R;
import com.youku.tv.player.ui.viewsupport.holder.ItemViewHolder;
import com.youku.tv.player.ui.viewsupport.listener.OnItemClickListener;

import java.util.List;

/***
 * Horizontal list adapter that scrolls the RecyclerView as D-pad focus moves.
 */
public abstract class AbsBeanAdapter<Bean> extends RecyclerView.Adapter {
    private static final String TAG = AbsBeanAdapter.class.getSimpleName();
    protected RecyclerView recyclerView;
    protected Context context;
    protected List<Bean> items;
    protected OnItemClickListener onItemClickListener;
    private FocusCallback focusCallback;
    private ItemFocusListener itemFocusListener;
    /**
     * Direction of the last left or right key press on any item; it starts as moving right, so
     * focus that arrives before any key press is treated as a right move.
     */
    private boolean isMovingRight = true;
    private boolean isMovingLeft = false;

    /**
     * The two factory methods run inside this constructor, before the subclass's own field
     * initialisers and constructor body, so overrides must not rely on subclass fields.
     */
    public AbsBeanAdapter(Context context, RecyclerView responseRecyclerView, List<Bean> items) {
        this.recyclerView = responseRecyclerView;
        this.context = context;
        this.items = items;
        focusCallback = createFocusCallback();
        itemFocusListener = createItemFocusListener();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor is held as given; its size drives the item count and
        // the edge checks below.
        return items.size();
    }

    /**
     * Both listeners capture the position given at this bind, and a later bind replaces them on
     * the view.
     */
    public void bindListeners(final ItemViewHolder holder, final int position) {
        final View view = holder.contentView;
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            isMovingRight = false;
                            isMovingLeft = true;
                            // Left on the first item is consumed, so focus cannot leave the list
                            // at its start.
                            if (position == 0) {
                                //第一个item按向左不响应
                                Logger.log(TAG, "dpad left,postion is 0.");
                                return true;
                            }

                            if (v != null && v.getParent() != null) {
                                // The search runs inside the view's grandparent; when it finds
                                // nothing, the list scrolls one step left and the key is consumed
                                // so the framework does not move focus elsewhere.
                                View nextFocus = FocusFinder.getInstance().findNextFocus((ViewGroup) v.getParent().getParent(),
                                        v, View.FOCUS_LEFT);
                                if (null == nextFocus) {
                                    //左边没有item时，滚动
                                    if (position > 0 && recyclerView != null) {
                                        int px70 = context.getResources().getDimensionPixelSize(R.dimen.px70);
                                        recyclerView.scrollBy(-px70, 0);
                                     }
                                    return true;
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            isMovingRight = true;
                            isMovingLeft = false;
                            // Right on the final item is consumed, which keeps focus inside the
                            // list at its end.
                            if (position == getItemCount() - 1) {
                                return true;
                            }

                            if (v != null && v.getParent() != null) {
                                View nextFocus = FocusFinder.getInstance().findNextFocus((ViewGroup) v.getParent().getParent(),
                                        v, View.FOCUS_RIGHT);
                                if (null == nextFocus) {
                                    //右边没有item时，滚动
                                    if (position + 1 < getItemCount() && recyclerView != null) {
                                        int px70 = context.getResources().getDimensionPixelSize(R.dimen.px70);
                                        recyclerView.scrollBy(px70, 0);
                                    }
                                    return true;
                                }
                            }
                            break;
                    }
                }
                // Other keys, key-up events and moves that found a target fall through to normal
                // focus handling.
                return false;
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //对滚动并对齐的优化
                if(recyclerView != null && hasFocus) {
                    // The cast requires the RecyclerView to use a LinearLayoutManager.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int last = linearLayoutManager.findLastVisibleItemPosition();
                    int lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    if(isMovingRight) {
                        //处理向右滚动
                        boolean waccess = ((position + 1) < getItemCount()) && lastVisible == last && last != getItemCount() - 1;
                        boolean preOfDpad = (position == last && last != getItemCount() - 1);
                        boolean lastItemAninated = (last > lastVisible) && (last == getItemCount() - 1) && (position == last);
                        if (waccess || preOfDpad || lastItemAninated) {
                            Logger.log(TAG, "focus on right scroll===");
                            int px70 = context.getResources().getDimensionPixelSize(R.dimen.px70);
                            recyclerView.scrollBy(px70, 0);
                        }
                    }else if(isMovingLeft) {
                        //处理向左滚动
                        if(position <= first) {
                            Logger.log(TAG, "focus on left scroll-----");
                            int px70 = context.getResources().getDimensionPixelSize(R.dimen.px70);
                            recyclerView.scrollBy(-px70, 0);

                        }
                    }
                }
                // Both callbacks fire on gaining and on losing focus, after any scroll.
                if (focusCallback != null) {
                    focusCallback.onFocusChanged(v, holder, hasFocus);
                }
                if(itemFocusListener != null) {
                    itemFocusListener.onItemFocusChange(v, holder, hasFocus, position);
                }
            }
        });
        // Subclass binding runs last, so it can replace the listeners set above.
        bindItemView(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindListeners((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent , viewType);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return newItemHolder(parent, viewType);
    }

    /**
     * Returning null here turns the matching focus notification off.
     */
    public FocusCallback createFocusCallback() {
        return null;
    }

    /**
     * 创建焦点监听
     * @return ItemFocusListener
     */
    public ItemFocusListener createItemFocusListener() {
        return null;
    }

    public abstract ItemViewHolder newItemHolder(ViewGroup parent, int viewType);

    public abstract void bindItemView(final ItemViewHolder holder, final int position);


    public interface FocusCallback {
        void onFocusChanged(View v, ItemViewHolder holder, boolean hasFocus);
    }

    public interface ItemFocusListener {
        /**
         * item焦点监听更新
         * @param v item界面view
         * @param holder item的viewHolder
         * @param hasFocus 是否获取焦点
         * @param position 当前item位置
         */
        void onItemFocusChange(View v, ItemViewHolder holder, boolean hasFocus, int position);
    }

}
