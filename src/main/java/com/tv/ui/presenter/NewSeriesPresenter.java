/*
 * Gives SeriesPresenter its item view from the detail_series_item_new layout, wrapped in a
 * SeriesViewHolder.
 */
package com.tv.ui.presenter;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;

public class NewSeriesPresenter extends SeriesPresenter {
    @Override
    protected Presenter.ViewHolder createItemViewHolder(ViewGroup parent) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_series_item_new,
                parent, false);
        return new SeriesViewHolder(card);
    }
}
