/*
 * Holds one page of cloud play history: PlayHistory entries plus status, total and next values.
 */
package com.tv.database;

public class CloudPlayHistory  {
	 public int next;
	 public PlayHistory[] results;
	 public String status;
	 public int total;
}
