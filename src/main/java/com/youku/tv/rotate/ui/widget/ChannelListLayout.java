/*
 * Builds a three-column TV channel picker (sources, channels under them, videos of a channel) plus
 * a hot-channel panel that replaces the channel column when the first source is selected, all fed
 * by the shared ChannelListDataProvider singleton. Selection listeners switch panels and preload
 * videos, per-item key listeners move focus left and right between columns, and the right move
 * plays an animator that slides the video column in while the source column fades out. One shared
 * focus cursor view is moved onto whichever item gains focus, and mLastView remembers that item so
 * focus can be restored. A weakly held handler runs delayed focus requests and coalesced list
 * refreshes, and its first message unlocks key dispatch.
 */
package com.youku.tv.rotate.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.util.log.Logger;
import com.youku.tv.rotate.R;
import com.youku.tv.rotate.module.HotChannels;
import com.youku.tv.rotate.module.RotateVideo;
import com.youku.tv.rotate.module.RotateVideos;
import com.youku.tv.rotate.module.SourceData;
import com.youku.tv.rotate.module.SubChannel;
import com.youku.tv.rotate.ui.adapter.ChannelListAdapter;
import com.youku.tv.rotate.ui.adapter.ChannelListAdapterFirst;
import com.youku.tv.rotate.ui.adapter.ChannelListAdapterSecond;
import com.youku.tv.rotate.ui.adapter.ChannelListAdapterThird;
import com.youku.tv.rotate.ui.fragment.ChannelListFragment;
import com.youku.tv.rotate.utils.ChannelListDataProvider;
import com.youku.tv.rotate.utils.ChannelPreference;
import com.youku.tv.rotate.utils.RotateRequestHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChannelListLayout extends LinearLayout {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Handler message codes for delayed visible-item refreshes of each column; they must stay
     * distinct from REQUEST_FOCUS and REQUEST_FOCUS_INIT because one handler switches on all of
     * them.
     */
    private static final int UP_SOURCE_LIST_STATUS = 4, UP_CHANNEL_LIST_STATUS = 5, UP_VIDEO_LIST_STATUS = 6;

    private Context mContext;
    private LayoutInflater mInflater;
    private View mParentView, mListsContent;
    private List<SourceData> mSourceData;
    private ChannelListView mSourceList, mChannelList, mVideoList;
    private ChannelListAdapterFirst mSourceAdapter;
    private ChannelListAdapterSecond mChannelAdapter;
    private ChannelListAdapterThird mVideoAdapter;
    private ChannelListFragment.FragmentCallBack mCallBack;
    private ChannelListFragment.CallCIBN mCallCibn;
    private VLMetroCursorView mFocusBg;
    private static final int REQUEST_FOCUS = 1, REQUEST_FOCUS_INIT = 2;
    /**
     * Static, so one flag is shared by every instance; set true by any handled message in
     * WorkHandler and cleared by hideInit, it gates dispatchKeyEvent.
     */
    private static boolean mInitFlag = false;

    private AnimatorSet showVideoAnimator, showSourceAnimator;
    private final int DURATION = 300;
    /**
     * Last item that took focus in any column or the hot-channel module; showInit and
     * REQUEST_FOCUS restore focus to it, and when null showInit falls back to resetInit.
     */
    private View mLastView;

    /**
     * Values stored on the channel list under R.id.tag_state: SHOW while the video column is out,
     * HIDE while the source column is out.
     */
    public static final String STATE_VL_SHOW = "video_list_showing", STATE_VL_HIDE = "video_list_hiding";
    private View v_hot_channel_bg, v_list_bg;
    private ImageView iv_cover_bottom, iv_cover_top, iv_arrow_left;
    private RelativeLayout mHotChannelLayout;
    private SubChannelModule mHotChannelContent;
    private TextView mHotChannelDataHint;

    /**
     * Reacts to source rows: position 0 opens the hot-channel panel, any other position shows the
     * channel list and scrolls it to that source's channels.
     */
    private android.widget.AdapterView.OnItemSelectedListener mSourceSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

            // Panel switching runs only when the source list itself holds focus, so a programmatic
            // setSelection made while focus sits in the channel list (see the channel focus
            // listener) does not swap panels.
            if (parent.getFocusedChild() != null) {
                switch (position) {
                case 0:

                    showHotChannel();
                    break;
                default:

                    showChannelList();
                    mChannelAdapter.update();
                    mChannelAdapter.notifyDataSetChanged();
                    mChannelAdapter.smoothScrollToSource(position);
                }

                if (!view.hasFocus()) {

                    view.requestFocus();
                }
            }

            // Queued even without focus, so the source column's row states refresh after any
            // selection change.
            upListStatus(UP_SOURCE_LIST_STATUS);
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> parent) {

        }
    };

    /**
     * Each channel selection loads that channel's videos into the third column at once, so the
     * column is already filled when the user moves right.
     */
    private android.widget.AdapterView.OnItemSelectedListener mChannelSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

            Logger.debug(TAG, "onItemSelected position:" + position);

            // The position is used directly as an index into the provider's sub-channel list, so
            // the channel adapter's rows must line up one-to-one with that list.
            SubChannel sc = (SubChannel) ChannelListDataProvider.instance().getSubChannelData().get(position);
            preloadVideos(sc);

            if (parent.getFocusedChild() != null && view != null && !view.hasFocus()) {
                view.requestFocus();
            }

            upListStatus(UP_CHANNEL_LIST_STATUS);
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> parent) {

        }
    };

    /**
     * Keeps the selected video row focused while the video list has focus and schedules a refresh
     * of its row states.
     */
    private android.widget.AdapterView.OnItemSelectedListener mVideoSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

            if (parent.getFocusedChild() != null && !view.hasFocus()) {

                view.requestFocus();
            }

            upListStatus(UP_VIDEO_LIST_STATUS);
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> parent) {

        }
    };

    public ChannelListLayout(Context context, AttributeSet attrs) {

        // Inflation and wiring happen in the constructor, so the view is usable as soon as the
        // layout inflates it.
        super(context, attrs);

        mContext = context;

        init();
    }

    /**
     * Inflates the layout into this view, creates one adapter per column, hooks up selection,
     * focus and key listeners, and asks the provider to initialise; adapters must exist before the
     * two initItem calls because those install listeners on them.
     */
    private void init() {

        mInflater = LayoutInflater.from(getContext());
        mParentView = mInflater.inflate(R.layout.channel_list_layout, this);

        mListsContent = (View) mParentView.findViewById(R.id.ll_channel_lists_content);
        mFocusBg = (VLMetroCursorView) mParentView.findViewById(R.id.mcv_focus_bg);
        // The video column starts hidden; it only appears through showVideoAnimator.
        mFocusBg.setDestIsSquareDrawable(true);

        mSourceList = (ChannelListView) mParentView.findViewById(R.id.clv_first_source);
        mSourceData = ChannelListDataProvider.instance().getSourceData();
        mSourceAdapter = new ChannelListAdapterFirst(mContext, mSourceList);
        mSourceList.setAdapter(mSourceAdapter);
        mSourceList.setOnItemSelectedListener(mSourceSelectedListener);

        mChannelList = (ChannelListView) mParentView.findViewById(R.id.clv_second_channel);
        mChannelAdapter = new ChannelListAdapterSecond(mContext, mChannelList);
        mChannelList.setAdapter(mChannelAdapter);

        mChannelList.setOnItemSelectedListener(mChannelSelectedListener);

        mVideoList = (ChannelListView) mParentView.findViewById(R.id.clv_third_video);
        mVideoAdapter = new ChannelListAdapterThird(mContext, mVideoList);
        mVideoList.setAdapter(mVideoAdapter);
        mVideoList.setOnItemSelectedListener(mVideoSelectedListener);
        mVideoList.setVisibility(View.INVISIBLE);

        mHotChannelLayout = (RelativeLayout) mParentView.findViewById(R.id.hot_channel);
        mHotChannelContent = (SubChannelModule) mParentView.findViewById(R.id.sub_channel_content);
        // The hot-channel module gets the same cursor view, so one focus highlight moves across
        // both the lists and the module.
        mHotChannelContent.setmFocusBg(mFocusBg);
        mHotChannelDataHint = (TextView) mParentView.findViewById(R.id.tv_hot_channel_data_hint);
        mHotChannelDataHint.setText("正在获取热门频道");

        v_hot_channel_bg = mParentView.findViewById(R.id.v_hot_channel_bg);
        v_list_bg = mParentView.findViewById(R.id.v_video_list_bg);
        iv_cover_bottom = (ImageView) findViewById(R.id.iv_cover_bottom);
        iv_cover_top = (ImageView) findViewById(R.id.iv_cover_top);
        iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left_video_list);

        initItemFocusListener();
        initItemKeyListener();

        ChannelListDataProvider.instance().init();
    }

    /**
     * Each attach refetches data, so returning to the window reloads sources and hot channels.
     */
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        Logger.info("lihua", "onAttachedToWindow");

        update();
    }

    /**
     * Starts two independent requests; source success refreshes both list adapters and then
     * resetInit puts selection and focus on the current channel, while the hot-channel callbacks
     * toggle between the module and the hint text.
     */
    private void update() {

        ChannelListDataProvider.instance().updateSourceData(new ChannelListDataProvider.SourceRequestListener() {

            @Override

            public void onSuccess() {

                mSourceAdapter.update();
                mChannelAdapter.update();
                mSourceAdapter.notifyDataSetChanged();
                mChannelAdapter.notifyDataSetChanged();
                resetInit();
            }

            @Override
            public void onFailed(String msg) {

                // On failure the adapters keep whatever data they had and no focus reset is
                // scheduled.
                Logger.error(TAG, "update failed:" + msg);
            }
        });

        ChannelListDataProvider.instance().updateHotChannel(new RotateRequestHelper.HotChannelsListener() {

            @Override
            public void onSuccess(HotChannels hotChannels) {

                Logger.debug(TAG, "updateHotChannel success");

                mHotChannelContent.setVisibility(View.VISIBLE);
                mHotChannelDataHint.setVisibility(View.INVISIBLE);
                mHotChannelContent.setData(ChannelListDataProvider.instance().getHotPageData());
            }

            @Override
            public void onFailed() {

                mHotChannelDataHint.setText("获取不到热门频道");
                mHotChannelContent.setVisibility(View.INVISIBLE);
                mHotChannelDataHint.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every focus listener records the focused view in mLastView and moves the cursor onto it; the
     * second argument to setFocusBg differs per column (1 source, 2 channel, 3 video).
     */
    private void initItemFocusListener() {

        mSourceAdapter.setItemFocusListener(new ChannelListAdapter.ItemFocusListener() {

            @Override
            public void onFocus(View view, boolean hasFocus, int position) {

                if (hasFocus) {

                    mFocusBg.setFocusBg(view, 1);
                    mLastView = view;
                }

                // Position 0 is the hot-channel row; its visible panel's title marquee receives
                // the inverse of hasFocus, and the status refresh runs on focus loss as well as
                // gain.
                if (position == 0) {
                    if (mHotChannelLayout.getVisibility() == View.VISIBLE) {
                        View v = mHotChannelLayout.findViewById(R.id.title);
                        if (v != null) {
                            ((MarqueeTextView) v).setMarquee(hasFocus ? false : true);
                        }
                    }

                    upListStatus(UP_SOURCE_LIST_STATUS);
                }
            }
        });

        mChannelAdapter.setItemFocusListener(new ChannelListAdapter.ItemFocusListener() {

            @Override
            public void onFocus(View view, boolean hasFocus, int position) {

                if (hasFocus) {

                    mFocusBg.setFocusBg(view, 2);
                    mLastView = view;

                    // Keeps the source column pointing at the source that owns the focused
                    // channel: getCurrSourcePosition maps a channel row to its source index, and
                    // the selection is only changed when it differs, avoiding redundant refreshes.
                    if (mSourceList.getSelectedItemPosition() != mChannelAdapter.getCurrSourcePosition(position)) {

                        mSourceList.setSelection(mChannelAdapter.getCurrSourcePosition(position));
                        mSourceList.upVisibleItemStatus();
                    }
                }
            }
        });

        mVideoAdapter.setItemFocusListener(new ChannelListAdapter.ItemFocusListener() {

            @Override
            public void onFocus(View view, boolean hasFocus, int position) {

                if (hasFocus) {

                    mFocusBg.setFocusBg(view, 3);
                    mLastView = view;
                }
            }
        });

        // The hot-channel module is only recorded as the last view; the cursor is not moved here
        // because the module was handed the cursor in init.
        mHotChannelContent.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    mLastView = view;
                }
            }
        });
    }

    /**
     * Every key listener returns false, so the lists still perform their own default handling of
     * the same key after these moves.
     */
    private void initItemKeyListener() {

        mSourceAdapter.setItemOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                    // Right from a source moves focus to the channel list's selected row; the
                    // no-argument upListStatus refreshes all three columns.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:

                        mChannelList.requestSelectedViewFocus();
                        upListStatus();
                        break;
                    }
                }

                return false;
            }
        });

        mChannelAdapter.setItemOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                    // Left from a channel returns focus to the source list and, if the source
                    // column was hidden by the video animation, plays the reverse animation.
                    case KeyEvent.KEYCODE_DPAD_LEFT:

                        mSourceList.requestSelectedViewFocus();
                        showSourceList();
                        upListStatus();
                        break;
                    // Right from a channel focuses the video list and opens the video column for
                    // the channel at the current selection.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:

                        mVideoList.requestSelectedViewFocus();
                        showVideoList((SubChannel) ChannelListDataProvider.instance().getSubChannelData().get(mChannelList.getSelectedItemPosition()));
                        upListStatus();
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:

                        if (mCallBack != null) {

                            // Confirm asks the fragment to switch to the selected channel; nothing
                            // happens if no callback was set.
                            mCallBack.changeChannel(ChannelPreference.getSubChannelByPos(mChannelList.getSelectedItemPosition()));
                        }
                        break;
                    }
                }

                return false;
            }
        });

        mVideoAdapter.setItemOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:

                        // Left from a video only moves focus back to the channels; the video
                        // column stays out and the source column stays hidden.
                        mChannelList.requestSelectedViewFocus();
                        upListStatus();
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:

                        if (mCallCibn != null) {

                            // Confirm passes the selected video and its channel to the CallCIBN
                            // callback, skipped when none was set.
                            mCallCibn.callCibn((RotateVideo) mVideoAdapter.getItem(mVideoList.getSelectedItemPosition()),
                                               (SubChannel) mChannelAdapter.getItem(mChannelList.getSelectedItemPosition()));
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Called when the layout is shown again: records the video column state on the channel list
     * tag, then either performs a full reset or restores focus to mLastView.
     */
    public void showInit() {

        if (mVideoList.getVisibility() == View.VISIBLE) {

            mChannelList.setTag(R.id.tag_state, STATE_VL_SHOW);
        } else {

            mChannelList.setTag(R.id.tag_state, STATE_VL_HIDE);
        }

        if (mLastView == null) {

            resetInit();
        } else {

            // Focus is also requested again 20 ms later through REQUEST_FOCUS, which repeats the
            // restore, reloads visible videos and refreshes the channel rows.
            Message msg = mHandler.obtainMessage();
            msg.what = REQUEST_FOCUS;
            mHandler.sendMessageDelayed(msg, 20);

            mFocusBg.setFocusBg(mLastView, mFocusBg.getLastType(), false);
            mLastView.requestFocus();
        }
    }

    /**
     * Hides the cursor and relocks key dispatch until the next handler message runs.
     */
    public void hideInit() {

        mFocusBg.setVisibility(View.GONE);
        mInitFlag = false;
    }

    /**
     * Returns every view the two animators touch to its resting translation, alpha and horizontal
     * scale, i.e. the source-column-visible arrangement.
     */
    private void resetAnimators() {

        resetAnimators(mParentView);
        resetAnimators(mListsContent);
        resetAnimators(mSourceList);
        resetAnimators(mChannelList);
        resetAnimators(mVideoList);
        resetAnimators(v_list_bg);
        resetAnimators(iv_cover_bottom);
        resetAnimators(iv_cover_top);
    }

    /**
     * Single-value ofFloat animates from the property's current value to the given target, so each
     * property eases back rather than jumping.
     */
    private void resetAnimators(View view) {

        ObjectAnimator.ofFloat(view, "translationX", 0).start();
        ObjectAnimator.ofFloat(view, "alpha", 1).start();
        ObjectAnimator.ofFloat(view, "scaleX", 1).start();
    }

    /**
     * Selects the currently playing channel, selects its source to match, shows the cursor, and
     * defers focusing the selected row to the handler.
     */
    private void resetInit() {

        Logger.debug(TAG, "resetInit");

        resetAnimators();

        // getCurrChannelPosition gives the row of the current channel; requestPositionToScreen
        // gets that row with 0.5f before the source selection is derived from it.
        int position = mChannelAdapter.getCurrChannelPosition();
        mChannelList.requestPositionToScreen(position, false, 0.5f);
        mSourceList.setSelection(mChannelAdapter.getCurrSourcePosition(position));

        mFocusBg.setVisibility(View.VISIBLE);

        Message msg = mHandler.obtainMessage();
        msg.what = REQUEST_FOCUS_INIT;
        // Delayed by 20 ms so the new selection can be laid out before REQUEST_FOCUS_INIT reads
        // getSelectedView.
        mHandler.sendMessageDelayed(msg, 20);
    }

    /**
     * Shows the hot-channel panel in the second column, hiding the channel and video columns; does
     * nothing when it is already visible.
     */
    private void showHotChannel() {

        if (mHotChannelLayout.getVisibility() != View.VISIBLE) {

            // A module with no children has not received data yet, so the hint text is shown in
            // its place; for example, before updateHotChannel succeeds the count is 0 and the hint
            // appears.
            if (mHotChannelContent.getChildCount() == 0) {
                mHotChannelContent.setVisibility(View.INVISIBLE);
                mHotChannelDataHint.setVisibility(View.VISIBLE);
            } else {
                mHotChannelContent.setVisibility(View.VISIBLE);
                mHotChannelDataHint.setVisibility(View.INVISIBLE);
            }

            mHotChannelLayout.setVisibility(View.VISIBLE);
            v_hot_channel_bg.setVisibility(View.VISIBLE);
            mChannelList.setVisibility(View.INVISIBLE);

            mVideoList.setVisibility(View.INVISIBLE);
            v_list_bg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the hot-channel panel out for the channel list, always leaving the video column
     * hidden; does nothing if the channel list is already visible.
     */
    private void showChannelList() {

        if (mChannelList.getVisibility() != View.VISIBLE) {

            mChannelList.setVisibility(View.VISIBLE);
            v_list_bg.setVisibility(View.VISIBLE);
            mHotChannelLayout.setVisibility(View.INVISIBLE);
            v_hot_channel_bg.setVisibility(View.INVISIBLE);

            mVideoList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the video column for the given channel, first trying to load its videos when the
     * adapter is empty; the animation runs only if the column is hidden and there is at least one
     * video, so an empty channel leaves focus where the list put it without animating.
     */
    private void showVideoList(SubChannel sc) {

        if (mVideoAdapter.getCount() == 0) {

            preloadVideos(sc);
        }

        if (mVideoList.getVisibility() != View.VISIBLE && mVideoAdapter.getCount() != 0) {

            initAnimators();
            showVideoAnimator.start();
        }
    }

    /**
     * Fills the video adapter from the provider's cached videos for the channel and returns true
     * when a list was found; with none cached the adapter is emptied and false is returned.
     */
    private boolean preloadVideos(SubChannel sc) {

        boolean flag = false;
        RotateVideos mRotateVideos = ChannelListDataProvider.instance().getCurrVideos(sc.channel_id);
        if (mRotateVideos != null) {

            mVideoAdapter.setRotateVideoList(mRotateVideos);
            mVideoAdapter.notifyDataSetChanged();

            // currentIndex is the playing video; a negative value means none, so the selection is
            // left untouched.
            int position = mRotateVideos.currentIndex;
            if (position >= 0) {
                mVideoList.setSelection(position);
                mVideoList.requestPositionToScreen(position, false, 0.5f);
            }

            flag = true;
        } else {

            mVideoAdapter.setRotateVideoList(null);
            mVideoAdapter.notifyDataSetChanged();
        }

        return flag;
    }

    /**
     * Hides the channel row's right arrow and, if the source column was hidden, plays the
     * animation that brings it back.
     */
    private void showSourceList() {

        mChannelAdapter.hideArrowRight();

        if (mSourceList.getVisibility() != View.VISIBLE) {

            initAnimators();
            showSourceAnimator.start();
        }
    }

    /**
     * Both animator sets are built together on first use and reused afterwards, so the widths read
     * here are those at the first call.
     */
    private void initAnimators() {

        if (showVideoAnimator == null || showSourceAnimator == null) {

            showVideoAnimator = new AnimatorSet();
            showSourceAnimator = new AnimatorSet();

            // Video column slides in from one width to its left and fades in, while the whole
            // content row shifts left by the source width plus 80 and the source column fades out;
            // the background and both cover images widen by the factor 1.1052631f.
            showVideoAnimator.playTogether(ObjectAnimator.ofFloat(mVideoList, "translationX", -mVideoList.getWidth(), 0),
                    ObjectAnimator.ofFloat(mVideoList, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(mListsContent, "translationX", 0, -(mSourceList.getWidth() + 80)),
                    ObjectAnimator.ofFloat(mSourceList, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(v_list_bg, "scaleX", 1, 1.1052631f),
                    ObjectAnimator.ofFloat(iv_cover_top, "scaleX", 1, 1.1052631f),
                    ObjectAnimator.ofFloat(iv_cover_bottom, "scaleX", 1, 1.1052631f));
            showVideoAnimator.setDuration(DURATION);
            showVideoAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // The video column is made visible at the start so it can be seen while
                    // sliding, and focus moves into it before the slide finishes.
                    mVideoList.setVisibility(View.VISIBLE);
                    iv_arrow_left.setVisibility(View.VISIBLE);

                    mVideoList.requestSelectedViewFocus();
                    mChannelAdapter.hideArrowRight();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Hidden only at the end so the source column's fade-out is visible.
                    mSourceList.setVisibility(View.INVISIBLE);

                    mChannelList.setTag(R.id.tag_state, STATE_VL_SHOW);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

            // Exact reverse of showVideoAnimator: the same properties run between the same values
            // in the opposite direction.
            showSourceAnimator.playTogether(ObjectAnimator.ofFloat(mVideoList, "translationX", 0, -mVideoList.getWidth()),
                    ObjectAnimator.ofFloat(mVideoList, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(mListsContent, "translationX", -(mSourceList.getWidth() + 80), 0),
                    ObjectAnimator.ofFloat(mSourceList, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(v_list_bg, "scaleX", 1.1052631f, 1),
                    ObjectAnimator.ofFloat(iv_cover_top, "scaleX", 1.1052631f, 1),
                    ObjectAnimator.ofFloat(iv_cover_bottom, "scaleX", 1.1052631f, 1));
            showSourceAnimator.setDuration(DURATION);
            showSourceAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    mSourceList.setVisibility(View.VISIBLE);
                    mSourceList.requestSelectedViewFocus();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The video column and its left arrow are hidden once they have faded out, and
                    // the tag marks the video column as hidden.
                    mVideoList.setVisibility(View.INVISIBLE);
                    iv_arrow_left.setVisibility(View.INVISIBLE);

                    mChannelList.setTag(R.id.tag_state, STATE_VL_HIDE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    /**
     * The callback is also handed to the hot-channel module, so picks made there reach the same
     * fragment.
     */
    public void setCallBack(ChannelListFragment.FragmentCallBack callBack) {

        this.mCallBack = callBack;
        mHotChannelContent.setCallBack(mCallBack);
    }

    public void setCallCibn(ChannelListFragment.CallCIBN mCallCibn) {

        this.mCallCibn = mCallCibn;
    }

    private Handler mFinishHandler;

    /**
     * The handler receives message 0 after 8 seconds without a key press.
     */
    public void setFinishHandler(Handler finishHandler) {

        mFinishHandler = finishHandler;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every key-down cancels the pending message 0 and re-sends it 8000 ms ahead, so it only
        // fires after 8 s of no key-down events.
        if (mFinishHandler != null && event.getAction() == KeyEvent.ACTION_DOWN) {

            mFinishHandler.removeMessages(0);
            mFinishHandler.sendEmptyMessageDelayed(0, 8 * 1000);
        }

        // key events are swallowed until the focus handler has run once
        return mInitFlag ? super.dispatchKeyEvent(event) : true;
    }

    /**
     * Delays the refresh by the scale_up_duration resource; WorkHandler drops queued duplicates of
     * the same code when one fires, so a burst of selection changes yields one refresh per column.
     */
    private void upListStatus(int listStatus) {

        mHandler.sendEmptyMessageDelayed(listStatus, getResources().getInteger(R.integer.scale_up_duration));
    }

    private void upListStatus() {

        upListStatus(UP_SOURCE_LIST_STATUS);
        upListStatus(UP_CHANNEL_LIST_STATUS);
        upListStatus(UP_VIDEO_LIST_STATUS);
    }

    /**
     * The handler keeps only a weak reference to the layout, so delayed messages do not keep a
     * detached layout alive; messages arriving after it is collected are ignored.
     */
    private Handler mHandler = new WorkHandler(this);

    static class WorkHandler extends Handler {

        private WeakReference<ChannelListLayout> mOutContext;

        WorkHandler(ChannelListLayout mContainer) {

            mOutContext = new WeakReference<ChannelListLayout>(mContainer);
        }

        @Override
        public void handleMessage(Message msg) {

            ChannelListLayout container = mOutContext.get();
            if (container != null) {

                // Any message at all, including list-status refreshes, unlocks key dispatch.
                mInitFlag = true;
                switch (msg.what) {
                case REQUEST_FOCUS:

                    // Skipped while the hot-channel module holds focus, so focus is not pulled
                    // back out of it.
                    if (!container.mHotChannelContent.hasFocus()) {

                        container.mFocusBg.setFocusBg(container.mLastView, container.mFocusBg.getLastType(), false);
                        container.mLastView.requestFocus();
                        container.mFocusBg.setVisibility(View.VISIBLE);

                        // If the video column is out but focus has not landed in it, its videos
                        // are reloaded for the selected channel so the column matches the channel
                        // selection.
                        if (!container.mVideoList.hasFocus() && container.mVideoList.getVisibility() == View.VISIBLE) {

                            container.preloadVideos((SubChannel) ChannelListDataProvider.instance().getSubChannelData().get(container.mChannelList.getSelectedItemPosition()));
                        }

                        container.mChannelAdapter.refreshListData();
                        container.mChannelList.upVisibleItemStatus();
                    }
                    break;
                case REQUEST_FOCUS_INIT:

                    // Focuses the selected channel row, then its inner rl_channel_focus child, and
                    // keeps that child as mLastView so later restores target it; if no row is
                    // selected yet, nothing is focused.
                    container.mLastView = container.mChannelList.getSelectedView();
                    if (container.mLastView != null) {

                        container.mLastView.requestFocus();
                        container.mLastView = container.mLastView.findViewById(R.id.rl_channel_focus);
                        container.mLastView.requestFocus();
                    }
                    Logger.debug(container.TAG, "source select postion:" + container.mSourceList.getSelectedItemPosition() + " channel select position:" + container.mChannelList.getSelectedItemPosition());
                    break;
                case UP_SOURCE_LIST_STATUS:

                    // Drops any further queued refreshes of this column so one run covers them
                    // all.
                    removeMessages(UP_SOURCE_LIST_STATUS);
                    container.mSourceList.upVisibleItemStatus();
                    break;
                case UP_CHANNEL_LIST_STATUS:

                    removeMessages(UP_CHANNEL_LIST_STATUS);
                    container.mChannelList.upVisibleItemStatus();
                    break;
                case UP_VIDEO_LIST_STATUS:

                    removeMessages(UP_VIDEO_LIST_STATUS);
                    container.mVideoList.upVisibleItemStatus();
                    break;
                }
            }
        }
    };
}
