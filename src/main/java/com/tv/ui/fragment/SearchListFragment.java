package com.tv.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tv.R;
import com.tv.SearchActivity;
import com.tv.ui.model.HotSuggestBase;
import com.tv.ui.view.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List of search words under a title: the hot words, or the suggestions for the typed letters.
 * Hot words carry their rank. Choosing a word searches for it.
 */
public class SearchListFragment extends Fragment {
    private ArrayList<HotSuggestBase> mWords;
    private static final String ARG_TITLE = "title";
    private static final String ARG_RESULTS = "results";
    private static final String ARG_HOT = "hot";

    public static SearchListFragment newInstance(String title, List<HotSuggestBase> results, boolean hot) {
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_RESULTS, results != null
                ? new ArrayList<HotSuggestBase>(results) : new ArrayList<HotSuggestBase>());
        args.putBoolean(ARG_HOT, hot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args != null ? args.getString(ARG_TITLE) : null;
        ArrayList<HotSuggestBase> results = args != null
                ? args.<HotSuggestBase>getParcelableArrayList(ARG_RESULTS) : null;
        boolean hot = args != null && args.getBoolean(ARG_HOT);
        mWords = results;

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.px20);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(root.getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        root.addView(titleView);

        VerticalGridView listView = new VerticalGridView(root.getContext());
        listView.setNumColumns(1);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new WordPresenter(hot));
        if (results != null) {
            adapter.addAll(0, results);
        }
        listView.setAdapter(new ItemBridgeAdapter(adapter));
        root.addView(listView, new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.px200) * 2,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private void onWordChosen(HotSuggestBase word) {
        Activity activity = getActivity();
        if (activity instanceof SearchActivity) {
            ((SearchActivity) activity).getSuggestResult(word);
        }
    }

    /**
     * One word as a list_item_search row; a hot word shows its rank below it.
     */
    private class WordPresenter extends Presenter {
        private final boolean hot;

        WordPresenter(boolean hot) {
            this.hot = hot;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search,
                    parent, false);
            view.setBackgroundResource(R.drawable.simple_mode_header_item_selector);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            final HotSuggestBase word = (HotSuggestBase) item;
            SearchResultItem row = (SearchResultItem) viewHolder.view;
            row.bind(word);
            TextView rank = (TextView) row.findViewById(R.id.media_item_sub_text);
            if (hot && mWords != null) {
                rank.setText(String.valueOf(mWords.indexOf(word) + 1));
                rank.setVisibility(View.VISIBLE);
            } else {
                rank.setVisibility(View.GONE);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWordChosen(word);
                }
            });
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            viewHolder.view.setOnClickListener(null);
        }
    }
}
