/*
 * Lays out a grid module of titled rows, each row showing up to four horizontal video cards for
 * one HotPageData entry. setData sets the static COLUMN from the list size before handing the list
 * to the parent. synthesize turns each entry into a SynthesizeItem, and getView builds the row and
 * fills its cards. Card focus drives the cursor background, marquee titles and the static
 * sLastFocusPosition, which ListViewItem reads to put focus back on the same card. A card click
 * passes that card's SubChannel to the fragment callback. D-pad up and down presses are throttled
 * to one every 500 ms.
 */
package com.youku.tv.rotate.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youku.util.log.Logger;
import com.youku.tv.rotate.R;
import com.youku.tv.rotate.module.HotPageData;
import com.youku.tv.rotate.module.MViewPagerList;
import com.youku.tv.rotate.module.SubChannel;
import com.youku.tv.rotate.ui.fragment.ChannelListFragment;
import com.youku.tv.rotate.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SubChannelModule extends AbsGridModules {
    private static final String TAG = "SubChannelModule";
    /** 有几列 */
    private static int COLUMN = 0;
    /** 最热名片 横向名片列数目 */
    private static final int HORIZONTAL_COLUMN = 4;
    /** 精选 的栏目类型 */
    private static final int BEST_PICKED_LIST_TYPE = -1;
    /** 列表滑动停留的焦点位置 */
    protected static int sLastFocusPosition;
    private static View mLastFocusView = null;
    /**
     * 列表项落在屏幕上的列position，用于一屏内定位
     */

    private static final int ITEM_POSITION = R.id.item_position;
    /**
     * Holds the same id as ITEM_POSITION. ListViewItem uses it to find the cards carrying a
     * position tag.
     */
    private static final int ID_ITEM_POSITION = R.id.item_position;
    private ChannelListFragment.FragmentCallBack mCallBack;

    private IDataCollection.OnDataClickListener<MViewPagerList.result> mListener;

    private int nextLD;
    private long lastPressDownTime;
    private long lastPressUpTime;
    private Bundle mState = new Bundle();
    private int totalLoop = 0;
    /**
     * A D-pad up or down press arriving sooner than this after the last accepted press of the same
     * direction is swallowed.
     */
    private long minPressInterval = 500L;
    private Context mContext;

    public SubChannelModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.info("yangmao_newcreate", "new SubChannelModule");
        this.mContext = context;
        // Build.VERSION.SDK is the API level as a string. doHorizontalColumViewFocus compares the
        // parsed value with 17.
        sdkVersion = Integer.valueOf(Build.VERSION.SDK);
    }

    @Override
    public void setOnDataClickListener(IDataCollection.OnDataClickListener listener) {
        this.mListener = listener;
    }

    private boolean isFocusIndeed;
    private int     sdkVersion;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down keep separate timestamps, and each is updated only when a press is accepted.
        // Example for down: presses at 0 ms and 600 ms pass, while one at 300 ms returns true
        // without reaching the parent.
        long currentDownTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (currentDownTime - lastPressDownTime < minPressInterval) {
                return true;

            }
            lastPressDownTime = currentDownTime;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (currentDownTime - lastPressUpTime < minPressInterval) {
                return true;
            }
            lastPressUpTime = currentDownTime;
        }
        // True only for a DPAD_DOWN ACTION_DOWN event; any other key or action resets it to false.
        mScrollDown = event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        mScrollDown = event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    private boolean mScrollDown; // 按下键状态

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mScrollDown = event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        return super.onKeyUp(keyCode, event);
    }

    public interface shouldGoNextPageListener {
        public void goNextPage();
    }

    shouldGoNextPageListener mshouldGoNextPageListener;

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    public void setData(List list) {
        // COLUMN is static, so this count is shared by every instance and getColumn returns the
        // row count of the last list set.
        COLUMN = list.size();
        super.setData(list);
    }

    @Override
    protected int getColumn() {
        return COLUMN;
    }

    @Override
    protected List<SynthesizeItem> synthesize(List hotPageData, int column) {
        Logger.info("yangmao_test", "subchannelmodule----synthesize--column:" + column);
        List<SynthesizeItem> result = new ArrayList<SynthesizeItem>();
        if (hotPageData == null || hotPageData.size() == 0) {
            return result;
        }
        // Loops COLUMN times rather than over the list's own size, so the list must hold at least
        // COLUMN HotPageData entries. Every item is marked as a best-picked row.
        for (int i = 0; i < COLUMN; i++) {
            SynthesizeItem item = new SynthesizeItem();
            item.mListType = BEST_PICKED_LIST_TYPE;
            item.mTitle = ((HotPageData) hotPageData.get(i)).channel_name;
            item.mData = ((HotPageData) hotPageData.get(i)).chanel_video_list;
            result.add(item);
        }

        return result;
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent, ArrayAdapter<SynthesizeItem> adapter) {
        Logger.info("yangmao_test", "getView--:" + position + ";;--listType is: " + adapter.getItem(position).mListType);
        // Only best-picked items are built here; any other item returns the given convertView
        // unchanged. A fresh row layout is inflated each time, and the passed convertView is not
        // reused.
        if (adapter.getItem(position) != null && adapter.getItem(position).mListType == BEST_PICKED_LIST_TYPE) {
            Logger.info("yangmao_test", "getview------jingxuan");
            // 精选的item
            Logger.info("yangmao_test", "step------------best-picked--horizontal");
            SynthesizeItem item = adapter.getItem(position);
            convertView = inflate(getContext(), R.layout.filmlib_subchannel_module_contain_title, null);
            TextView titleView = (TextView) convertView.findViewById(R.id.list_item_title);
            if (item.mTitle != null) {
                titleView.setText(item.mTitle);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // Shows at most HORIZONTAL_COLUMN cards, fewer when the row's SubChannel list is
            // shorter. Child views already in the inflated content group are reused before new
            // cards are added.
            for (int index = 0; index < HORIZONTAL_COLUMN && index < ((ArrayList<SubChannel>) item.mData).size(); index++) {
                Logger.info("SubChannelModule", "for createview---" + index);
                View itemView = null;
                ViewGroup content = (ViewGroup) convertView.findViewById(R.id.content);

                if (content.getChildCount() > index) {
                    itemView = content.getChildAt(index);
                } else {
                    itemView = createHorizotalVideoView();// 创建了视图
                    content.addView(itemView);
                }

                itemView.setVisibility(View.VISIBLE);
                fillHorizontalHotChannelVideoView(position, itemView, item, index);
                View focusView = itemView.findViewById(R.id.item_container);
                if (index == 0) {
                    Logger.info("SubChannelModule", "set next left to sv source");
                    // The first card sends left focus to the view id set through setNextFocusLeft.
                    focusView.setNextFocusLeftId(nextLD);
                }
                // Cards in the last row point down focus at themselves and cards in the first row
                // point up focus at themselves, so focus stays in the grid vertically.
                if (position == getCount() - 1) {
                    Logger.info("SubChannelModule", "set close next down");
                    focusView.setNextFocusDownId(focusView.getId());
                }
                if (position == 0) {
                    Logger.info("SubChannelModule", "set close next up");
                    focusView.setNextFocusUpId(focusView.getId());
                }
            }
            convertView.setTag(ID_ITEM_VIEW, 1);
        }
        return convertView;
    }

    private View createHorizotalVideoView() {
        return inflate(getContext(), R.layout.filmlib_subchannel_module_item_horizonal, null);
    }

    /**
     * 填充子频道条目数据
     * 
     * @param convertView 条目视图
     * @param item 条目实体集合
     * @param columnIndex 列索引
     */
    protected void fillHorizontalHotChannelVideoView(int position, View convertView, SynthesizeItem item, int columnIndex) {
        Logger.info("yangmao_test", "fillHorizontalBestPickedVideoView ----position: " + position + ", columnindex is:" + columnIndex);
        final ArrayList<SubChannel> mVideoList = ((ArrayList<SubChannel>) item.mData);
        MarqueeTextView fillTitle = (MarqueeTextView) convertView.findViewById(R.id.title);

        fillTitle.setText(mVideoList.get(columnIndex).title);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
        Glide.with(thumb.getContext()).load(mVideoList.get(columnIndex).thumb_hd).centerCrop().crossFade().into(thumb);
        final View itemContainer = convertView.findViewById(R.id.item_container);
        TextView channel_name = (TextView) convertView.findViewById(R.id.channel_name);

        channel_name.setText(mVideoList.get(columnIndex).channel_name);
        // Tag = getColumn() * row + card index. For example, with 3 rows, row 1's third card gets
        // 3 * 1 + 2 = 5.
        final int tagPosition = getColumn() * position + columnIndex;
        itemContainer.setTag(ITEM_POSITION, tagPosition);
        itemContainer.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor background is placed on every focus change, gain or loss, so
                // setmFocusBg must be called before any card can take focus.
                mFocusBg.setFocusBg(v, getResources().getDimension(R.dimen.px322),
                        getResources().getDimension(R.dimen.px190), false,
                        -getResources().getDimension(R.dimen.px11), -getResources().getDimension(R.dimen.px28), false);

                Logger.info("yangmao_test", "onFocusChange hasFocus :" + hasFocus + ";;v getTag is:" + v.getTag(ITEM_POSITION));
                int position = (Integer) v.getTag(ITEM_POSITION);
                View listView = ViewUtil.findParentWithId(v, R.id.listview_item);
                // Uses the module's own hasFocus(), not the parameter. The position is saved both
                // in the enclosing ListViewItem and in the static field that
                // ListViewItem.requestFocus reads.
                if (hasFocus() && listView != null && listView instanceof ListViewItem) {
                    Logger.info("yangmao_test", "onFocusChange----save sLastFocusPosition is:" + sLastFocusPosition + ";" + position);
                    ((ListViewItem) listView).setFocusPositon(position);
                    ((ListViewItem) listView).setTag(position);
                    SubChannelModule.sLastFocusPosition = position;
                }

                // Switches the marquee only when focus reaches a different card: the old card's
                // marquee turns off and the new card's turns on.
                if (hasFocus && v != lastFocusColum) {
                    if (lastFocusColum != null) {
                        doHorizontalColumViewFocus(lastFocusColum, false);
                    }
                    doHorizontalColumViewFocus(v, true);
                    lastFocusColum = v;
                }

                // Card focus changes are forwarded to the listener captured by the overridden
                // setOnFocusChangeListener.
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(v, hasFocus);
                }

            }
        });
        itemContainer.setClickable(true);
        // The click handler reads the row's list back from this tag. videoIndex is the card's
        // column, so the click picks the SubChannel shown on that card. setCallBack must have been
        // called before any click.
        itemContainer.setTag(mVideoList);
        final int videoIndex = columnIndex;
        itemContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<SubChannel> mVideoList = ((ArrayList<SubChannel>) v.getTag());
                // The click indexes the row's list with the card's column index.
                mCallBack.changeChannel(mVideoList.get(videoIndex));
            }
        });

    }

    /**
     * Sets the title's selected state once it runs, to match the focus state it was created with.
     */
    private class FocusRunable implements Runnable {
        MarqueeTextView title;
        boolean hasFocus;

        public FocusRunable(MarqueeTextView subtitle, boolean hasFocus) {
            this.title = subtitle;
            this.hasFocus = hasFocus;
        }

        @Override
        public void run() {
            Logger.debug("yangmao_ts", "text is:+" + title.getText() + "thread is running-----hasFocus is:" + hasFocus);
            if (hasFocus)
                title.setSelected(true);
            else
                title.setSelected(false);

        }

    }

    /**
     * 上次进入时焦点定位在对应栏目处的横向名片列
     */
    private View lastFocusColum = null;

    /**
     * Clearing lastFocusColum makes the next focused card count as new, so its marquee is switched
     * on.
     */
    private void restViewFocus() {
        if (lastFocusColum != null) {
            Logger.debug("yangmao_fixp", "restViewFocus");
            lastFocusColum = null;
        }
    }

    private Handler mHandler = new Handler();

    public void doHorizontalColumViewFocus(View v, final boolean hasFocus) {

        final MarqueeTextView subtitle = (MarqueeTextView) v.findViewById(R.id.title);

        if (hasFocus) {
            Bundle data = new Bundle();
            data.putInt("position", (Integer) v.getTag(ITEM_POSITION));
            subtitle.setMarquee(true);
        }
        else {
            subtitle.setMarquee(false);
        }

        // On API 17 and below the marquee flag is applied again at once. Newer versions also post
        // a FocusRunable that updates the title's selected state 300 ms later on this view's
        // handler.
        if (sdkVersion <= 17) {
            subtitle.setMarquee(hasFocus);
        } else {
            FocusRunable tempFocusRunable = new FocusRunable(subtitle, hasFocus);
            mHandler.removeCallbacks(tempFocusRunable);
            mHandler.postDelayed(tempFocusRunable, 300);
        }

    }

    public static class ListViewItem extends LinearLayout {

        public ListViewItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFocusPositon(int position) {
            this.mFocusPostion = position;
        }

        private int mFocusPostion;

        @Override
        public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            Logger.info("yangmao_fix", "requestFocus :sLastFocusPosition is:" + sLastFocusPosition);
            // A saved position of 0 falls straight through to default focus handling. Otherwise
            // the card at sLastFocusPosition % COLUMN among the position-tagged cards of this row
            // is tried. For example, 5 % 3 = 2 picks the third card.
            if (sLastFocusPosition != 0) {
                List<View> sameSerial = ViewUtil.findViewsWithTagId(ListViewItem.this, ID_ITEM_POSITION);
                int index = sLastFocusPosition % COLUMN;
                Logger.info("yangmao_fix", "index is:" + index);
                if (sameSerial.size() > index) {
                    View lastFocusView = sameSerial.get(index);
                    if (lastFocusView.requestFocus()) {
                        return true;
                    }
                }
            }

            // Used when no position is saved, the row has too few tagged cards, or the chosen card
            // refuses focus.
            return super.requestFocus(direction, previouslyFocusedRect);
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            super.requestChildFocus(child, focused);
        }

    }

    public void setNextFocusLeft(int resId) {
        // Read in getView, so it must be set before rows are built to affect the first card's left
        // focus.
        this.nextLD = resId;
    }

    public void setCallBack(ChannelListFragment.FragmentCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private OnFocusChangeListener mOnFocusChangeListener;

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Only stores the listener instead of registering it on the module. The module's own focus
        // changes are not reported; card focus changes are forwarded to it.
        mOnFocusChangeListener = onFocusChangeListener;
    }

    public void setmFocusBg(VLMetroCursorView _mCursorView) {
        mFocusBg = _mCursorView;
    }

    private VLMetroCursorView mFocusBg = null;

}
