package com.hpplay.happyplay;

/** 
 * Class internally used to store request results 
 * */
public final class RequestResult2 {
	
	public String message;
	public boolean success;
	/**
	 * Stays null unless a caller sets it.
	 */
	public String address = null;

	/**
	 * A new result is a failure with an empty message until filled in.
	 */
	public RequestResult2(){
		this.message = "";
		this.success = false;
	}

}
