/*
 * Holds a status, a code and a captcha key and data pair. newResult assigns a fresh inner Result
 * that is bound to this object.
 */
package com.tv.data;

/**
 * 登录中验证码
 */
public class LoginCaptcha {
	public String status;
	public int code;
	public Result results;

	public void newResult() {
		results = new Result();
	}

	public class Result {
		public String captchaKey;
		public String captchaData;
	}
}
