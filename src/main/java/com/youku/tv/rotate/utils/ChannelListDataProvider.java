/*
 * Keeps one shared in-memory cache of rotating-channel data: the source list with its
 * sub-channels, the hot-channel page, and per-channel video lists with the time each was fetched.
 * updateSourceData and updateVideos answer from these caches when they hold data, and otherwise
 * ask RotateRequestHelper, whose callbacks fill the caches. fillSource runs the filter, heading,
 * grouping and flattening steps in a fixed order, then hands the flat sub-channel list and the
 * server time to ChannelPreference. Video replies are stored only after init has been called and
 * before clearVideoMap or clear runs.
 */
package com.youku.tv.rotate.utils;

import com.youku.util.log.Logger;
import com.youku.tv.rotate.module.HotChannels;
import com.youku.tv.rotate.module.HotPageData;
import com.youku.tv.rotate.module.RootChannel;
import com.youku.tv.rotate.module.RotateChannels;
import com.youku.tv.rotate.module.RotateVideos;
import com.youku.tv.rotate.module.SourceData;
import com.youku.tv.rotate.module.SubChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListDataProvider {

    /**
     * One hour in milliseconds; getCurrVideos treats a cached video list older than this as
     * absent.
     */
    private static final long VIDEO_REQUEST_DERATON = 60 * 60 * 1000;
    /**
     * Created lazily by instance() without locking; clear() drops it, so the next instance() call
     * builds a fresh provider.
     */
    private static ChannelListDataProvider mInstance = null;
    /**
     * Latest server time taken from a channels or videos reply; the channels value is passed on to
     * ChannelPreference as its stamp.
     */
    private static long cur_time = 0;
    private String TAG = getClass().getSimpleName();
    /**
     * Gate for storing video replies: init sets it and clearVideoMap resets it, so a reply that
     * arrives after a clear is dropped and its caller is not notified.
     */
    private boolean flag = false;

    private RotateChannels mRotateChannels = null;
    private RotateRequestHelper mRotateRequestHelper = new RotateRequestHelper();
    private List<SourceData> mSourceData = new ArrayList<>();
    private List<SubChannel> mSubChannelData = new ArrayList<>();
    private HashMap<String, RotateVideos> mChannelVideoMap = new HashMap<>();
    private ArrayList<HotPageData> mHotPageData = new ArrayList<>();
    /**
     * Wall-clock milliseconds at which each channel's video list was stored, keyed the same way as
     * mChannelVideoMap.
     */
    private Map<String, Long> mVideosRequestTime = new HashMap<>();

    private ChannelListDataProvider() {
    }

    public static ChannelListDataProvider instance() {
        if (mInstance == null) {
            mInstance = new ChannelListDataProvider();
        }
        return mInstance;
    }

    public void init() {
        flag = true;
    }

    /**
     * Empties every cache and detaches the singleton; the clearVideoMap call at the end also
     * resets flag, so init must run again before video replies are kept.
     */
    public void clear() {
        Logger.debug(TAG, "clear");
        mSourceData.clear();
        mSubChannelData.clear();
        mChannelVideoMap.clear();
        mHotPageData.clear();
        mVideosRequestTime.clear();
        mRotateChannels = null;
        mInstance = null;
        clearVideoMap();
    }

    public void clearVideoMap() {
        Logger.debug(TAG, "clearVideoMap");
        flag = false;
        mChannelVideoMap.clear();
        mVideosRequestTime.clear();
    }

    public List<SourceData> getSourceData() {
        return mSourceData;
    }

    public List<SubChannel> getSubChannelData() {
        return mSubChannelData;
    }

    /**
     * Adds a heading entry with an empty sub-channel list; fillSource calls this before
     * fillAllSource so that the entry sits at index 0.
     */
    private void fillHeadSource(List<SourceData> list) {
        SourceData data = new SourceData();
        data.setSourceName("\u70ed\u95e8");
        data.subChannels = new ArrayList<SubChannel>();
        list.add(data);
    }

    /**
     * Flattens all sub-channels into one list in source order, stamping each with its block
     * (looked up from the source name), its index inside its source and its source's index; for
     * example, the second sub-channel of the third source gets position 1 and sourcePosition 2.
     * The same list replaces mSubChannelData and goes to ChannelPreference with the server stamp.
     */
    private void fillChannelList(List<SourceData> list, long stamp) {

        mSubChannelData.clear();
        List<SubChannel> subChannels = new ArrayList<SubChannel>();

        for (SourceData data : list) {
            // A source without a sub-channel list adds nothing, but its index is still counted for
            // the sources after it.
            if (data.subChannels != null) {
                int iSrcPos = list.indexOf(data);
                for (SubChannel subChannel : data.subChannels) {
                    subChannel.blockPosition = SubChannel.ChannelBlockPosition.descOf(data.source_name);
                    subChannel.position = data.subChannels.indexOf(subChannel);
                    subChannel.sourcePosition = iSrcPos;
                    subChannels.add(subChannel);
                }
            }
        }
        mSubChannelData.addAll(subChannels);
        ChannelPreference.putSubChannels(subChannels, stamp);
    }

    /**
     * Answers from the cache when getCurrVideos returns a list that is still fresh; otherwise it
     * requests the channel's videos, and on success caches the reply with the current time before
     * notifying the caller.
     */
    public void updateVideos(final String channel_id, final RotateRequestHelper.RotateVideosListener listener) {
        RotateVideos currVideos = getCurrVideos(channel_id);
        if (currVideos != null) {
            listener.onSuccess(currVideos);
        } else {
            RotateRequestHelper.RotateVideosListener tmpListener = new RotateRequestHelper.RotateVideosListener() {
                @Override
                public void onSuccess(RotateVideos videos) {
                    if (flag == true) {
                        cur_time = videos.cur_time;
                        mChannelVideoMap.put(channel_id, videos);
                        mVideosRequestTime.put(channel_id, System.currentTimeMillis());
                        if (listener != null) {
                            listener.onSuccess(videos);
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            };
            mRotateRequestHelper.getRotateVideosTask(channel_id, tmpListener);
        }
    }

    /**
     * Always requests the hot list, with no cache check; the page data is rebuilt before the
     * caller's listener runs, so getHotPageData already returns the new list inside that callback.
     */
    public void updateHotChannel(final RotateRequestHelper.HotChannelsListener listener) {
        mRotateRequestHelper.getHotChannelsTask(new RotateRequestHelper.HotChannelsListener() {
            @Override
            public void onSuccess(HotChannels hotChannels) {
                fillYoukuHotChannel(hotChannels);
                if (listener != null) {
                    listener.onSuccess(hotChannels);
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Keeps a single page with an empty name that holds the reply's results; any earlier pages are
     * discarded.
     */
    private void fillYoukuHotChannel(HotChannels hotChannels) {
        HotPageData page = new HotPageData();
        page.channel_name = "";
        page.chanel_video_list = hotChannels.results;
        mHotPageData.clear();
        mHotPageData.add(0, page);
    }

    public ArrayList<HotPageData> getHotPageData() {
        return mHotPageData;
    }

    /**
     * For every root channel, removes each sub-channel that fails checkSubChannel by rewriting the
     * root's own list in place, so the later fill steps see only the entries that were kept.
     */
    private void checkRotateChannels(RotateChannels channels) {
        for (RootChannel root : channels.results) {
            List<SubChannel> tmpSub = new ArrayList<>();
            for (SubChannel subChannel : root.subchannels) {
                if (checkSubChannel(subChannel).equals("Success")) {
                    tmpSub.add(subChannel);
                }
            }
            root.subchannels.clear();
            root.subchannels.addAll(tmpSub);
        }
    }

    /**
     * Returns "Success" only when the begin time and duration are positive and the name and title
     * are non-empty; otherwise it returns a message for the first check that failed. A sub-channel
     * with begin_time 0 stops at the first check.
     */
    private String checkSubChannel(SubChannel subChannel) {
        int begin = subChannel.begin_time;
        if (begin <= 0) {
            return "begin time is " + begin;
        }
        double duration = subChannel.duration;
        if (duration <= 0) {
            return "duration is " + duration;
        }
        if (subChannel.channel_name.equals("")) {
            return "channel name is empty";
        }
        if (subChannel.title.equals("")) {
            return "title is empty";
        }
        return "Success";
    }

    /**
     * Calls back at once when both the source cache and the sub-channel cache hold data; otherwise
     * it fetches the channel tree and builds both caches in fillSource.
     */
    public void updateSourceData(final SourceRequestListener listener) {
        if (mSourceData.size() > 0 && mSubChannelData.size() > 0) {
            listener.onSuccess();
        } else {
            RotateRequestHelper.RotateChannelsListener tmpListener = new RotateRequestHelper.RotateChannelsListener() {
                @Override
                public void onSuccess(RotateChannels rotateChannels) {
                    mRotateChannels = rotateChannels;
                    fillSource(mRotateChannels, listener);
                }

                @Override
                public void onFailed() {
                    if (listener != null) {
                        listener.onFailed("getRotateChannels failed");
                    }
                }
            };

            mRotateRequestHelper.getRotateChannelsTask(tmpListener);
        }
    }

    /**
     * Order matters here: invalid sub-channels are removed first, then the heading entry takes
     * index 0, then one entry is added per root, and only then is the flat list built, so its
     * sourcePosition values match mSourceData. A null reply leaves the caches untouched and
     * notifies no one.
     */
    private synchronized void fillSource(RotateChannels channels, SourceRequestListener listener) {
        if (channels != null) {
            cur_time = channels.cur_time;
            mSourceData.clear();
            checkRotateChannels(channels);
            fillHeadSource(mSourceData);
            fillAllSource(mSourceData, channels);
            fillChannelList(mSourceData, cur_time);
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    private void fillAllSource(List<SourceData> list, RotateChannels channels) {
        for (RootChannel root : channels.results) {
            SourceData data = new SourceData();
            data.setSourceName(root.category);
            // The source shares the root's own sub-channel list object, so the position fields set
            // later by fillChannelList land on the same objects the reply holds.
            data.subChannels = root.subchannels;
            list.add(data);
        }
    }

    /**
     * Returns the cached list only when it was stored within the last hour, after advancing it by
     * the whole seconds elapsed since it was stored; for example, a list stored 90 500 ms ago is
     * advanced by 90.
     */
    public RotateVideos getCurrVideos(String channel_id) {

        RotateVideos videos = mChannelVideoMap.get(channel_id);
        if (videos == null) {
            return null;
        }

        long time = System.currentTimeMillis();
        Long reqTime = mVideosRequestTime.get(channel_id);
        if (reqTime == null) {
            reqTime = 0L;
        }
        int deltaTime = (int) (time - reqTime);
        if (deltaTime > VIDEO_REQUEST_DERATON) {
            return null;
        }
        Logger.debug(TAG, "time out check channel:" + channel_id + " dtime:" + deltaTime);
        videos.computeCurrent(deltaTime / 1000);
        return videos;
    }

    /**
     * Callback for updateSourceData; onFailed receives a short text that names the step that
     * failed.
     */
    public interface SourceRequestListener {
        void onSuccess();

        void onFailed(String error);
    }
}
