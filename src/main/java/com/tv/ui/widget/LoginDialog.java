/*
 * Runs a full-screen login that offers both typed credentials, with an image captcha when the
 * server asks for one, and a QR code whose verify URL is polled for a token. show() builds a
 * RefreshHandler and calls restartPolling, which fetches a new QR code and schedules a full
 * refresh after six minutes. Each fetched code starts polling, and empty or failed polls re-post a
 * verify message three seconds later. Both routes end in login, which gets a security token off
 * the main thread and calls LoginManager with this dialog as callback. onStop drops the handler,
 * which stops further refreshes and polls.
 */
package com.tv.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.R;
import com.tv.BaseActivity;
import com.tv.BaseApplication;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.data.LoginCaptcha;
import com.tv.database.Favorite;
import com.tv.database.FavoriteList;
import com.tv.fetcher.PlayHistoryFetcher;
import com.tv.http.RequestManager;
import com.tv.service.ConcernService;
import com.tv.service.FavoriteService;
import com.tv.service.PlayHistoryService;
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginError;
import com.tv.service.login.LoginManager;
import com.tv.ui.widget.psddialog.RouteDialog;
import com.tv.util.ChildLockAdmin;
import com.tv.util.UtTracker;
import com.tv.vo.LoginResult;
import com.tv.vo.QRCode;
import com.youku.tv.player.ui.viewsupport.LoadingView;
import com.tv.vo.QRCodeVerify;
import com.youku.util.log.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * Login dialog which appears in the application.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoginDialog extends RouteDialog implements View.OnClickListener, LoginApi.LoginCallback {
    protected static final String TAG = LoginDialog.class.getSimpleName();

    /**
     * Message codes for RefreshHandler: a refresh message refetches the QR code and then falls
     * through to a verify poll, while a verify message only polls.
     */
    private static final int MESSAGE_WHAT_REFRESH_QRCODE = 1;
    private static final int MESSAGE_WHAT_POLLING_VERIFY = 2;
    /**
     * Lifetime of one QR code before a forced refresh: 6 * 60 = 360 seconds, posted by
     * scheduleRefresh as 360 * 1000 = 360000 ms.
     */
    private final int timeoutSeconds = 6 * 60;// 6分钟
    private final int maxRetries = 3;

    private TextView qrTitle;
    private ImageView qrImage;
    private TextView errorText;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private AutoScollEdittext userNameInput;
    private AutoScollEdittext passwordInput;
    private Button loginButton;
    private Button registerButton;

    /**
     * Recreated in show() and set to null in onStop(). The poll callbacks test it for null, so
     * once the dialog stops they no longer reschedule.
     */
    private RefreshHandler refreshHandler;

    private LoadingView loadingView;
    private View loadingLayout;
    /**
     * The verify request in flight, kept so restartPolling can cancel it before a new QR code
     * replaces qrCode.
     */
    private ApiRequest pollingRequest;
    /**
     * Code from the last QR response. startPollingVerify builds its verify URL from it and returns
     * early while it is null.
     */
    private String qrCode;

    private LinearLayout captchaLayout;
    private ImageView captchaImage;
    private AutoScollEdittext captchaEdit;
    private Button changeCaptchaButton;
    /**
     * Current captcha key and image data, filled by onResult or refreshCaptcha and read by
     * loginWithCaptcha and showCaptcha.
     */
    private LoginCaptcha captcha;

    private LoginResultListener resultListener;
    private LoginButtonListener buttonListener;
    private LoginActionListener loginListener;

    private ConcernService concernsService;
    private FavoriteService favoriteService;
    private PlayHistoryFetcher playHistoryFetcher;

    /**
     * Created in onCreate from the application context and used only by the background step of
     * login.
     */
    private SecurityVerification jaqVerification = null;
    private Context context;

    /**
     * Notified when the user presses back (cancel), or when a login click passes validation and
     * the login is about to start.
     */
    public interface LoginButtonListener {
        void onCancelButtonClick();

        void onLoginButtonClick();
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme, null);
        jaqVerification = null;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_qrcode);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initViews must run after setContentView, because it looks up every widget by id in that
        // layout.
        initViews();
        jaqVerification = new SecurityVerification(getContext()
                .getApplicationContext());
    }

    /**
     * Any old handler is cleared first, so stale refresh or poll messages from an earlier showing
     * cannot fire. Polling starts before super.show(), and the QR image stays blank white until
     * the new one loads.
     */
    @Override
    public void show() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        refreshHandler = new RefreshHandler(this);

        restartPolling();

        super.show();

        //显示二维码时背景用白色
        if (qrImage != null) {
            qrImage.setImageResource(R.color.white);
        }
        if (userNameEditText != null) {
            userNameEditText.requestFocus();
        }
    }

    /**
     * Cancels the outstanding verify request, re-arms the six-minute refresh, then fetches a new
     * QR code whose response starts polling again. It is called from show(), from onError and from
     * the refresh message.
     */
    private void restartPolling() {
        if (pollingRequest != null) {
            pollingRequest.cancel();
            pollingRequest = null;
        }
        scheduleRefresh();
        fetchQrCode();
    }

    private void scheduleRefresh() {
        if (refreshHandler != null) {
            // removeCallbacksAndMessages clears pending verify polls as well as the old refresh,
            // so only the new QR code's polling survives.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_QRCODE, timeoutSeconds * 1000);
        }
    }

    public void setResultListener(LoginResultListener listener) {
        this.resultListener = listener;
    }

    public void setButtonListener(LoginButtonListener listener) {
        this.buttonListener = listener;
    }

    public void setLoginListener(LoginActionListener listener) {
        this.loginListener = listener;
    }

    private void initViews() {
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.login_loading_layout);
        loadingView = (LoadingView) findViewById(R.id.login_loading);
        loadingView.setAnimationResource(R.drawable.ic_login_loading);
        userNameInput = (AutoScollEdittext) findViewById(R.id.autoscoll_etUserName);
        userNameEditText = userNameInput.getEditText();
        passwordInput = (AutoScollEdittext) findViewById(R.id.autoscoll_etPwd);
        passwordEditText = passwordInput.getEditText();
        // On ENTER or DPAD_CENTER the user name field takes focus and opens the soft keyboard.
        // Returning false still lets the key reach the default handling.
        userNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }
                return false;
            }
        });
        errorText = (TextView) findViewById(R.id.tv_login_error);
        errorText.setVisibility(View.INVISIBLE);
        qrImage = (ImageView) findViewById(R.id.ivQRCode);
        qrTitle = (TextView) findViewById(R.id.txtQrTitle);

        captchaLayout = (LinearLayout) findViewById(R.id.ll_login_dialog_captcha);
        changeCaptchaButton = (Button) findViewById(R.id.login_btn_change_captcha_img);
        changeCaptchaButton.setOnClickListener(this);
        captchaImage = (ImageView) findViewById(R.id.login_imv_captcha_img);
        captchaEdit = (AutoScollEdittext) findViewById(R.id.login_ase_edt_captcha);
    }

    /**
     * Swaps the login button for the loading layout. hideLoading reverses this, and onSuccess,
     * onError and onResult each call it.
     */
    private void showLoading() {
        if (loginButton != null) {
            loginButton.setVisibility(View.GONE);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loginButton != null) {
            loginButton.setVisibility(View.VISIBLE);
        }
        loadingLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns true when there is an error, not when the input is valid. An empty user name is
     * reported first, and the password is checked only if the user name is present. onClick logs
     * in only on false.
     */
    private boolean validateInput() {
        boolean hasError = false;
        if (TextUtils.isEmpty(userNameEditText.getText().toString())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_empty_username);
            hasError = true;
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_empty_pwd);
            hasError = true;
        }
        return hasError;
    }

    /**
     * Back notifies the button listener and, when callback is set, finishes with the quit step. In
     * both cases the key is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (buttonListener != null) {
                buttonListener.onCancelButtonClick();
            }
            if (callback != null) {
                finishWithResult(StepType.quit);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order matters here: loading is hidden and user data is requested before the dialog closes.
     * With a callback the admin uid is saved and the success step is finished; otherwise the
     * dialog is dismissed.
     */
    @Override
    public void onSuccess() {
        hideLoading();

        loadUserData();
        if (callback != null) {
            ChildLockAdmin.saveAdminUid(TvApplication.uid);
            finishWithResult(StepType.success);
        } else {
            dismiss();
        }

        // A merge prompt, built with keepLocalData true, appears when isExistUserData returns
        // true. Its confirm and cancel map to onAccepted and onRejected, while onSkip, which
        // MergeDataDialog calls first on either button, does nothing here. Without such data
        // onDeferred is sent at once. Exceptions in this block are printed and do not stop
        // resultListener.onSuccess.
        try {
            String userName = TvApplication.userName;
            if (TvApplication.isExistUserData("")) {
                MergeDataDialog mergeDataDialog = new MergeDataDialog(context, true, R.style.BottomDialog, userName);
                mergeDataDialog.setListener(new MergeDataDialog.MergeResultListener() {
                    @Override
                    public void onConfirm() {
                        if (loginListener != null) {
                            loginListener.onAccepted();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (loginListener != null) {
                            loginListener.onRejected();
                        }
                    }

                    @Override
                    public void onSkip() {

                    }
                });
                mergeDataDialog.show();
            } else {
                if (loginListener != null) {
                    loginListener.onDeferred();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultListener != null) {
            resultListener.onSuccess();
        }
    }

    /**
     * Shows the error text. resultListener.onFailed fires only when the error code equals the
     * no-network string resource id, and code 512 also fetches a new captcha. Polling always
     * restarts afterwards, so the QR route keeps working after a failed typed login.
     */
    @Override
    public void onError(LoginError error) {
        hideLoading();
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error.getMessage());
        if (error.getCode() == R.string.dialog_msg_no_network
                && resultListener != null) {
            resultListener.onFailed();
        }

        if (error.getCode() == 512) {
            refreshCaptcha();
        }
        // restart polling after user login failed.
        restartPolling();
    }

    /**
     * Called when the server demands a captcha. Only when both captchaData and captchaKey are
     * present does it build a new LoginCaptcha from them, show the hint and display the image;
     * otherwise it just hides loading.
     */
    @Override
    public void onResult(LoginResult result) {
        Logger.debug(TAG, "onFailedWhithCaptchaCode");
        hideLoading();
        if (result != null && result.results != null && result.results.captchaData != null
                && result.results.captchaKey != null) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.btn_login_error_need_captcha);
            captcha = new LoginCaptcha();
            captcha.newResult();
            captcha.results.captchaData = result.results.captchaData;
            captcha.results.captchaKey = result.results.captchaKey;
            showCaptcha();
        }

    }

    @Override
    public void onClick(View v) {
        String pageName = null;
        // Hidden first, so a stale message clears on any click.
        errorText.setVisibility(View.INVISIBLE);
        if (v.getId() == R.id.btnLogin) {
            // Login proceeds only when validateInput finds no empty field. The button listener
            // hears of it before login starts, then a button event is tracked with the page name
            // when the context is a BaseActivity.
            if (!validateInput()) {
                if (buttonListener != null) {
                    buttonListener.onLoginButtonClick();
                }
                login(false, null);
                if (this.context != null && this.context instanceof BaseActivity) {
                    pageName = ((BaseActivity) this.context).getPageName();
                }
                if (loginButton != null) {
                    UtTracker.sendButtonEvent(pageName, loginButton.getText().toString(), "0");

                }

            }
        } else if (v.getId() == R.id.btn_register) {
            // With a callback the route moves to its next step. Otherwise a RegisterDialog takes
            // over the three listeners and this dialog is dismissed, which runs onStop and stops
            // polling.
            if (callback != null) {
                finishWithResult(StepType.goNext);
            } else {
                RegisterDialog dialog = new RegisterDialog(context, R.style.YoukuTVDialogWithAnim);
                dialog.setStepListener(loginListener);
                dialog.setSuccessListener(resultListener);
                dialog.setCallback(buttonListener);
                dialog.show();
                LoginDialog.this.dismiss();
                if (this.context != null && this.context instanceof BaseActivity) {
                    pageName = ((BaseActivity) this.context).getPageName();
                }
                if (registerButton != null) {
                    UtTracker.sendButtonEvent(pageName, registerButton.getText().toString(), "1");
                }
            }
        } else if (v.getId() == R.id.login_btn_change_captcha_img) {
            refreshCaptcha();
        }
    }

    /**
     * Typed-credentials login: the user name and password are trimmed. The captcha key and code
     * are sent only when a captcha with a key is held and the entry field exists; otherwise both
     * are null. The token is the security token from login, or empty for special users.
     */
    private void loginWithCaptcha(String token) {
        LoginApi loginApi = LoginManager.getInstance();
        String captchaKey = null;
        String captchaCode = null;
        if (captcha != null && captcha.results != null && captcha.results.captchaKey != null && captchaEdit != null) {
            captchaKey = captcha.results.captchaKey;
            captchaCode = captchaEdit.getEditText().getText().toString();
            Logger.debug(TAG, "captchaKey:" + captchaKey + "; captchaCode:" + captchaCode);
        }
        loginApi.login(userNameEditText.getText().toString().trim(),
                passwordEditText.getText().toString().trim(), null, null, true, token, captchaKey, captchaCode, this);

    }

    /**
     * Clears the captcha entry and hides its row, so the next showing starts without a captcha. It
     * also hides the error and drops the handler; show() creates a new one.
     */
    @Override
    protected void onStop() {
        if (captchaEdit != null) {
            captchaEdit.getEditText().setText("");
        }
        if (captchaLayout != null) {
            captchaLayout.setVisibility(View.GONE);
        }
        if (userNameInput != null && passwordInput != null) {
            passwordInput.resetStyle();
        }
        errorText.setVisibility(View.INVISIBLE);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        super.onStop();
    }

    /**
     * Requests a new QR code. A response with a code stores it and starts polling, and a non-empty
     * image URL is loaded. The title comes from the stored preference when one is set, else from
     * the response message. Failures are only logged, so a failed fetch waits for the six-minute
     * refresh.
     */
    private void fetchQrCode() {
        String url = ServerUrls.getQrLoginUrl();
        ApiRequest qrRequest = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "response=" + response);
                        try {
                            QRCode qrCodeResult = JSON.parseObject(response.toString(), QRCode.class);
                            if (qrCodeResult != null && qrCodeResult.qrcode != null) {
                                qrCode = qrCodeResult.qrcode;
                                startPollingVerify();
                            }
                            if (qrCodeResult != null && !TextUtils.isEmpty(qrCodeResult.qrcode_url)) {
                                loadQrCodeImage(qrCodeResult.qrcode_url);
                            } else {
                                Logger.error(TAG, "qrCode.qrcode_url is empty!!!");
                            }
                            String titleStr = BaseApplication.getPrefStringOrEmpty("title_login_dialog");
                            if (!TextUtils.isEmpty(titleStr)) {
                                qrTitle.setText(titleStr);
                            } else if (null != qrCodeResult && !TextUtils.isEmpty(qrCodeResult.qrcode_msg) && null != qrTitle) {
                                qrTitle.setText(qrCodeResult.qrcode_msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(TAG, "Error " + error.getMessage());
                    }
                }
        );
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(qrRequest);
    }

    /**
     * Paints a white background first, so the area is not blank while Glide loads the image. Glide
     * binds to the application context and shows the image center-cropped without animation.
     */
    private void loadQrCodeImage(String url) {
        Logger.debug(TAG, "loadQRCodeImage url=" + url);
        qrImage.setBackgroundColor(Color.WHITE);
        com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(url).centerCrop().dontAnimate().into(qrImage);
    }

    /**
     * Each poll is one GET for the current qrCode. A response with a token starts login. A
     * response without one, or an error, re-posts a verify message 3000 ms later, but only while
     * refreshHandler exists.
     */
    private void startPollingVerify() {
        Logger.debug(TAG, "polling verify, qrCode:" + qrCode);

        if (qrCode == null) {
            return;
        }
        String url = ServerUrls.getVerifyQrUrl(qrCode);
        pollingRequest = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "polling response received");
                        try {
                            QRCodeVerify qrCodeVerifyResult = JSON.parseObject(response.toString(), QRCodeVerify.class);
                            if (qrCodeVerifyResult != null && qrCodeVerifyResult.results != null && qrCodeVerifyResult.results.token != null) {
                                login(true, qrCodeVerifyResult.results.token);
                            } else if (refreshHandler != null) {
                                refreshHandler.removeMessages(MESSAGE_WHAT_POLLING_VERIFY);
                                refreshHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_POLLING_VERIFY, 3000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "excutePolling Error :" + error);
                if (refreshHandler != null) {
                    refreshHandler.removeMessages(MESSAGE_WHAT_POLLING_VERIFY);
                    refreshHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_POLLING_VERIFY, 3000);
                }
            }
        });

        // Volley policy: a 3000 ms timeout, one retry and a multiplier of 1.0, so up to two
        // attempts of 3000 ms each run before the error listener reschedules.
        pollingRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 1, 1.0f));
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(pollingRequest);
    }


    /**
     * Null and empty polling tokens both skip login, each with its own log line. Otherwise
     * LoginManager gets the polling token and the security token, with no user name, password or
     * captcha.
     */
    private void loginWithPollingToken(String pollingToken, String token) {
        if (pollingToken == null) {
            Logger.debug(TAG, "login token is null!!");
            return;
        }
        if (!TextUtils.isEmpty(pollingToken)) {
            LoginManager.getInstance().login(null, null, pollingToken, null, true, token, null,null,this);
        } else {
            Logger.error(TAG, "pollingLoginResult token is empty!!");
        }
    }

    /**
     * handleMessage receives the dialog as target. A refresh message runs restartPolling and then
     * also startPollingVerify, which uses qrCode as it stands at that moment, because the new QR
     * fetch answers later.
     */
    private static class RefreshHandler extends WeakHandler<LoginDialog> {
        public RefreshHandler(LoginDialog target) {
            super(target);
        }

        @Override
        public void handleMessage(LoginDialog target, Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_REFRESH_QRCODE:
                    Logger.debug(TAG, "refresh QR image...");
                    target.restartPolling();
                    // falls through: polling is started right after the refresh
                case MESSAGE_WHAT_POLLING_VERIFY:
                    target.startPollingVerify();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows loading, then obtains the security token. Special users skip verification and pass an
     * empty token straight away. Others fetch it in doInBackground, where a JAQException yields an
     * empty token, and onPostExecute continues on the main thread with the polling-token or
     * captcha login.
     */
    private void login(boolean pollingToken, String token) {
        this.showLoading();
        if (AppSettings.isSpecialUser()) {
            if (pollingToken) {
                loginWithPollingToken(token, "");
            } else {
                loginWithCaptcha("");
            }
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... c) {

                    String jsToken = "";
                    try {
                        jsToken = jaqVerification
                                .doJAQVerfificationSync(
                                        null,
                                        12);

                        Logger.debug(TAG, "jsToken empty:" + TextUtils.isEmpty(jsToken));
                    } catch (JAQException e) {
                        e.printStackTrace();

                        Logger.debug(TAG, "jq exception:" + e.getMessage());
                        jsToken = "";
                    }
                    return jsToken;
                }

                @Override
                protected void onPostExecute(String securityToken) {
                    Logger.debug(TAG, "onPostExecute token empty:" + TextUtils.isEmpty(securityToken));
                    if (pollingToken) {
                        loginWithPollingToken(token, securityToken);
                    } else {
                        loginWithCaptcha(securityToken);
                    }
                }
            }.execute();

        }
    }

    /**
     * Replaces captcha only when the response carries image data, then shows it. On a network
     * error captcha becomes null, so the next loginWithCaptcha sends no key or code.
     */
    private void refreshCaptcha() {
        String url = ServerUrls.getCaptchaRefreshUrl();
        Logger.debug(TAG, "refreshCaptchaImg url=" + url);
        ApiRequest qrRequest = new ApiRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "response=" + response);
                        Logger.debug(TAG, "register result : " + response.toString());
                        try {
                            LoginCaptcha enInfo = JSON.parseObject(response.toString(), LoginCaptcha.class);
                            if (enInfo != null && enInfo.results != null && enInfo.results.captchaData != null) {
                                captcha = enInfo;
                                showCaptcha();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                captcha = null;
            }
        }
        );
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(qrRequest);
    }

    /**
     * Shows the captcha row and decodes captchaData as default Base64 into a bitmap. BitmapFactory
     * gives null for bytes it cannot decode, which leaves the image empty.
     */
    private void showCaptcha() {
        if (captcha != null && captcha.results != null && captchaImage != null) {
            captchaLayout.setVisibility(View.VISIBLE);
            if (captchaEdit != null) {

            }
            byte[] img = Base64.decode(captcha.results.captchaData, 0);
            Bitmap b = BitmapFactory.decodeByteArray(img, 0, img.length);
            captchaImage.setImageBitmap(b);
        }
    }

    /**
     * Runs only when TvApplication.appContext is set, and creates the services once and keeps
     * them. It calls loadConcerns and loadFavorites with arguments 1 and 50, and fetchHistory with
     * 1. Loaded results are only logged and errors are ignored.
     */
    private void loadUserData() {
        if (TvApplication.appContext != null) {
            if (concernsService == null) {
                concernsService = new ConcernService(TvApplication.appContext);
            }
            if (favoriteService == null) {
                favoriteService = new FavoriteService(TvApplication.appContext);
            }
            if (playHistoryFetcher == null) {
                playHistoryFetcher = new PlayHistoryFetcher(new PlayHistoryService(TvApplication.appContext));
            }
            concernsService.loadConcerns(1, 50, new ConcernService.ConcernListener() {
                @Override
                public void onLoaded(FavoriteList favoriteList, List<Favorite> details) {
                    if (details != null) {
                        Logger.debug(TAG, "===getUserConcerns sucess, details.size:" + details.size());
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
            favoriteService.loadFavorites(1, 50, new FavoriteService.FavoriteListener() {
                @Override
                public void onLoaded(FavoriteList favoriteList, List<Favorite> details) {
                    if (details != null) {
                        Logger.debug(TAG, "===getUserFavorite sucess, details.size:" + details.size());
                    }

                }

                @Override
                public void onError() {

                }
            });
            playHistoryFetcher.fetchHistory(1, TvApplication.appContext);
        }
    }
}
