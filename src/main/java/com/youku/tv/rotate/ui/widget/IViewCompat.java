package com.youku.tv.rotate.ui.widget;

import android.view.ViewGroup;

/**
 * Offsets all children of a ViewGroup vertically or horizontally.
 */
interface IViewCompat
{
    /**
     * Shifts every child of viewGroup vertically by offset pixels.
     */
    void offsetChildrenTopAndBottom(ViewGroup viewGroup, int offset);

    void offsetChildrenLeftAndRight(ViewGroup viewGroup, int offset);
}
