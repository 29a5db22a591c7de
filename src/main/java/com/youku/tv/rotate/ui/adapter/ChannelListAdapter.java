/*
 * Shared base for the channel list's column adapters. It holds the inflater, the owning
 * ChannelListView, and the focus and key listeners that subclasses attach to each row's focus
 * view. It also defines the edge check that keeps up and down navigation inside the list.
 */
package com.youku.tv.rotate.ui.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.youku.tv.rotate.ui.widget.ChannelListView;

public abstract class ChannelListAdapter extends BaseAdapter {

    private String TAG = this.getClass().getSimpleName();

    public interface ItemFocusListener {
        void onFocus(View view, boolean focus, int position);
    }

    protected ItemFocusListener mItemFocusListener;
    protected View.OnKeyListener mItemOnKeyListener;

    protected LayoutInflater mInflater;
    protected ChannelListView mListView;
    public ChannelListAdapter(Context paramContext, ChannelListView paramChannelListView) {
        mInflater = LayoutInflater.from(paramContext);
        mListView = paramChannelListView;
    }

    public void setItemFocusListener(ItemFocusListener paramItemFocusListener) {
        mItemFocusListener = paramItemFocusListener;
    }

    public void setItemOnKeyListener(View.OnKeyListener paramOnKeyListener) {
        mItemOnKeyListener = paramOnKeyListener;
    }

    // false when pressing up on the first item or down on the last item
    protected boolean checkKeyEvent(int position, KeyEvent event) {
        // Key code 19 is KEYCODE_DPAD_UP and 20 is KEYCODE_DPAD_DOWN. The action isn't checked, so
        // presses and releases are judged alike. For example, with getCount() of 5, DOWN at
        // position 4 gives false.
        return (position != 0 || event.getKeyCode() != 19) && (position != getCount() - 1 || event.getKeyCode() != 20);
    }

    /**
     * Subclasses recolour an already bound row here from the list's current focus and selection.
     */
    public abstract void upItemStatus(View paramView, int paramInt);
}
