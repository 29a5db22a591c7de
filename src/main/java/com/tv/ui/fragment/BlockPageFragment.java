package com.tv.ui.fragment;

import android.os.Bundle;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.VideoItem;
import com.tv.ui.presenter.BlockAdapter;
import com.tv.ui.presenter.CustomRowPresenter;
import com.tv.ui.presenter.VideoChannelPresenter;
import com.tv.ui.presenter.VideoItemWrapperPresenter;
import com.tv.ui.presenter.VideoStarAdapter;
import com.tv.ui.presenter.VideoSubjectAdapter;
import com.youku.util.log.Logger;

/**
 * One page of block rows. Each row is presented by the CustomRowPresenter its block's ui_type
 * selects; the page hands its item click and selection listeners to every row, marks the row
 * holding the selection as selected, and appends the next part of the page when a "more" URL
 * delivers it.
 */
public class BlockPageFragment extends BaseRowsFragment {
    private static final String TAG = BlockPageFragment.class.getSimpleName();

    /**
     * URL of the next part of the page, from the block's meta; null when none is left or a
     * request for it is running.
     */
    protected String mMoreBlockURL;
    protected boolean isLoadingMore;
    protected View cachedView;
    protected RecyclerView.ViewHolder mViewHolder;
    protected int mResourceId;

    private CustomRowPresenter.RowItemSelectListener mOnItemViewSelectedListener;
    private CustomRowPresenter.RowItemActionListener mOnItemViewClickedListener;
    private RecyclerView.OnScrollListener mOnScrollListener;
    private ItemBridgeAdapter.ViewHolder mSelectedViewHolder;
    private boolean mRowScaling = true;
    private int mTopPadding = -1;

    @Override
    public int getLayoutResourceId() {
        return mResourceId;
    }

    public void setLayoutResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mVerticalGridView == null) {
            return;
        }
        if (mTopPadding >= 0) {
            mVerticalGridView.setPadding(mVerticalGridView.getPaddingLeft(), mTopPadding,
                    mVerticalGridView.getPaddingRight(), mVerticalGridView.getPaddingBottom());
        }
        if (mOnScrollListener != null) {
            mVerticalGridView.addOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    public void onDestroyView() {
        mSelectedViewHolder = null;
        super.onDestroyView();
    }

    /**
     * The flag says whether the rows come from the block's src; this base treats both alike.
     */
    public void setAdapter(ObjectAdapter adapter, boolean loadBySrc) {
        setRowsAdapter(adapter);
    }

    @Override
    public void setAdapter(ObjectAdapter adapter) {
        setRowsAdapter(adapter);
    }

    private void setRowsAdapter(ObjectAdapter adapter) {
        mSelectedViewHolder = null;
        super.setAdapter(adapter);
    }

    /**
     * Detail page: the media row first, then the rows of the first block.
     */
    public void setVideoItem(VideoItem videoItem, PresenterSelector presenterSelector) {
        setAdapter(new VideoItemWrapperPresenter(videoItem, presenterSelector));
    }

    /**
     * Star page: the star info row first, then the rows of the first block.
     */
    public void setStarVideoItem(VideoItem videoItem, PresenterSelector presenterSelector) {
        setAdapter(new VideoStarAdapter(videoItem, presenterSelector));
    }

    /**
     * Subject page: the subject poster row first, then the rows of the first block.
     */
    public void setSubjectVideoItem(VideoItem videoItem, PresenterSelector presenterSelector) {
        setAdapter(new VideoSubjectAdapter(videoItem, presenterSelector));
    }

    /**
     * Private channel page: the channel header row first, then the rows of the first block.
     */
    public void setSubscribeVideoItem(VideoItem videoItem, PresenterSelector presenterSelector) {
        setAdapter(new VideoChannelPresenter(videoItem, presenterSelector));
    }

    /**
     * Appends the next part of the page, which a "more" request delivered, and keeps its own
     * "more" URL for the next request.
     */
    public void appendData(Block<DisplayItem> block, Object cachedData) {
        isLoadingMore = false;
        if (block == null) {
            return;
        }
        ObjectAdapter adapter = getAdapter();
        if (adapter instanceof BlockAdapter) {
            BlockAdapter blockAdapter = (BlockAdapter) adapter;
            int oldSize = blockAdapter.size();
            blockAdapter.appendBlock(block);
            mMoreBlockURL = block.meta != null ? block.meta.more() : null;
            if (getBridgeAdapter() != null) {
                getBridgeAdapter().notifyItemRangeInserted(oldSize, blockAdapter.size() - oldSize);
            }
        }
    }

    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
        if (mVerticalGridView != null) {
            mVerticalGridView.setPadding(mVerticalGridView.getPaddingLeft(), topPadding,
                    mVerticalGridView.getPaddingRight(), mVerticalGridView.getPaddingBottom());
        }
    }

    /**
     * With scaling on, the row holding the selection is drawn at full level and the others dimmed
     * through the row presenter.
     */
    public void enableRowScaling(boolean enable) {
        mRowScaling = enable;
    }

    public void setOnItemViewSelectedListener(CustomRowPresenter.RowItemSelectListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    public void setOnItemViewClickedListener(CustomRowPresenter.RowItemActionListener listener) {
        mOnItemViewClickedListener = listener;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (mVerticalGridView != null) {
            if (mOnScrollListener != null) {
                mVerticalGridView.removeOnScrollListener(mOnScrollListener);
            }
            if (listener != null) {
                mVerticalGridView.addOnScrollListener(listener);
            }
        }
        mOnScrollListener = listener;
    }

    /**
     * Brings the row at rowPosition back to its first item.
     */
    public void scrollToRowFirst(int rowPosition) {
        if (mVerticalGridView == null) {
            return;
        }
        RecyclerView.ViewHolder vh = mVerticalGridView.findViewHolderForAdapterPosition(rowPosition);
        if (vh instanceof ItemBridgeAdapter.ViewHolder) {
            ItemBridgeAdapter.ViewHolder ibvh = (ItemBridgeAdapter.ViewHolder) vh;
            if (ibvh.getPresenter() instanceof CustomRowPresenter) {
                CustomRowPresenter presenter = (CustomRowPresenter) ibvh.getPresenter();
                presenter.onPositionChanged(presenter.getRowViewHolder(ibvh.getViewHolder()), 0);
            }
        }
    }

    @Override
    public void onRowSelected(RecyclerView parent, RecyclerView.ViewHolder view, int position,
            int subposition) {
        mViewHolder = view;
    }

    @Override
    protected void onRowViewSelected(RecyclerView.ViewHolder view) {
        ItemBridgeAdapter.ViewHolder vh = view instanceof ItemBridgeAdapter.ViewHolder
                ? (ItemBridgeAdapter.ViewHolder) view : null;
        if (mSelectedViewHolder != vh) {
            if (mSelectedViewHolder != null) {
                setRowFocused(mSelectedViewHolder, false);
            }
            mSelectedViewHolder = vh;
            if (mSelectedViewHolder != null) {
                setRowFocused(mSelectedViewHolder, true);
            }
        }
    }

    private void setRowFocused(ItemBridgeAdapter.ViewHolder vh, boolean focused) {
        Presenter presenter = vh.getPresenter();
        if (presenter instanceof CustomRowPresenter) {
            CustomRowPresenter rowPresenter = (CustomRowPresenter) presenter;
            rowPresenter.setSelected(vh.getViewHolder(), focused);
            if (mRowScaling) {
                rowPresenter.setItemAlpha(vh.getViewHolder(), focused ? 1.0f : 0.0f);
            }
        }
    }

    /**
     * Hands the page listeners to a row holder.
     */
    private void applyRowListeners(ItemBridgeAdapter.ViewHolder vh) {
        Presenter presenter = vh.getPresenter();
        if (presenter instanceof CustomRowPresenter) {
            CustomRowPresenter.RowViewHolder rowHolder =
                    ((CustomRowPresenter) presenter).getRowViewHolder(vh.getViewHolder());
            rowHolder.setSelectListener(mOnItemViewSelectedListener);
            rowHolder.setClickListener(mOnItemViewClickedListener);
        }
    }

    @Override
    protected void onBridgeAdapterCreated(ItemBridgeAdapter bridgeAdapter) {
        bridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder vh) {
                applyRowListeners(vh);
            }

            @Override
            public void onBind(ItemBridgeAdapter.ViewHolder vh) {
                applyRowListeners(vh);
            }

            @Override
            public void onUnbind(ItemBridgeAdapter.ViewHolder vh) {
                if (mSelectedViewHolder == vh) {
                    setRowFocused(vh, false);
                    mSelectedViewHolder = null;
                }
            }
        });
        Logger.debug(TAG, "rows adapter set, size = " + (getAdapter() != null ? getAdapter().size() : 0));
    }
}
