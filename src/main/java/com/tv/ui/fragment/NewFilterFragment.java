package com.tv.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tv.ChannelActivity;
import com.tv.R;
import com.tv.ui.model.ChannelFilterContent;
import com.youku.util.log.Logger;

import java.util.ArrayList;

/**
 * Filter rows of a channel page. Each row is one filter category (area, genre, year ...) with its
 * choices in a horizontal list; the first choice of a row is its default. Only the first row is
 * shown at first, addSingleLine reveals one more and showAllFilterData all of them. Choosing an
 * item reloads the channel with the filter made of every row's choice.
 */
public class NewFilterFragment extends Fragment {
    private static final String TAG = NewFilterFragment.class.getSimpleName();

    private ChannelFilterContent mFilterContent;
    private LinearLayout mRootView;
    private final ArrayList<FilterLine> mLines = new ArrayList<FilterLine>();
    private int mShownLines = 1;

    /**
     * One category row: its views and the index of the chosen item.
     */
    private static class FilterLine {
        ChannelFilterContent.FilterItems items;
        View rowView;
        HorizontalGridView gridView;
        int selectedIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new LinearLayout(inflater.getContext());
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        buildLines();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        mLines.clear();
    }

    /**
     * Shows the categories of a channel; the choices start at each row's default.
     */
    public void setFilterContent(ChannelFilterContent content) {
        mFilterContent = content;
        mShownLines = 1;
        buildLines();
    }

    private void buildLines() {
        if (mRootView == null) {
            return;
        }
        mRootView.removeAllViews();
        mLines.clear();
        if (mFilterContent == null || mFilterContent.results == null) {
            return;
        }
        int padding = getResources().getDimensionPixelOffset(R.dimen.px60);
        int itemMargin = getResources().getDimensionPixelOffset(R.dimen.px20);
        for (ChannelFilterContent.FilterItems items : mFilterContent.results) {
            if (items == null || items.items == null || items.items.isEmpty()) {
                continue;
            }
            final FilterLine line = new FilterLine();
            line.items = items;

            LinearLayout row = new LinearLayout(mRootView.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);

            TextView title = new TextView(row.getContext());
            title.setText(items.title);
            title.setTextColor(Color.WHITE);
            title.setPadding(0, 0, itemMargin, 0);
            row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            HorizontalGridView grid = new HorizontalGridView(row.getContext());
            grid.setNumRows(1);
            grid.setItemMargin(itemMargin);
            grid.setFocusable(true);
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new FilterItemPresenter(line));
            adapter.addAll(0, items.items);
            grid.setAdapter(new ItemBridgeAdapter(adapter));
            row.addView(grid, new LinearLayout.LayoutParams(0,
                    getResources().getDimensionPixelOffset(R.dimen.px80), 1));

            line.rowView = row;
            line.gridView = grid;
            mLines.add(line);
            mRootView.addView(row);
        }
        updateLineVisibility();
    }

    private void updateLineVisibility() {
        for (int i = 0; i < mLines.size(); i++) {
            mLines.get(i).rowView.setVisibility(i < mShownLines ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShownAllFilterData() {
        return mShownLines >= mLines.size();
    }

    /**
     * Reveals the next hidden row; false when every row is already shown.
     */
    public boolean addSingleLine() {
        if (isShownAllFilterData()) {
            return false;
        }
        mShownLines++;
        updateLineVisibility();
        return true;
    }

    public void showAllFilterData() {
        mShownLines = Math.max(1, mLines.size());
        updateLineVisibility();
    }

    /**
     * Folds the rows back to the first one; rows whose choice is not the default stay shown, so
     * the filter in force can still be seen.
     */
    public void updateFilterState() {
        int shown = 1;
        for (int i = 0; i < mLines.size(); i++) {
            FilterLine line = mLines.get(i);
            if (line.selectedIndex != 0) {
                shown = i + 1;
            }
            line.gridView.setSelectedPosition(line.selectedIndex);
        }
        mShownLines = shown;
        updateLineVisibility();
    }

    /**
     * Every row back to its default choice, and only the first row shown.
     */
    public void resetDefaultSelectedItem() {
        for (FilterLine line : mLines) {
            line.selectedIndex = 0;
            line.gridView.setSelectedPosition(0);
            refreshChosenState(line);
        }
        mShownLines = 1;
        updateLineVisibility();
    }

    /**
     * Reloads the channel with the current choices.
     */
    public void updateFilterStr() {
        requestFilteredData(null);
    }

    private void requestFilteredData(ChannelFilterContent.FilterItem current) {
        StringBuilder filter = new StringBuilder();
        StringBuilder wholeName = new StringBuilder();
        for (FilterLine line : mLines) {
            ChannelFilterContent.FilterItem item = line.items.items.get(line.selectedIndex);
            if (wholeName.length() > 0) {
                wholeName.append('|');
            }
            wholeName.append(item.title);
            if (TextUtils.isEmpty(item.value)) {
                continue;
            }
            if (filter.length() > 0) {
                filter.append('|');
            }
            filter.append(line.items.cat).append(':').append(item.value);
        }
        Logger.debug(TAG, "filter = " + filter + ", names = " + wholeName);
        Activity activity = getActivity();
        if (activity instanceof ChannelActivity) {
            ((ChannelActivity) activity).loadDataWithFitler(filter.toString(),
                    current != null ? current.title : "", wholeName.toString());
        }
    }

    private void onItemChosen(FilterLine line, int index) {
        if (line.selectedIndex == index) {
            return;
        }
        line.selectedIndex = index;
        refreshChosenState(line);
        requestFilteredData(line.items.items.get(index));
    }

    /**
     * The chosen item of a row is drawn selected.
     */
    private void refreshChosenState(FilterLine line) {
        for (int i = 0; i < line.gridView.getChildCount(); i++) {
            View child = line.gridView.getChildAt(i);
            int position = line.gridView.getChildAdapterPosition(child);
            child.setSelected(position == line.selectedIndex);
        }
    }

    public boolean hasFocus() {
        return getView() != null && getView().hasFocus();
    }

    /**
     * Focus goes to the chosen item of the first row.
     */
    public void requestFocus() {
        if (!mLines.isEmpty()) {
            FilterLine line = mLines.get(0);
            line.gridView.setSelectedPosition(line.selectedIndex);
            line.gridView.requestFocus();
        } else if (getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * One choice of a row, as a focusable text.
     */
    private class FilterItemPresenter extends Presenter {
        private final FilterLine line;

        FilterItemPresenter(FilterLine line) {
            this.line = line;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setTextColor(Color.WHITE);
            int padding = parent.getResources().getDimensionPixelOffset(R.dimen.px20);
            view.setPadding(padding, 0, padding, 0);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(R.drawable.simple_mode_header_item_selector);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
            final ChannelFilterContent.FilterItem filterItem = (ChannelFilterContent.FilterItem) item;
            ((TextView) viewHolder.view).setText(filterItem.title);
            final int index = line.items.items.indexOf(filterItem);
            viewHolder.view.setSelected(index == line.selectedIndex);
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemChosen(line, index);
                }
            });
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            viewHolder.view.setOnClickListener(null);
        }
    }
}
