/*
 * Shows a block's items as a horizontal cover-flow row that seems to loop without end.
 * createAdapter wraps the cards in a LoopingAdapter that reports Integer.MAX_VALUE positions.
 * After the base binding, bindItem selects a position near the middle of that range so the row can
 * be scrolled both ways, enlarges that first card and widens the row's side padding. Fixed
 * dimension resources give the row padding, item offset and side paddings. HGV is a
 * HorizontalGridView that records in a static flag whether the last key event was up, down or
 * back.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ViewHolderTask;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

public class CoverFlowRowPresenter extends BlockBasePresenter2 {
    private final static  String TAG2 = CoverFlowRowPresenter.class.getSimpleName();

    @Override
    protected int getLayoutResId() {
        return R.layout.row_cover_flow;
    }

    @Override
    protected void bindItem(final CustomRowPresenter.RowViewHolder viewHolder, Object item) {
        rowAdapter = null;
        super.bindItem(viewHolder, item);
        final BlockPresenter.BlockViewHolder vh = (BlockPresenter.BlockViewHolder) viewHolder;

        ((HorizontalGridView)vh.gridView).addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            // A new listener is added on each bind of the holder; it only logs the selection and
            // then calls the listener's base method.
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                View childView = child.itemView;
                Logger.log(TAG2, "onChildViewHolderSelected. itemView :" + childView);
                Logger.log(TAG2, "onChildViewHolderSelected.  position:" + position + " subposition:" + subposition);
                Logger.log(TAG2, "onChildViewHolderSelected.  parent  :" + parent);
                Logger.log(TAG2, "onChildViewHolderSelected.  child   :" + child);
                super.onChildViewHolderSelected(parent, child, position, subposition);
            }
        });

        ((HorizontalGridView)vh.gridView).setOnChildLaidOutListener(new OnChildLaidOutListener() {
            // Set rather than added, so it replaces any earlier layout listener; it only logs.
            @Override
            public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
                Logger.log(TAG2, "onChildLaidOut parent  :" + parent);
                Logger.log(TAG2, "onChildLaidOut view    :" + view);
                Logger.log(TAG2, "onChildLaidOut position:" + position);
            }
        });

        // Needs a looping adapter with real items. Example with 5 items: Integer.MAX_VALUE / 5 =
        // 429496729, halved to 214748364, times 5 gives 1073741820, which the modulo in get maps
        // to item 0.
        if(rowAdapter != null && rowAdapter.getRealCount() > 0) {
            // start in the middle of the looping range, aligned to the first real item
            int pos = (rowAdapter.getRealCount() * (rowAdapter.size() / rowAdapter.getRealCount() / 2));
            // Scrolls first so the target position gets laid out; the ViewHolderTask then runs on
            // that position's view holder once it is available.
            vh.gridView.scrollToPosition(pos);
            ((HorizontalGridView)vh.gridView).setSelectedPosition(pos, new androidx.leanback.widget.ViewHolderTask(){
                @Override
                public void run(RecyclerView.ViewHolder viewHolder) {
                    // Scales the card to 1.16 in 1 ms, so the change looks instant, and stores the
                    // same scale under both focus scale tags on the view.
                    viewHolder.itemView.animate().scaleY(1.16f).scaleX(1.16f).setDuration(1).start();
                    viewHolder.itemView.setTag(R.id.focus_start_scale, 1.16f);
                    viewHolder.itemView.setTag(R.id.focus_end_scale, 1.16f);
                }
            });
        }

        View header = viewHolder.view;
        // When a wrapper is used, the padding goes on the wrapper, the holder view's parent,
        // instead of the row view.
        if (needsWrapper()) {
            header = (View) header.getParent();
        }
        if(header != null){
            // Sets left and right padding to 100 px, keeps the top and adds 20 px to the current
            // bottom padding.
            header.setPadding(100, header.getPaddingTop(), 100, header.getPaddingBottom() + 20);
        }
    }

    private LoopingAdapter rowAdapter;
    @Override
    protected ArrayObjectAdapter createAdapter(CardPresenter cardPresenter) {
        // The adapter is kept in a field so bindItem can read the real count. bindItem clears it
        // first, so it holds the bound row's adapter, or null when that row made none.
        rowAdapter = new LoopingAdapter(cardPresenter);
        return rowAdapter;
    }

    @Override
    protected int getRowPadding(Block<DisplayItem> block, BlockPresenter.BlockViewHolder vh) {
        Logger.log("BlockBasePresenter", "getItemPresenterHeight:" + block.ui_type.name());
        return vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px336);
    }

    @Override
    protected int getItemOffset(Block<DisplayItem> block, BlockPresenter.BlockViewHolder vh) {
        Logger.log("BlockBasePresenter", "getItemPresenterWidth:" + block.ui_type.name());
        return vh.view.getContext().getResources().getDimensionPixelOffset(R.dimen.px595);
    }

    @Override
    protected int getPaddingLeft(Context context) {
        return (int)context.getResources().getDimension(R.dimen.px315);
    }

    @Override
    protected int getPaddingRight(Context context) {
        return (int)context.getResources().getDimension(R.dimen.px115);
    }

    /** Reports a practically endless size and maps every position onto the real items. */
    static class LoopingAdapter extends ArrayObjectAdapter {
        public LoopingAdapter(CardPresenter p){
            super(p);
        }
        @Override
        public int size(){
            // Any non-empty list reports Integer.MAX_VALUE whatever its real count, which is what
            // makes the row appear to loop.
            return super.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        public int getRealCount(){
            return super.size();
        }

        @Override
        public Object get(int i){
            // The modulo folds any virtual position back onto a real item. An empty backing list
            // reports size 0, so no position is requested.
            return super.get(i % super.size());
        }
    }

    /**
     * Passes every call on to HorizontalGridView; only dispatchKeyEvent adds logging and updates
     * sNoAnimation.
     */
    public static class HGV extends HorizontalGridView {
        /**
         * Static, so it is shared by all HGV instances; it starts true.
         */
        public static boolean sNoAnimation = true;
        public HGV(Context context) {
            super(context);
        }

        public HGV(Context context, AttributeSet attrs){
            super(context, attrs);
        }

        public HGV(Context context, AttributeSet attrs, int defStyle){
            super(context, attrs, defStyle);
        }

        void init() {
        }

        @Override
        public void setClipChildren(boolean clipChildren) {
            super.setClipChildren(clipChildren);
        }

        @Override
        public void setClipToPadding(boolean clipToPadding) {
            super.setClipToPadding(clipToPadding);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The flag is set only after the grid has handled the event, so code run during
            // dispatch still sees the value from the previous key.
            boolean handled = super.dispatchKeyEvent(event);
            Logger.log(TAG2, "dispatchKeyEvent: handled:" + handled + " event:" + event);
            // Both the key down and key up events of D-pad up, D-pad down or back set the flag
            // true, and any other key clears it.
            if(KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()
                    || KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()
                    || KeyEvent.KEYCODE_BACK == event.getKeyCode()
                    ){
                sNoAnimation = true;
            } else {
                sNoAnimation = false;
            }

            return handled;
        }
    }
}
