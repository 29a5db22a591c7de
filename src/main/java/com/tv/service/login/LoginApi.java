/*
 * Declares the login contract, which takes credentials, a QR token or a cookie and reports through
 * three LoginCallback methods.
 */
package com.tv.service.login;

import com.tv.vo.LoginResult;

public interface LoginApi{
	public interface LoginCallback{
		public void onSuccess();
		public void onError(LoginError error);
		public void onResult(LoginResult result);
	}
	public void login(String account,String pwd,String token,String cookie,boolean isSlide,String key,String auth,String fingerprint,LoginCallback callback);
	public void logout();

}
