/*
 * Shows a full-screen dialog where a user registers with a phone number, a verification code
 * requested from the server and a password, and is then logged in automatically. Clicks go through
 * validation into register(), which either skips or runs security verification in the background
 * and then posts the registration with Volley. A success reply posts handler message 100, which
 * re-enters register() in login mode and calls LoginManager with this dialog as the LoginCallback.
 * The registering flag blocks repeat submissions until a result clears it, the captcha field holds
 * the captcha the server last sent, and the handler drives the countdown on the get-code button.
 * The back key either finishes the route or reopens a LoginDialog with the same listeners.
 */
package com.tv.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tv.R;
import com.tv.BaseActivity;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.data.LoginCaptcha;
import com.tv.data.RegisterResult;
import com.tv.http.RequestManager;
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginError;
import com.tv.service.login.LoginManager;
import com.tv.ui.widget.psddialog.RouteDialog;
import com.tv.util.ChildLockAdmin;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.tv.vo.LoginResult;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click, focus and login callback, so every user action and login result passes
 * through the methods below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RegisterDialog extends RouteDialog implements
		OnClickListener, OnFocusChangeListener, LoginApi.LoginCallback {

	protected static final String TAG = RegisterDialog.class.getSimpleName();

	/**
	 * Kept for getString, system services and the LoginDialog built on back; onClick also checks
	 * whether it is a BaseActivity.
	 */
	private Context context;

	private EditText phoneEdit;
	private AutoScollEdittext phoneInput;

	private EditText codeEdit;
	private AutoScollEdittext codeInput;

	private EditText passwordEdit;
	private AutoScollEdittext passwordInput;

	private Button getCodeButton;
	private Button registerButton;

	private TextView messageText;

	/**
	 * Carries the countdown ticks (101, 102) and the post-registration login (100) to the main
	 * thread.
	 */
	private RegisterHandler handler;

	/* 登录交互接口 */
	private LoginActionListener stepListener;

	/* 登录结果接口 */
	private LoginResultListener successListener;

	/* 登录按钮回调接口 */
	private LoginDialog.LoginButtonListener callback2;

	/**
	 * Created in onCreate and used only inside register()'s background task.
	 */
	private SecurityVerification securityVerification = null;

	/**
	 * Set in sendRegister and cleared by showMessage, loginAfterRegister, the 512 branch and
	 * onStop; while true, submitRegister ignores clicks.
	 */
	private boolean registering = false;
	
	/**
	 * 验证码
	 */
	private LinearLayout captchaLayout;// 验证码布局
	private ImageView captchaImage;// 验证码图片
	private AutoScollEdittext captchaInput;
	private Button changeCaptchaButton;// 点击获取验证码按钮
	/**
	 * Null until the server asks for a captcha; its captchaKey is then sent with the next register
	 * request.
	 */
	private LoginCaptcha captcha;

	public RegisterDialog(Context context, int theme) {
		super(context, theme, null);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_register);
		// Makes the dialog window fill the screen in both directions.
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		initViews();
		securityVerification = new SecurityVerification(getContext().getApplicationContext());
	}

	@Override
	public void show() {
		super.show();
		if (phoneEdit != null) {
			// super.show() runs onCreate on first display, so the field is bound here, and focus
			// returns to the phone number each time the dialog opens.
			phoneEdit.requestFocus();
		}
	}

	private void initViews() {
		// Created before any listener can post to it.
		handler = new RegisterHandler(this);

		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);

		codeInput = (AutoScollEdittext) findViewById(R.id.autoscoll_edt_identify_code);
		codeEdit = codeInput.getEditText();

		passwordInput = (AutoScollEdittext) findViewById(R.id.autoscoll_edt_user_password);
		passwordEdit = passwordInput.getEditText();
		
		getCodeButton = (Button) findViewById(R.id.btn_get_identify_code);
		getCodeButton.setOnClickListener(this);

		phoneInput = (AutoScollEdittext) findViewById(R.id.autoscoll_edt_user_tel);
		phoneEdit = phoneInput.getEditText();
		
		// 验证码
		captchaLayout = (LinearLayout) findViewById(R.id.ll_register_dialog_captcha);
		changeCaptchaButton = (Button) findViewById(R.id.register_btn_change_captcha_img);
		changeCaptchaButton.setOnClickListener(this);
		captchaImage = (ImageView) findViewById(R.id.register_imv_captcha_img);
		captchaInput = (AutoScollEdittext) findViewById(R.id.register_ase_edt_captcha);

		// 设置按键监听
		codeEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					v.requestFocus();
					((InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
				}
				return false;
			}
		});
		// Same keyboard behaviour for the phone field; the password field has no such listener.
		phoneEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					v.requestFocus();
					((InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
				}
				return false;
			}
		});

		messageText = (TextView) findViewById(R.id.tv_register_successed);
		
		// gotfocus is ignored, so both gaining and losing focus clear the status line.
		phoneInput.setmFocusChangeListener(new AutoScollEdittext.FocusChangeCallback() {
			@Override
			public void notifyFocusChanged(boolean gotfocus) {
				messageText.setText("");
			}
		});
		
		// Runs on any focus change of the password field, flagging an empty code field so the user
		// sees it before submitting.
		passwordInput.setmFocusChangeListener(new AutoScollEdittext.FocusChangeCallback() {
			@Override
			public void notifyFocusChanged(boolean gotfocus) {
				if (TextUtils.isEmpty(codeEdit.getText().toString())) {
					codeInput.setErrorState("请输入验证码");
				}
				messageText.setText("");
			}
		});
		
		// Flags an empty phone field when focus moves into or out of the code field.
		codeInput.setmFocusChangeListener(new AutoScollEdittext.FocusChangeCallback() {
			@Override
			public void notifyFocusChanged(boolean gotfocus) {
				if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
					phoneInput.setErrorState("请输入手机号");
				}
				messageText.setText("");
			}
		});

		registerButton.setOnFocusChangeListener(this);
		getCodeButton.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.btn_register) {
			// The tracking event below is sent on every click, even when validation fails or a
			// request is already pending.
			submitRegister();
			// 添加统计代码
			String pageName = null;
			// pageName stays null when the dialog was opened from a context that is not a
			// BaseActivity.
			if (context != null && context instanceof BaseActivity) {
				pageName = ((BaseActivity) context).getPageName();
			}
			if (registerButton != null) {
				UtTracker.sendButtonEvent(pageName, registerButton.getText().toString(), "0");
			}
		} else if (view.getId() == R.id.btn_get_identify_code) {
			requestIdentifyCode();
		} else if (view.getId() == R.id.register_btn_change_captcha_img) {// 刷新验证码
			refreshCaptcha();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// callback comes from RouteDialog; when set, the dialog is a route step and reports
			// quit. Otherwise a new LoginDialog gets the same three listeners so the login flow
			// keeps its callers, and this dialog is dismissed.
			if (callback != null) {
				finishWithResult(RouteDialog.StepType.quit);
			} else {
				LoginDialog loginDialog = new LoginDialog(context,
						R.style.YoukuTVDialogWithAnim);
				loginDialog.setLoginListener(stepListener);
				loginDialog.setResultListener(successListener);
				loginDialog.setButtonListener(callback2);
				loginDialog.show();
				dismiss();
			}
			break;
		}
		// The key still reaches the base class after either branch, so its own back handling also
		// runs.
		return super.onKeyDown(keyCode, event);
	}

	private void submitRegister() {
		// Checks run in order phone, code, password and stop at the first failure; the validators
		// set field errors themselves, but an empty code shows no message here.
		if (!registering) {
			String identifyCode = codeEdit.getText().toString();
			String tel = phoneEdit.getText().toString();
			if (isPhoneValid(phoneEdit.getText().toString())) {
				if (!TextUtils.isEmpty(identifyCode)) {
					String password = passwordEdit.getText().toString();
					if (isPasswordValid(password)) {
						// false selects the submit path of register(), which obtains a token
						// before sending.
						register(false, tel, identifyCode, password);
					}
				}
			}
		}
	}

	/**
	 * 验证密码的规则
	 */
	private boolean isPasswordValid(String password) {
		// Accepts 6 to 16 characters with no space and no multi-byte characters, e.g. "abc123"
		// passes, "abc" fails on length and "abc 123" fails on the space.
		boolean result = false;
		if (TextUtils.isEmpty(password)) {
			passwordInput.setErrorState("请输入密码");
		} else if (password.length() < 6) {
			passwordInput.setErrorState("密码长度不能小于6位");
		} else if (password.length() > 16) {
			passwordInput.setErrorState("密码长度不能大于16位");
		} else if (hasSpaces(password)) {
			passwordInput.setErrorState("密码不能包含空格");
		} else if (hasChineseChars(password)) {
			passwordInput.setErrorState("密码不能包含中文");
		} else {
			result = true;
		}
		return result;
	}

	private boolean hasChineseChars(String password) {
		try {
			// getBytes uses the default charset, UTF-8 on Android, where each non-ASCII char takes
			// two or more bytes: "ab中" gives 5 bytes against 3 chars and returns true, while a
			// pure ASCII string gives equal counts and returns false.
			int len1 = password.getBytes().length;
			int len2 = password.length();
			if (len1 == len2) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean hasSpaces(String password) {
		// Only the ASCII space is searched for; tabs and full-width spaces pass this check.
		int index = password.indexOf(" ");
		if (index != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证手机号码的规则
	 * 
	 * @param phoneNum 手机号码
	 * @return 是否有效
	 */
	private boolean isPhoneValid(String phoneNum) {
		// Empty input gets its own message before CommonUtil.isPhoneNumber judges the format.
		boolean result = false;
		if (TextUtils.isEmpty(phoneNum)) {
			phoneInput.setErrorState("请输入手机号");
		} else if (!CommonUtil.isPhoneNumber(phoneNum)) {
			phoneInput.setErrorState("请输入正确手机号");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Called with 90 after a code is sent: each call shows the remaining seconds and posts message
	 * 101 with arg1 = i one second later, whose handler calls back with i - 1. At 0 the label
	 * keeps only the already-sent text, and message 102 restores the original label one second
	 * later.
	 */
	private void startCountdown(int i) {
		if (i == 0) {
			getCodeButton.setText(context.getString(R.string.identify_code_already_send));
			// 倒计时结束，1s后恢复按钮文字
			Message message = Message.obtain();
			message.what = 102;
			handler.sendMessageDelayed(message, 1000);
		} else {
			getCodeButton.setText(context.getString(R.string.identify_code_already_send)
					+ "\n" + "（" + i + "s）");
			Message message = Message.obtain();
			message.arg1 = i;
			message.what = 101;
			handler.sendMessageDelayed(message, 1000);
		}
	}

	private void requestIdentifyCode() {
		// The button text doubles as the cooldown state: while it contains the already-sent
		// string, from a successful send until message 102, clicks only log.
		if (getCodeButton.getText().toString()
				.contains(context.getString(R.string.identify_code_already_send))) {
			Logger.d(TAG, "验证码已发送，稍后再试");
		} else {
			final String phoneNum = phoneEdit.getText().toString();
			if (isPhoneValid(phoneNum)) {
				if (!CommonUtil.isNetworkAvailable(context)) {
					phoneInput.setErrorState("网络异常，请检查您的网络。");
				} else {
					String indetifyCodeUrl = ServerUrls.getIdentifyCodeUrl();
					// The phone number travels in the POST body built by getIdentifyCodeParams,
					// not in the URL.
					String params = ServerUrls.getIdentifyCodeParams(phoneNum);
					ApiRequest request = new ApiRequest(Method.POST, indetifyCodeUrl,
							null, new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									Logger.d(TAG, "response=" + response);
									Logger.d(TAG, "getIndetifyCode result : " + response.toString());
									// fastjson maps the reply onto RegisterResult; a null result
									// gets a generic error on the phone field.
									RegisterResult result = JSON.parseObject(response.toString(), RegisterResult.class);
									if (result != null) {
										try {
											Logger.d(TAG, "status : " + result.status);
											Logger.d(TAG, "code : " + result.code);
											Logger.d(TAG, "desc : " + result.desc);
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Only the status "success" moves focus to the code field
										// and starts the 90-second countdown; any other status
										// shows the server's desc.
										if (result.status.equals("success")) {
											codeEdit.requestFocus();
											startCountdown(90);
										} else {
											phoneInput.setErrorState(result.desc);
										}
									} else {
										phoneInput.setErrorState("获取验证码出现异常");
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger.d(TAG, "onFailed : " + error);
									// Every network or HTTP failure shows the same phone-number
									// error text.
									phoneInput.setErrorState("电话号码错误");
								}
							});
					request.setBody(params);
					// The body is set before queuing, and the request goes onto the shared
					// RequestManager queue built from the application context.
					RequestManager.getInstance(
							TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
				}
			}
		}
	}

	/**
	 * 提交注册请求
	 * 
	 * @param tel 手机号码
	 * @param identifyCode 验证码
	 * @param password 密码
	 * @param createTime 请求时间（秒）
	 * @param token 安全校验token
	 */
	private void sendRegister(String tel, String identifyCode, String password, long createTime, String token) {
		// Without network the label is reset and registering stays false, so the user can retry at
		// once.
		if (!CommonUtil.isNetworkAvailable(context)) {
			messageText.setText("网络异常，请检查您的网络。");
			registerButton.setText(context.getString(R.string.register));
		} else {
			// Marked before queuing so a second click cannot send another request while this one
			// is pending.
			registering = true;
			registerButton.setText(context.getString(R.string.registering));
			messageText.setText("");
			
			String captchaKey = null;
			String captchaCode = null;
			// Captcha values are sent only after a captcha has been received; otherwise both stay
			// null for getRegisterUrl.
			if(captcha != null && captcha.results != null 
					&& captcha.results.captchaKey != null
					&& captchaInput != null){
				captchaKey = captcha.results.captchaKey;
				captchaCode = captchaInput.getEditText().getText().toString();
				Logger.d(TAG, "captchaKey:" + captchaKey + "; captchaCode:" + captchaCode);
			}

			String path = ServerUrls.getRegisterPostUrl();
			String params = ServerUrls.getRegisterUrl(tel, identifyCode, password,
					"" + createTime, token, captchaKey, captchaCode);
			ApiRequest request = new ApiRequest(Method.POST, path, null, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Logger.d(TAG, "response=" + response);
							Logger.d(TAG, "register result : " + response.toString());
							RegisterResult registerResult = JSON.parseObject(response.toString(), RegisterResult.class);
							if (registerResult != null) {
								// For 511 carrying captcha data and a key, a LoginCaptcha is built
								// from the reply, showMessage resets the button and flag, and the
								// image is shown so the next submit carries the key and the typed
								// code.
								if(registerResult.code == 511){
									if(registerResult != null 
											&& registerResult.results != null
											&& registerResult.results.captchaData != null
											&& registerResult.results.captchaKey != null){
										showMessage(context.getText(R.string.btn_login_error_need_captcha).toString());
										captcha = new LoginCaptcha();
										captcha.newResult();
										captcha.results.captchaData = registerResult.results.captchaData;
										captcha.results.captchaKey = registerResult.results.captchaKey;
										showCaptcha();
									}
								}else if(registerResult.code == 512){
									// Code 512 fetches a new captcha image and clears the
									// registering flag, so the user can submit again.
									registering = false;
									registerButton.setText(context.getString(R.string.register));
									refreshCaptcha();
								}else if (registerResult.status.equals("success")) {
									handler.sendEmptyMessage(100);
								} else {
									// Any other reply is tracked as a failure and shows the
									// server's desc, which also clears registering.
									trackRegister(false);
									showMessage(registerResult.desc);
								}
							} else {
								trackRegister(false);
								showMessage("注册过程异常，返回结果为空");
							}
						}
					}, 
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.e(TAG, "Error " + error.getMessage());
							Logger.d(TAG, "onFailed : " + error);
							// Volley failures end the attempt the same way as an empty reply.
							trackRegister(false);
							showMessage("注册过程异常，返回结果为空");
						}
					}
			);
			request.setBody(params);
			RequestManager.getInstance(
					TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
		}
	}

	/**
	 * 注册成功后登陆
	 */
	private void loginAfterRegister(String token) {
		// Clears the flag first; the button shows the logging-in text until onSuccess or onError.
		registering = false;
		registerButton.setText(context.getString(R.string.logining));
		messageText.setText("注册成功");
		// 需要用到token

		/*-----------------获取数据，准备登陆------------------*/
		String username = phoneEdit.getText().toString();
		// hasSpaces already rejected spaces, so trim only changes the password if it has other
		// leading or trailing whitespace or control characters.
		String password = passwordEdit.getText().toString().trim();
		LoginApi loginMgr = LoginManager.getInstance();
		// Logs in with the phone number as the username and the verification token; the result
		// comes back to onSuccess or onError.
		loginMgr.login(username, password, null, null, true, token, null, null, this);
	}

	/**
	 * Shared end of a failed or interrupted attempt: clears registering and restores the register
	 * label.
	 */
	public void showMessage(String message) {
		registering = false;
		registerButton.setText(context.getString(R.string.register));
		messageText.setText(message);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focus on the register button clears the status line; focus on the get-code button flags
		// an empty phone field.
		if (view.getId() == registerButton.getId()) {
			messageText.setText("");
		} else if (view.getId() == getCodeButton.getId()) {
			if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
				phoneInput.setErrorState("请输入手机号");
			}
		}
	}

	@Override
	protected void onStop() {
		// Pending countdown ticks are dropped, and the captcha is cleared so a later submit sends
		// no captcha key.
		handler.removeMessages(101);
		registering = false;
		captcha = null;
		super.onStop();
	}

	/**
	 * Static nested handler that is given the owning dialog in handleMessage and dispatches on
	 * msg.what.
	 */
	private static class RegisterHandler extends WeakHandler<RegisterDialog> {
		public RegisterHandler(RegisterDialog owner) {
			super(owner);
		}

		@Override
		public void handleMessage(RegisterDialog owner, Message msg) {
			switch (msg.what) {
			case 100:// 登陆
				// Success is tracked once here, before the login token is requested.
				owner.trackRegister(true);
				owner.register(true, null, null, null);
				break;
			case 101:
				Logger.d(TAG, "identify button will be inuse after " + msg.arg1 + " seconds");
				// Each tick schedules the next with one second less, down to 0.
				owner.startCountdown(msg.arg1 - 1);
				break;
			// 倒计时结束，恢复按钮文字
			case 102:
				owner.getCodeButton.setText(owner.context.getString(
						R.string.get_identify_code));
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 处理登陆成功，合并数据
	 */
	@Override
	public void onSuccess() {
		// In route mode the logged-in uid is saved with ChildLockAdmin and the step finishes as
		// success; otherwise the dialog is just dismissed.
		if (callback != null) {
			ChildLockAdmin.saveAdminUid(TvApplication.uid);
			finishWithResult(RouteDialog.StepType.success);
		} else {
			dismiss();
		}
		// When isExistUserData reports data, the MergeDataDialog choice goes to stepListener;
		// otherwise stepListener gets onDeferred at once.
		if (TvApplication.isExistUserData("")) {
			MergeDataDialog mergeDialog = new MergeDataDialog(context, true,
					R.layout.dialog_select, phoneEdit.getText().toString());
			mergeDialog.setListener(new MergeDataDialog.MergeResultListener() {
				@Override
				public void onConfirm() {
					if (stepListener != null) {
						stepListener.onAccepted();
					}
				}

				@Override
				public void onCancel() {
					if (stepListener != null) {
						stepListener.onRejected();
					}
				}

				@Override
				public void onSkip() {
				}
			}).show();
		} else {
			if (stepListener != null) {
				stepListener.onDeferred();
			}
		}
		// successListener is told right away, without waiting for the merge choice.
		if (successListener != null) {
			successListener.onSuccess();
		}
	}

	/*
	 * 处理登陆失败
	 */
	@Override
	public void onError(LoginError error) {
		// registering was already cleared in loginAfterRegister, so after this reset a new click
		// submits a fresh registration.
		registerButton.setText(context.getString(R.string.register));
		messageText.setText("遇到未知错误，登录失败！如需要，请返回登录窗口后重试。");

	}

	@Override
	public void onResult(LoginResult loginResult) {

	}

	public void setStepListener(LoginActionListener stepListener) {
		this.stepListener = stepListener;
	}

	public void setSuccessListener(LoginResultListener successListener) {
		this.successListener = successListener;
	}

	/**
	 * Stored in callback2, not RouteDialog's callback, so it only reaches the LoginDialog built on
	 * back and does not change the route-mode checks.
	 */
	public void setCallback(LoginDialog.LoginButtonListener callback) {
		this.callback2 = callback;
	}

	/**
	 * 注册
	 * 
	 * @param loginAfter 为true时直接登录，否则提交注册
	 * @param tel 手机号码
	 * @param identifyCode 验证码
	 * @param password 密码
	 */
	private void register(final boolean loginAfter, final String tel,
			final String identifyCode, final String password) {
		// Special users skip security verification and pass "" as the token.
		if(AppSettings.isSpecialUser()){
			if(loginAfter){
				loginAfterRegister("");
			}else{
				sendRegister(tel, identifyCode, password, System
						.currentTimeMillis() / 1000, "");
			}
		}else{
			// doJAQVerfificationSync blocks, so it runs in doInBackground, and onPostExecute
			// returns to the main thread before views change or requests are queued.
			AsyncTask task = new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					return verifyJaq((Void[])params);
				}
				@Override
				protected void onPostExecute(Object result) {
					handleToken((String) result);
				}
				protected String verifyJaq(Void... params) {
					String token = "";
					try {
						// A JAQException is logged and token stays "", so the request is still
						// sent.
						token = securityVerification.doJAQVerfificationSync(null, 12);
						Logger.d(TAG, "jsToken:" + token);
					} catch (JAQException ex) {
						ex.printStackTrace();
						Logger.d(TAG, "jq exception:" + ex.getMessage());
					}
					return token;
				}
				protected void handleToken(String token) {
					Logger.d(TAG, "onPostExecute token:" + token);
					if (loginAfter) {
						loginAfterRegister(token);
					} else {
						// createTime is taken after the token arrives, in whole seconds, e.g.
						// 1,700,000,000,123 ms becomes 1,700,000,000.
						long createTime = System.currentTimeMillis() / 1000;
						sendRegister(tel, identifyCode, password, createTime, token);
					}
				}
			};
			task.execute(new Void[0]);
		}
	}
	
	// 刷新验证码
	private void refreshCaptcha() {
		// The captcha is replaced only when the reply has image data; a failed request clears it,
		// so the next submit sends no captcha key.
		String url = ServerUrls.getCaptchaRefreshUrl();
		Logger.d(TAG, "refreshCaptchaImg url=" + url);
		ApiRequest request = new ApiRequest(Method.GET, url, null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger.d(TAG, "response=" + response);
						Logger.d(TAG, "register result : " + response.toString());
						try {
							LoginCaptcha loginCaptcha = JSON.parseObject(response.toString(), LoginCaptcha.class);
							if(loginCaptcha != null && loginCaptcha.results != null && loginCaptcha.results.captchaData != null){
								captcha = loginCaptcha;
								showCaptcha();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						captcha = null; 
					}
				});
		RequestManager.getInstance(
				TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
	}
	
	// 显示验证码
	private void showCaptcha(){
		if(captcha != null
				&& captcha.results != null
				&& captchaImage != null){
			// The captcha row becomes visible when data first arrives; nothing in this class hides
			// it again.
			captchaLayout.setVisibility(View.VISIBLE);
			if(captchaInput != null){
			}
			// captchaData is Base64 image bytes; BitmapFactory returns null for bytes it cannot
			// decode, which leaves the image view empty.
			byte[] captchaBytes = Base64.decode(captcha.results.captchaData, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(captchaBytes, 0, captchaBytes.length);
			captchaImage.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 打点统计注册
	 * @param isSuccess 注册是否成功
	 */
	private void trackRegister(boolean isSuccess) {
		// Each call sends one "register" event with type "2" and status "1" for success or "0" for
		// failure.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("status", (isSuccess ? "1" : "0"));
		UmengStat.sendStatMap(TvApplication.getInstance(), "register", map);
		Logger.d(TAG, "register ut info : " + map);
	}
}
