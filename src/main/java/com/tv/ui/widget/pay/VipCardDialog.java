/*
 * Full-screen dialog where a logged-in user activates a VIP card by entering its password and a
 * captcha. Each show() resets the tip and fetches a new captcha, showing its base64 image and
 * keeping its sessionid in captcha. The confirm button validates both fields and, when the user is
 * logged in, POSTs the URL-encoded password and captcha text with the sessionid. The reply code
 * either switches to the result layout, marks one field with an error, or shows the server's text
 * under the button. After success the dialog closes itself 5 seconds later and notifies the
 * OnFinishedListener.
 */
package com.tv.ui.widget.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.R;
import com.tv.BaseActivity;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.data.VipCardActivateResult;
import com.tv.data.VipCardPwdCaptcha;
import com.tv.http.RequestManager;
import com.tv.service.login.LoginManager;
import com.tv.ui.widget.AutoScollEdittext;
import com.tv.util.CommonUtil;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;

import org.json.JSONObject;

/**
 * 使用会员卡
 */
public class VipCardDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {

    protected static final String TAG = VipCardDialog.class.getSimpleName();

    public final int dialogType = 1;
    private int source; //来源: 101 播放器；102 详情页；默认首页

    private LinearLayout infoLayout;
    private TextView titleText;
    private AutoScollEdittext passwordInput;
    private EditText passwordEdit;
    private AutoScollEdittext captchaInput;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private Button changeCaptchaButton;
    private Button ensureButton;
    private TextView ensureTip;
    private LinearLayout resultLayout;
    private TextView resultTips;
    private TextView resultExpiryDate;

    /**
     * Holds the latest captcha reply, whose results.sessionid goes into the activation. A failed
     * fetch sets it to null, and submitActivation then stops before sending.
     */
    private VipCardPwdCaptcha captcha;
    /**
     * Holds the last activation reply, read by handleActivateResult and buildExpiryText; it is
     * null after a request error.
     */
    private VipCardActivateResult activateResult;

    /**
     * Told by finishAfterDelay once the success screen closes. It is separate from Dialog's own
     * dismiss listener, which that method clears.
     */
    private OnFinishedListener dismissListener;

    /**
     * Created on the constructing thread, so the delayed close runs on that thread's looper.
     */
    private Handler handler = new Handler();

    public VipCardDialog(Context context) {
        super(context, R.style.YoukuTVDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_card_pwd_dialog);
        // Stretching the window to match its parent makes the dialog cover the whole screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // initViews must run first, because bindListeners and setupTitles use the views it looks
        // up.
        initViews();
        bindListeners();
        setupTitles();
    }

    @Override
    public void show() {
        super.show();
        // Calling refreshState after super.show() means every showing, not only the first, resets
        // the tip and fetches a fresh captcha.
        refreshState();
    }

    private void initViews() {
        infoLayout = (LinearLayout) findViewById(R.id.layout_info);
        titleText = (TextView) findViewById(R.id.txv_title);
        passwordInput = (AutoScollEdittext) findViewById(R.id.ase_edt_pwd);
        // The inner EditText of each AutoScollEdittext is kept for reading text, while the wrapper
        // receives error states and focus callbacks.
        passwordEdit = passwordInput.getEditText();
        captchaInput = (AutoScollEdittext) findViewById(R.id.ase_edt_captcha);
        captchaEdit = captchaInput.getEditText();
        captchaImage = (ImageView) findViewById(R.id.imv_captcha_img);
        changeCaptchaButton = (Button) findViewById(R.id.btn_change_captcha_img);
        ensureButton = (Button) findViewById(R.id.btn_ensure);
        ensureTip = (TextView) findViewById(R.id.txv_tip_btn_ensure);
        resultLayout = (LinearLayout) findViewById(R.id.layout_result);
        resultTips = (TextView) findViewById(R.id.txv_pay_dialog_result_tips);
        resultExpiryDate = (TextView) findViewById(R.id.txv_pay_dialog_result_expiry_date);

    }

    private void bindListeners() {
        changeCaptchaButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        // Leaving a field checks it at once, so an empty field is marked before confirm is
        // pressed.
        passwordInput.setmFocusChangeListener(new AutoScollEdittext.FocusChangeCallback() {
            @Override
            public void notifyFocusChanged(boolean focus) {
                if (!focus) {
                    validatePassword();
                }
            }
        });
        captchaInput.setmFocusChangeListener(new AutoScollEdittext.FocusChangeCallback() {
            @Override
            public void notifyFocusChanged(boolean focus) {
                if (!focus) {
                    validateCaptcha();
                }
            }
        });
        ensureButton.setOnFocusChangeListener(this);
    }

    private void setupTitles() {
        int titleId = R.string.vip_card_pwd_dialog_title;
        setTextResource(titleText, titleId);

        //Source: 101：player; 102:detail ; 默认：首页
        int resultTipId = R.string.vip_card_pwd_dialog_result_success_vip;
        // Source 101 and 102 choose place-specific success texts. Any other value, including the
        // default 0, keeps the generic one.
        switch (source) {
            case 101:
                resultTipId = R.string.vip_card_pwd_dialog_result_success_vip_in_player;
                break;
            case 102:
                resultTipId = R.string.vip_card_pwd_dialog_result_success_vip_in_detail_page;
                break;
        }
        setTextResource(resultTips, resultTipId);
    }

    protected void setTextResource(TextView tv, int resId) {
        if (tv != null) {
            tv.setText(resId);
        }
    }

    private void refreshState() {
        clearPasswordError();
        clearCaptchaError();
        // When logged out the login tip stays visible, since onFocusChange hides it only for
        // logged-in users.
        if (!TvApplication.isLogined) {
            showTip(TvApplication.getStringById(R.string.vip_card_pwd_dialog_tip_please_login_first));
        } else {
            hideEnsureTip();
        }
        // A new captcha is requested on every refresh, and its sessionid replaces the previous one
        // when it arrives.
        fetchCaptcha();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == changeCaptchaButton) {
            fetchCaptcha();
        } else if (v == ensureButton) {
            //感知-确认按钮
            String pageName = null;
            if (getContext() != null && getContext() instanceof BaseActivity) {
                pageName = ((BaseActivity) getContext()).getPageName();
            }
            // The click is tracked before validation, so failed attempts are counted too. The
            // label is the button text, an underscore and source.
            UtTracker.sendButtonEvent(pageName, ensureButton.getText().toString() + "_" + source, "0");

            // validateInputs returns true when a field is wrong, so activation is sent only with
            // both fields filled and a logged-in user. When logged out, the click does nothing
            // more.
            if (!validateInputs()) {
                Logger.d(TAG, "onClick isLogined=" + TvApplication.isLogined);
                if (TvApplication.isLogined) {
                    submitActivation();
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocused) {
        if (v == null) {
            return;
        }
        // Moving focus off confirm hides the tip only for logged-in users, so the login prompt
        // stays otherwise.
        if (!hasFocused && v == ensureButton && TvApplication.isLogined) {
            hideEnsureTip();
        }
    }

    private boolean validateInputs() {
        // The || short-circuits: when the password is empty, the captcha is not checked, so its
        // error shows only on a later check.
        return validatePassword() || validateCaptcha();
    }

    private boolean validatePassword() {
        boolean hasError = false;
        // Returns true on error. Only an empty string fails, so a value of spaces passes.
        if (passwordEdit == null || TextUtils.isEmpty(passwordEdit.getText().toString())) {
            hasError = true;
        }
        if (hasError) {
            setPasswordError(TvApplication.getStringById(R.string.vip_card_pwd_dialog_tip_pwd_empty));
        } else {
            clearPasswordError();
        }
        return hasError;
    }

    private boolean validateCaptcha() {
        boolean hasError = false;
        if (captchaEdit == null || TextUtils.isEmpty(captchaEdit.getText().toString())) {
            hasError = true;
        }
        if (hasError) {
            setCaptchaError(TvApplication.getStringById(R.string.vip_card_pwd_dialog_tip_captcha_empty));
        } else {
            clearCaptchaError();
        }
        return hasError;
    }

    private void fetchCaptcha() {
        String url = ServerUrls.getCaptchaUrl();
        Logger.d(TAG, "fetchCaptcha url=" + url);
        // A null response leaves the previous captcha in place; a parsed one is shown at once.
        ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d(TAG, "response=" + response);
                if (response != null) {
                    Logger.d(TAG, "onSuccess " + response.toString());
                    captcha = com.alibaba.fastjson.JSON.parseObject(response.toString(), VipCardPwdCaptcha.class);

                    showCaptcha();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error " + error.getMessage());
                Logger.d(TAG, "onFailed " + error);
                // Dropping the captcha here means a later submit finds no sessionid and sends
                // nothing.
                captcha = null;
            }
        });
        request.setCookie(TvApplication.cookie);
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
    }

    private void showCaptcha() {
        if (captcha != null && captcha.results != null && captchaImage != null) {
            // img_base64 is decoded from base64 into bytes and then into a Bitmap. If
            // BitmapFactory cannot decode them it returns null, and the image view is cleared.
            byte[] decodedString = Base64.decode(captcha.results.img_base64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            captchaImage.setImageBitmap(decodedByte);
        }
    }

    private void submitActivation() {
        String pwd = passwordEdit.getText().toString();
        String sessId = "";
        String captchaStr = captchaEdit.getText().toString();
        if (captcha != null && captcha.results != null) {
            sessId = captcha.results.sessionid;
        }
        // Stops quietly when any value is empty. sessId is empty when no captcha has arrived, even
        // though both fields passed validation.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(sessId) || TextUtils.isEmpty(captchaStr)) {
            Logger.d(TAG, "goPay empty params !!");
            return;
        }

        // The password and captcha text are URL-encoded for the query, and the sessionid is
        // inserted as received.
        String url = ServerUrls.getVipCardActivateUrl(CommonUtil.urlEncode(pwd), sessId, CommonUtil.urlEncode(captchaStr));
        Logger.d(TAG, "goPay");
        ApiRequest request = new ApiRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d(TAG, "response=" + response);
                if (response != null) {
                    Logger.d(TAG, "onSuccess " + response.toString());

                    activateResult = com.alibaba.fastjson.JSON.parseObject(response.toString(), VipCardActivateResult.class);
                    handleActivateResult();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error " + error.getMessage());
                Logger.d(TAG, "onFailed " + error);
                activateResult = null;
            }
        });
        request.setCookie(TvApplication.cookie);
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
    }

    private void handleActivateResult() {
        if (activateResult != null) {
            String tip = activateResult.desc;
            // Code 1 shows success; -105, -106 and -107 mark the captcha field and -339 the
            // password field. Any other code shows desc as the tip under confirm.
            switch (activateResult.code) {
                case 1:
                    showSuccess();
                    break;
                case -106:
                case -105:
                case -107:
                    setCaptchaError(tip);
                    break;
                case -339:
                    setPasswordError(tip);
                    break;
                default:
                    showTip(tip);
                    break;
            }
        }
    }

    private void showSuccess() {
        // The result panel appears and the form becomes INVISIBLE, keeping its space.
        if (infoLayout != null && resultLayout != null) {
            CommonUtil.setVisibilityIfChanged(resultLayout, View.VISIBLE);
            CommonUtil.setVisibilityIfChanged(infoLayout, View.INVISIBLE);

            if (resultExpiryDate != null) {
                resultExpiryDate.setText(buildExpiryText());
            }
        }

        if (handler != null) {
            // finishAfterDelay closes the dialog 5000 ms later, while the user-info refresh below
            // starts right away.
            handler.postDelayed(new Runnable() {
                public void run() {
                    finishAfterDelay();
                }
            }, 5000);
        }
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // Calls LoginManager.login with the stored cookie and true, with all other arguments null.
        LoginManager.getInstance().login(null, null, null, TvApplication.cookie, true, null, null, null, null);
    }

    private String buildExpiryText() {
        StringBuffer date = new StringBuffer();
        if (activateResult != null) {
            // time_end is formatted three times, for year, month and day, and each part is
            // followed by its unit character. With no result, only the prefix string is returned.
            date.append(CommonUtil.formatTime(activateResult.time_end, "yyyy")).append("年");
            date.append(CommonUtil.formatTime(activateResult.time_end, "MM")).append("月");
            date.append(CommonUtil.formatTime(activateResult.time_end, "dd")).append("日");
        } else {
            Logger.e(TAG, "getExpiryDate result is null");
        }

        Logger.d(TAG, "getExpiryDate date=" + date);
        return TvApplication.getStringById(R.string.pay_dialog_result_expiry_date) + date;
    }

    private void finishAfterDelay() {
        // Removing Dialog's dismiss listener before dismiss keeps it from firing, and onFinished
        // is then called directly.
        setOnDismissListener(null);
        this.dismiss();
        if (null != dismissListener) {
            dismissListener.onFinished();
        }
    }

    private void setPasswordError(String tip) {
        if (passwordInput != null) {
            passwordInput.setErrorState(tip);
        }
    }

    private void clearPasswordError() {
    }

    private void setCaptchaError(String tip) {
        if (captchaInput != null) {
            captchaInput.setErrorState(tip);
        }
    }

    private void clearCaptchaError() {
    }

    private void showTip(String tip) {
        if (ensureTip != null) {
            ensureTip.setText(tip);
            ensureTip.setVisibility(View.VISIBLE);
        }
    }

    private void hideEnsureTip() {
        // INVISIBLE, unlike GONE, keeps the tip's space below confirm reserved for later showTip
        // calls.
        CommonUtil.setVisibilityIfChanged(ensureTip, View.INVISIBLE);
    }

    /**
     * Must be set before the first show(). onCreate reads source once through setupTitles, so
     * later changes do not update the success text.
     */
    public void setSource(int source) {
        this.source = source;
    }

    public void setDismissListener(OnFinishedListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Run after the success screen has closed the dialog.
     */
    public interface OnFinishedListener {
        void onFinished();
    }

}
