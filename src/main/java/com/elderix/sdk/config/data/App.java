package com.elderix.sdk.config.data;

import com.elderix.sdk.model.AdData;

/**
 * What a card does with one of its elements, and after how long.
 */
public class App {
    public AdData.ActionType action = null;
    public long delayMillis = -1;

    public App(AdData.ActionType action, long delayMillis) {
        this.action = action;
        this.delayMillis = delayMillis;
    }
}
