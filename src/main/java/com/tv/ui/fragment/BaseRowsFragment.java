package com.tv.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;

/**
 * Base of the row pages: a VerticalGridView (id container_list) showing the rows of an
 * ObjectAdapter through an ItemBridgeAdapter, with the presenters the adapter's own selector
 * picks. Keeps the selected row across view re-creation.
 */
public abstract class BaseRowsFragment extends Fragment {
    private ObjectAdapter mAdapter;
    protected VerticalGridView mVerticalGridView;
    private ItemBridgeAdapter mBridgeAdapter;
    protected int mSelectedPosition = -1;

    private final OnChildViewHolderSelectedListener mRowSelectedListener =
            new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent,
                        RecyclerView.ViewHolder view, int position, int subposition) {
                    mSelectedPosition = position;
                    onRowViewSelected(view);
                    onRowSelected(parent, view, position, subposition);
                }
            };

    public abstract int getLayoutResourceId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        mVerticalGridView = findGridViewFromRoot(view);
        return view;
    }

    /**
     * The rows grid of the page layout.
     */
    public VerticalGridView findGridViewFromRoot(View view) {
        return (VerticalGridView) view.findViewById(R.id.container_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mVerticalGridView == null) {
            return;
        }
        if (mBridgeAdapter != null) {
            mVerticalGridView.setAdapter(mBridgeAdapter);
            if (mSelectedPosition != -1) {
                mVerticalGridView.setSelectedPosition(mSelectedPosition);
            }
        }
        mVerticalGridView.setOnChildViewHolderSelectedListener(mRowSelectedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVerticalGridView = null;
    }

    /**
     * Sets the rows; null clears the page.
     */
    public void setAdapter(ObjectAdapter rowsAdapter) {
        mAdapter = rowsAdapter;
        updateAdapter();
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }

    public final ItemBridgeAdapter getBridgeAdapter() {
        return mBridgeAdapter;
    }

    public VerticalGridView getVerticalGridView() {
        return mVerticalGridView;
    }

    /**
     * Called first when the row selection of the grid changes, with the new row's holder.
     */
    protected void onRowViewSelected(RecyclerView.ViewHolder view) {
    }

    /**
     * Called when the row selection of the grid changes.
     */
    public void onRowSelected(RecyclerView parent, RecyclerView.ViewHolder view,
            int position, int subposition) {
    }

    public void setSelectedPosition(int position, boolean smooth) {
        mSelectedPosition = position;
        if (mVerticalGridView != null && mVerticalGridView.getAdapter() != null) {
            if (smooth) {
                mVerticalGridView.setSelectedPositionSmooth(position);
            } else {
                mVerticalGridView.setSelectedPosition(position);
            }
        }
    }

    /**
     * Hook for the bridge adapter a new adapter gets, before it is set on the grid.
     */
    protected void onBridgeAdapterCreated(ItemBridgeAdapter bridgeAdapter) {
    }

    protected void updateAdapter() {
        if (mBridgeAdapter != null) {
            mBridgeAdapter.clear();
            mBridgeAdapter = null;
        }
        if (mAdapter != null) {
            mBridgeAdapter = new ItemBridgeAdapter(mAdapter);
            onBridgeAdapterCreated(mBridgeAdapter);
        }
        if (mVerticalGridView != null) {
            mVerticalGridView.setAdapter(mBridgeAdapter);
            if (mBridgeAdapter != null && mSelectedPosition != -1) {
                mVerticalGridView.setSelectedPosition(mSelectedPosition);
            }
        }
    }
}
