/*
 * Holds a numeric code and a status text as public fields only.
 */
package com.tv.database;

public class RequestResult {
	public int code;
	public String status;

}
