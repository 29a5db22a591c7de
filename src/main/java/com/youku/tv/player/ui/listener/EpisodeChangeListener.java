/*
 * Callback that receives the new episode item when the episode changes.
 */
package com.youku.tv.player.ui.listener;

import com.youku.tv.player.mode.PlayEpisodeItem;

public interface EpisodeChangeListener {
    /**
     * episode改变回调
     */
    void onEpisodeChanged(PlayEpisodeItem item);
}
