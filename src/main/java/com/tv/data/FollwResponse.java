/*
 * A plain holder for a status string and an integer result code.
 */
package com.tv.data;

public class FollwResponse {
	public String status;
	public int code;//2:不支持追看的视频，3：重复追看的
}
