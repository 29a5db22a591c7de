/*
 * Lazily creates one shared HttpLoginManager under a class lock and returns it as a LoginApi.
 */
package com.tv.service.login;

public abstract class LoginManager implements LoginApi{
	private static HttpLoginManager instance;
	
	public static final synchronized  LoginApi getInstance(){
		if(instance == null){
			instance = new HttpLoginManager();
		}
		return instance;
	}
}
