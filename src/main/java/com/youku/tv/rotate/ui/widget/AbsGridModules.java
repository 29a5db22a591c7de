package com.youku.tv.rotate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youku.tv.rotate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of rows built from a flat data list: the subclass folds the data into rows
 * (synthesize, getColumn) and makes each row's view (getView). The rows' own children take the
 * focus.
 */
public abstract class AbsGridModules extends ListView implements IDataCollection {
    /**
     * View tag key a subclass sets on the row views it built.
     */
    protected static final int ID_ITEM_VIEW = R.id.abs_grid_item_view;

    private final List<Object> data = new ArrayList<Object>();
    private final ArrayAdapter<SynthesizeItem> rowAdapter;
    private OnDataClickListener dataClickListener;

    public AbsGridModules(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemsCanFocus(true);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        rowAdapter = new ArrayAdapter<SynthesizeItem>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return AbsGridModules.this.getView(position, convertView, parent, this);
            }
        };
        setAdapter(rowAdapter);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataClickListener != null) {
                    dataClickListener.onDataClick(rowAdapter.getItem(position).mData, position);
                }
            }
        });
    }

    @Override
    public void setOnDataClickListener(OnDataClickListener listener) {
        dataClickListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setData(List list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        rebuildRows();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void appendData(List list) {
        if (list != null) {
            data.addAll(list);
        }
        rebuildRows();
    }

    private void rebuildRows() {
        rowAdapter.setNotifyOnChange(false);
        rowAdapter.clear();
        List<SynthesizeItem> rows = synthesize(data, getColumn());
        if (rows != null) {
            rowAdapter.addAll(rows);
        }
        rowAdapter.notifyDataSetChanged();
    }

    /**
     * @return how many data items a row holds
     */
    protected abstract int getColumn();

    /**
     * Folds the data into rows.
     */
    protected abstract List<SynthesizeItem> synthesize(List list, int column);

    /**
     * The view of row position; adapter gives the rows.
     */
    protected abstract View getView(int position, View convertView, ViewGroup parent,
            ArrayAdapter<SynthesizeItem> adapter);

    /**
     * One row: its kind, its title and the data shown in it.
     */
    public static class SynthesizeItem {
        public int mListType;
        public String mTitle;
        public Object mData;
    }
}
