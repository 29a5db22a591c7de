/*
 * Shows the episodes of a media item in two horizontal grids: contentGrid with one card per
 * episode and, only above 20 episodes, titleGrid with page labels such as "1-20". bindMedia picks
 * the card size and presenter from the category, may reverse the series list, fills numbering gaps
 * with buildSeries and then fills both grids. Choosing an episode moves the title grid to its
 * page, and choosing a page moves the episode grid. Both paths write selection indices into the
 * static fields and, when the context is a DetailActivity, into its isSelect and lastSelect
 * fields.
 */
package com.tv.ui.view;

import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tv.R;
import com.tv.DetailActivity;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.DetailSeriesTitlePresenter;
import com.tv.ui.presenter.NewSeriesPresenter;
import com.tv.ui.presenter.SeriesPresenter;
import com.tv.ui.presenter.VarietySeriesPresenter;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SeriesLayout extends LinearLayout {
    public static final String TAG = SeriesLayout.class.getSimpleName();
    private HorizontalGridView titleGrid;
    private HorizontalGridView contentGrid;
    private int titleItemWidth, titleItemHeight, contentItemWidth, contentItemHeight, titleMargin, contentMargin;
    /**
     * Static, so every SeriesLayout shares these values; selectedTitle is written on page
     * selection, selectedEpisode on episode click.
     */
    public static int selectedTitle = 0, selectedEpisode = 0;
    /**
     * Set in bindMedia; every is*() helper calls equals on it, so they throw if it is still null.
     */
    private String category;
    /**
     * Output of buildSeries; each entry's position matches its list index.
     */
    private List<DisplayItem.Serie> realSeries;

    SeriesPresenter.OnSeriesClickListener contentSelectListener = new SeriesPresenter.OnSeriesClickListener() {
        @Override
        public void onSeriesClick(View v, int position) {
            // Uses the grid's selected position, not the position passed to the callback.
            selectedEpisode = contentGrid.getSelectedPosition();
            // Titles group the episodes in pages of 20
            int titlePosition = (selectedEpisode + 1) / 20;
            // For a non-negative index this equals selectedEpisode / 20: index 19 gives 20/20 = 1,
            // remainder 0, so page 0; index 20 gives 21/20 = 1, remainder 1, so page 1.
            if ((selectedEpisode + 1) % 20 <= 0) {
                titlePosition--;
            }
            Logger.log(TAG, "titlePosition--" + titlePosition + "--selectedPosition:" + selectedEpisode);
            if (null != titleGrid && titleGrid.getVisibility() == View.VISIBLE) {
                titleGrid.setSelectedPosition(titlePosition);
                Context context = titleGrid.getContext();
                // The check and the cast are both against DetailActivity.
                if (context instanceof DetailActivity) {
                    DetailActivity activity = (DetailActivity) context;
                    Logger.log(TAG, "titlePosition:" + titlePosition + "--lastSelect:" + activity.lastSelect + "--isSelect:"
                            + activity.isSelect);
                    // lastSelect keeps the previous page before isSelect is overwritten, so both
                    // the old and the new title items are rebound below.
                    if (activity.isSelect != activity.lastSelect) {
                        activity.lastSelect = activity.isSelect;
                    }
                    activity.isSelect = titlePosition;
                    titleGrid.getAdapter().notifyItemChanged(activity.lastSelect);
                    titleGrid.getAdapter().notifyItemChanged(activity.isSelect);
                }
            }
        }
    };

    public List<DisplayItem.Serie> getRealSeries() {
        return realSeries;
    }

    public void setRealSeries(List<DisplayItem.Serie> realSeries) {
        this.realSeries = realSeries;
    }

    public SeriesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SeriesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SeriesLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.detail_series_new, this, true);
        titleGrid = (HorizontalGridView) findViewById(R.id.detail_series_title);
        contentGrid = (HorizontalGridView) findViewById(R.id.detail_series_content);
        titleItemWidth = getResources().getDimensionPixelOffset(R.dimen.px150);
        titleItemHeight = getResources().getDimensionPixelOffset(R.dimen.px70);
        contentItemWidth = getResources().getDimensionPixelOffset(R.dimen.px240);
        contentItemHeight = getResources().getDimensionPixelOffset(R.dimen.px120);
        titleMargin = getResources().getDimensionPixelOffset(R.dimen.px10);
        contentMargin = getResources().getDimensionPixelOffset(R.dimen.px24);
    }

    public void bindMedia(DisplayItem.Media media, ItemBridgeAdapter.AdapterListener adapterListener) {

        // With one episode or none the whole layout is hidden and nothing is bound.
        if (media.series.size() <= 1) {
            titleGrid.setVisibility(GONE);
            contentGrid.setVisibility(GONE);
            setVisibility(GONE);
            return;
        }

        category = media.category;
        // These categories get px450 x px140 cards instead of the px240 x px120 set in initViews;
        // the fields keep the larger size for this instance afterwards.
        if (isShowType() || isMovie() || isAnime()) {
            contentItemWidth = getResources().getDimensionPixelOffset(R.dimen.px450);
            contentItemHeight = getResources().getDimensionPixelOffset(R.dimen.px140);
        }
        ViewGroup.LayoutParams lp = contentGrid.getLayoutParams();
        // The episode grid is exactly one card high.
        lp.height = contentItemHeight;
        contentGrid.setLayoutParams(lp);
        List<DisplayItem.Serie> series = media.series;

        if (series == null || series.size() < 1) {
            return;
        }
        int episodecount = 0;
        // Reverses media.series in place; isReverse keeps a later bindMedia call on the same media
        // from reversing it back.
        if (media.completed == 0) {
            if (!media.isReverse) {
                Collections.reverse(series);
                media.isReverse = true;
            }
        }

        // Other categories take the last entry's video_stage as the count, e.g. stages 1, 2, 5
        // give 5 slots.
        if (isMovie() || isShowType()) {
            episodecount = series.size();
        } else {
            episodecount = series.get(series.size() - 1).video_stage;
        }

        SeriesPresenter presenter = isShowType() ? new VarietySeriesPresenter() : new NewSeriesPresenter();
        ArrayObjectAdapter contentAdapter = new ArrayObjectAdapter(presenter);
        presenter.setSize(contentItemWidth, contentItemHeight);

        presenter.setOnSeriesClickListener(contentSelectListener);
        // Titles are sized from the filled list, which can hold more entries than the server sent.
        realSeries = buildSeries(episodecount, series);
        setupTitles(realSeries.size());
        for (int i = 0; i < realSeries.size(); i++) {
            DisplayItem.Serie serie = realSeries.get(i);
            // Each entry is tagged with its index and the category before it goes into the
            // adapter.
            serie.position = i;
            serie.category = category;
            contentAdapter.add(serie);
        }
        ItemBridgeAdapter contentAdapterWrapper = new ItemBridgeAdapter(contentAdapter);
        contentGrid.setItemMargin(contentMargin);
        contentGrid.setAdapter(contentAdapterWrapper);
        contentAdapterWrapper.setAdapterListener(adapterListener);
    }

    protected void setupTitles(int size) {
        // Up to 20 episodes fit one page, so no title row is shown.
        if (size <= 20) {
            titleGrid.setVisibility(GONE);
        } else {
            DetailSeriesTitlePresenter titlePresenter = new DetailSeriesTitlePresenter();
            titlePresenter.setSize(titleItemWidth, titleItemHeight);
            ArrayObjectAdapter titleAdapter = null;
            // Rounds up: 45 episodes give 3 titles, "1-20", "21-40" and "41-45".
            int titleCount = size % 20 == 0 ? size / 20 : size / 20 + 1;
            titleAdapter = new ArrayObjectAdapter(titlePresenter);
            for (int i = 0, len = titleCount; i < len; i++) {
                int end = 20 * (i + 1);
                if (end > size) {
                    end = size;
                }
                titleAdapter.add((20 * i + 1) + "-" + end);
            }
            ItemBridgeAdapter titleAdapterWrapper = new ItemBridgeAdapter(titleAdapter);
            titleGrid.setItemMargin(titleMargin);
            titleGrid.setAdapter(titleAdapterWrapper);
            titleGrid.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View titleView, boolean hasFocus) {
                    Logger.log(TAG, "titleView" + titleView + "--" + hasFocus);
                }
            });
            titlePresenter.setListener(new DetailSeriesTitlePresenter.OnItemFocusListener() {
                @Override
                public void onItemSelected(View view, int position) {
                    if (null != contentGrid && null != titleGrid) {
                        // The position given by the title presenter, minus one, becomes the
                        // episode selection; zero or less changes nothing.
                        if (position > 0) {
                            contentGrid.setSelectedPosition(position - 1);
                            Context context = SeriesLayout.this.getContext();
                            // selectedTitle is read from the title grid, not from the callback's
                            // position.
                            selectedTitle = titleGrid.getSelectedPosition();
                            if (context instanceof DetailActivity) {
                                DetailActivity activity = (DetailActivity) context;
                                if (activity.isSelect != activity.lastSelect) {
                                    activity.lastSelect = activity.isSelect;
                                }
                                activity.isSelect = selectedTitle;
                            }
                        }
                    }
                }
            });
        }
    }

    private boolean isTvSeries() {
        return category.equals("电视剧");
    }

    private boolean isAnime() {
        return category.equals("动漫");
    }

    private boolean isShowType() {
        return isVariety() || isEducation() || isDocumentary();
    }

    private boolean isVariety() {
        return category.equals("综艺");
    }

    private boolean isMovie() {
        return category.equals("电影");
    }

    private boolean isEducation() {
        return category.equals("教育");
    }

    private boolean isDocumentary() {
        return category.equals("纪录片");
    }

    // Fills missing episodes with placeholders for series and anime
    private List<DisplayItem.Serie> buildSeries(int episodecount, List<DisplayItem.Serie> remote) {
        // Keyed by video_stage - 1; when two entries share a stage, the later one wins.
        HashMap<Integer, DisplayItem.Serie> temp = new HashMap<Integer, DisplayItem.Serie>(remote.size(), 1);
        List<DisplayItem.Serie> seightSeries = new ArrayList<>();
        for (int i = 0, len = remote.size(); i < len; i++) {
            temp.put(remote.get(i).video_stage - 1, remote.get(i));
        }
        // For these categories the list has exactly episodecount slots: stages 1, 2, 4 with a
        // count of 4 give the entries for 1 and 2, a new Serie with only video_stage 3, then 4;
        // stages above the count are dropped.
        if (isTvSeries() || isAnime()) {
            for (int i = 0; i < episodecount; i++) {
                DisplayItem.Serie serie;
                if (temp.get(i) == null) {
                    serie = new DisplayItem.Serie();
                    serie.video_stage = i + 1;
                    seightSeries.add(serie);
                } else {
                    seightSeries.add(temp.get((Integer) i));
                }
            }
        } else {
            // Other categories keep the server list unchanged, in its current order.
            seightSeries.addAll(remote);
        }
        temp.clear();
        return seightSeries;
    }

}
