/*
 * Holds an error code and message; the setters return this so calls can chain, and an unset code
 * reads 0.
 */
package com.tv.service.login;

public class LoginError {
		private int code;
		private String message;
		public LoginError setCode(int code) {
			this.code = code;
			return this;
		}
		public LoginError setMessage(String message) {
			this.message = message;
			return this;
		}
		public int getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
		
		
}
