/*
 * Callbacks that show a typed prompt with description and message, and that report prompt ad end.
 */
package com.youku.tv.player.ui.listener;

public interface PlayerPromptListener {
    /**
     * 提示信息
     */
    void onPrompt(int type, String videoDesc, String msg);

    void onPromptAdEnd();
}
