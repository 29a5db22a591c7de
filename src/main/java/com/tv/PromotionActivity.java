/*
 * Shows a promotion page: a loader supplies a board with a poster, a background and a title, and
 * the page then shows a payment QR code and watches for payment and login. After the board
 * arrives, a price request is sent and a QR code image is fetched. A new session id is created,
 * and a WebSocket sends that id and waits for a pay result. When the user is not logged in, the QR
 * code is also polled for a login token. Timeouts and UI updates go through a Handler on the main
 * looper, which refreshes the QR code after set delays and closes the page after repeated
 * expiries. A pay result whose session id matches shows a toast, logs stats and opens the user
 * center two seconds later.
 */
package com.tv;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.tv.api.ApiRequest;
import com.tv.api.BoardLoader;
import com.tv.api.ServerUrls;
import com.tv.autobahn.WebSocket;
import com.tv.autobahn.WebSocketConnection;
import com.tv.autobahn.WebSocketException;
import com.tv.config.AppSettings;
import com.tv.data.BoardInfo;
import com.tv.data.PayInfo;
import com.tv.http.RequestManager;
import com.tv.service.login.LoginManager;
import com.tv.ui.model.DisplayItem;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.tv.util.UtTracker.TrackParams;
import com.tv.vo.QRCodeVerify;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own LoaderCallbacks for the board loader, so onCreateLoader and
 * onLoadFinished are the entry point for everything the page shows.
 */
public class PromotionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BoardInfo> {
    /**
     * Created on the main looper, so every message below is handled on the UI thread. It is set to
     * null in onDestroy, and each cleanup path checks for that.
     */
    private Handler mHandler;
    private RelativeLayout mBackground;
    private ImageView mPoster;
    private ImageView mQRCode;
    private TextView mTip;
    private LinearLayout mQRLayout;
    private View mLoadingView;
    private View mErrorView;

    /**
     * Message codes handled by MessageHandler. The two SHOW_SUCCESS codes set the flags that
     * decide when the loading view is hidden, and the timeout codes drive QR code refreshes.
     */
    private static final int MSG_POSTER_SHOW_SUCCESS = 0x01;
    private static final int MSG_POSTER_SHOW_FAIL    = 0x02;
    private static final int MSG_QRCODE_SHOW_SUCCESS = 0x03;
    private static final int MSG_QRCODE_SHOW_FAIL    = 0x04;
    private static final int MSG_QRCODE_VERIFY       = 0x05;
    private static final int MSG_QRCODE_PAY_TIMEOUT  = 0x06;
    private static final int MSG_QRCODE_LOGIN_TIMEOUT  = 0x07;

    // 支付成功后跳转到个人中心页的消息
    private static final int MSG_RESULT_PAY_SUCCESS = 0x08;

    private SecurityVerification securityVerification;
    /**
     * Polling delay in seconds, used after a failed verify request: 3 * 1000 = 3000 ms.
     */
    private final int TIME_QRCODE_VERIFY = 3;
    /**
     * 15 * 60 = 900 seconds, scheduled as 900000 ms by count4QRCode.
     */
    private final int TIMEOUT_QRCODE = 15 * 60;// 二维码过期时长
    /**
     * 6 * 60 = 360 seconds, scheduled as 360000 ms by count4LoginQRCode.
     */
    private final int TIMEOUT_LOGIN_QRCODE = 6 * 60;// 登录二维码过期时长

    /**
     * One counter is shared by both timeout cases in MessageHandler. It is reset only by
     * onNewIntent, not by onResume.
     */
    private int mRequestQRTime = 0;// 超过3次，关闭页面

    /**
     * The loading view is hidden only once both of these flags are true; see hideLoadingView.
     */
    private boolean isPosterShown = false;
    private boolean isQRCodeShown = false;
    /**
     * Set in onStop so that the next onResume knows to drop pending messages and refresh the QR
     * code.
     */
    private boolean hasStop = false;

    /**
     * The code value returned with the pay QR image. excutePollingTask does nothing while this is
     * null.
     */
    protected String mCurrentQrCode;
    private WebSocketConnection wsCon4PayResult;
    /**
     * Regenerated on every updateQRCodeView. The socket sends it in onOpen, and showPaySuccess
     * accepts only results carrying the same value.
     */
    private String sessionID;
    private ApiRequest mQrcodeVerifyRequest;
    /**
     * Holds the latest token task so that a newer token can cancel it before it logs in.
     */
    private TokenTask mGetTokenAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        initView();
        // The handler must exist before the loader starts, because the Glide and network callbacks
        // post to it.
        mHandler = new MessageHandler(Looper.getMainLooper());
        securityVerification = new SecurityVerification(this.getApplicationContext());
        // Starts the board load; its result arrives in onLoadFinished.
        getLoaderManager().initLoader(BoardLoader.loaderId, null, this);
    }

    private void initView() {
        mBackground = (RelativeLayout) findViewById(R.id.promotion_bg);
        mPoster = (ImageView) findViewById(R.id.promotion_poster);
        mQRCode = (ImageView) findViewById(R.id.promotion_qrcode);
        mTip = (TextView) findViewById(R.id.promotion_title);
        mQRLayout = (LinearLayout) findViewById(R.id.promotion_qr_layout);
        mLoadingView = findViewById(R.id.promotion_loading);
        mErrorView = findViewById(R.id.promotion_error);
    }

    @Override
    protected void setOnBackgroundListener() {
        // no background
    }

    @Override
    public void initLoadCallbackManage() {
        // no callback
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows onStop refreshes; the first resume after onCreate relies on
        // the loader path instead.
        if (hasStop) {
            if (mHandler != null) {
                // Drops pending verify polls, expiry timers and any pending user-center jump
                // before a fresh QR code is requested.
                mHandler.removeCallbacksAndMessages(null);
            }
            // With update set to true, the QR view is rebuilt only after the price request
            // succeeds.
            requestQRCodeData(true);
            hasStop = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resets all per-page state so the new intent starts like a fresh visit, including the
        // expiry counter.
        hasStop = false;
        isPosterShown = false;
        isQRCodeShown = false;
        mRequestQRTime = 0;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The handler is null here only after onDestroy has run.
        if (mHandler == null) {
            mHandler = new MessageHandler(Looper.getMainLooper());
        }
        // setIntent must come before restartLoader, because onCreateLoader reads the "item" extra
        // from getIntent().
        setIntent(intent);
        // restartLoader discards the old loader and builds a new one for the new item, unlike
        // initLoader in onCreate.
        getLoaderManager().restartLoader(BoardLoader.loaderId, null, this);
    }

    @Override
    protected void onStop() {
        hasStop = true;
        super.onStop();
    }

    @Override
    public Loader<BoardInfo> onCreateLoader(int id, Bundle args) {
        BoardLoader loader = null;
        // Returns null for any id other than the board loader id. The DisplayItem extra may be
        // absent, in which case null is passed to the loader factory.
        if (id == BoardLoader.loaderId) {
            DisplayItem item = getIntent() != null && getIntent().getSerializableExtra("item") != null ?
                    (DisplayItem) getIntent().getSerializableExtra("item") : null;
            loader = BoardLoader.createBoardLoader(getApplicationContext(), item);
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<BoardInfo> loader, BoardInfo info) {
        Logger.debug(TAG, "onLoadFinish: " + info);
        // A null board shows the error view, and no QR code or socket work starts.
        if (info == null) {
            showErrorView();
        } else {
            showPosterAndQRCode(info);
        }
    }

    private void showPosterAndQRCode(BoardInfo info) {
        if (info != null) {
            // Poster, tip and QR code are started in that order. An exception from any one of them
            // stops the ones after it and is only logged.
            try {
                showPoster(info);
                setPromotionTip(info);
                requestQRCodeData(false);
            } catch (Throwable e) {
                Logger.warn(TAG, "show Poster and QRCode error: " + e.getMessage());
            }
        }
    }

    private void showPoster(BoardInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.foreground)) {
                // The foreground image reports its result through the handler. Returning false
                // from both callbacks lets Glide go on and set the drawable or error into mPoster
                // as usual.
                Glide.with(this).load(info.foreground).fitCenter().priority(Priority.IMMEDIATE)
                        .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mHandler.sendEmptyMessage(MSG_POSTER_SHOW_FAIL);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mHandler.sendEmptyMessage(resource != null ? MSG_POSTER_SHOW_SUCCESS
                                : MSG_POSTER_SHOW_FAIL);
                        return false;
                    }
                }).into(mPoster);
            }

            if (!TextUtils.isEmpty(info.background)) {
                // The background has no listener, so its outcome never affects isPosterShown or
                // the loading view.
                Glide.with(this)
                        .load(info.background).fitCenter().into(new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> animation) {
                        if (resource != null) {
                            mBackground.setBackground(resource);
                        }
                    }
                });
            }
        }
    }

    /**
     * 此处为支付类功能中请求二维码数据
     */
    private void requestQRCodeData(boolean update) {
        // On the first load (update false), the QR view is built at once, alongside the price
        // request. On later refreshes (update true), it waits for the price response.
        try {
            requestPayInfo(update);
            if (!update) {
                updateQRCodeView();
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "request QR code data error: " + e.getMessage());
        }
    }

    /**
     * 首先在刚进活动页时请求一次会员价格，方便更新二维码
     *
     * @param update 是否更新二维码
     */
    private void requestPayInfo(final boolean update) {
        // The response body is only logged. Its purpose here is to gate the refresh when update is
        // true; if the request fails, no QR refresh happens on that path.
        String url = ServerUrls.getVipPriceUrl();
        ApiRequest request = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject> () {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(TAG, "response=" + response);
                if (update) {
                    updateQRCodeView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "Error " + error.getMessage());
            }
        });
        // The shared application cookie identifies the user to the price endpoint.
        request.setCookie(TvApplication.cookie);
        RequestManager.getInstance(
                TvApplication.getInstance().getApplicationContext())
                .getQueueHelper().addRequest(request);
    }

    private void excutePollingTask() {
        Logger.debug(TAG, "polling verify, qrCode:" + mCurrentQrCode);
        // Does nothing until requestQRCodeUrl has stored a code. The first call from
        // updateQRCodeView can therefore be a no-op, with polling started later from the QR
        // response.
        if (null != mCurrentQrCode) {
            String url = ServerUrls.getVerifyQrUrl(mCurrentQrCode);
            mQrcodeVerifyRequest = new ApiRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject> () {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.debug(TAG, "response=" + response);
                    QRCodeVerify qrCodeVerify;
                    try {
                        qrCodeVerify = JSON.parseObject(response.toString(), QRCodeVerify.class);
                        // A token in the response means the code has been scanned for login, which
                        // hands off to doVerfication. A response with no token schedules no
                        // further poll here.
                        if (null != qrCodeVerify && null != qrCodeVerify.results && null != qrCodeVerify.results.token) {
                            doVerfication(qrCodeVerify.results.token);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(TAG, "excutePolling Error :" + error);
                    if (mHandler != null) {
                        // Only the error path schedules the next poll, 3000 ms later.
                        // removeMessages first keeps a single pending poll.
                        mHandler.removeMessages(MSG_QRCODE_VERIFY);
                        mHandler.sendEmptyMessageDelayed(MSG_QRCODE_VERIFY, TIME_QRCODE_VERIFY * 1000);
                    }
                }
            });
            // Each attempt times out after 3000 ms, using Volley's default retry count and backoff
            // multiplier.
            mQrcodeVerifyRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(
                    TvApplication.getInstance().getApplicationContext())
                    .getQueueHelper().addRequest(mQrcodeVerifyRequest);
        }
    }

    private void doVerfication(final String token) {
        // Special users log in straight away with an empty extra token; other users first get one
        // from the background TokenTask.
        if (AppSettings.isSpecialUser()) {
            login(token, "");
        } else {
            // A cancelled AsyncTask does not reach onPostExecute, so only the newest task calls
            // login.
            if (mGetTokenAsyncTask != null) mGetTokenAsyncTask.cancel(true);
            // AsyncTask只能执行一次，每次都新建
            mGetTokenAsyncTask = new TokenTask(token);
            mGetTokenAsyncTask.execute();
        }
    }

    private void login(String token, String jToken) {
        // A null token returns silently and an empty one is logged as an error. Only a non-empty
        // token reaches LoginManager.
        if (token == null) {
            Logger.debug(TAG, "login result is null!!");
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            LoginManager.getInstance().login(null, null, token, null, true, jToken, null, null, null);
        } else {
            Logger.error(TAG, "wsc4LoginResult token is empty!!");
        }
    }

    /**
     * Runs the blocking security verification off the UI thread. onPostExecute then calls login on
     * the UI thread with both the scan token and the verification result.
     */
    private class TokenTask extends AsyncTask<Void, Void, String> {
        private String token;
        public TokenTask(String token) {
            this.token = token;
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Stays an empty string if verification throws, so login still goes ahead with an
            // empty extra token.
            String jToken = "";
            try {
                jToken = securityVerification
                        .doJAQVerfificationSync(null, 12);
                Logger.debug(TAG, "token:" + (TextUtils.isEmpty(jToken) ? "empty" : "***"));
            } catch (JAQException e) {
                e.printStackTrace();
                Logger.debug(TAG, "jq exception:" + e.getMessage());
            }
            return jToken;
        }

        @Override
        protected void onPostExecute(String jToken) {
            Logger.debug(TAG, "onPostExecute token:" + (TextUtils.isEmpty(jToken) ? "empty" : "***"));
            login(token, jToken);
        }
    }

    /**
     * Callbacks for the pay result socket. onOpen sends the request for the current sessionID, and
     * the first text message is treated as the pay result, after which the socket is closed.
     */
    private WebSocket.ConnectionHandler wsHandler = new WebSocket.ConnectionHandler(){

        @Override
        public void onOpen() {
            if (wsCon4PayResult != null) {
                // Uses sessionID as it is when the socket opens, which is why updateQRCodeView
                // sets it before connecting.
                String mobilePayRequest = CommonUtil.buildMobilePayRequest(sessionID);
                Logger.error(TAG, "wsc4PayResult() onOpen " + mobilePayRequest);
                wsCon4PayResult.sendTextMessage(mobilePayRequest);
            } else {
                Logger.error(TAG, "wsc4PayResult() onOpen wsCon4PayResult is null!!!");
            }
        }

        @Override
        public void onTextMessage(String payResult) {
            Logger.error(TAG, "wsc4PayResult() onTextMessage " + payResult);
            // Whatever the parsed result is, the cookie refresh and the disconnect below still
            // run. showPaySuccess ignores a null result.
            PayInfo.PayResult payResultInfo = JSON.parseObject(payResult, PayInfo.PayResult.class);
            showPaySuccess(payResultInfo);
            // Re-logs in with the current cookie so that the app state reflects the purchase.
            updateCookie();
            if (wsCon4PayResult != null) {
                wsCon4PayResult.disconnect();
            }
        }

        @Override
        public void onRawTextMessage(byte[] payloadRaw) {
            Logger.error(TAG, "wsc4PayResult() onRawTextMessage " + payloadRaw);
        }

        @Override
        public void onClose(int code, String reason) {
            Logger.error(TAG, "wsc4PayResult() onClose code=" + code + " reason=" + reason);
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            Logger.error(TAG, "wsc4PayResult() onBinaryMessage " + payload);
        }
    };

    private void wsc4PayResult() {
        Logger.debug(TAG, "wsc4PayResult()");
        // The connection object is reused across refreshes. An open connection is closed first, so
        // only one pay socket is live at a time.
        if (wsCon4PayResult == null) {
            wsCon4PayResult = new WebSocketConnection();
        }
        if (wsCon4PayResult.isConnected()) {
            Logger.debug(TAG, "wsc4PayResult() isConnected");
            wsCon4PayResult.disconnect();
        }
        try {
            String url = ServerUrls.getPayResultWsUrl();
            Logger.debug(TAG, "wsc4PayResult() url=" + url);
            wsCon4PayResult.connect(url, wsHandler);
        } catch (WebSocketException e) {
            e.printStackTrace();
            // If connect throws, the connection is closed right away, so no half-open socket is
            // left behind.
            wsCon4PayResult.disconnect();
        }
    }

    private void showPaySuccess(PayInfo.PayResult payResult) {
        if (payResult == null) {
            Logger.debug(TAG, "showPaySuccess payResult is null!!");
            return;
        }
        // A result for an old session id, for example one sent before a QR refresh, is only
        // logged.
        if (!TextUtils.isEmpty(payResult.sessionid) && payResult.sessionid.equals(sessionID)) {
            showToast(getString(R.string.vip_card_pwd_dialog_result_success_vip), Toast.LENGTH_SHORT);
            if (mHandler != null) {
                /** 支付成功后给2s时间去显示，然会跳转个人中心页面 */
                mHandler.removeMessages(MSG_RESULT_PAY_SUCCESS);
                // The 2000 ms delay gives the toast time to show before gotoUserCenter finishes
                // this page. Any earlier pending jump is removed first.
                mHandler.sendEmptyMessageDelayed(MSG_RESULT_PAY_SUCCESS, 2000);
            }
            logPaySuccess(payResult);
        } else {
            Logger.error(TAG, "showPaySuccess sessionID is exceptional!!");
        }
    }

    /**
     * Fetches a new QR code, starts the 900 s expiry and makes a new session id. For users who are
     * not logged in, it also starts the 360 s login expiry and polling. Last, it reconnects the
     * pay socket so the new id is sent.
     */
    private void updateQRCodeView() {
        requestQRCodeUrl();
        count4QRCode();
        initSessionID();
        // Login polling and its timeout apply only while no user is logged in.
        if (!TvApplication.isLogined) {
            count4LoginQRCode();
            excutePollingTask();
        }
        // Must run after initSessionID, because onOpen sends sessionID.
        wsc4PayResult();
    }

    private void updateCookie() {
        // 用当前cookie刷新登录信息
        LoginManager.getInstance().login(null, null, null, TvApplication.cookie, true, null, null, null, null);
    }

    /**
     * Unlike count4LoginQRCode, this adds a new delayed message without removing any earlier one
     * first.
     */
    private void count4QRCode() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_QRCODE_PAY_TIMEOUT, TIMEOUT_QRCODE * 1000);
        }
    }

    private void count4LoginQRCode() {
        if (mHandler != null) {
            // Removing first keeps exactly one pending login timeout, even across repeated
            // refreshes.
            mHandler.removeMessages(MSG_QRCODE_LOGIN_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_QRCODE_LOGIN_TIMEOUT, TIMEOUT_LOGIN_QRCODE * 1000);
        }
    }

    /**
     * Each QR refresh gets a new id, so pay results for earlier QR codes no longer match in
     * showPaySuccess.
     */
    private void initSessionID() {
        sessionID = CommonUtil.createSessionId();
        Logger.debug(TAG, "initSessionID " + sessionID);
    }

    private void requestQRCodeUrl() {
        // A successful response both shows the image and stores the code that login polling needs.
        // Each part is checked separately, so one can happen without the other.
        String url = ServerUrls.getQrCodePayUrl("", 101);
        Logger.debug(TAG, "loadQRCode url=" + url);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        PayInfo.PayQRCode qrCode = JSON.parseObject(json.toString(), PayInfo.PayQRCode.class);
                        Logger.debug(TAG, "requestQRCodeInfo qrCode=" + qrCode);
                        if (qrCode != null && !TextUtils.isEmpty(qrCode.qrcode_url)) {
                            loadPayQRCodeImage(qrCode.qrcode_url);
                        } else {
                            Logger.error(TAG, "qrCode.qrcode_url is empty!!!");
                        }
                        // Storing the code before polling is required, since excutePollingTask
                        // reads mCurrentQrCode.
                        if (qrCode != null && qrCode.qrcode != null) {
                            mCurrentQrCode = qrCode.qrcode;
                            excutePollingTask();// start polling task
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed QR request only leads to a logged warning in the handler. No
                        // retry is scheduled here.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_QRCODE_SHOW_FAIL);
                        }
                        Logger.debug(TAG, "PayQRCodeInfo onFailed " + error);
                    }
                });
        request.setCookie(TvApplication.cookie);
        RequestManager.getInstance(
                TvApplication.getInstance().getApplicationContext())
                .getQueueHelper().addRequest(request);
    }

    private void loadPayQRCodeImage(String url) {
        // Skips the load while the activity is finishing or destroyed, so no image load is started
        // for a page that is going away.
        if (!PromotionActivity.this.isFinishing()
                && (isDestroyed() == false)) {
            if (TextUtils.isEmpty(url)) {
                mHandler.sendEmptyMessage(MSG_QRCODE_SHOW_FAIL);
            } else {
                Glide.with(this)
                        .load(url).centerCrop().crossFade().priority(Priority.HIGH)
                        .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mHandler.sendEmptyMessage(MSG_QRCODE_SHOW_FAIL);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The QR layout becomes visible only once an image has actually loaded, so
                        // a failed load leaves it hidden.
                        if (resource != null) {
                            mQRLayout.setVisibility(View.VISIBLE);
                        }
                        mHandler.sendEmptyMessage(resource != null ? MSG_QRCODE_SHOW_SUCCESS
                                : MSG_QRCODE_SHOW_FAIL);
                        return false;
                    }
                }).into(mQRCode);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BoardInfo> loader) {
    }

    @Override
    protected void onDestroy() {
        // Clearing messages and nulling the handler stops timers and pending jumps from acting on
        // a destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Closes the pay socket so no pay result is handled after the page is gone.
        if (wsCon4PayResult != null) {
            wsCon4PayResult.disconnect();
        }
        super.onDestroy();
    }

    private void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        // Poster and QR code load at the same time and in any order. Whichever finishes second
        // makes this condition true.
        if (isPosterShown && isQRCodeShown) {
            /**
             * 海报和二维码都显示出来时隐藏加载框。
             */
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void setPromotionTip(BoardInfo info) {
        try {
            String tip = null;
            if (info != null && !TextUtils.isEmpty(info.title)) {
                tip = info.title;
            }
            // A missing or empty board title falls back to the default promotion title string.
            if (tip == null) {
                tip = getString(R.string.promotion_title);
            }
            if (!TextUtils.isEmpty(tip)) {
                // The title may carry HTML markup, which fromHtml turns into styled text.
                mTip.setText(Html.fromHtml(tip));
            }
        } catch (Throwable e) {
            Logger.warn(TAG, "setPromotionTip error: " + e.getMessage());
        }
    }

    /**
     * Runs on the main looper, so the shown flags, the counter and view updates all change on the
     * UI thread.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POSTER_SHOW_SUCCESS:
                    isPosterShown = true;
                    hideLoadingView();
                    break;

                case MSG_POSTER_SHOW_FAIL:
                    Logger.warn(TAG, "show Poster fail");
                    break;

                case MSG_QRCODE_SHOW_SUCCESS:
                    isQRCodeShown = true;
                    hideLoadingView();
                    break;

                case MSG_QRCODE_SHOW_FAIL:
                    Logger.warn(TAG, "show QRCode fail");
                    break;
                case MSG_QRCODE_VERIFY:
                    excutePollingTask();
                    break;

                /** 计数二维码过期 */
                case MSG_QRCODE_PAY_TIMEOUT:
                    if (TvApplication.isLogined) {
                        // Only acts when logged in. Tracing the post-increment from 0: timeouts at
                        // 0, 1, 2 and 3 refresh, and the next one at 4 finishes the page.
                        if (mRequestQRTime++ <= 3) {
                            requestQRCodeData(true);
                        } else {
                            finish();
                        }
                    }
                    break;

                case MSG_QRCODE_LOGIN_TIMEOUT:
                    // Uses the same counter as the pay timeout. Starting from 0, values 0 through
                    // 6 refresh, seven times in all, and the eighth expiry finishes the page.
                    if (mRequestQRTime++ <= 6) {
                        requestQRCodeData(true);
                    } else {
                        finish();
                    }
                    break;

                case MSG_RESULT_PAY_SUCCESS:
                    gotoUserCenter();
                    break;
            }
        }
    }

    private void gotoUserCenter() {
        try {
            Logger.debug(TAG, "pay success, go to user center");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            DisplayItem item = new DisplayItem();
            // The DisplayItem's target url and the custom-scheme URI below together tell the
            // receiving screen to open the user info page.
            item.target.url = "tv/v3/user/info";
            intent.putExtra("item", item);
            intent.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?id=0"));
            startActivity(intent);
            // Closes the promotion page so that Back does not return to a QR code that has already
            // been paid.
            finish();
        } catch (Throwable e) {
            Logger.warn(TAG, "goto user center error: " + e.getMessage());
        }
    }

    private void logPaySuccess(PayInfo.PayResult result) {
        if (result == null) {
            return;
        }
        // Builds the fields for the stat event. "type", "name" and "status" are always set, while
        // "time" and "pid" are added only when present.
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("type", "开通会员");
            if (result.results != null && !TextUtils.isEmpty(result.results.duration)) {
                map.put("time", result.results.duration);
            }
            if (!TextUtils.isEmpty(TvApplication.umengChannel)) {
                map.put("pid", TvApplication.umengChannel);
            }
            map.put("name", "会员活动页");
            map.put("status", "1");
            if (!map.isEmpty()) {
                UmengStat.sendStatMap(this, "fee_action", map);
            }
            // The same map is turned into tracking parameters for the custom buy event.
            TrackParams params = parsePayInfo(map);
            UtTracker.sendCustomEvent(getPageName(),
                    "buy_event", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TrackParams parsePayInfo(Map<String, String> payInfo) {
        TrackParams params = null;
        if (payInfo != null) {
            params = new TrackParams();
            // The map from logPaySuccess has no "fee" or "channel" key, so objectValue and
            // channelName are null on that path. Title, type and result come from "name", "type"
            // and "status".
            params.objectValue = payInfo.get("fee");
            params.objectTitle = payInfo.get("name");
            params.channelName = payInfo.get("channel");
            params.objectType = payInfo.get("type");
            params.result = payInfo.get("status");
        }
        return params;
    }
}
