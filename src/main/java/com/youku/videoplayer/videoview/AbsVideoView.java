/*
 * Gives video views a FrameLayout base that implements the IVideoView methods with do-nothing
 * defaults, so a subclass overrides only what it supports. Getters return 0, false or null, except
 * getCurrentLanguage, which returns an empty map. Setters and lifecycle calls ignore their
 * arguments. The four advert and player action methods only write a debug log line. Subclasses
 * build their player through createMediaPlayer and may keep it and their callbacks in the
 * protected fields, which this class leaves null.
 */
package com.youku.videoplayer.videoview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.youku.videoplayer.adverts.IAdvertControl;
import com.youku.videoplayer.media.IMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsVideoView extends FrameLayout implements IVideoView {

    /**
     * getSimpleName is evaluated on AbsVideoView, so subclasses that use this tag log under the
     * base class name.
     */
    private static final String TAG = AbsVideoView.class.getSimpleName();

    protected Context context;
    /**
     * Null until a subclass assigns it; createMediaPlayer is declared for building it, but nothing
     * in this class calls it.
     */
    protected IMediaPlayer mediaPlayer = null;

    /**
     * The setters below do not store into these slots, so they stay null unless a subclass
     * override assigns them.
     */
    protected IMediaPlayer.OnPreparedListener mOnPreparedListener;
    protected IMediaPlayer.OnCompletionListener mOnCompletionListener;
    protected IMediaPlayer.OnErrorListener mOnErrorListener;
    protected IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    protected IMediaPlayer.OnInfoListener mOnInfoListener;
    protected IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    /**
     * The shorter constructors chain down to the three-argument form with null attrs and
     * defStyleAttr 0, so no default style attribute is applied.
     */
    public AbsVideoView(Context context) {
        this(context, null);
    }

    public AbsVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so this is the only call into FrameLayout's constructor.
     */
    public AbsVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View asView() {
        // Returns null rather than this view, so a caller that puts the result into a layout gets
        // nothing unless a subclass overrides this.
        return null;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    /**
     * From here on the listener setters discard their argument; to deliver these events, a
     * subclass must override the setter and keep the listener, for example in the protected
     * fields.
     */
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {

    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {

    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {

    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {

    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {

    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {

    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {

    }

    @Override
    public void setOnVideoLoadingListener(OnVideoLoadingListener l) {

    }

    @Override
    public void setOnVideoProgressChangeListener(OnVideoProgressChangeListener l) {

    }

    @Override
    public void setOnVideoSkipListener(OnVideoSkipListener l) {

    }

    @Override
    public void setOnVideoResolutionChangeListener(OnVideoResolutionChangeListener l) {

    }

    @Override
    public void setOnVideoExtraInfoListener(OnVideoExtraInfoListener l) {

    }

    @Override
    public void setOnVideoTypeListener(OnVideoTypeListener l) {

    }

    @Override
    public void setOnVideoNetSpeedListener(OnVideoNetSpeedListener l) {

    }

    @Override
    public void setOnPlayerActionListener(OnPlayerActionListener l) {

    }

    /**
     * Configuration setters ignore their values, so a call has no effect here.
     */
    @Override
    public void setSkipVideoHeader(boolean isSkipHeader) {

    }

    @Override
    public void setSkipVideoTail(boolean isSkipTail) {

    }

    @Override
    public void setResolution(int resolution) {

    }

    @Override
    public int getCurrentResolution() {
        return 0;
    }

    @Override
    public List<Integer> getSupportedResolutions() {
        // Returns null, not an empty list, so callers must check before iterating; getLanguages
        // and getMidPointsInfo do the same.
        return null;
    }

    @Override
    public void setIgnoreDistory(boolean isIgnore) {

    }

    @Override
    public void setPlayerIsSmall(boolean isSmall) {

    }

    @Override
    public Map<String, String> getLanguages() {
        return null;
    }

    @Override
    public void changeLanguage(String languageCode) {

    }

    @Override
    public void setPlayerScreenPercent(int left, int top, int right, int bottom) {

    }

    @Override
    public ArrayList<Float> getMidPointsInfo() {
        return null;
    }

    @Override
    public void setPreloadNextInfo(String jsonString) {

    }

    @Override
    public void driftVrVideoOrientation(int direction, float x) {

    }

    @Override
    public void resetVrVideoPosition() {

    }

    @Override
    public boolean isVrVideo() {
        return false;
    }

    @Override
    public boolean isTrueViewAdvert() {
        return false;
    }

    @Override
    public boolean canCloseTrueViewAdvert() {
        return false;
    }

    @Override
    public boolean closeTrueViewAdvert() {
        return false;
    }

    @Override
    public int getVideoHeaderTime() {
        return 0;
    }

    @Override
    public int getVideoTailTime() {
        return 0;
    }

    /**
     * Lifecycle hooks do nothing, and the Activity passed to resume and pause is not kept.
     */
    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityResume(Activity context) {

    }

    @Override
    public void onActivityPause(Activity context) {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void initialize(Map<Object, Object> playerSetting) {

    }

    @Override
    public void setDataSource(String sourceUri, Map<Object, Object> lazyParams) {

    }

    @Override
    public void setDataSource(String sourceUri) {

    }

    /**
     * Playback controls do nothing here; a bare instance reports 0 ms for duration and position
     * and false for isPlaying.
     */
    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void seekTo(int msec) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public Uri getUri() {
        // Null because setDataSource stores no source here.
        return null;
    }

    @Override
    public void setPauseAdShow(boolean needShow) {

    }

    @Override
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public void setOnAdShowListener(IAdvertControl.OnAdShowListener listener) {

    }

    @Override
    public void setPauseAdParams(Map<String, String> params) {

    }

    @Override
    public boolean isVrReseted() {
        return false;
    }

    @Override
    public void setAdvertAction(String action, Map<Object, Object> params) {
        // Logs only the method name under TAG without inspecting action or params; the get
        // variants below also return null.
        Log.d(TAG, "setAdvertAction");
    }

    @Override
    public Map<Object, Object> getAdvertAction(String action, Map<Object, Object> params) {
        Log.d(TAG, "getAdvertAction");
        return null;
    }

    @Override
    public void setPlayerAction(String action, Map<Object, Object> params) {
        Log.d(TAG, "setPlayerAction");
    }

    @Override
    public Map<Object, Object> getPlayerAction(String action, Map<Object, Object> params) {
        Log.d(TAG, "getPlayerAction");
        return null;
    }

    @Override
    public Map<String, String> getCurrentLanguage() {
        // Unlike getLanguages, this returns a new empty HashMap on each call, so callers can
        // iterate over or modify it without a null check.
        return new HashMap<>();
    }

    /**
     * Each concrete subclass implements this factory to build its player; AbsYkVideoView narrows
     * the return type to IYkMediaPlayer.
     */
    protected abstract IMediaPlayer createMediaPlayer();

}
