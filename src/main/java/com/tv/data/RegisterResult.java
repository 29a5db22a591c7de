/*
 * Holds a register reply's code, status, description and captcha key and data.
 */
package com.tv.data;

public class RegisterResult {
	public CaptchaCode results;
	public int code;
	public String status;
	public String desc;
	public class CaptchaCode {
		public String captchaKey;
		public String captchaData;
	}
}
