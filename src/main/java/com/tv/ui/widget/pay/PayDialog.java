/*
 * A full-screen payment dialog that shows a price and a payment QR code, then waits for the server
 * to confirm payment. show() creates a fresh handler and loads price data for the mode in payMode.
 * startPaying then loads the QR code, arms timeouts, makes a new session id and opens a WebSocket.
 * A pushed result whose session id matches switches to the result view, sends stat events and
 * closes the dialog five seconds later. For logged-out users it also polls a QR verify endpoint; a
 * returned token is used to log in. Price data is cached in static PayInfo fields, so it is shared
 * across dialog instances.
 */
package com.tv.ui.widget.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tv.R;
import com.tv.BaseActivity;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.autobahn.WebSocket;
import com.tv.autobahn.WebSocketConnection;
import com.tv.autobahn.WebSocketException;
import com.tv.config.AppSettings;
import com.tv.data.PayInfo;
import com.tv.data.PlayData;
import com.tv.http.RequestManager;
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginManager;
import com.tv.ui.widget.WeakHandler;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.tv.vo.QRCodeVerify;
import com.youku.util.log.Logger;
import com.youku.tv.player.control.PlayerMediaState;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dialog whose protected views and helpers are open to subclasses; the handler and socket are
 * created per show() and released in onStop().
 */
public class PayDialog extends Dialog {
    private static final String TAG = PayDialog.class.getSimpleName();

    /**
     * Recreated on every show() and set to null in onStop(); every scheduling call checks for
     * null, so network callbacks that arrive after the dialog stops post nothing.
     */
    private PayDialogHandler handler;
    private final int maxRetryCount = 5;

   /**
    * startQrTimeout converts this to milliseconds: 15 * 60 = 900 s, so 900 * 1000L = 900000 ms.
    */
   private final int qrTimeout = 15 * 60; // 二维码超时时间(秒)
    /**
     * 6 * 60 = 360 s, sent as a 360000 ms delayed MSG_WHAT_POLL_TIMEOUT; when it fires the handler
     * calls loadPayInfo(true).
     */
    private final int pollTimeout = 6 * 60; //登录轮询超时时间(秒)
    private final int pollRetryCount = 3;
    /**
     * Mode bits: any value with 0x100 set takes the VIP path and pay type 101. Exactly 515 takes
     * the video path. With 0x200 set, getShowKey sends the cached show key. Example: 512 takes the
     * show path; 768 has 0x100 set and takes the VIP path; 515 is 0x203, so 0x100 is clear and it
     * takes the video path.
     */
    protected int payMode = 512;
    private WebSocketConnection wsClient;
    /**
     * Regenerated by each startPaying. It is sent when the socket opens and compared with the
     * session id in the pushed result.
     */
    private String sessionId;
    /**
     * Code sent to the verify endpoint. It is filled from video pay info or from the QR response;
     * pollVerify does nothing while it is null.
     */
    private String qrCode;
    /**
     * Formatted price last written by one of the show*Data methods; on the VIP path it holds the
     * last filled item's price.
     */
    private String price;
    protected PayResultCallback callback;
    private LoginApi.LoginCallback loginCallback;
    private RelativeLayout infoLayout;
    private LinearLayout resultLayout;
    protected LinearLayout showLayout;
    protected LinearLayout vipLayout;
    protected TextView titleView;
    protected TextView detailView;
    private ImageView qrImage;
    private TextView resultTipsView;
    private TextView expiryView;
    private TextView originalPriceView;
    private String showId;
    /**
     * Holds the most recent verify request; each pollVerify call replaces it.
     */
    private ApiRequest pollRequest;
    /**
     * Built in onCreate and used from a background thread in verifyAndLogin, so onCreate must run
     * before any token arrives.
     */
    private SecurityVerification verification = null;

    /**
     * Call before show(), because show() dispatches on payMode right away.
     */
    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    PayDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * show() runs this the first time the dialog appears, so views are bound before show() loads
     * data into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        getWindow().setLayout(-1, -1);
        initViews();
        // Must follow initViews, because it reads the layout fields that initViews assigns.
        initVisibility();
        verification = new SecurityVerification(getContext().getApplicationContext());
    }

    /**
     * Any field stays null if the layout lacks that id, which is why the text setters and
     * visibility helpers are used with null checks.
     */
    protected void initViews() {
        infoLayout = (RelativeLayout) findViewById(R.id.layout_pay_dialog_info);
        resultLayout = (LinearLayout) findViewById(R.id.layout_result);
        showLayout = (LinearLayout) findViewById(R.id.layout_pay_dialog_show);
        vipLayout = (LinearLayout) findViewById(R.id.layout_pay_dialog_vip);
        titleView = (TextView) findViewById(R.id.txv_pay_dialog_title);
        detailView = (TextView) findViewById(R.id.txv_pay_dialog_detail);
        qrImage = (ImageView) findViewById(R.id.img_pay_dialog_qrcode);
        resultTipsView = (TextView) findViewById(R.id.txv_pay_dialog_result_tips);
        expiryView = (TextView) findViewById(R.id.txv_pay_dialog_result_expiry_date);
        originalPriceView = (TextView) findViewById(R.id.txv_pay_dialog_original_price);
    }

    /**
     * Every showing starts on the info view; only a matched payment result in showPaySuccess
     * switches to the result view.
     */
    protected void initVisibility() {
        CommonUtil.setVisibilityIfChanged(infoLayout, View.VISIBLE);
        CommonUtil.setVisibilityIfChanged(resultLayout, View.GONE);
    }

    /**
     * Sets a string resource only when the view exists in the layout.
     */
    protected void setTextSafely(TextView view, int strId) {
        if (view != null) {
            view.setText(strId);
        }
    }

    /**
     * Same null check for plain or styled text.
     */
    protected void setTextSafely(TextView view, CharSequence strId) {
        if (view != null) {
            view.setText(strId);
        }
    }


    @Override
    public void show() {
        // super.show() goes first so onCreate has bound the views. The handler has to exist before
        // loadPayInfo, because startPaying schedules timeouts on it.
        super.show();
        recreateHandler();
        loadPayInfo(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (wsClient != null) {
            if (wsClient.isConnected()) {
                wsClient.disconnect();
            }
            wsClient = null;
        }
    }

    // 0x100：会员，515：片花，其余：正片
    private void loadPayInfo(boolean isUpdateQR) {
        // Dispatch order matters: the 0x100 bit is checked first, so a value with that bit set
        // never reaches the 515 test. When isUpdateQR is false, startPaying runs at once without
        // waiting for the price request, so loadQRCode sees only what PayInfo already holds. When
        // it is true, only the VIP and video paths restart paying, from their response callbacks.
        // The show path ignores the flag.
        if ((payMode & 0x100) == 256) {
            loadPayVipInfo(isUpdateQR);
        } else if (payMode == 515) {
            loadPayVideoInfo(isUpdateQR);
        } else {
            loadPayShowInfo(showId);
        }
        if (!isUpdateQR) {
            startPaying();
        }
    }

    /**
     * 正片
     *
     * @param showId
     */
    public void loadPayShowInfo(String showId) {
        // Works from the static cache. A network request is made only when the cache is empty and
        // a showId is given; an error clears the cache, so the next call tries again.
        if (PayInfo.payShowInfo == null) {
            if (TextUtils.isEmpty(showId)) {
                Logger.debug(TAG, "requestPayShowInfo showid is empty!!");
                PayInfo.payShowInfo = null;
            } else {
                String url = ServerUrls.getShowPriceUrl(showId);
                Logger.debug(TAG, "requestPayShowInfo url=" + url);
                ApiRequest payInfoRequest = new ApiRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "response=" + response);
                        Logger.debug(TAG, "PayShowInfo onSuccess " + response.toString());
                        // Parses the response with fastjson into the shared cache before drawing
                        // it, so later dialogs reuse it without a request.
                        PayInfo.payShowInfo = JSON.parseObject(response.toString(), PayInfo.PayShow.class);
                        showPayShowData(PayInfo.payShowInfo);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(TAG, "Error " + error.getMessage());
                        Logger.debug(TAG, "PayShowInfo onFailed " + error);
                        PayInfo.payShowInfo = null;
                    }
                });
                payInfoRequest.setCookie(TvApplication.cookie);
                RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(payInfoRequest);
            }
        } else {
            showPayShowData(PayInfo.payShowInfo);
        }
    }

    /**
     * 片花
     *
     * @param ispolling
     */
    public void loadPayVideoInfo(boolean ispolling) {
        String vid = PlayData.getVid();
        if (PayInfo.payVideoInfo == null || ispolling) {
            if (TextUtils.isEmpty(vid)) {
                Logger.debug(TAG, "requestPayVideoInfo vid is empty!!");
                PayInfo.payVideoInfo = null;
            } else {
                String url = ServerUrls.getVideoPayInfoUrl(vid);
                Logger.debug(TAG, "requestPayVideonfo url=" + url);
                ApiRequest payInfoRequest = new ApiRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "response=" + response);
                        Logger.debug(TAG, "requestPayVideoInfo onSuccess " + response.toString());
                        PayInfo.payVideoInfo = JSON.parseObject(response.toString(), PayInfo.PayVideo.class);
                        showPayVideoData(PayInfo.payVideoInfo);
                        // Paying restarts only on a successful refresh; on error the cache is
                        // cleared and nothing is rescheduled here.
                        if (ispolling) {
                            startPaying();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(TAG, "Error " + error.getMessage());
                        Logger.debug(TAG, "requestPayVideoInfo onFailed " + error);
                        PayInfo.payVideoInfo = null;
                    }
                });
                payInfoRequest.setCookie(TvApplication.cookie);
                RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(payInfoRequest);
            }
        } else {
            showPayVideoData(PayInfo.payVideoInfo);
        }
    }

    /**
     * Draws the show price. A non-positive price falls back to original_price: price 0 and
     * original_price 1990 display "19.90". The struck-through original price is shown only to VIP
     * users and hidden for everyone else.
     */
    private void showPayShowData(PayInfo.PayShow payShow) {
        Logger.debug(TAG, "setPayShowData " + payShow);
        if (payShow != null && payShow.results != null) {
            if (findViewById(R.id.txv_pay_dialog_show_price) != null) {
                TextView showPriceText = (TextView) findViewById(R.id.txv_pay_dialog_show_price);
                int price = payShow.results.price;
                if (price <= 0) {
                    price = payShow.results.original_price;
                }
                showPriceText.setText(formatPrice(price, "%.2f"));
                this.price = formatPrice(price, "%.2f");
            }

            //正片原价
            if (TvApplication.isVip) {
                if (originalPriceView != null) {
                    StringBuffer originalBuffer = new StringBuffer()
                            .append((formatPrice(payShow.results.original_price, "%.2f")))
                            .append(TvApplication.getStringById(R.string.pay_dialog_price_unit));
                    SpannableString outputBuffer = new SpannableString(originalBuffer);
                    // The strikethrough and italic spans both cover the whole text, number and
                    // unit suffix together.
                    outputBuffer.setSpan(new StrikethroughSpan(), 0, outputBuffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置删除线
                    outputBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0, outputBuffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//斜体
                    originalPriceView.setText(outputBuffer);
                    CommonUtil.setVisibilityIfChanged(originalPriceView, View.VISIBLE);
                }
            } else {
                CommonUtil.setVisibilityIfChanged(originalPriceView, View.GONE);
            }

        } else {
            Logger.debug(TAG, "payShow is null");
        }
    }


    /**
     * 展示视频需要支付的价格
     *
     * @param payVideo
     */
    private void showPayVideoData(PayInfo.PayVideo payVideo) {
        Logger.debug(TAG, "setPayVideoData " + payVideo);
        if (payVideo != null && payVideo.result != null) {
            qrCode = payVideo.result.qrcode;
            if (findViewById(R.id.txv_pay_dialog_show_price) != null) {
                TextView videoPriceText = (TextView) findViewById(R.id.txv_pay_dialog_show_price);
                int price = payVideo.result.vod_price;
                if ((payVideo.result.display_template == 3 || payVideo.result.display_template == 2) && payVideo.result.discount_vod_price != 0) {
                    price = payVideo.result.discount_vod_price;
                }
                videoPriceText.setText(formatPrice(price, "%.2f"));
                this.price = formatPrice(price, "%.2f");
            }

            //无折扣价时隐藏原价
            if (!(payVideo.result.display_template == 3 || payVideo.result.display_template == 2) || payVideo.result.discount_vod_price == 0 || payVideo.result.discount_vod_price == payVideo.result.vod_price) {
                CommonUtil.setVisibilityIfChanged(originalPriceView, View.GONE);
            } else if (originalPriceView != null) {
                StringBuffer originalPriceBuffer = new StringBuffer()
                        .append(formatPrice(payVideo.result.vod_price, "%.2f"))
                        .append(TvApplication.getStringById(R.string.pay_dialog_price_unit));
                SpannableString outputBuffer = new SpannableString(originalPriceBuffer);
                outputBuffer.setSpan(new StrikethroughSpan(), 0, outputBuffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置删除线
                outputBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0, outputBuffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//斜体
                originalPriceView.setText(outputBuffer);
                CommonUtil.setVisibilityIfChanged(originalPriceView, View.VISIBLE);
            }

        } else {
            Logger.debug(TAG, "payVideo is null");
        }
    }

    /**
     * 会员价格
     *
     * @param ispolling
     */
    private void loadPayVipInfo(boolean ispolling) {
        String url = ServerUrls.getVipPriceUrl();
        ApiRequest payInfoRequest = new ApiRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(TAG, "response=" + response);
                Logger.debug(TAG, "PayVipInfo onSuccess " + response.toString());
                PayInfo.PayVip payVip = JSON.parseObject(response.toString(), PayInfo.PayVip.class);
                showPayVipData(payVip);
                if (ispolling) {
                    startPaying();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "Error " + error.getMessage());
                Logger.debug(TAG, "PayVipInfo onFailed " + error);
            }
        });
        payInfoRequest.setCookie(TvApplication.cookie);
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(payInfoRequest);
    }

    /**
     * Fills the children of the price container by position from the results list. Children beyond
     * the list, or whose result entry is null, are hidden. Example: three child views and two
     * results leave the third GONE.
     */
    private void showPayVipData(PayInfo.PayVip payVip) {
        if (payVip != null && payVip.results != null) {
            if (findViewById(R.id.layout_pay_dialog_vip_price) != null) {
                RelativeLayout priceItemLayout = (RelativeLayout) findViewById(R.id.layout_pay_dialog_vip_price);
                final int priceItemCount = priceItemLayout.getChildCount();
                final int payVipResultCount = payVip.results.size();
                for (int i = 0; i < priceItemCount; i++) {
                    LinearLayout priceItemView = (LinearLayout) priceItemLayout.getChildAt(i);
                    if (payVipResultCount > i && payVip.results.get(i) != null) {
                        int saleOrPrice;
                        // A non-empty sale_price string, parsed as an integer, takes precedence
                        // over the numeric price: sale_price "1500" displays "15.00".
                        if (!TextUtils.isEmpty(payVip.results.get(i).sale_price)) {
                            saleOrPrice = Integer.parseInt(payVip.results.get(i).sale_price); //打折价
                        } else {
                            saleOrPrice = payVip.results.get(i).price;
                        }
                        if (findViewById(
                                R.id.txv_pay_dialog_vip_price_item_num) != null) {
                            TextView priceItemText = (TextView) priceItemView
                                    .findViewById(R.id.txv_pay_dialog_vip_price_item_num);
                            priceItemText.setText(formatPrice(saleOrPrice, "%.2f"));
                            this.price = formatPrice(saleOrPrice, "%.2f");
                        }
                        if (findViewById(
                                R.id.txv_pay_dialog_vip_price_item_periods) != null) {
                            TextView priceItemPeriodText = (TextView) priceItemView
                                    .findViewById(
                                            R.id.txv_pay_dialog_vip_price_item_periods);
                            // Period text is the periods value followed by the per-month string
                            // resource.
                            priceItemPeriodText.setText(payVip.results.get(i).periods
                                    + TvApplication.getStringById(
                                    R.string.pay_dialog_per_month));
                        }
                    } else {
                        priceItemView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            Logger.debug(TAG, "setPayVipData payVip is null!");
        }
    }

    //加载二维码
    private void loadQRCode() {
        if (payMode == 515 && PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.qrcodeid_link != null) {
            showQRCode(PayInfo.payVideoInfo.result.qrcodeid_link);
        } else {
            String url = ServerUrls.getQrCodePayUrl(getShowKey(), getPayType());
            Logger.debug(TAG, "loadQRCode url=" + url);
            ApiRequest qrCodeRequest = new ApiRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(TAG, "response=" + response);
                            Logger.debug(TAG, "PayQRCodeInfo onSuccess " + response.toString());
                            PayInfo.PayQRCode qrCode = JSON
                                    .parseObject(response.toString(), PayInfo.PayQRCode.class);
                            Logger.debug(TAG, "requestQRCodeInfo qrCode=" + qrCode);
                            if (qrCode != null && !TextUtils.isEmpty(qrCode.qrcode_url)) {
                                showQRCode(qrCode.qrcode_url);
                            } else {
                                Logger.error(TAG, "qrCode.qrcode_url is empty!!!");
                            }
                            if (qrCode != null && qrCode.qrcode != null) {
                                PayDialog.this.qrCode = qrCode.qrcode;
                                pollVerify();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(TAG, "Error " + error.getMessage());
                    Logger.debug(TAG, "PayQRCodeInfo onFailed " + error);
                }
            });
            qrCodeRequest.setCookie(TvApplication.cookie);
            RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(qrCodeRequest);
        }
    }

    //展示二维码
    private void showQRCode(String qrCodeUrl) {

        Context context = getContext();
        // Returns early for a finishing or destroyed host activity, because Glide refuses to start
        // a load for a destroyed activity.
        if(context!=null && context instanceof Activity ){
            final Activity activity = (Activity) context;
            if (activity!=null && (activity.isFinishing() || activity.isDestroyed()))
            return;

        }
        // Any failure while loading the image is only printed, so the dialog stays open without an
        // image.
        try {
            if (context != null && qrImage != null
                    && !TextUtils.isEmpty(qrCodeUrl)) {
                // Gives the code a white background behind the loaded image.
                qrImage.setBackgroundColor(Color.WHITE);
                Glide.with(context).load(qrCodeUrl).centerCrop().dontAnimate().into(qrImage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 二维码加载超时
     */
    private void startQrTimeout() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(PayDialogHandler.MSG_WHAT_QRCODE_TIMEOUT, qrTimeout * 1000L);
        }
    }

    /**
     * Removing all messages first also drops any queued QR timeout, poll retry or delayed result
     * close, so afterwards only this poll timeout is pending. In startPaying it runs after
     * startQrTimeout for logged-out users.
     */
    private void restartPollTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(PayDialogHandler.MSG_WHAT_POLL_TIMEOUT, pollTimeout * 1000L);
        }
    }

    private void startPaying() {
        // The session id is created before the socket connects because onOpen sends it and
        // showPaySuccess compares against it. Logged-in users only wait on the socket. Logged-out
        // users also get the poll timeout and an immediate verify poll, which is a no-op until
        // qrCode is known.
        loadQRCode();
        startQrTimeout();
        initSessionId();
        if (TvApplication.isLogined) {
            connectPayResultSocket();
        } else {
            restartPollTimeout();
            pollVerify();
            connectPayResultSocket();
        }

    }

    /**
     * Asks the verify endpoint whether the QR code was scanned for login. A token in the response
     * leads to verifyAndLogin. A network error reschedules this method 3000 ms later, and earlier
     * retries are removed first so only one is queued. A response without a token schedules
     * nothing from here.
     */
    private void pollVerify() {
        Logger.debug(TAG, "polling verify, qrCode:" + qrCode);
        if (qrCode != null) {
            String url = ServerUrls.getVerifyQrUrl(qrCode);
            pollRequest = new ApiRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(TAG, "polling verify response received");
                            try {
                                QRCodeVerify qrCodeVerify = JSON
                                        .parseObject(response.toString(), QRCodeVerify.class);
                                if (qrCodeVerify != null && qrCodeVerify.results != null
                                        && qrCodeVerify.results.token != null) {
                                    verifyAndLogin(qrCodeVerify.results.token);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(TAG, "excutePolling Error :" + error);
                    if (handler != null) {
                        handler.removeMessages(PayDialogHandler.MSG_WHAT_POLL_VERIFY);
                        handler.sendEmptyMessageDelayed(PayDialogHandler.MSG_WHAT_POLL_VERIFY,
                                3000);
                    }
                }
            });
            // Volley's DefaultRetryPolicy with a 3000 ms timeout, one retry and backoff multiplier
            // 1.0, so the second attempt also waits 3000 ms.
            pollRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
            RequestManager.getInstance(TvApplication.getInstance().getApplicationContext())
                    .getQueueHelper().addRequest(pollRequest);
        }
    }

    /**
     * Logs and skips null or empty tokens. Otherwise it logs in with the token and the app
     * signature, and reports the result through the callback given to setLoginCallback.
     */
    private void loginWithToken(String loginToken, String appSign) {
        if (loginToken == null) {
            Logger.debug(TAG, "login result is null!!");
        } else {
            if (!TextUtils.isEmpty(loginToken)) {
                LoginManager.getInstance().login(null, null, loginToken, null, true,
                        appSign, null, null, loginCallback);
            } else {
                Logger.error(TAG, "wsc4LoginResult token is empty!!");
            }
        }
    }

    //长链接，支付结果推送
    private void connectPayResultSocket() {
        Logger.debug(TAG, "wsc4PayResult()");
        if (wsClient == null) {
            wsClient = new WebSocketConnection();
        }
        if (wsClient.isConnected()) {
            Logger.debug(TAG, "wsc4PayResult() isConnected");
            wsClient.disconnect();
        }
        try {
            String url = ServerUrls.getPayResultWsUrl();
            Logger.debug(TAG, "wsc4PayResult() url=" + url);
            wsClient.connect(url, new WebSocket.ConnectionHandler() {
                @Override
                public void onTextMessage(String payload) {
                    Logger.error(TAG, "wsc4PayResult() onTextMessage " + payload);
                    PayInfo.PayResult payResult = JSON
                            .parseObject(payload, PayInfo.PayResult.class);
                    showPaySuccess(payResult);
                    notifyLogin();
                    if (wsClient != null) {
                        wsClient.disconnect();
                    }
                }

                @Override
                public void onRawTextMessage(byte[] payload) {
                    Logger.error(TAG, "wsc4PayResult() onRawTextMessage " + payload);
                }

                @Override
                public void onOpen() {
                    // Subscribes on open by sending a request built from the current sessionId, so
                    // pushes are tied to this payment attempt.
                    if (wsClient != null) {
                        String params = CommonUtil.buildMobilePayRequest(sessionId);
                        Logger.error(TAG, "wsc4PayResult() onOpen " + params);
                        wsClient.sendTextMessage(params);
                    } else {
                        Logger.error(TAG, "wsc4PayResult() onOpen wsCon4PayResult is null!!!");
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    Logger.error(TAG,
                            "wsc4PayResult() onClose code=" + code + " reason=" + reason);
                }

                @Override
                public void onBinaryMessage(byte[] payload) {
                    Logger.error(TAG, "wsc4PayResult() onBinaryMessage " + payload);
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
            wsClient.disconnect();
        }
    }

    /**
     * Acts only when the pushed session id is non-empty and equals the local one. The view is
     * switched and the 5000 ms close is scheduled before stats are collected.
     */
    private void showPaySuccess(PayInfo.PayResult payResult) {
        if (payResult == null) {
            Logger.debug(TAG, "showPaySuccess payResult is null!!");
            return;
        }
        Logger.debug(TAG, "showPaySuccess payResult.sessionid=" + payResult.sessionid + " local sessionID=" + sessionId);
        if (!TextUtils.isEmpty(payResult.sessionid) && payResult.sessionid.equals(sessionId)) {
            CommonUtil.setVisibilityIfChanged(infoLayout, View.GONE);
            CommonUtil.setVisibilityIfChanged(resultLayout, View.VISIBLE);
            setTextSafely(resultTipsView, getResultText());
            setTextSafely(expiryView, getExpiryDateText(payResult));
            if (handler != null) {
                handler.sendEmptyMessageDelayed(PayDialogHandler.MSG_WHAT_GONE_PAY_RESULT, 5 * 1000);
            }
            HashMap<String, String> hashMap = new HashMap<>();
            // Anything thrown while collecting stats, including a result without results, skips
            // both stat events. The result screen and the scheduled close stay in place.
            try {

                String pay_fee = payResult.results.pstype;
                // pstype "101" is reported as opening a membership and "1" as on-demand purchase;
                // any other value is reported as is.
                if ("101".equals(payResult.results.pstype)) {
                    pay_fee = "开通会员";
                } else if ("1".equals(payResult.results.pstype)) {
                    pay_fee = "点播";
                }
                if (payResult.results != null && !TextUtils.isEmpty(payResult.results.pstype)) {
                    hashMap.put("type", pay_fee);
                }
                if (payResult.results != null && !TextUtils.isEmpty(payResult.results.duration)) {
                    hashMap.put("time", payResult.results.duration);
                }
                if (!TextUtils.isEmpty(TvApplication.umengChannel)) {
                    hashMap.put("pid", TvApplication.umengChannel);
                }

                // Non-VIP payments take the name and channel from the player state. VIP payments
                // report a fixed personal-center name.
                if ((payMode & 0x100) != 256) {
                    //播放中的支付
                    PlayerMediaState mediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);
                    if (mediaState.getPlayMode() != null && !TextUtils.isEmpty(mediaState.getPlayMode().title)) {
                        hashMap.put("name", mediaState.getPlayMode().title);
                    }
                    if (mediaState.getPlayMode() != null && !TextUtils.isEmpty(mediaState.getCategory())) {
                        hashMap.put("channel", mediaState.getCategory());
                    }
                } else {
                    //个人中心的开通会员
                    hashMap.put("name", "个人中心");
                }
                hashMap.put("status", "1");
                if (!hashMap.isEmpty()) {
                    UmengStat.sendStatMap(getContext(), "fee_action", hashMap);
                }
                UtTracker.TrackParams header = toTrackEvent(hashMap);
                UtTracker.sendCustomEvent(getPageName4(), "buy_event", header);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "showPaySuccess sessionID is exceptional!!");
        }
    }

    /**
     * VIP mode always gives the VIP success text. Video mode gives it only when the cached
     * display_template is 1. Every other case gives the show success text.
     */
    protected int getResultText() {
        return (payMode & 0x100) == 256
                ? R.string.pay_dialog_result_success_vip
                : payMode == 515 && PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.display_template == 1 ?
                R.string.pay_dialog_result_success_vip :
                R.string.pay_dialog_result_success_show;
    }

    protected void dismissWithCallback() {
        // The dismiss listener is removed before dismissing so only onPaySuccess is reported for a
        // completed payment.
        setOnDismissListener(null);
        // dismiss() triggers onStop, which clears the handler and socket before the callback runs.
        dismiss();
        if (callback != null) {
            callback.onPaySuccess();
        } else {
            Logger.error(TAG, "please implement the IPayResultCallback!");
        }
    }


    // 重新登录以刷新用户状态
    private void notifyLogin() {

        LoginManager.getInstance().login(null, null, null, TvApplication.cookie, true,
                null, null, null, null);
    }

    /**
     * Ends a purchase made outside the QR flow: the user state is refreshed by logging in again,
     * and the dialog closes as for a completed payment.
     */
    protected void refreshState() {
        notifyLogin();
        dismissWithCallback();
    }


    /**
     * Drops messages left from an earlier showing, so a reused dialog does not fire stale
     * timeouts. The null check that follows always passes after the reset.
     */
    private void recreateHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handler == null) {
            handler = new PayDialogHandler(this);
        }
    }

    public void setCallback(PayResultCallback callback) {
        this.callback = callback;
    }

    public void setLoginCallback(LoginApi.LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Because startPaying regenerates it, a result pushed for an earlier attempt, before a
     * poll-timeout refresh, no longer matches.
     */
    private void initSessionId() {
        sessionId = CommonUtil.createSessionId();
        Logger.debug(TAG, "initSessionID " + sessionId);
    }

    /**
     * Pads time_end to 13 digits by multiplying by 10 per missing digit, which turns a 10-digit
     * seconds value into milliseconds by three multiplications. The padded value is written back
     * into payResult. The date is formatted as year, month and day with Chinese unit characters
     * after the expiry label; without results only the label is returned.
     */
    private String getExpiryDateText(PayInfo.PayResult payResult) {
        StringBuffer result = new StringBuffer();
        if (payResult != null && payResult.results != null) {
            int timeLength = String.valueOf(payResult.results.time_end).length();
            if (timeLength < 13) {
                for (int i = 0; i < (13 - timeLength); i++) {
                    payResult.results.time_end = payResult.results.time_end * 10;
                }
            }
            result.append(formatDate(payResult.results.time_end, "yyyy"))
                    .append("年")
                    .append(formatDate(payResult.results.time_end, "MM"))
                    .append("月")
                    .append(formatDate(payResult.results.time_end, "dd"))
                    .append("日");
        } else {
            Logger.error(TAG, "getPayResultExpiryDate payResult is null");
        }
        Logger.debug(TAG, "getPayResultExpiryDate date=" + result);
        return TvApplication.getStringById(R.string.pay_dialog_result_expiry_date) + result;
    }

    /**
     * SimpleDateFormat uses the device's default locale and time zone, and a new instance is made
     * per call.
     */
    private String formatDate(long date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Divides by 100 before formatting: 1990 with "%.2f" gives "19.90". String.format uses the
     * default locale, so the decimal separator can vary.
     */
    private String formatPrice(int price, String format) {
        Logger.debug(TAG, "formatPrice rawPrice=" + price);
        return String.format(format, price / 100.00f);
    }

    /**
     * Returns the cached pk_odshow only when bit 0x200 is set and show info is cached; otherwise
     * an empty string. Both 512 and 515 have that bit set.
     */
    private String getShowKey() {
        return (payMode & 0x200) == 512
                && PayInfo.payShowInfo != null && PayInfo.payShowInfo.results != null ?
                PayInfo.payShowInfo.results.pk_odshow : "";
    }

    //支付类型，1：剧集，101：VIP
    private int getPayType() {
        return (payMode & 0x100) == 256 ?
                101 : 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyDown keyCode=" + keyCode + " event=" + event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes delayed messages back to dialog methods on the handler's thread; each message value
     * maps to one action.
     */
    private static class PayDialogHandler extends WeakHandler<PayDialog> {

        //二维码超时
        public static final int MSG_WHAT_QRCODE_TIMEOUT = 2014;
        //消失结果
        public static final int MSG_WHAT_GONE_PAY_RESULT = 2015;
        //轮询重试
        public static final int MSG_WHAT_POLL_VERIFY = 2016;
        //6分钟超时，重新请求数据
        public static final int MSG_WHAT_POLL_TIMEOUT = 2017;

        public PayDialogHandler(PayDialog owner) {
            super(owner);
        }

        @Override
        public void handleMessage(PayDialog owner, Message msg) {
            switch (msg.what) {
                case MSG_WHAT_QRCODE_TIMEOUT: {
                    Logger.debug(TAG, "handleMessage MSG_WHAT_QRCODE_TIMEOUT");
                    // Only logged-in users are dismissed, with no success callback.
                    if (TvApplication.isLogined) {
                        owner.dismiss();
                    }
                    break;
                }
                case MSG_WHAT_GONE_PAY_RESULT: {
                    Logger.debug(TAG, "handleMessage MSG_WHAT_GONE_PAY_RESULT");
                    // Closes the result screen five seconds after a matched payment and reports
                    // onPaySuccess.
                    owner.dismissWithCallback();
                    break;
                }
                case MSG_WHAT_POLL_VERIFY: {
                    owner.pollVerify();
                    break;
                }

                // Refreshes price data and, on the VIP and video paths, restarts the QR flow with
                // a new session id.
                case MSG_WHAT_POLL_TIMEOUT: {
                    owner.loadPayInfo(true);
                    break;
                }
            }
        }

    }

    /**
     * 支付结果回调接口
     */
    public interface PayResultCallback {
        void onPayFailed(String result);

        void onPaySuccess();

        void onActivateVipCard();
    }

    /**
     * Special users log in without a signature. Everyone else computes the signature off the main
     * thread, then logs in from onPostExecute. A JAQException leaves the signature empty, and
     * login still proceeds.
     */
    private void verifyAndLogin(final String token) {
        if (AppSettings.isSpecialUser()) {
            loginWithToken(token, "");
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String appSign = "";
                    try {
                        appSign = verification.doJAQVerfificationSync(null, 12);
                        Logger.debug(TAG, "token obtained:" + !TextUtils.isEmpty(appSign));
                    } catch (JAQException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "jq exception:" + e.getMessage());
                    }
                    return appSign;
                }

                @Override
                protected void onPostExecute(String appSign) {
                    Logger.debug(TAG, "onPostExecute token obtained:" + !TextUtils.isEmpty(appSign));
                    loginWithToken(token, appSign);
                }
            }.execute();
        }

    }

    /**
     * Returns null for a null map. Otherwise it copies the stat map's fee, name, channel, type and
     * status entries into tracking fields; absent keys stay null.
     */
    public UtTracker.TrackParams toTrackEvent(Map<String, String> hashMap) {
        if (hashMap == null) {
            return null;
        }
        UtTracker.TrackParams header = new UtTracker.TrackParams();
        header.objectValue = hashMap.get("fee");//所花费的金额
        header.objectTitle = hashMap.get("name");//节目名称
        header.channelName = hashMap.get("channel");//频道名称
        header.objectType = hashMap.get("type"); //类型：开通会员或点播
        header.result = hashMap.get("status");     // 1,表示成功
        return header;
    }

    /**
     * Uses the BaseActivity page name when the context has one, else the activity's simple class
     * name, else null.
     */
    public String getPageName4() {
        String str = null;
        if (getContext() != null
                && getContext() instanceof BaseActivity) {
            str = ((BaseActivity) getContext()).getPageName();
        } else if (getContext() != null && getContext() instanceof Activity) {
            str = ((Activity) getContext()).getClass().getSimpleName();
        }
        return str;
    }

}
