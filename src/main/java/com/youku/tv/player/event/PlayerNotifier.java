/*
 * Static helpers that turn player events into broadcasts through PlayerManager.sendAction.
 * Playback callbacks go out under "action_ui_player_control_callback_changed" and user setting
 * changes under "action_ui_player_user_change_settings". Receivers tell events apart by the int
 * code, and values travel in Bundle keys. Only notifyNetworkChanged guards against failure. Every
 * other helper throws if PlayerManager has not been initialized, since getInstance then returns
 * null.
 */
package com.youku.tv.player.event;

import android.os.Bundle;

import com.youku.util.log.Logger;
import com.youku.tv.player.broadcast.PlayerManager;

/**
 * Sends player events as broadcasts through PlayerManager.
 */
public class PlayerNotifier {
    private final static String TAG = PlayerNotifier.class.getSimpleName();

    public final static void notifyNetworkChanged(int code) {
        try {
            // The caller's code is passed straight through as the action code, so receivers must
            // interpret it themselves.
            PlayerManager.getInstance().sendAction("action_ui_player_network_changed", code);
        } catch (Exception e){
            Logger.e(TAG, "notifyPlayerNetworkChange exception:" + e);
        } catch (Error e) {
            Logger.e(TAG, "notifyPlayerNetworkChange error:" + e);
        }
    }

    public final static void notifyCallbackEnabled(){
        // Code 7 carries no data; notifyCallbackDisabled sends code 8 on the same action.
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 7);
    }

    public final static void notifyCallbackDisabled(){
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 8);
    }

    public final static void notifyCompletion(){
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 13);
    }

    public final static void notifyProgress(int currentPos, int bufferProgress, int duration) {
        // Receivers read the current position, buffered position and total length from "progress",
        // "second_progress" and "duration" under code 10.
        Bundle bundle = new Bundle();
        bundle.putInt("progress", currentPos);
        bundle.putInt("second_progress", bufferProgress);
        bundle.putInt("duration", duration);
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 10, bundle);
    }

    public final static void notifyNetSpeed(int speed) {
        Bundle bundle = new Bundle();
        bundle.putInt("net_speed", speed);
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 19, bundle);
    }

    public final static void notifyNetworkError() {
        // An empty Bundle is sent rather than null, so receivers of code 35 always get a non-null
        // data object.
        Bundle bundle = new Bundle();
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 35, bundle);
    }

    public final static void notifyLoadingSuccess(){
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 14);
    }

    public final static void notifyLoadingStart(){
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 15);
    }

    public final static void notifySkipHeader(){
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 16);
    }

    public final static void notifySkipTail(){
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 17);
    }

    public final static void notifyBufferProgress(int playPosition, int bufferProgress) {
        // notifyBufferProgress and notifyBufferUpdate put the same "buffer_progress" key. Only the
        // codes, 18 and 21, tell them apart.
        Bundle bundle = new Bundle();
        bundle.putInt("buffer_progress", bufferProgress);
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 18, bundle);
    }

    public final static void notifyBufferUpdate(int playPosition, int bufferProgress) {
        Bundle bundle = new Bundle();
        bundle.putInt("buffer_progress", bufferProgress);
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 21, bundle);
    }

    public final static void notifySeekComplete(){
        PlayerManager.getInstance().sendAction("action_ui_player_control_callback_changed", 20);
    }

    // player settings changed functions
    public final static void notifyQualityChanged(int currentQualityMode) {
        // Setting changes use their own action string with codes 30 to 34, each carrying a single
        // value under its own key.
        Bundle b = new Bundle();
        b.putInt("resolution", currentQualityMode);
        PlayerManager.getInstance().sendAction("action_ui_player_user_change_settings", 30, b);
        // The log is written after the broadcast is sent, so it is skipped if sending throws.
        Logger.e(TAG, "curQuality: " + currentQualityMode);
    }

    public final static void notifyScreenPercentChanged(int currentScreenPercentMode) {
        Bundle b = new Bundle();
        b.putInt("screen_percent", currentScreenPercentMode);
        PlayerManager.getInstance().sendAction("action_ui_player_user_change_settings", 31, b);
    }

    public final static void notifyLanguageChanged(String currentLanguageStr) {
        Bundle b = new Bundle();
        b.putString("video_language", currentLanguageStr);
        PlayerManager.getInstance().sendAction("action_ui_player_user_change_settings", 32, b);
    }

    public final static void notifySkipSettingChanged(boolean isSkip) {
        Bundle b = new Bundle();
        b.putBoolean("video_skip_on_or_off", isSkip);
        PlayerManager.getInstance().sendAction("action_ui_player_user_change_settings", 33, b);
    }

    /**
     * The key passed here is "video_is_collected", and the code is 34.
     */
    public final static void notifyCollectedChanged(boolean isColleted) {
        Bundle b = new Bundle();
        b.putBoolean("video_is_collected", isColleted);
        PlayerManager.getInstance().sendAction("action_ui_player_user_change_settings", 34, b);
    }
}
