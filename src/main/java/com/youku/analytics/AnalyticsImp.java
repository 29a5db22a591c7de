/*
 * Tracks app launches, page resume/pause sessions and custom events for analytics. Most public
 * calls capture the current time and post a task to one background HandlerThread, so the session
 * bookkeeping runs serially and in call order. Session state (session id, start time, end time,
 * last interval report time) is kept in the SharedPreferences from StorageTools.getAgentState. A
 * resume within Constants.sessionInternal of the stored end time continues the stored session;
 * otherwise a new one is created. Each start or resume queues a page action in mColleciton, each
 * pause queues a closing action and saves, and a self-reposting TimingThread sends reports every
 * reportInterval.
 */
package com.youku.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.youku.analytics.common.CaughtThread;
import com.youku.analytics.common.IThrowableHandler;
import com.youku.analytics.common.Log;
import com.youku.analytics.data.ActionBaseData;
import com.youku.analytics.data.ErrorData;
import com.youku.analytics.data.PageActionData;
import com.youku.analytics.utils.StorageTools;
import com.youku.analytics.utils.Tools;

public class AnalyticsImp extends AnalyticsBase implements IThrowableHandler {
    private final static int FLAG_APPSTART = 0;
    private final static int FLAG_RESUME = 1;

    /**
     * Set on the handler thread by the first HandleThread that runs, so the uncaught-exception
     * handler is installed only once.
     */
    private boolean isFirstLanch;

    private String mClassName;
    private String mPage;
    private String mUserID;

    private String mPlaySession;

    /**
     * Consumed by the next start or resume: it is written into that page action, copied to
     * mNextPlaySource, then cleared.
     */
    String mPageSource;
    String mNextPlaySource;
    String mLastPageSource;
    String mCurrentPlaySource;

    private AnalyticsExceptionHandler mExceptionHandler = new AnalyticsExceptionHandler();

    /**
     * Starts true so the first startSession is accepted; startSession clears it and endSession
     * sets it, which enforces strict start/end pairing.
     */
    private boolean isEndSession = true;

    public static final String START_TIME="start_time";
    public static final String END_TIME="end_time";
    public static final String SESSION_ID="session_id";
    public static final String LAST_INTERTVAL_REPORT_TIME="last_interval_report_time";

    private TimingThread mTimingThread;

    private String mSession;
    /**
     * Empty array used only as a monitor around the posts to mActionHandler.
     */
    private byte[] mLock = new byte[]{};

    private Handler mActionHandler;

    /**
     * The thread is started here and never quit; every task posted to mActionHandler runs on it
     * one at a time in posting order.
     */
    public AnalyticsImp() {
        HandlerThread ht = new HandlerThread("AnalyticsAgent");
        ht.start();
        mActionHandler = new Handler(ht.getLooper());
    }

    public static AnalyticsBase getInstance(){
        return AnalyticsAgent.getAnalyticsBase();
    }

    public void onAppStart(Context context,String page,String userId) {
        if (context == null) {
            Log.e( "unexpected null context in onAppStart");
            return;
        } else {
            synchronized (mLock) {
                // The time is taken on the caller's thread, so the action reflects when onAppStart
                // was called, not when the queued task runs.
                mActionHandler.post(new HandleThread(context.getApplicationContext(), FLAG_APPSTART, page, userId, System.currentTimeMillis()));
            }
        }
    }

    /**
     * Runs on the handler thread. It stamps the queued actions with the new session, queues a page
     * action, persists the session, sends a report at once and restarts the interval timer.
     */
    public String createNewSession (Context context, String userId, String page, SharedPreferences sp, boolean isAppStart, long time) {
        getInitInfo(context);

        String session = Tools.createSession(time);
        Log.i("Start new session :" + session);

        long endTime = sp.getLong(END_TIME, -1);
        // Applied before the new page action is added, so it reaches only actions already queued,
        // together with the previously stored end time.
        mColleciton.setSession(session, endTime);

        ActionBaseData data = new ActionBaseData(context, "A1005", session, userId, time);
        mSession = session;
        PageActionData pageData = new PageActionData(data, page);
        pageData.setPageSource(mPageSource);
        mNextPlaySource = mPageSource;
        mPageSource = null;
        mColleciton.addActionToList(pageData);

        Editor editor = sp.edit();
        editor.putString(SESSION_ID, session);
        editor.putLong(START_TIME, time);

        // App start stores END_TIME = time, so a resume soon after extends this session: start at
        // 1000 ms, resume at 20000 ms gives a gap of 19000, not above 30000. On resume, -1 marks
        // the session as open until the next pause.
        if (isAppStart) {
            editor.putLong(END_TIME, time);
        } else {
            editor.putLong(END_TIME, -1);
        }

        editor.putLong(LAST_INTERTVAL_REPORT_TIME, time);
        editor.commit();

        // Drops the pending timer so that only one reporting chain is scheduled at a time.
        if (mTimingThread != null) {
            mActionHandler.removeCallbacks(mTimingThread);
        }

        sendAppReport(context);

        mTimingThread =  new TimingThread(context);
        mActionHandler.postDelayed(mTimingThread, Constants.reportInterval);

        return session ;
    }

    public void startSession(Context context,String page,String userId) {
        Log.d("startSession:"+page);
        if (context == null) {
            Log.e("unexpected null context in onResume");
            return;
        } else if(!isEndSession){
            Log.e("startSession() called without context from corresponding endSession()");
        return ;
        }else{
            mClassName = context.getClass().getName();
            mPage = page;
            mUserID = userId;
            isEndSession = false;
            synchronized (mLock) {
                mActionHandler.post(new HandleThread(context.getApplicationContext(), FLAG_RESUME, page, userId,  System.currentTimeMillis()));
            }
        }
    }

    public void endSession(Context context,String userId){
        Log.d("endSession:"+mPage);
        if (context == null) {
            Log.e("unexpected null context in onPause");
            return;
        } else if(!context.getClass().getName().equals(mClassName)){
            Log.e("endSession() called without context from corresponding startSession()");
        return ;
        }else{
            isEndSession = true;
            mUserID = userId;
            synchronized (mLock) {
                // The page passed on is the one recorded by startSession; endSession takes no page
                // of its own.
                mActionHandler.post(new PauseHandler(context.getApplicationContext(), false, mPage, userId, System.currentTimeMillis()));
            }
        }
    }

    /**
     * Compares the current time with the stored end time. With END_TIME at -1, the gap is
     * currentTime + 1, which is far above the limit, so a new session results. With the shown
     * 30000 ms, an end at 100000 and a resume at 125000 (gap 25000) extends, while 131000 (gap
     * 31000) starts anew. A gap of exactly 30000 also extends.
     */
    private boolean isNewSession(SharedPreferences sp, long currentTime) {
        long endTime = sp.getLong(END_TIME,-1);
        if( endTime == -1){
            //APP安装或没有调用endSession
             Log.e("APP install(只调用一次，多次调用可能是onPause时没有调用endSession)");
        }

        long duration = (currentTime - endTime);

        boolean flag = duration > Constants.sessionInternal;

        return flag;
    }
    private void processResume(Context context,String userId,String page,long time) {
        SharedPreferences sp = StorageTools.getAgentState(context);
        if(sp != null){
            if( isNewSession(sp, time)){
                //new session
                createNewSession(context, userId, page, sp, false, time);
            }else{
                mSession = extendSession(context, userId, page, sp,time);
                Log.i("Extend current session :" + mSession);
            }
        }
    }

    /**
     * Reuses the stored session id, reopens it by setting END_TIME to -1, and queues a page
     * action.
     */
    private String extendSession(Context context,String userId,String page,SharedPreferences sp,long time){
        long currendTime = time;
        long end = sp.getLong(END_TIME, -1);
        String session = sp.getString(SESSION_ID, null);
        mColleciton.setSession(session, end);

        Editor editor = sp.edit();
        editor.putLong(START_TIME, currendTime);
        editor.putLong(END_TIME,-1);

        editor.commit();
        ActionBaseData data = new ActionBaseData(context, "A1005", session, userId, time);
        PageActionData pageData=new PageActionData(data, page);
        mNextPlaySource = mPageSource;
        pageData.setPageSource(mPageSource);
        mPageSource = null;
        mColleciton.addActionToList(pageData);

        // Starts a timer only if none exists, delaying it by the time left in the current
        // interval. A last report 120000 ms ago gives 300000 - 120000 = 180000. If a whole
        // interval has passed, the delay is negative and Handler runs the task as soon as
        // possible.
        if (mTimingThread == null) {
            mTimingThread = new TimingThread(context);
            long lastReport = sp.getLong(LAST_INTERTVAL_REPORT_TIME, 0);

            long intervalMS = (long) (System.currentTimeMillis() - lastReport);
            Log.e("postDelayed:" + (Constants.reportInterval - intervalMS));
            mActionHandler.postDelayed(mTimingThread, Constants.reportInterval - intervalMS);
        }

        return session;
    }

    private void processAppStart(Context context, String userId, String page, long time) {

        SharedPreferences sp = StorageTools.getAgentState(context);
        if(sp != null){
            createNewSession(context, userId, page, sp, true, time);
            Log.i("APP Start.Start new session :"+mSession);
        }
    }

    /**
     * Synchronized because it runs on the handler thread and also directly from handleThrowable
     * and onKillProcess. Storing END_TIME lets the next resume measure the gap, and resetting
     * START_TIME to -1 marks the session closed.
     */
    private synchronized void processPause( Context context, String userId, String page, long time, boolean saveDirect){
        long currendTime = time;
        SharedPreferences sp = StorageTools.getAgentState(context);
        if(sp != null) {
            long start = sp.getLong(START_TIME, -1);
            // A START_TIME of -1 means no session is open, for example after a second pause or
            // before any start.
            if( start == -1){
              //APP安装 or kill process or OOM
                Log.e("onEndSession called before onStartSession");
                // Only a direct save stores pending data in this case; a queued pause with no open
                // session saves nothing.
                if (saveDirect) {
                    saveData(context, saveDirect);
                }
                return;
            }
            Editor editor = sp.edit();
            editor.putLong(END_TIME, currendTime);
            editor.putLong(START_TIME, -1);
            editor.commit();
            ActionBaseData data = new ActionBaseData( context, "A1006", mSession, userId, time);
            PageActionData pageData = new PageActionData(data, page);
            mColleciton.addActionToList(pageData);
            saveData(context, saveDirect);
        }
    }

    /**
     * The action is created and added later on the handler thread; AddThread sends early once the
     * size limit is reached.
     */
    public void trackEvent(Context context,IActionCreator action){
        synchronized (mLock) {
            mActionHandler.post(new AddThread(context,action));
        }
    }

    public void trackEventAndSend(Context context,IActionCreator action){
        synchronized (mLock) {
            mActionHandler.post(new AddAndSendHandler(context,action));
        }
    }

    /**
     * Runs on the thread that reports the throwable, not on the handler thread. Nothing is
     * recorded until a session id exists. The error action is queued first, so the direct pause
     * saves it along with the closing action.
     */
    @Override
    public void handleThrowable(Context content,Throwable ex) {
        if(!TextUtils.isEmpty(mSession)){
            ActionBaseData data = new ActionBaseData(content, "A02", mSession, mUserID, System.currentTimeMillis());
            mColleciton.addActionToList(new ErrorData(data, ex, content));
            processPause(content, mUserID, mPage, System.currentTimeMillis(),true);
        }
    }

    public String getSession() {
        return mSession;
    }

    private void setUncaughtHandler(Context context) {
        mExceptionHandler.init(context);
        mExceptionHandler.setThrowableHandler(this);
    }

    public void setPlaySession(String session) {
        mPlaySession = session;
    }

    public String getPlaySession() {
        return mPlaySession;
    }

    /**
     * Dispatches a queued app start or resume on the handler thread, using the time captured when
     * it was posted.
     */
    private final class HandleThread extends CaughtThread{
        private Context mContext;
        private int mFlag;
        private String userID;
        private long mTime;
        private String mPage;

        HandleThread(Context context,int flag,String page,String userId,long time){
            mContext=context;
            mFlag=flag;
            userID=userId;
            mTime =time;
            mPage = page;
        }

        @Override
        public void caughtRun() {
            if(!isFirstLanch){
                setUncaughtHandler(mContext);
                isFirstLanch=true;
            }
            switch(mFlag){
                case FLAG_APPSTART:
                    processAppStart(mContext,userID, mPage, mTime);
                    break;
                case FLAG_RESUME:
                    processResume(mContext,userID, mPage, mTime);
                    break;
            }
        }
    }

    /**
     * Queued pause; endSession always posts it with send set to false.
     */
    class PauseHandler extends CaughtThread{
        private Context mContext;
        private boolean isSend;
        private String mUserID;
        private long mTime;
        private String mPage;

        public PauseHandler(Context context,boolean send,String page,String userId,long time){
            mContext=context;
            isSend=send;
            mUserID = userId;
            mTime= time;
            mPage = page;
        }

        @Override
        public void caughtRun() {
            processPause(mContext,mUserID, mPage, mTime,isSend);
        }
    }

    /**
     * Closes the session and saves synchronously on the caller's thread instead of queuing.
     */
    public void onKillProcess(Context context, String userID) {
        processPause(context, userID, mPage, System.currentTimeMillis(), true);
    }

    /**
     * Unlike AddThread, this saves and sends after every action, whatever the collection size.
     */
    class AddAndSendHandler extends CaughtThread{
        Context mContext;
        IActionCreator mAction;

        public AddAndSendHandler(Context context,IActionCreator action){
            mContext = context;
            mAction = action;
        }
        @Override
        public void caughtRun() {
            Log.i("Add action to send");
            mColleciton.addActionToList(mAction.createAction());
            saveData(mContext,false);
            sendAppReport(mContext);
        }
    }

    /**
     * Records the report time before sending, so a later extendSession computes the remaining
     * delay from it. It then reposts whatever instance mTimingThread currently holds.
     */
    class TimingThread extends CaughtThread{
        private Context mContext;

        TimingThread(Context context) {
            mContext = context;
        }

        @Override
        public void caughtRun() {

            Log.i("send report by interval");
            Editor editor = StorageTools.getAgentState(mContext).edit();
            editor.putLong(LAST_INTERTVAL_REPORT_TIME, System.currentTimeMillis());
            editor.commit();

            sendAppReport(mContext);
            mActionHandler.postDelayed(mTimingThread, Constants.reportInterval);
        }
    }

    private final class AddThread extends CaughtThread{
        Context mContext;
        IActionCreator mAction;

        AddThread(Context context,IActionCreator action){
            mContext = context;
            mAction = action;
        }

        @Override
        public void caughtRun() {
            Log.i("Add action");
            mColleciton.addActionToList(mAction.createAction());
            // With the shown collectionSize of 30, the 30th queued action triggers the early send.
            if (mColleciton.getDataSize() >= Constants.collectionSize) {
                Log.e("Reach the size limit,send report");
                sendExceedRepord(mContext);
            }
        }

    }
    /**
     * The field is set at once, but the saved value is read again when the task runs, so after
     * quick successive calls the latest agent is the one stored.
     */
    public void setUserAgent(final Context context, final String agent) {
        mUserAgent = agent;
        if(!TextUtils.isEmpty(agent)) {
            mActionHandler.post(new Runnable() {
                public void run() {
                    if (!TextUtils.isEmpty(mUserAgent)) {
                        StorageTools.savePreference(context, "user_agent", mUserAgent);
                    }
                }
            });
        }
    }

    void setAppName(String appName) {
        mAppName = appName;
    }
    /**
     * Empty or null ids are ignored; otherwise the id is saved on the handler thread.
     */
    public void setPid(final Context context, final String pid) {
        if (!TextUtils.isEmpty(pid)) {
            mActionHandler.post(new Runnable() {
                public void run() {
                    StorageTools.savePreference(context, "icbntv_pid", pid);
                }
            });
        }
    }

    public String getLastPageSource() {
        return mLastPageSource;
    }
}
