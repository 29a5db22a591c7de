/*
 * Callbacks for paid playback: a video that needs payment, a VIP need, a pay-type change, and a
 * login request carrying the chosen option.
 */
package com.youku.tv.player.ui.listener;

import com.youku.tv.player.mode.settings.Settings;

public interface PlayerPayListener {
    /**
     * 付费观看视频
     */
    void onNeedPayVideo(String str, int showable, boolean isVipVideo);

    /**
     * 需要付费
     */
    void onNeedPayVip();

    /**
     * 付费观看类型变化
     */
    void onPayVideoTypeChange(int i);

    /**
     * 用户登录
     */
    void onUserLogin(Settings.SettingOption option);
}
