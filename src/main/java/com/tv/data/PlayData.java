/*
 * A static holder for the current show id and video id, both null until set.
 */
package com.tv.data;

public class PlayData {
	public static String pk_odshow=null;
	private static String vid=null;

	public static void setVid(String id){
		vid=id;
	}
	public static String getVid(){
		return vid;
	}

}
