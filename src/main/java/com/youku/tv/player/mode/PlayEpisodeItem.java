package com.youku.tv.player.mode;

import java.io.Serializable;

/**
 * What to play: the video, where to start and how the player treats it (type). Callers put it in the
 * playVideo/setDataSource params under "play_episode_item"; PlayerMediaState keeps a copy as the
 * current play mode.
 */
public class PlayEpisodeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Played on a detail or subject page next to its episode list (also the value of an unset type). */
    public static final int TYPE_PAGE = 0;
    /** An episode picked from, or advanced to in, the episode list. */
    public static final int TYPE_DETAIL = 10;
    /** One video or URL played on its own, full screen (deep link, multi-screen cast). */
    public static final int TYPE_STANDALONE = 11;
    /** A live stream. */
    public static final int TYPE_LIVE = 12;
    /** The live-like carousel channel of RotateActivity. */
    public static final int TYPE_ROTATE = 13;

    public String videoId;
    public String showId;
    public String title;
    // 竖图, kept as the history and favourite poster when the player has none
    public String imgUrl;
    // 从第几毫秒开始播放; 0 starts at the beginning without the "resume" toast
    public int position;
    // 第几集 in the episode list
    public int index;
    // one of the TYPE_ values
    public int type;
    // 来源 of the play request
    public int source;
    // 当前进度 in ms, updated by the control bar
    public int progress;
    public String cookie;
    public String uid;
    public String userName;
    public String vvFrom;
    public String pid;
    public String ctype;

    /** A shallow copy, or null for null. */
    public static PlayEpisodeItem copyOf(PlayEpisodeItem item) {
        if (item == null) {
            return null;
        }
        PlayEpisodeItem copy = new PlayEpisodeItem();
        copy.videoId = item.videoId;
        copy.showId = item.showId;
        copy.title = item.title;
        copy.imgUrl = item.imgUrl;
        copy.position = item.position;
        copy.index = item.index;
        copy.type = item.type;
        copy.source = item.source;
        copy.progress = item.progress;
        copy.cookie = item.cookie;
        copy.uid = item.uid;
        copy.userName = item.userName;
        copy.vvFrom = item.vvFrom;
        copy.pid = item.pid;
        copy.ctype = item.ctype;
        return copy;
    }

    public static boolean isDetailType(int type) {
        return type == TYPE_PAGE || type == TYPE_DETAIL;
    }

    public static boolean isStandaloneType(int type) {
        return type == TYPE_STANDALONE;
    }

    public static boolean isLiveType(int type) {
        return type == TYPE_LIVE;
    }

    public static boolean isRotateMode(int type) {
        return type == TYPE_ROTATE;
    }

    /** Neither live nor rotate: the control bar shows its second row (seek, times). */
    public static boolean isNormalMode(int type) {
        return !isLiveType(type) && !isRotateMode(type);
    }

    /** The carousel draws its own overlay, so the player's control fragment stays hidden. */
    public static boolean isControlHiddenType(int type) {
        return isRotateMode(type);
    }

    /** Resume, skip and ad tips make no sense on a stream without a timeline. */
    public static boolean canShowToast(int type) {
        return isNormalMode(type);
    }

    /** A single video with no episode list: the settings menu keeps only quality and aspect ratio. */
    public static boolean isSpecialType(int type) {
        return isStandaloneType(type);
    }

    /** Live and rotate streams: the settings menu keeps only quality and aspect ratio. */
    public static boolean isLimitedType(int type) {
        return isLiveType(type) || isRotateMode(type);
    }

    @Override
    public String toString() {
        return "PlayEpisodeItem{videoId=" + videoId + ", showId=" + showId + ", title=" + title
                + ", position=" + position + ", index=" + index + ", type=" + type
                + ", source=" + source + ", vvFrom=" + vvFrom + "}";
    }
}
