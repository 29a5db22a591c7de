package com.youku.tv.player.util;

import com.tv.BaseApplication;
import com.tv.util.UmengStat;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.ui.viewsupport.PlayerView;

import java.util.HashMap;

/**
 * Sends playback statistics events, each built from the current PlayerMediaState singleton and the player
 * view.
 */
public class PlayStatReporter {
    /**
     * Reports nothing when either the PlayerMediaState singleton or the view is null. The same map is
     * reused, so it is cleared between events to keep each event's keys separate.
     */
    public static void reportPlayStats(PlayerView playerView, String code) {
        HashMap<String, String> args = new HashMap<>();
        PlayerMediaState playModel = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
        if (playModel != null && playerView != null) {
            args.put("channel", playModel.getCategory());
            args.put("quality", PlayerOptionUtils.getResolutionName(playerView.getCurrentResolution()));
            args.put("code", code);
            args.put("version", BaseApplication.versionName);
            UmengStat.sendStatMap(PlayerManager.getInstance().getAppContext(), "play_stat", args);
            args.clear();
            args.put("progress", TimeFormatter.formatTime(playerView.getCurrentPosition()));
            UmengStat.sendStatMap(PlayerManager.getInstance().getAppContext(), "play_progress", args);
            args.clear();
            args.put("duration", TimeFormatter.formatTime(playerView.getDuration()));
            UmengStat.sendStatMap(PlayerManager.getInstance().getAppContext(), "play_duration", args);
        }
    }

    /**
     * Sends a single play_action event carrying only the given code.
     */
    public static void reportPlayAction(String code) {
        UmengStat.sendSimpleStat(PlayerManager.getInstance().getAppContext(), "play_action", code);
    }
}
