package com.torrobex.sdk;

/**
 * What the offer pager tells each page: it went out of or into view, a page was selected, the
 * scroll state changed, and back or close was pressed (true when the page handled it).
 */
public interface PlaybackEvents {
    void onStart();
    void onStop();
    void onPageSelected(int index);
    void onPageScrollStateChanged(int state);
    boolean onHomePressed();
    boolean onBackPressed();
}
