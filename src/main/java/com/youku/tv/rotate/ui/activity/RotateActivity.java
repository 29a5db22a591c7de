/*
 * Runs a TV channel player that shows a timed list of videos for one channel at a time. On each
 * resume it takes the channel from the launching intent's "url" query or from stored preferences,
 * fetches that channel's video list, and starts the entry at its current index and offset. Key
 * presses change the channel (up/down, throttled and then posted to the base handler), open a
 * hidden channel-list fragment (center/enter), or exit after a second back press. Player
 * broadcasts drive the loading and buffering overlays and advance through the list. A failed or
 * empty fetch moves on to the neighbouring channel in the last change direction. The fields
 * mCurrentChannelID, mCurrentSubChannel and mRotateVideos are shared by all these paths, and
 * responses for a channel that is no longer current are dropped.
 */
package com.youku.tv.rotate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tv.ui.widget.LoginDialog;
import com.tv.ui.widget.LoginResultListener;
import com.youku.util.log.Logger;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.ui.activitys.AbsPlayerActivity;
import com.youku.tv.player.ui.listener.PlayerPayListener;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.rotate.R;
import com.youku.tv.rotate.handler.BaseHandler;
import com.youku.tv.rotate.module.RotateVideo;
import com.youku.tv.rotate.module.RotateVideos;
import com.youku.tv.rotate.module.SubChannel;
import com.youku.tv.rotate.ui.fragment.ChannelListFragment;
import com.youku.tv.rotate.ui.widget.RotateBufferingView;
import com.youku.tv.rotate.ui.widget.RotateLoadingView;
import com.youku.tv.rotate.ui.widget.RotateToast;
import com.youku.tv.rotate.utils.ChannelListDataProvider;
import com.youku.tv.rotate.utils.ChannelPreference;
import com.youku.tv.rotate.utils.RotateRequestHelper;

import java.util.HashMap;
import java.util.List;

public class RotateActivity extends AbsPlayerActivity implements PlayerPayListener {

    private static final String TAG = RotateActivity.class.getSimpleName();

    /**
     * At most one login dialog exists at a time: showLoginDialog dismisses and replaces any dialog
     * that is still showing.
     */
    protected LoginDialog loginDialog;
    /**
     * Set by the first back press; a back press while it is true finishes the activity instead of
     * showing the confirm toast again.
     */
    public boolean mIsExit;

    private RotateLoadingView mLoadingView;

    private RotateBufferingView mBufferingView;
    /**
     * Updated only when a show or hide transaction is committed. It decides whether center/enter,
     * up/down and back act on the channel list or on playback.
     */
    private boolean channelFragmentIsShowing = false;
    /**
     * Holds the most recent transaction; every show and hide begins and commits a new one.
     */
    private FragmentTransaction mTransaction;
    private ImageView mChannelIcon;

    /**
     * Direction of the last key-driven or error-driven channel change. While it is still null,
     * handleErrorWhenChangeChannel takes the else branch and moves to the previous channel.
     */
    private ChannelChangingDirection mChangeDirection;

    /**
     * Event time of the last up/down press that changed the channel; 0 after the key is released,
     * so the next press is always accepted.
     */
    private long mLongPressStamp;

    /**
     * The list being played; null means no list is held, so the next response from setRotateVideos
     * is adopted as a new channel rather than appended.
     */
    private RotateVideos mRotateVideos;
    private SubChannel mCurrentSubChannel;
    /**
     * Compared with the id a response was requested for, to drop responses that arrive after the
     * channel has changed.
     */
    private String mCurrentChannelID;
    /**
     * Created lazily by getBaseHandler; all delayed messages from this class go through it.
     */
    private Handler baseHandler;

    public enum ChannelChangingDirection {
        UP,
        DOWN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI reparents videoView into this layout, so it needs that member to be set when it
        // runs.
        initUI();
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These are the only two actions that onReceive dispatches on.
        filter.addAction("action_ui_player_control_callback_changed");
        filter.addAction("action_ui_player_network_changed");
    }

    private void initUI() {
        Logger.debug(TAG, "initUI");
        setContentView(R.layout.activity_rotate);
        mChannelIcon = (ImageView) findViewById(R.id.yiv_player_watermark);
        mLoadingView = (RotateLoadingView) findViewById(R.id.rotate_loading_layout);

        RelativeLayout rotateContainer = (RelativeLayout) findViewById(R.id.rotate_player_container);
        mBufferingView = (RotateBufferingView) findViewById(R.id.rotate_buffering_layout);
        // A view cannot be added while it is still a child here, so it is removed first. Re-adding
        // it at index 0 draws the video beneath the container's later children.
        rotateContainer.removeView(videoView);
        rotateContainer.addView(videoView, 0);
        // The screen mode is fixed and switching is disabled for this screen.
        setPlayerScreenMode(1);
        setEnableSwitchPlayerScreenMode(false);

        initFragment();
    }

    @SuppressLint("CommitTransaction") private void initFragment() {
        // Looking the fragment up by tag first reuses an instance that already exists, for example
        // after recreation, instead of adding a duplicate; either way it starts hidden.
        mTransaction = getSupportFragmentManager().beginTransaction();

        ChannelListFragment channelFragment = (ChannelListFragment) getSupportFragmentManager().findFragmentByTag("video_list_fragment_tag");
        if (channelFragment == null) {
            channelFragment = new ChannelListFragment();
            mTransaction.add(R.id.vl_fragment, channelFragment, "video_list_fragment_tag");
        }
        mTransaction.hide(channelFragment);
        mTransaction.commit();

        channelFragment.setCallBack(new ChannelListFragment.FragmentCallBack() {
            @Override
            public void finishFragment() {
                hideChannelFragment();
            }

            @Override
            public void changeChannel(SubChannel subChannel) {
                if (subChannel != null) {
                    // Choosing the channel that is already stored only closes the list and does
                    // not restart playback. A null choice leaves the list open.
                    if (!subChannel.channel_id.equals(ChannelPreference.getChannelID())) {
                        changeChannelImmediately(subChannel);
                    }
                    finishFragment();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the player settings fragment is shown and the loading overlay is not visible,
        // every event goes to that fragment first; only menu and back downs are consumed here, and
        // everything else reaches super.
        if (videoView != null && isFragmentShow(videoView.getPlayerSettingFragment()) && mLoadingView.getVisibility() != View.VISIBLE) {
            videoView.dispatchKeyEventToFragment(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    videoView.handleKeyDown(event.getKeyCode(), event);
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (videoView != null) {
                        videoView.hideSettingFragment();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            }
        } else {
            // The remaining handling applies when the settings fragment is not in front, or when
            // the loading overlay covers it.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && !channelFragmentIsShowing) {
                showChannelFragment();
                return true;
            }
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
                    && !channelFragmentIsShowing) {
                // The return value is ignored, so up/down events still reach
                // super.dispatchKeyEvent at the end.
                dispatchKeyEventForChannelChanging(event);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (channelFragmentIsShowing) {
                    hideChannelFragment();
                    return true;
                }
                // The first back press only warns, sets mIsExit and posts message 2 to the base
                // handler after 2000 ms; a later back press while mIsExit is still true finishes
                // the activity.
                if (!mIsExit) {
                    new RotateToast(this).showToast(getResources().getString(R.string.confirm_quit_rotate));
                    mIsExit = true;
                    getBaseHandler().sendEmptyMessageDelayed(2, 2000);
                    return true;
                }
                finish();
                return true;
            }
            // Menu goes to the player, and the player's result decides whether the event is
            // consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return videoView.handleKeyDown(event.getKeyCode(), event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");

        // Drops the held list and channel, detaches the pay listener and clears the shared channel
        // list data.
        mRotateVideos = null;
        mCurrentSubChannel = null;
        setPlayerVideoPayListener(null);
        ChannelListDataProvider.instance().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to the activity stops the
        // player and starts again from the intent's channel or the stored one.
        startRotate();
        setPlayerVideoPayListener(this);
    }

    protected void showLoginDialog(final Settings.SettingOption option) {
        // A dialog that is still showing is dismissed and replaced, so the result listener always
        // belongs to the newest option.
        if(loginDialog != null && loginDialog.isShowing()){
            loginDialog.dismiss();
            loginDialog = null;
        }
        loginDialog = new LoginDialog(this, R.style.YoukuTVDialogWithAnim);
        loginDialog.setResultListener(new LoginResultListener() {
            @Override
            public void onSuccess() {
                Logger.debug(TAG,"loginDialog onSuccess");
                PlayerMediaState state = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
                // After a successful login, the option that required login is applied to the
                // shared series helper, if there is one.
                if (state.getSeriesHelper() != null && option != null) {
                    state.getSeriesHelper().setSettingOption(option);
                }

            }

            @Override
            public void onFailed() {
                Logger.debug(TAG,"loginDialog onFailed");
            }
        });
        loginDialog.setButtonListener(new LoginDialog.LoginButtonListener() {
            @Override
            public void onLoginButtonClick() {
                Logger.debug(TAG,"loginDialog onLoginButtonClick");
            }

            @Override
            public void onCancelButtonClick() {
                Logger.debug(TAG,"loginDialog onCancelButtonClick");
                // Cancelling resumes playback and resets the quality entry in the settings
                // fragment, because the option that needed login was not applied.
                if(videoView != null){
                    videoView.start();
                }
                if(getPlayerSettingFragment() != null){
                    getPlayerSettingFragment().resetLoginResolution(getString(R.string.player_setting_quality));
                }
            }
        });
        loginDialog.show();
    }
    
    @Override
    protected void setOnBackgroundListener() {

    }

    @Override
    public void initLoadCallbackManage() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onUserLogin(Settings.SettingOption option) {
        Logger.debug(TAG, "---onUserLogin option:" + option);
        // A short toast is shown before the dialog, and the option is passed through so it can be
        // applied if the login succeeds.
        showToast(getResources().getString(R.string.player_tip_need_to_login), Toast.LENGTH_SHORT);
        showLoginDialog(option);
    }

    @Override
    public void onNeedPayVideo(String vid, int status, boolean flag) {

    }

    @Override
    public void onPayVideoTypeChange(int type) {

    }

    @Override
    public void onNeedPayVip() {

    }

    // Throttles repeated up/down presses: a channel change happens at most once every 500 ms.
    private boolean dispatchKeyEventForChannelChanging(KeyEvent event) {
        final long stamp = event.getEventTime();
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Example: a down at time 1000 is accepted and stored; a repeat at 1300 is
                        // 300 ms later and is skipped; one at 1600 is 600 ms later and is
                        // accepted, and 1600 is stored.
                        if (mLongPressStamp == 0 || stamp - mLongPressStamp > 500) {
                            mLongPressStamp = stamp;
                            toPreviousChannel();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (mLongPressStamp == 0 || stamp - mLongPressStamp > 500) {
                            mLongPressStamp = stamp;
                            toNextChannel();
                        }
                        return true;
                }
                break;
            case KeyEvent.ACTION_UP:
                // Releasing either key resets the stamp, so separate presses are never throttled,
                // only auto-repeats while the key is held.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        mLongPressStamp = 0;
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        mLongPressStamp = 0;
                        return true;
                }
                break;
        }
        return false;
    }

    @SuppressLint("CommitTransaction") private void showChannelFragment() {
        Logger.debug(TAG, "showChannelFragment");
        // The fragment is added in initFragment; if it cannot be found, the flag stays unchanged
        // and keys keep their playback meaning.
        ChannelListFragment channelFragment = (ChannelListFragment) getSupportFragmentManager().findFragmentByTag("video_list_fragment_tag");
        if (channelFragment == null) {
            Logger.warn(TAG, "showChannelFragment channelFragment = null");
            return;
        }
        mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.show(channelFragment);
        mTransaction.commit();
        channelFragmentIsShowing = true;
        // The flag is set before showInit so the key routing already treats the list as open.
        channelFragment.showInit();
    }

    @SuppressLint("CommitTransaction") private void hideChannelFragment() {
        Logger.debug(TAG, "hideChannelFragment");
        ChannelListFragment channelFragment = (ChannelListFragment) getSupportFragmentManager().findFragmentByTag("video_list_fragment_tag");
        if (channelFragment == null) {
            Logger.warn(TAG, "showChannelFragment channelFragment = null");
            return;
        }
        mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.hide(channelFragment);
        mTransaction.commit();
        channelFragmentIsShowing = false;
        channelFragment.hideInit();
    }

    private void toPreviousChannel() {
        Logger.debug(TAG, "toPreviousChannel");
        // Ignored until a channel is current. The neighbour is looked up from the current
        // channel's id and its block position.
        if (mCurrentSubChannel != null) {
            changeChannelByKeyEvent(ChannelPreference.getPreviousSubChannel(mCurrentSubChannel.channel_id, mCurrentSubChannel.blockPosition), ChannelChangingDirection.UP);
        }
    }
    
    private void toPreviousChannelByError(String errorChannelID) {
        Logger.debug(TAG, "toPreviousChannel errorChannelID=" + errorChannelID);
        // The error paths look up the neighbour from mCurrentChannelID with the OTHERS block
        // position, because mCurrentSubChannel can be null after a failed change.
        changeChannelByHandleError(ChannelPreference.getPreviousSubChannel(mCurrentChannelID, SubChannel.ChannelBlockPosition.OTHERS), ChannelChangingDirection.UP, errorChannelID);
    }

    private void toNextChannel() {
        Logger.debug(TAG, "toNextChannel");
        if (mCurrentSubChannel != null) {
            changeChannelByKeyEvent(ChannelPreference.getNextSubChannel(mCurrentSubChannel.channel_id, mCurrentSubChannel.blockPosition), ChannelChangingDirection.DOWN);
        }
    }
    
    private void toNextChannelByError(String errorChannelID) {
        Logger.debug(TAG, "toNextChannelByError errorChannelID=" + errorChannelID);
        changeChannelByHandleError(ChannelPreference.getNextSubChannel(mCurrentChannelID, SubChannel.ChannelBlockPosition.OTHERS), ChannelChangingDirection.DOWN, errorChannelID);
    }

    private void startRotate() {
        Logger.debug(TAG, "startRotate");
        final Intent intent = getIntent();
        String channelID = null;
        try {
            // Any exception while reading or parsing the url is logged, and the channel id then
            // stays null.
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                channelID = uri.getQueryParameter("channel_id");
            }
        } catch (Exception e) {
            Logger.error(TAG, "startRotate get channel id error : " + e.getMessage());
        }

        Logger.debug(TAG, "startRotate channelID=" + channelID);
        // An id that is missing or shorter than 3 characters falls back to the stored channel; for
        // example channel_id=12 has length 2 and takes the default path.
        if (channelID == null || channelID.length() < 3) {
            SubChannel subChannel = null;
            changeChannelImmediately(subChannel);
            return;
        }
        changeChannelImmediately(ChannelPreference.getSubChannel(channelID, SubChannel.ChannelBlockPosition.OTHERS));
    }

    public Handler getBaseHandler() {
        if (baseHandler == null) {
            // The handler is built with this activity and reused for every delayed message.
            baseHandler = new BaseHandler(this);
        }
        return baseHandler;
    }

    private void startRotateWithDefaultChannel() {
        // The stored channel is dereferenced in startRotateWithSpecifyChannel, so it must not be
        // null.
        SubChannel subChannel = ChannelPreference.getSubChannel();
        startRotateWithSpecifyChannel(subChannel);
        showLoading(subChannel);
    }

    private void startRotateWithSpecifyChannel(SubChannel subChannel) {
        showLoading(subChannel);
        // The channel is recorded as current and persisted before the request, so the response
        // passes the stale check in requestVideosByCurrentChannelID.
        mCurrentChannelID = subChannel.channel_id;
        mCurrentSubChannel = subChannel;
        ChannelPreference.putSubChannel(subChannel);
        Logger.debug(TAG, "startRotateWithSpecifyChannel channel_id=" + subChannel.channel_id);
        playVideoBySubChannel(subChannel);
    }

    private void changeChannelImmediately(SubChannel subChannel) {
        // The player is stopped and the held list dropped first, so setRotateVideos treats the
        // next response as a new channel instead of appending to the old list.
        videoView.stopPlayer();
        mRotateVideos = null;
        if (subChannel == null) {
            Logger.debug(TAG, "changeChannelImmediately subChannel == null");
            startRotateWithDefaultChannel();
        } else {
            Logger.debug(TAG, "changeChannelImmediately subChannel.channel_id=" + subChannel.channel_id);
            startRotateWithSpecifyChannel(subChannel);
        }
    }
    
    private void changeChannelByHandleError(SubChannel subChannel, ChannelChangingDirection direction, String errorID) {
        // Without a video view nothing changes, and the current channel and list stay as they
        // were.
        if (videoView != null) {
            videoView.stopPlayer();
        } else {
            return;
        }
        Logger.debug(TAG, "changeChannelByHandleError channel_id=" + (subChannel != null ? subChannel.channel_id : "null") + " & errorID=" + errorID);
        mChangeDirection = direction;
        // subChannel may be null here; the loading view then shows the error without an icon, and
        // playVideoBySubChannel stops at its toast.
        mCurrentChannelID = subChannel != null ? subChannel.channel_id : null;
        mCurrentSubChannel = subChannel;
        mRotateVideos = null;
        ChannelPreference.putSubChannel(subChannel);
        showLoadingWithError(subChannel, errorID);
        playVideoBySubChannel(subChannel);
    }

    private void changeChannelByKeyEvent(SubChannel subChannel, ChannelChangingDirection direction) {
        if (videoView != null) {
            videoView.stopPlayer();
        } else {
            return;
        }
        Logger.debug(TAG, "changeChannelByKeyEvent channel_id=" + (subChannel != null ? subChannel.channel_id : "null") + " & direction=" + direction);
        mChangeDirection = direction;
        mCurrentChannelID = subChannel != null ? subChannel.channel_id : null;
        mCurrentSubChannel = subChannel;
        mRotateVideos = null;
        ChannelPreference.putSubChannel(subChannel);
        showLoading(subChannel);
        // The fetch is not started here. A message carrying the channel, with what set by
        // direction, goes to the base handler after 1100 ms, while the loading overlay is already
        // showing the new channel.
        Message message = Message.obtain();
        if (ChannelChangingDirection.DOWN == direction) {
            message.what = 2018;
        } else {
            message.what = 2017;
        }
        message.obj = subChannel;
        getBaseHandler().sendMessageDelayed(message, 1100);
    }

    public void playVideoBySubChannel(SubChannel subChannel) {
        // A missing channel or an empty id shows a toast and ends the chain; no error fallback to
        // another channel is tried.
        if (subChannel == null || TextUtils.isEmpty(subChannel.channel_id)) {
            showToast("Channel id\u4e3a\u7a7a", Toast.LENGTH_SHORT);
            return;
        }
        Logger.debug(TAG, "playVideoBySubChannel channel_id=" + subChannel.channel_id);
        requestVideosByCurrentChannelID(subChannel.channel_id);
    }

    private void requestVideosByCurrentChannelID(final String subChannelID) {
        Logger.debug(TAG, "requestVideosByCurrentChannelID channelID is " + subChannelID + " direction is " + mChangeDirection);
        new RotateRequestHelper().getRotateVideosTask(subChannelID, new RotateRequestHelper.RotateVideosListener() {
            @Override
            public void onSuccess(RotateVideos videos) {
                Logger.debug(TAG, "requestVideosByCurrentChannelID @onSuccess");
                // A non-negative index means the response has a usable position. Example: the user
                // moves from channel A to B, and A's response then arrives while mCurrentChannelID
                // is B, so it is only logged and dropped.
                if (videos.currentIndex >= 0) {
                    Logger.debug(TAG, "requestVideosByCurrentChannelID currentIndex is " + videos.currentIndex);
                    if (!TextUtils.isEmpty(mCurrentChannelID) && !mCurrentChannelID.equals(subChannelID)) {
                        Logger.debug(TAG, "requestVideosByCurrentChannelID mCurrentChannelID=" + mCurrentChannelID + " subChannelID=" + subChannelID);
                    } else {
                        // The id the response was requested for is stamped on it, so
                        // setRotateVideos can tell a refresh of the held channel from a new
                        // channel.
                        videos.channel_id = subChannelID;
                        setRotateVideos(videos);
                    }
                } else {
                    Logger.debug(TAG, "requestVideosByCurrentChannelID currentIndex=-1");
                    // A negative index only triggers the error path if no list is held, or if the
                    // response is for the current channel.
                    if (mRotateVideos == null || mCurrentChannelID.equals(subChannelID)) {
                        handleErrorWhenChangeChannel(subChannelID);
                    }
                }
            }

            @Override
            public void onFailed() {
                Logger.debug(TAG, "requestVideosByCurrentChannelID @onFailed");
                // Every failure moves on to a neighbouring channel in the last change direction.
                handleErrorWhenChangeChannel(subChannelID);
            }
        });
    }

    public void setRotateVideos(final RotateVideos videos) {
        try {
            // With no held list, or with a list for another channel, the response replaces it. The
            // new list is adopted only if its index lies inside its results; otherwise it is
            // ignored and playback does not start.
            if (mRotateVideos == null || !videos.channel_id.equals(mRotateVideos.channel_id)) {
                Logger.debug(TAG, "@setRotateVideos channel changing");
                if (videos != null && videos.results != null && videos.currentIndex >= 0 && videos.currentIndex < videos.results.size()) {
                    mRotateVideos = videos;
                    RotateVideo rotateVideo = videos.results.get(videos.currentIndex);
                    request2Play(rotateVideo);
                }
            } else {
                Logger.debug(TAG, "@setRotateVideos update rotate video list");
                // For the same channel, only entries that end after the held list's last entry are
                // appended, and the current position is kept.
                List<RotateVideo> latestRotates = updateRotateVideoList(videos);
                Logger.debug(TAG, "updateRotateVideoList size=" + (latestRotates !=null ? latestRotates.size() : 0));
                if (latestRotates != null && latestRotates.size() > 0) {
                    mRotateVideos.results.addAll(latestRotates);
                } else {
                    Logger.debug(TAG, "no more videos to update");
                }
            }
        } catch (NullPointerException e) {
            // A null anywhere on either path is treated as an error on the current channel, which
            // moves on to a neighbour.
            handleErrorWhenChangeChannel(mCurrentChannelID);
        }
    }

    private List<RotateVideo> updateRotateVideoList(RotateVideos srcVideos) {
        Logger.debug(TAG,"updateRotateVideoList");
        // Example: the held list has 3 entries, and the last ends at 5000. A fresh list with end
        // times 3000, 5000, 7000, 9000 is scanned only up to index 3, so it returns just the 7000
        // entry and leaves out 9000.
        int allNumber = mRotateVideos.results.size();
        long mRotateVideosLastVideoEndTime = mRotateVideos.results.get(allNumber - 1).end_time;
        int scanNumber = Math.min(allNumber, srcVideos.results.size());
        for (int i = 0; i < scanNumber; i++) {
            // The fresh list is indexed up to the shorter of the two lists' sizes. A
            // NullPointerException thrown on the way is caught by setRotateVideos, which treats
            // it as a channel error.
            if (srcVideos.results.get(i).end_time > mRotateVideosLastVideoEndTime) {
                return srcVideos.results.subList(i, scanNumber);
            }
        }
        // Null means nothing newer was found within the scanned range.
        return null;
    }

    private RotateVideo getNextRotateVideo() {
        Logger.debug(TAG,"getNextRotateVideo");
        try {
            // The index is advanced in place. When fewer than 3 entries remain from the new index,
            // for example size 10 and index 8, a refresh of the same channel is requested, and
            // setRotateVideos later appends its newer entries.
            mRotateVideos.currentIndex++;
            if (mRotateVideos.results.size() - mRotateVideos.currentIndex < 3) {
                requestVideosByCurrentChannelID(mRotateVideos.channel_id);
            }
            return mRotateVideos.results.get(mRotateVideos.currentIndex);
        } catch (Exception e) {
            return null;
        }
    }

    private void playNextVideo() {
        Logger.debug(TAG,"playNextVideo");
        RotateVideo rotateVideo = getNextRotateVideo();
        Logger.debug(TAG, "next video title is " + (rotateVideo == null ? null : rotateVideo.title));
        // With nothing left to play, the list is dropped and the channel is fetched again, so the
        // response is adopted as a new list.
        if (rotateVideo == null) {
            showLoading(mCurrentSubChannel);
            mRotateVideos = null;
            playVideoBySubChannel(mCurrentSubChannel);
            return;
        }
        // The loading overlay shows the next entry's details until the player reports it is
        // prepared.
        mLoadingView.setLoadingData(mCurrentSubChannel, rotateVideo);
        mLoadingView.setVisibility(View.VISIBLE);
        request2Play(rotateVideo);
    }

    private void handleErrorWhenChangeChannel(String errorChannelID) {
        Logger.debug(TAG, "handleErrorWhenChangeChannel channel_id=" + errorChannelID + " & direction=" + mChangeDirection);
        // The error path continues in the direction the user was moving; the failing channel id is
        // passed on for the error display.
        if (ChannelChangingDirection.DOWN == mChangeDirection) {
            toNextChannelByError(errorChannelID);
        } else {
            toPreviousChannelByError(errorChannelID);
        }
    }

    private void request2Play(RotateVideo rotateVideo) {
        // The seek bar spans the entry's length; for example begin 1000 and end 2800 give a
        // maximum of 1800.
        mLoadingView.setSeekBarMax((int) (rotateVideo.end_time - rotateVideo.begin_time));

        HashMap<Object, Object> transformData = new HashMap<Object, Object>();

        PlayEpisodeItem playEpisodeItem = new PlayEpisodeItem();
        playEpisodeItem.title = rotateVideo.title;
        playEpisodeItem.videoId = rotateVideo.vid;
        playEpisodeItem.position = rotateVideo.currentPos * 1000;//毫秒为单位
        playEpisodeItem.source = 0;
        playEpisodeItem.type = 13;

        transformData.put("play_episode_item", playEpisodeItem);
        transformData.put("yk_player_event_is_rotate_video", String.valueOf(true));
        transformData.put("pt", "0");

        // The channel's own category is used when it has one; otherwise the stored category is
        // used.
        if (mCurrentSubChannel != null && !TextUtils.isEmpty(mCurrentSubChannel.category)) {
            transformData.put("lb_category", mCurrentSubChannel.category);
        } else {
            transformData.put("lb_category", ChannelPreference.getCategory());
        }
        transformData.put("lb_channel", mCurrentChannelID);

        Logger.debug(TAG, "request2Play videoTitle=" + playEpisodeItem.title + " & vid=" + playEpisodeItem.videoId
                + " & point=" + playEpisodeItem.position);

        // The player is started with the video id and the extra data built above, including the
        // start position.
        setDataSource(playEpisodeItem.videoId, transformData);
    }

    private void handlePlayerCallback(int eventId, Bundle transData) {
        switch (eventId) {
            case 7:
                Logger.debug(TAG, "CODE_PLAYER_ON_PREPARED");
                // Prepared: the loading overlay hides and the video becomes visible.
                hideLoading();
                break;
            case 13:
                Logger.debug(TAG, "CODE_PLAYER_ON_COMPLETE");
                // Complete: the next entry in the held list is played, or the channel is fetched
                // again.
                playNextVideo();
                break;
            case 35:
                Logger.debug(TAG, "CODE_PLAYER_NONE_NETWORK");
                // Without a network, the buffering view is hidden and the loading view shows an
                // error tip. handlePlayerNetworkChanged later checks for that tip.
                mBufferingView.setVisibility(View.GONE);
                mLoadingView.setLoadingError(getResources().getString(R.string.dialog_msg_no_network));
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case 18:
                // Buffering is not shown over the loading overlay, so only one overlay is visible
                // at a time.
                if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                    Logger.debug(TAG, "mLoadingView is showing, do not show mBufferingView");
                } else {
                    mBufferingView.setVisibility(View.VISIBLE);
                }
                break;
            case 21:
                mBufferingView.setVisibility(View.GONE);
                break;
            case 19:
                // The speed is read from the bundle and shown on both overlays, whichever one is
                // visible.
                int netSpeed = transData.getInt("net_speed");
                mLoadingView.setNetSpeed(String.valueOf(netSpeed));
                mBufferingView.setNetSpeed(String.valueOf(netSpeed));
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceive(String action, int eventId, Bundle data) {
        if (action.equals("action_ui_player_control_callback_changed")) {
            handlePlayerCallback(eventId, data);
        } else if (action.equals("action_ui_player_network_changed")) {
            handlePlayerNetworkChanged(eventId, data);
        }
    }

    private void handlePlayerNetworkChanged(int networkType, Bundle data) {
        // The channel is reloaded only when the network type is 0 and the error tip is showing;
        // the held list is dropped, so the fresh response replaces it.
        if (networkType == 0 && mLoadingView.isErrorTipShown()) {
            showLoading(mCurrentSubChannel);
            mRotateVideos = null;
            playVideoBySubChannel(mCurrentSubChannel);
        }
    }

    private void showLoadingWithError(SubChannel subChannel, String errorID) {
        Logger.debug(TAG, "showLoadingWithError");
        // Unlike showLoading, this accepts a null channel, and the icon is hidden in that case.
        setRotateChannelIcon(subChannel != null ? subChannel.channel_icon : null);
        mLoadingView.setLoadingError(subChannel, errorID);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void showLoading(SubChannel subChannel) {
        Logger.debug(TAG, "showLoading");
        // Does nothing for a null channel or before the views are bound. Buffering is hidden so it
        // does not stack with the loading overlay.
        if (subChannel == null || mLoadingView == null || mBufferingView == null) {
            return;
        }
        setRotateChannelIcon(subChannel.channel_icon);
        mLoadingView.setLoadingData(subChannel);
        mLoadingView.setVisibility(View.VISIBLE);
        mBufferingView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        Logger.debug(TAG, "hideLoading");
        // The loading data is cleared before the view is hidden, so the next showLoading starts
        // from fresh data.
        mLoadingView.clearLoadingData();
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    private void setRotateChannelIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            mChannelIcon.setVisibility(View.INVISIBLE);
        } else {
            // The old bitmap is cleared first, so the previous channel's icon is not visible while
            // Glide loads the new one.
            mChannelIcon.setImageBitmap(null);
            Context context = mChannelIcon.getContext();
            Glide.with(context).load(iconUrl).centerCrop().crossFade().into(mChannelIcon);
            mChannelIcon.setVisibility(View.VISIBLE);
        }
    }
}
