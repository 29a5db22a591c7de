package com.elderix.sdk;

import com.torrobex.sdk.PlaybackEvents;

/**
 * What the pages of the multi-offer screen ask of the screen: the page in view, to be told of
 * pager events, to close the screen, and touch start and end (which hold auto-advance).
 */
public interface MultiOfferDelegate {
    int getCurrentIndex();
    void registerListener(int index, PlaybackEvents listener);
    void dismiss();
    void onTouchStart();
    void onTouchEnd();
}
