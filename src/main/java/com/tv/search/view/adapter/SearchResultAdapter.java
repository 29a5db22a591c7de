/*
 * Feeds a list of HotSuggestBase items into a RecyclerView of SearchResultItem views and handles
 * D-pad focus scrolling. Each bind installs three listeners on the row's root view. The key
 * listener records the direction in movingUp and movingDown and scrolls when focus cannot move.
 * The focus listener reads those flags and scrolls by one px70 step to keep the focused row fully
 * shown. The click listener reports the item. The caller's list is read directly, so its current
 * size is the item count.
 */
package com.tv.search.view.adapter;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;
import com.tv.search.view.adapter.listener.OnItemClickListener;
import com.tv.search.view.adapter.listener.OnItemFocusListener;
import com.tv.ui.model.HotSuggestBase;
import com.tv.ui.view.SearchResultItem;
import com.youku.util.log.Logger;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SearchResultAdapter.class.getSimpleName();

    /**
     * Set by a row's key listener before focus moves and read by the focus listener of the row
     * that then gains focus; every row shares these two flags.
     */
    public boolean movingDown;

    public boolean movingUp;

    private final List<HotSuggestBase> items;

    private final Context context;

    /**
     * May be null; then neither listener scrolls.
     */
    private final RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;

    private OnItemFocusListener focusChangeListener;


    public SearchResultAdapter(Context context,RecyclerView recyclerView , List<HotSuggestBase> paginations) {

        this.context = context;
        this.recyclerView = recyclerView ;
        this.items = paginations;
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setOnItemFocusChangeListener(OnItemFocusListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    /**
     * 创建用于渲染列表项的ViewHolder。
     *
     * @param parent
     * @param viewType
     * @return
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // The layout's root must be a SearchResultItem, because ViewHolder casts itemView to that
        // type.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search, parent, false);
        return new ViewHolder(itemView);
    }


    /**
     * 决定ViewHolder如何与数据进行绑定。
     *
     * @param holder
     * @param position 数据的索引
     */
    public void bindItem(final ViewHolder holder, final int position) {

        final View rootView = holder.rootView;

        // Listeners are set again on every bind and replace the old ones, so each captures the
        // position and item of the current bind.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {

                        // Up on the first row is consumed, so focus cannot leave the top of the
                        // list.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            movingDown = false;
                            movingUp = true;

                            if (position == 0) {
                                return true;
                            }

                            // 找出下一个焦点，以便判断是如何移动的
                            View nextFocusView = FocusFinder.getInstance().findNextFocus((ViewGroup) v.getParent().getParent(), v, View.FOCUS_UP);

                            // 如果没有找到任何焦点，则无法再向上移动了
                            if (nextFocusView == null) {
                                // 如果处于列表中，则卷动列表
                                if (position > 0 && recyclerView != null) {
                                    // Reached only when nothing focusable lies above within the
                                    // row's grandparent. The list scrolls up one px70 step so the
                                    // previous row can appear, and the key is consumed.
                                    recyclerView.scrollBy(0, -context.getResources().getDimensionPixelSize( R.dimen.px70));
                                }
                                return true;
                            }

                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:

                            movingDown = true;
                            movingUp = false;

                            // Down on the last row is consumed; with 10 items, position 9 goes
                            // nowhere.
                            if (position == SearchResultAdapter.this.getItemCount() - 1) {
                                return true;
                            }

                            // Same search as for Up, two parent levels above the row, to see
                            // whether normal focus movement can go down.
                            nextFocusView = FocusFinder.getInstance().findNextFocus((ViewGroup) v.getParent().getParent(), v, View.FOCUS_DOWN);

                            // 如果没有找到任何焦点，则无法再向下移动了
                            if (nextFocusView == null) {
                                Logger.d( TAG, "KEYCODE_DPAD_DOWN, no focus view " );
                                // 如果还没抵达列表到最后一个条目，则卷动列表
                                if (position + 1 < SearchResultAdapter.this.getItemCount() && recyclerView != null) {
                                    // Scrolls down one step so the next row can be laid out, then
                                    // consumes the key.
                                    recyclerView.scrollBy(0, context.getResources().getDimensionPixelSize(R.dimen.px70));
                                }
                                return true;
                            }

                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:

                            // Left clears both flags, so the focus listener does no scrolling for
                            // a sideways move.
                            Logger.d( TAG, "dpad left,postion is " + position );
                            movingDown = false;
                            movingUp = false;
                            break;
                        default:

                            break;
                    }
                }
                // Keys not consumed, including Up and Down when a target exists, fall through to
                // normal focus movement, which then fires the focus listener with the flags set
                // above.
                return false;
            }
        });


        final HotSuggestBase item = this.items.get(position);
        holder.position = position;

        // The tag lets code that holds only the view get back its holder and bind-time position.
        holder.itemView.setTag(holder);

        holder.resultItem.bind(item);

        rootView.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, holder, hasFocus, position, item);
                }

                // 处理列表卷动的逻辑
                if( recyclerView != null && hasFocus ){
                    // The cast assumes the RecyclerView uses a LinearLayoutManager.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // firstCompletelyVisible and lastCompletelyVisible receive the outermost
                    // partly visible positions; firstVisible and lastVisible receive the outermost
                    // fully visible ones.
                    int firstCompletelyVisible = layoutManager.findFirstVisibleItemPosition() ;
                    int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition() ;
                    int lastCompletelyVisible = layoutManager.findLastVisibleItemPosition() ;
                    int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition() ;


                    // 上下移动
                    if( movingDown ){
                        // 判断当前item是否可以向下移动，
                        boolean canMoveDown =  ((position + 1) < (SearchResultAdapter.this.getItemCount())) ? true : false ;

                        // With P the position, L the last partly visible index, Lc the last fully
                        // visible one and n the count, a scroll happens in three cases. More rows
                        // are below and the bottom row is fully shown but is not row n-1. Or P is
                        // the cut-off row L while more rows follow. Or P is row n-1, shown only
                        // partly (L > Lc).
                        boolean canVisible = ((lastVisible == lastCompletelyVisible) && (lastCompletelyVisible != (SearchResultAdapter.this.getItemCount() - 1) ))? true : false ;

                        boolean willCausePartlyLastVisible = ((position == lastCompletelyVisible) &&(lastCompletelyVisible != (SearchResultAdapter.this.getItemCount() - 1))) ? true : false ;

                        boolean shouldBottom = ((lastCompletelyVisible > lastVisible) &&
                                (lastCompletelyVisible == (SearchResultAdapter.this.getItemCount() - 1)) &&
                                (position == lastCompletelyVisible)) ? true : false ;

                        // Example with 10 rows, where rows 3 to 7 are fully shown and row 8 is cut
                        // off: L=8 and Lc=7, so focus landing on 8 scrolls down one step. With L=9
                        // and Lc=8, focus on 9 scrolls to show the last row fully.
                        if( ( canMoveDown && canVisible ) || willCausePartlyLastVisible || shouldBottom ){
                            recyclerView.scrollBy(0,
                                    context.getResources().getDimensionPixelSize( R.dimen.px70));
                        }


                    }else if( movingUp ){

                        // 当前item不在首个可见项之后且列表未处于顶部时，向上卷动
                        boolean shouldScroll = position <= firstCompletelyVisible && firstVisible!=0;
                        // Example: first partly visible row 4, first fully visible row 5; focus
                        // arriving on 4 scrolls up one step. Once row 0 is fully visible, no
                        // scroll happens.
                        if (shouldScroll) {
                            recyclerView.scrollBy(0, -context.getResources().getDimensionPixelSize(R.dimen.px70));
                        }
                    }
                }
            }
        });

        rootView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the bind-time position and item, not a position recomputed at click
                    // time.
                    itemClickListener.onItemClick(v, position, item);
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }


    /**
     * 列表item对应的ViewHolder类
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public SearchResultItem resultItem;

        public View textView;

        public int position;

        public ViewHolder(View itemView) {

            super(itemView);
            this.rootView = itemView;

            // The root view is itself the SearchResultItem that renders the data.
            resultItem = (SearchResultItem) itemView;

            // Null when the layout has no media_item_text view.
            this.textView = itemView.findViewById(R.id.media_item_text );
        }
    }

}
