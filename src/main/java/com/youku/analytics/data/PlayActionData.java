/*
 * Builds one playback analytics record and writes it as flat JSON fields alongside a shared base
 * record. Callers create a Builder with the video id, fill groups of string values through chained
 * setters, then call build with an ActionBaseData, which copies every builder field into an
 * immutable-by-API PlayActionData. write first lets the base record emit its fields into the given
 * JSONObject, then adds each play field under its short key only when the value is non-empty.
 * Validity and session assignment are both delegated to the base record, so the play fields never
 * affect whether a record is considered valid.
 */
package com.youku.analytics.data;

import android.text.TextUtils;

import com.youku.analytics.common.IOJson;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayActionData implements IOJson {
    
    /**
     * Short JSON keys used by write; each constant is the exact key name sent, and REFER_PAGE is
     * the key under which mSource is emitted.
     */
    protected final static String START_PLAY_TIME = "st";
    protected final static String VIDEO_TIME = "v1";
    protected final static String DURATION = "d1";
    protected final static String VID = "v";
    protected final static String CURRENT_PLAY_TIME = "ct";
    protected final static String PLAYCODE = "p3";
    protected final static String COMPLETE = "c1";
    protected final static String ADV_BEFORE_DURATION = "ad";
    protected final static String BEFORE_DURATION = "bd";
    protected final static String REFER_PAGE = "rp1";

    /**
     * Keys for the five anti-link values and playback-state flags; CTYPE and CURRENT_PLAY_TIME are
     * separate keys despite the shared prefix.
     */
    protected final static String CURRENT_FORMAT = "cf";
    protected final static String CONTINUE_PLAY = "cp";
    protected final static String OIP = "oip1";
    protected final static String SID = "s3";
    protected final static String CTYPE = "ct1";
    protected final static String TOKEN = "tk1";
    protected final static String EV = "ev1";

    /**
     * Keys for per-quality counters, where each quality level has a times key and a duration key
     * written as a pair.
     */
    protected final static String PLAYSID = "s2";
    protected final static String PLAY_SD_TIMES = "pt1";
    protected final static String PLAY_HD_TIMES = "pt2";
    protected final static String PLAY_HD2_TIMES = "pt3";
    protected final static String PLAY_SD_DURATION = "pd1";
    protected final static String PLAY_HD_DURATION = "pd2";
    protected final static String PLAY_HD2_DURATION = "pd3";
    protected final static String ADURL = "u2";

    protected final static String FULL = "fu"; 
    protected final static String PLAYTYPE = "p2";
    protected final static String PLAY_RATES = "pr";
    protected final static String PLAY_LOAD_EVENTS = "pe";

    /**
     * Shared base record that writes its own fields first and decides isValid and setSession;
     * write tolerates it being null.
     */
    private ActionBaseData mActionBaseData;

    private String mAdvBeforeDuration;
    private String mBeforeDuration;
    private String mDuration;
    private String mVideoTime;
    private String mPlaysid;
    private String mVid;
    private String mCurrentPlaytime;
    
    private String mPlaycode;
    private String mComplete;
    private String mAdurl;
    private String mPlaytype;
    
    private String mPlaySDTimes;
    private String mPlayHDTimes;
    private String mPlayHD2Times;
    private String mPlaySDDuration;
    private String mPlayHDDuration;
    private String mPlayHD2Duration;
    
    private String mSource;
    
    private String mSid;
    private String mCtype;
    private String mEv;
    private String mToken;
    private String mOip;
    
    private String mContinuePlay;
    private String mCurrentFormat;
    
    private String mFull;
    
    private String mPlayLoadEvents;
    private String mPlayRates;
   
    private String mStartPlaytime;
    
    /**
     * Private so instances come only from Builder.build; values are copied once here, so later
     * setter calls on the same builder do not change an already built record.
     */
    private PlayActionData(Builder builder,ActionBaseData base) {
        mActionBaseData = base;
        
        mVid = builder.mVid;
        mPlaysid = builder.mPlaysid;
        mPlaytype = builder.mPlaytype;
        mPlaycode = builder.mPlaycode;
        mComplete = builder.mComplete;
        mAdurl = builder.mAdUrl;
        
        mAdvBeforeDuration = builder.mAdvBeforeDuration;
        mBeforeDuration = builder.mBeforeDuration;
        mVideoTime = builder.mVideoTime;
        mDuration = builder.mDuration;
        mPlaySDTimes = builder.mPlaySDTimes;
        mPlayHDTimes = builder.mPlayHDTimes;
        mPlayHD2Times = builder.mPlayHD2Times;
        mPlaySDDuration = builder.mPlaySDDuration;
        mPlayHDDuration = builder.mPlayHDDuration;
        mPlayHD2Duration = builder.mPlayHD2Duration;

        mSource = builder.mSource;
        
        mSid = builder.mSid;
        mCtype = builder.mCtype;
        mEv = builder.mEv;
        mToken = builder.mToken;
        mOip = builder.mOip;
       
        mContinuePlay = builder.mContinuePlay;
        mCurrentFormat = builder.mCurrentFormat;
        
        mFull = builder.mFull;
        
        mPlayLoadEvents = builder.mPlayLoadEvents;
        mPlayRates = builder.mPlayRates;
        
        mCurrentPlaytime = builder.mCurrentPlaytime;
        
        mStartPlaytime = builder.mStartPlaytime;
    }
    
    @Override
    public void read(JSONObject jsonObject) {
        
    }
    
    @Override
    public void write(JSONObject jsonObject) throws JSONException {
        // Base fields go in first; JSONObject.put replaces an existing mapping, so if the base
        // record wrote any key used below, the play value overwrites it.
        if (mActionBaseData != null) {
            mActionBaseData.write(jsonObject);
        }
        
        // Every field follows the same rule: TextUtils.isEmpty treats both null and "" as absent,
        // so unset builder values produce no key at all rather than an empty or null entry.
        if (!TextUtils.isEmpty(mPlaysid)) {
            jsonObject.put(PLAYSID,mPlaysid);
        }
        
        if (!TextUtils.isEmpty(mVid)) {
            jsonObject.put(VID,mVid);
        }
        
        if (!TextUtils.isEmpty(mPlaytype)) {
            jsonObject.put(PLAYTYPE, mPlaytype);
        }
        
        if (!TextUtils.isEmpty(mPlaycode)) {
            jsonObject.put(PLAYCODE, mPlaycode);
        }
        
        if (!TextUtils.isEmpty(mAdurl)) {
            jsonObject.put(ADURL, mAdurl);
        }
        
        if (!TextUtils.isEmpty(mComplete)) {
            jsonObject.put(COMPLETE, mComplete);
        }
        
        if (!TextUtils.isEmpty(mAdvBeforeDuration)) {
            jsonObject.put(ADV_BEFORE_DURATION, mAdvBeforeDuration);
        }
        
        if (!TextUtils.isEmpty(mBeforeDuration)) {
            jsonObject.put(BEFORE_DURATION, mBeforeDuration);
        }
        
        if (!TextUtils.isEmpty(mVideoTime)) {
            jsonObject.put(VIDEO_TIME,mVideoTime);
        }
        
        if (!TextUtils.isEmpty(mDuration)) {
            jsonObject.put(DURATION,mDuration);
        }
        
        if (!TextUtils.isEmpty(mPlayLoadEvents)) {
            jsonObject.put(PLAY_LOAD_EVENTS,mPlayLoadEvents);
        }
        
        if (!TextUtils.isEmpty(mPlayRates)) {
            jsonObject.put(PLAY_RATES,mPlayRates);
        }
        
        // Quality counters are emitted as times then duration for SD, HD and HD2 in turn, matching
        // how setPlayEndInfo groups them.
        if (!TextUtils.isEmpty(mPlaySDTimes)) {
            jsonObject.put(PLAY_SD_TIMES, mPlaySDTimes);
        }
        
        if (!TextUtils.isEmpty(mPlaySDDuration)) {
            jsonObject.put(PLAY_SD_DURATION, mPlaySDDuration);
        }
        
        if (!TextUtils.isEmpty(mPlayHDTimes)) {
            jsonObject.put(PLAY_HD_TIMES, mPlayHDTimes);
        }
        
        if (!TextUtils.isEmpty(mPlayHDDuration)) {
            jsonObject.put(PLAY_HD_DURATION, mPlayHDDuration);
        }
        
        if (!TextUtils.isEmpty(mPlayHD2Times)) {
            jsonObject.put(PLAY_HD2_TIMES, mPlayHD2Times);
        }
        
        if (!TextUtils.isEmpty(mPlayHD2Duration)) {
            jsonObject.put(PLAY_HD2_DURATION, mPlayHD2Duration);
        }
        
        // The source value is written under the REFER_PAGE key, not a key named after the field.
        if (!TextUtils.isEmpty(mSource)) {
            jsonObject.put(REFER_PAGE, mSource);
        }
        
        if (!TextUtils.isEmpty(mSid)) {
            jsonObject.put(SID, mSid);
        }
        
        if (!TextUtils.isEmpty(mCtype)) {
            jsonObject.put(CTYPE,mCtype);
        }
        
        if (!TextUtils.isEmpty(mEv)) {
            jsonObject.put(EV, mEv);
        }
        
        if (!TextUtils.isEmpty(mToken)) {
            jsonObject.put(TOKEN, mToken);
        }
       
        if (!TextUtils.isEmpty(mOip)) {
            jsonObject.put(OIP, mOip);
        }
        
        if (!TextUtils.isEmpty(mFull)) {
            jsonObject.put(FULL,mFull);
        }
        
        if (!TextUtils.isEmpty(mContinuePlay)) {
            jsonObject.put(CONTINUE_PLAY,mContinuePlay);
        }
        
        if (!TextUtils.isEmpty(mCurrentFormat)) {
            jsonObject.put(CURRENT_FORMAT,mCurrentFormat);
        }
        
        if (!TextUtils.isEmpty(mCurrentPlaytime)) {
            jsonObject.put(CURRENT_PLAY_TIME,mCurrentPlaytime);
        }
        
        if (!TextUtils.isEmpty(mStartPlaytime)) {
            jsonObject.put(START_PLAY_TIME,mStartPlaytime);
        }
    }
    
    /**
     * Delegates entirely to the base record; none of the play fields are checked, so a record with
     * an empty video id can still report valid.
     */
    @Override
    public boolean isValid() {
        return mActionBaseData.isValid();
    }

    /**
     * Collects play values before build; the video id is the only value given through the
     * constructor, and every other field stays null unless its setter is called.
     */
    public static class Builder {
        private String mVid;
        
        private String mPlaycode;
        private String mComplete;
        private String mAdUrl;
        private String mPlaytype;
        
        private String mPlaysid;
        
        private String mAdvBeforeDuration;
        private String mBeforeDuration;
        private String mVideoTime;
        private String mDuration; 
        
        private String mPlaySDTimes;
        private String mPlayHDTimes;
        private String mPlayHD2Times;
        
        private String mPlaySDDuration;
        private String mPlayHDDuration;
        private String mPlayHD2Duration;
        
        private String mSource;
        
        private String mToken;
        private String mEv;
        private String mCtype;
        private String mSid;
        private String mOip;
        private String mContinuePlay;
        
        private String mCurrentFormat;
        
        private String mFull;
        
        private String mPlayLoadEvents;
        private String mPlayRates;
        
        private String mCurrentPlaytime;
        
        private String mStartPlaytime;
        
        /**
         * The video id is stored as given; a null or empty id is accepted here and simply omitted
         * later by write.
         */
        public Builder(String mVid) {
            this.mVid = mVid;
        }
        
        public Builder setPlaysid(String mPlaysid) {
            this.mPlaysid = mPlaysid;
            return this;
        }
        
        public Builder setPlaycode(String mPlaycode) {
            this.mPlaycode = mPlaycode;
            return this;
        }
        
        public Builder setPlaytype(String mPlaytype) {
            this.mPlaytype = mPlaytype;
            return this;
        }
        
        public Builder setComplete(String mComplete) {
            this.mComplete = mComplete;
            return this;
        }
        
        public Builder setAdurl(String mAdUrl) {
            this.mAdUrl = mAdUrl;
            return this;
        }
        
        public Builder setSource(String mSource) {
            this.mSource = mSource;
            return this;
        }
        
        /**
         * Sets all end-of-play statistics in one call; since every argument is a String, passing
         * them out of this exact order silently swaps values, for example giving SD duration where
         * SD times is expected writes it under the times key.
         */
        public Builder setPlayEndInfo(String mAdvBeforeDuration,String mBeforeDuration,String mVideoTime,String mDuration,
                String mPlayLoadEvents,String mPlayRates,String mPlaySDTimes,String mPlaySDDuration,
                String mPlayHDTimes,String mPlayHDDuration,String mPlayHD2Times,String mPlayHD2Duration) {
            this.mAdvBeforeDuration = mAdvBeforeDuration;
            this.mBeforeDuration = mBeforeDuration;
            this.mVideoTime = mVideoTime;
            this.mDuration = mDuration;
            this.mPlayLoadEvents = mPlayLoadEvents;
            this.mPlayRates = mPlayRates;
            this.mPlaySDTimes = mPlaySDTimes;
            this.mPlaySDDuration = mPlaySDDuration;
            this.mPlayHDTimes = mPlayHDTimes;
            this.mPlayHDDuration = mPlayHDDuration;
            this.mPlayHD2Times = mPlayHD2Times;
            this.mPlayHD2Duration = mPlayHD2Duration;
            return this;
        }
        
        /**
         * Sets the five anti-link values together; each is written under its own key (SID, CTYPE,
         * EV, TOKEN, OIP) and may be left null to omit it.
         */
        public Builder setAntiLink(String mSid,String mCtype,String mEv,
                String mToken,String mOip) {
            this.mSid = mSid;
            this.mCtype = mCtype;
            this.mEv = mEv;
            this.mToken = mToken;
            this.mOip = mOip;
            return this;
        }
        
        public Builder setFull(String mFull) {
            this.mFull = mFull;
            return this;
        }
        
        public Builder setContinuePlay(String mContinuePlay) {
            this.mContinuePlay = mContinuePlay;
            return this;
        }
        
        public Builder setCurrentFormat(String mCurrentFormat) {
            this.mCurrentFormat = mCurrentFormat;
            return this;
        }
        
        public Builder setCurrentPlaytime(String mCurrentPlaytime) {
            this.mCurrentPlaytime = mCurrentPlaytime;
            return this;
        }
        
        public Builder setStartPlaytime(String mStartPlaytime) {
            this.mStartPlaytime = mStartPlaytime;
            return this;
        }
        
        /**
         * Can be called more than once; each call creates a new record with the builder's current
         * values and the supplied base record, which may differ per call.
         */
        public PlayActionData build(ActionBaseData mActionBaseData) {
            return new PlayActionData(this,mActionBaseData);
        }
        
        /**
         * Lets callers read back the id and play type before or after building, without needing
         * the built record.
         */
        public String getVid() {
            return mVid;
        }
        
        public String getPlayType() {
            return mPlaytype;
        }
    }

    /**
     * Forwards the session id and start time to the base record, so the session fields appear in
     * output only through the base record's own write.
     */
    @Override
    public void setSession(String sid, long startTime) {
        mActionBaseData.setSession(sid, startTime);
    }
}
