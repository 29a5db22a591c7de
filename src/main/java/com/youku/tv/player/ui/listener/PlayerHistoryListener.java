/*
 * Callback that receives a play-history record for the video.
 */
package com.youku.tv.player.ui.listener;

import com.tv.database.PlayHistory;

public interface PlayerHistoryListener {
    /**
     * 历史记录
     */
    void onPlayerVideoHistory(PlayHistory item);
}
