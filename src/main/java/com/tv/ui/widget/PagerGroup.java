package com.tv.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the browse pages (pages_fragment). The header list chooses the page through
 * setCurrentItem, so the pager itself never turns pages: D-pad keys only move the focus inside
 * the current page, and swipes are ignored.
 */
public class PagerGroup extends ViewPager {

    public PagerGroup(Context context) {
        super(context);
    }

    public PagerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Left and right at the edge of a page would turn the page here; focus leaves the page
        // through the browse frame's focus search instead.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
