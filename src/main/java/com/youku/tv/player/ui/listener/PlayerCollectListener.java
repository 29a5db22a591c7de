/*
 * Callback that reports a collect change with its flag and favorite record.
 */
package com.youku.tv.player.ui.listener;

import com.tv.database.Favorite;

public interface PlayerCollectListener {
    /**
     * 收藏
     */
    void onPlayerVideoCollect(boolean z, Favorite item);
}
