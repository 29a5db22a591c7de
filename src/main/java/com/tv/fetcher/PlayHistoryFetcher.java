/*
 * Loads the user's play history from PlayHistoryService in pages of 50, optionally filters each
 * page, and hands the listener one date-grouped PlayHistoryWrap once paging stops. fetchHistory
 * sends a request whose success callback adds the page to histories and fetchedCount. It then
 * either calls fetchHistory again for the next page or finishes: it optionally saves the gathered
 * list, groups it with groupByDate, notifies the listener and resets state. Because histories,
 * currentPage and fetchedCount live on the instance, a fetch chain must complete before another
 * starts. clearHistory uses none of this state and only relays the service outcome.
 */
package com.tv.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.database.CloudPlayHistory;
import com.tv.database.PlayHistory;
import com.tv.service.PlayHistoryService;
import com.tv.util.AppUtils;
import com.tv.vo.PlayHistoryAxis;
import com.tv.vo.PlayHistoryWrap;

import com.youku.util.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 从服务获取播放记录，并按日期分组。
 */
public class PlayHistoryFetcher {
    public static final String TAG = PlayHistoryFetcher.class.getSimpleName();

    /**
     * Tells a Listener which operation a callback reports: a history fetch or a clear.
     */
    public enum WorkType {
        GETHISTORY, CLEAR
    }

    /**
     * Success arrives through the three-argument onFinished with a result (null for CLEAR), and
     * failure through the two-argument overload.
     */
    public interface Listener {
        public void onFinished(WorkType type, int page, PlayHistoryWrap result);

        public void onFinished(WorkType type, int page);
    }

    private Listener listener;
    private PlayHistoryService service;
    /**
     * Holds the filtered entries of every page in the current fetch chain until resetState clears
     * them.
     */
    private List<PlayHistory> histories = new ArrayList<PlayHistory>();

    /**
     * Page of the most recent request; hasMorePages and the next request both read it.
     */
    protected int currentPage = 0;
    /**
     * Raw entry count over all pages of the chain, counted before filtering.
     */
    protected int fetchedCount = 0;

    /**
     * Kept so recursive page requests and groupByDate's string lookups use the context of the
     * latest call.
     */
    private Context context;

    public PlayHistoryFetcher(PlayHistoryService service) {
        this.service = service;
    }

    public void fetchHistory(int page, Context context) {
        fetchHistory(page, context, null);
    }

    public void fetchHistory(final int page, final Context context, final Filter filter) {
        // Timing is per request, so each page's log reports only its own round trip.
        final long start = System.currentTimeMillis();
        this.context = context;
        this.currentPage = page;
        // Asks the service for this page with a page size of 50.
        this.service.loadHistory(new PlayHistoryService.PlayHistoryCallback() {

            @Override
            public void onSuccess(CloudPlayHistory cloudHistory) {
                List<PlayHistory> fetchedHistories;
                if (null == filter) {
                    // A null results array is treated as an empty page.
                    fetchedHistories = null == cloudHistory.results
                            ? new ArrayList<PlayHistory>() : Arrays.asList(cloudHistory.results);
                } else {
                    // The filter sees each page on its own and may drop or replace entries; only
                    // its result is kept.
                    fetchedHistories = filter.filter(null == cloudHistory.results
                            ? new ArrayList<PlayHistory>() : Arrays.asList(cloudHistory.results));
                }
                histories.addAll(fetchedHistories);

                // Counts the unfiltered results, so entries the filter drops still count toward
                // the limit in hasMorePages and toward wrap.total.
                if (null != cloudHistory.results) fetchedCount += cloudHistory.results.length;

                Logger.debug(TAG, "total : " + cloudHistory.total);
                Logger.debug(TAG, "return history total : " + fetchedCount);

                // Recursive page fetches build up histories and fetchedCount across calls and keep
                // the original filter; state is kept until the final page.
                if (hasMorePages(cloudHistory.next)) {
                    fetchHistory(currentPage + 1, PlayHistoryFetcher.this.context, filter);
                } else {
                    PlayHistoryWrap wrap = new PlayHistoryWrap();
                    wrap.total = fetchedCount;
                    if (TvApplication.historySyncEnabled) {
                        // Saves the gathered entries before groupByDate rewrites their videoinfo.
                        service.saveCloudHistory(histories.toArray(new PlayHistory[0]));
                    }
                    wrap.results = groupByDate(histories);
                    if (null != listener) {
                        // page here is the page of the last request in the chain, not the first.
                        listener.onFinished(PlayHistoryFetcher.WorkType.GETHISTORY, page, wrap);
                        // Clears the gathered pages after delivery so the next fetch starts from
                        // empty.
                        resetState();
                    }

                }

                Logger.debug(TAG, "fetchPlayHistory success.  run times: " + (System.currentTimeMillis() - start));
            }

            @Override
            public void onFailure() {
                // A failure on any page discards the pages already gathered in this chain, so the
                // listener gets no partial result.
                resetState();
                if (null != listener) listener.onFinished(PlayHistoryFetcher.WorkType.GETHISTORY, page);
                Logger.error(TAG, "fetchPlayHistory fail.  run times: " + (System.currentTimeMillis() - start));
            }
        }, page, 50);
    }

    private void resetState() {
        // clear states
        this.histories.clear();
        this.currentPage = 0;
        this.fetchedCount = 0;
    }

    /**
     * Another page is fetched only while the server reports next == 1, at most 100 entries have
     * been counted and the current page is below 3. Starting at page 1 with full pages, the count
     * is 50 after page 1 and 100 after page 2, so both continue. After page 3, currentPage is 3,
     * so fetching stops at 150 entries.
     */
    protected boolean hasMorePages(int next) {
        return next == 1 && fetchedCount <= 100 && currentPage < 3;
    }

    /**
     * Both outcomes report page 0 and leave the paging state untouched.
     */
    public void clearHistory() {
        this.service.clearHistory(new PlayHistoryService.PlayHistoryCallback() {
            @Override
            public void onSuccess(CloudPlayHistory cloudHistory) {
                if (null != listener) listener.onFinished(PlayHistoryFetcher.WorkType.CLEAR, 0, null);
            }

            @Override
            public void onFailure() {
                if (null != listener) listener.onFinished(PlayHistoryFetcher.WorkType.CLEAR, 0);
            }
        });

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Builds a flat display list where type-0 entries are headers (今天, a dated day or 更早) and
     * type-1 entries hold up to five histories each. The first item always opens a header plus a
     * container. A later item opens a new header only when its day is earlier than the last
     * header's day; otherwise it joins the current container. 更早 is added at most once. An
     * exception while handling an item is printed, and the loop moves on to the next item.
     */
    private List<PlayHistoryAxis> groupByDate(List<PlayHistory> histories) {
        List<PlayHistoryAxis> group = new ArrayList<PlayHistoryAxis>();
        if (null != histories && histories.size() > 0) {
            boolean isOlderThanFifthDay = false;
            Date lastItemDate = null;
            List<PlayHistory> lastestGroupHistories = null;
            for (int i = 0; i < histories.size(); i++) {
                try {
                    PlayHistory item = histories.get(i);
                    // Cleared first so that items failing the episode check below show no episode
                    // text.
                    item.setVideoinfo(""); //排除掉看到第几集的情况,
                    // Episode text needs a positive stage and non-empty showid and cats. For stage
                    // 3 it is lib_the + "3" + lib_set; variety or entertainment swaps the suffix
                    // for lib_stage, and movies get none.
                    if (item.getShow_videostage() > 0 && !TextUtils.isEmpty(item.getShowid()) && !TextUtils.isEmpty(item.getCats())) {
                        // "看到第几集"
                        item.setVideoinfo(context.getString(R.string.lib_the) + item.getShow_videostage()
                                + context.getString(R.string.lib_set));

                        if (item.getCats().equals(context.getString(R.string.lib_menu_variety))
                                || item.getCats().equals(context.getString(R.string.lib_entertainment))) {
                            item.setVideoinfo(context.getString(R.string.lib_the) + item.getShow_videostage()
                                    + context.getString(R.string.lib_stage));
                        } else if (item.getCats().equals(context.getString(R.string.lib_menu_movie))) {
                            item.setVideoinfo("");
                        }

                    }

                    // Items are compared by local calendar day, so plays at different hours of one
                    // day share a day.
                    Date currentItemDate = AppUtils.truncateToDay(historyTime(item));

                    Date today = AppUtils.today();
                    if (null == lastItemDate) {
                        // 6 * 24 * 3600 * 1000 ms is six days: an item exactly six days back still
                        // gets a dated header, while one seven days back falls under 更早.
                        if (today.getTime() - currentItemDate.getTime() > 6 * 24 * 3600 * 1000l) {
                            PlayHistoryAxis axis = new PlayHistoryAxis();
                            axis.type = 0;
                            axis.date = "更早";
                            group.add(axis);
                            isOlderThanFifthDay = true;
                        } else if (today.getTime() - currentItemDate.getTime() <= 0) {
                            PlayHistoryAxis axis = new PlayHistoryAxis();
                            axis.type = 0;
                            axis.date = "今天";
                            group.add(axis);
                        } else {
                            PlayHistoryAxis axis = createDateAxis(currentItemDate);
                            group.add(axis);
                        }


                        // Every header is followed by a type-1 container, and
                        // lastestGroupHistories points at the container that receives the
                        // following items.
                        PlayHistoryAxis histroyContainer = createContinuationAxis();
                        group.add(histroyContainer);
                        lastestGroupHistories = histroyContainer.histories;
                        lastestGroupHistories.add(item);
                        lastItemDate = currentItemDate;
                    } else if (currentItemDate.before(lastItemDate) && today.getTime() - currentItemDate.getTime() <= 6 * 24 * 3600 * 1000l
                            && today.getTime() - currentItemDate.getTime() > 0) {
                        // Reached for an earlier day that lies one to six days before today; it
                        // opens a fresh dated header and container.
                        PlayHistoryAxis axis = createDateAxis(currentItemDate);
                        group.add(axis);

                        PlayHistoryAxis histroyContainer = createContinuationAxis();
                        group.add(histroyContainer);
                        lastestGroupHistories = histroyContainer.histories;
                        lastestGroupHistories.add(item);
                        lastItemDate = currentItemDate;
                    } else if (currentItemDate.before(lastItemDate) && today.getTime() - currentItemDate.getTime() > 6 * 24 * 3600 * 1000l
                            && isOlderThanFifthDay == false) {
                        // Opens the only 更早 section; any older item after this joins its
                        // containers through the last branch.
                        PlayHistoryAxis axis = new PlayHistoryAxis();
                        axis.type = 0;
                        axis.date = "更早";
                        group.add(axis);

                        PlayHistoryAxis histroyContainer = createContinuationAxis();
                        group.add(histroyContainer);
                        lastestGroupHistories = histroyContainer.histories;
                        lastestGroupHistories.add(item);
                        isOlderThanFifthDay = true;
                        lastItemDate = currentItemDate;

                    } else {
                        // Covers a same or later day, or an older day once 更早 exists. The item
                        // stays in the current section, and a new container starts after every
                        // five items, so the sixth item of a day opens a second container.
                        if (lastestGroupHistories.size() >= 5) {
                            PlayHistoryAxis histroyContainer = createContinuationAxis();
                            group.add(histroyContainer);
                            lastestGroupHistories = histroyContainer.histories;
                            lastestGroupHistories.add(item);
                        } else {
                            lastestGroupHistories.add(item);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return group;
    }

    /**
     * Returns epoch milliseconds, multiplying lastupdate from seconds by 1000. playtime is parsed,
     * in the default time zone, only when lastupdate is 0 and playtime is present. A malformed
     * playtime throws ParseException, which groupByDate catches. A zero lastupdate with no
     * playtime gives epoch 0, which lands under 更早.
     */
    private long historyTime(PlayHistory item) throws ParseException {
        Date date; // lastupdate 为 0 时改用 playtime 字符串
        if (item.lastupdate == 0 && !TextUtils.isEmpty(item.getPlaytime())) {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getPlaytime());

        } else {
            date = new Date(item.lastupdate * 1000l);
        }

        return (date != null) ? date.getTime() : 0;

    }

    /**
     * Header text is the month, a two-digit day and the weekday in parentheses, so month 3 day 5
     * gives 3月05日 followed by the weekday name.
     */
    public PlayHistoryAxis createDateAxis(Date date) {
        PlayHistoryAxis axis = new PlayHistoryAxis();
        axis.type = 0;

        StringBuffer sb = new StringBuffer();
        sb.append(new SimpleDateFormat("M月dd日").format(date));
        sb.append("(").append(AppUtils.weekdayName(date)).append(")");
        axis.date = sb.toString();

        return axis;
    }

    /**
     * Type-1 entry whose histories list groupByDate fills directly.
     */
    public PlayHistoryAxis createContinuationAxis() {
        PlayHistoryAxis axis = new PlayHistoryAxis();
        axis.type = 1;
        return axis;
    }

    /**
     * Applied to each page's list before it is added to the gathered histories.
     */
    public interface Filter {
        List<PlayHistory> filter(List<PlayHistory> playHistories);
    }
}
