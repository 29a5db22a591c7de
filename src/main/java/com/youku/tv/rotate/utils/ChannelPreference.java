/*
 * Saves the last-played channel across launches in shared preferences, and keeps the flat
 * sub-channel list built by ChannelListDataProvider in static fields for stepping to the next,
 * previous or named channel. putSubChannels must run before the lookups: it sets the list, its
 * size and the server stamp. updateStamp later advances that stamp by local elapsed seconds, so
 * the channels handed back get their playback progress through updateProgress. mCurrentPos caches
 * the last resolved index, so next and previous calls move on from it without searching. vvFrom
 * and category are plain stored strings.
 */
package com.youku.tv.rotate.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.util.log.Logger;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.plugin.shareprefs.SharePrefs;
import com.youku.tv.rotate.module.SubChannel;

import java.util.List;

public class ChannelPreference {

    private static final String SP_NAME = "player_rotate_channel";
    private static final String ID_KEY = "current_channel_id";
    private static final String SUB_CHANNEL_KEY = "current_sub_channel";
    private static final String LAST_SIGNAL_SOURCE_TYPE = "last_signal_source_type";
    /**
     * Index into mChannels of the current channel, or -1 when it has not been resolved yet.
     */
    private static int mCurrentPos = -1;
    private static List<SubChannel> mChannels;
    /**
     * Size of mChannels captured in putSubChannels; the loops and bounds checks use this value
     * rather than the live list size.
     */
    private static int mArrayListSize = 0;
    private static String mCurrentChannelID;
    /**
     * mLastServerStamp is a server time in seconds that is advanced by elapsed local time;
     * mLastLocalStamp is the wall-clock millisecond at which it was last advanced.
     */
    private static long mLastLocalStamp = 0;
    private static long mLastServerStamp = 0;
    private static final String TAG = ChannelPreference.class.getSimpleName();
    private static String vvFrom;
    private static String category;

    /**
     * Resolves and caches the list index before saving the id, so later next and previous calls
     * start from this channel.
     */
    public static void putChannelID(String channelID, SubChannel.ChannelBlockPosition blockPosition) {
        Logger.info(TAG, "setChannelD:" + channelID);
        mCurrentPos = getCurrentPos(channelID, blockPosition);
        SharePrefs.putString(PlayerManager.getInstance().getAppContext(), SP_NAME, ID_KEY, channelID);
    }

    public static String getChannelID() {
        String channelID = SharePrefs.getString(PlayerManager.getInstance().getAppContext(), SP_NAME, ID_KEY);
        Logger.info(TAG, "getChannelID:" + channelID);
        return channelID;
    }

    public static void putSubChannel(SubChannel subChannel) {

        if (subChannel != null) {
            putChannelID(subChannel.channel_id, subChannel.blockPosition);
            SharePrefs.putString(PlayerManager.getInstance().getAppContext(), SP_NAME, SUB_CHANNEL_KEY, JSONObject.toJSONString(subChannel));
        }
    }

    /**
     * Falls back to a default sub-channel in the OTHERS block when nothing has been saved.
     */
    public static SubChannel getSubChannel() {
        String subChannelJson = SharePrefs.getString(PlayerManager.getInstance().getAppContext(), SP_NAME, SUB_CHANNEL_KEY);
        SubChannel subChannel;
        if (!TextUtils.isEmpty(subChannelJson)) {
            subChannel = JSON.parseObject(subChannelJson, SubChannel.class);
        } else {
            subChannel = new SubChannel();
            subChannel.channel_id = "001";
            subChannel.blockPosition = SubChannel.ChannelBlockPosition.OTHERS;
        }
        return subChannel;
    }

    public static synchronized List<SubChannel> getRotateChannels() {
        return mChannels;
    }

    /**
     * Steps forward from the current index, wrapping from the last entry to the first, and records
     * the new index; with 5 channels and pos 4 it returns entry 0 and sets mCurrentPos to 0. A
     * negative position returns entry 0 without a progress update.
     */
    public static synchronized SubChannel getNextSubChannel(String channel_id, SubChannel.ChannelBlockPosition blockPosition) {
        Logger.debug(TAG, "channelID by params is " + channel_id);
        if (mChannels == null || mChannels.size() == 0) {
            Logger.debug(TAG, "mChannels is null");
            return null;
        }
        int pos = mCurrentPos;
        if (mCurrentPos == -1) {
            pos = getCurrentPos(channel_id, blockPosition);
        }
        Logger.debug(TAG, "pos is " + pos);
        if (pos < 0 || pos > mArrayListSize) {
            return mChannels.get(0);
        }
        if (pos < mArrayListSize - 1) {
            mCurrentPos = pos + 1;
            return mChannels.get(pos + 1).updateProgress((((int) mLastServerStamp)));
        } else {
            mCurrentPos = 0;
            return mChannels.get(0).updateProgress((((int) mLastServerStamp)));
        }
    }

    /**
     * Mirror of getNextSubChannel: steps back and wraps from index 0 to the last entry; with 5
     * channels and pos 0 it returns entry 4 and sets mCurrentPos to 4.
     */
    public static synchronized SubChannel getPreviousSubChannel(String channel_id, SubChannel.ChannelBlockPosition blockPosition) {
        if (mChannels == null || mChannels.size() == 0) {
            return null;
        }

        int pos = mCurrentPos;
        if (mCurrentPos == -1) {
            pos = getCurrentPos(channel_id, blockPosition);
        }

        if (pos < 0 || pos > mArrayListSize) {
            return mChannels.get(0);
        }
        if (pos > 0) {
            mCurrentPos = pos - 1;
            return mChannels.get(pos - 1).updateProgress((((int) mLastServerStamp)));
        } else {
            mCurrentPos = mArrayListSize - 1;
            return mChannels.get(mArrayListSize - 1).updateProgress((((int) mLastServerStamp)));
        }
    }

    /**
     * Looks up the index again on every call, which also updates the cached index on a match, and
     * returns the entry without updating its progress.
     */
    public static synchronized SubChannel getSubChannel(String channel_id, SubChannel.ChannelBlockPosition blockPosition) {
        if (mChannels == null || mChannels.size() == 0) {
            return null;
        }

        int pos = getCurrentPos(channel_id, blockPosition);

        if (pos < 0 || pos > mArrayListSize) {
            return mChannels.get(0);
        } else {
            return mChannels.get(pos);
        }
    }

    /**
     * Adds the whole elapsed seconds to the server stamp; for example, 2 500 ms since the last
     * call adds 2, and the leftover 500 ms is lost because mLastLocalStamp moves to now.
     */
    private static void updateStamp() {
        long time = System.currentTimeMillis();
        mLastServerStamp += (time - mLastLocalStamp) / 1000;
        mLastLocalStamp = time;
    }

    /**
     * Returns -1 for a missing id or block. The cached index is reused only when the id equals the
     * last matched id; otherwise the list is scanned for the first entry that matches both id and
     * block, and that entry becomes the cached id and index.
     */
    private static int getCurrentPos(String scrChannelID, SubChannel.ChannelBlockPosition blockPosition) {
        if (scrChannelID == null || scrChannelID.equals("") || blockPosition == null) {
            Logger.debug(TAG, "channel_id error getCurrentPos = -1");
            return -1;
        }

        updateStamp();

        if (scrChannelID.equals(mCurrentChannelID) && mCurrentPos > 0) {
            Logger.debug(TAG, "getCurrentPos by same channel_id pos = " + mCurrentPos);
            return mCurrentPos;
        }

        for (int i = 0; i < mArrayListSize; i++) {
            if (scrChannelID.equals(mChannels.get(i).channel_id) && blockPosition == mChannels.get(i).blockPosition) {
                mCurrentChannelID = scrChannelID;
                mCurrentPos = i;
                Logger.debug(TAG, "getCurrentPos  pos = " + i + " & blockPosition = " + blockPosition);
                return i;
            }
        }
        Logger.debug(TAG, "else getCurrentPos = -1");
        return -1;
    }

    /**
     * Keeps the caller's list object itself, resets both stamps to the given server time, and
     * clears the cached id so the next lookup scans the list again; mCurrentPos keeps its old
     * value.
     */
    public static void putSubChannels(List<SubChannel> channels, long stamp) {
        Logger.debug(TAG, "putSubChannels size is " + channels.size());
        mChannels = channels;
        mArrayListSize = mChannels.size();
        mLastServerStamp = stamp;
        mLastLocalStamp = System.currentTimeMillis();
        mCurrentChannelID = "";
    }

    /**
     * Returns the name of the first entry with that id in any block, or a fixed fallback label
     * when no entry matches.
     */
    public static String getChannelNameByID(String channelID) {
        for (SubChannel subChannel : mChannels) {
            if (subChannel.channel_id.equals(channelID)) {
                return subChannel.channel_name;
            }
        }
        return "频道";
    }

    /**
     * A position out of range, including one equal to mArrayListSize, falls back to the first
     * channel.
     */
    public static SubChannel getSubChannelByPos(int position) {
        // Both branches refresh the returned entry's progress from the current server stamp.
        if (position < 0 || position >= mArrayListSize) {
            return mChannels.get(0).updateProgress((((int) mLastServerStamp)));
        } else {
            return mChannels.get(position).updateProgress((((int) mLastServerStamp)));
        }

    }

    public static void setVvFrom(String from) {
        vvFrom = from;
    }

    public static String getVvFrom() {
        return vvFrom;
    }

    public static void setCategory(String sourceName) {
        category = sourceName;
    }

    public static String getCategory() {
        return category;
    }
}
