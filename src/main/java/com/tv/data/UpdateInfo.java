/*
 * Holds one update entry: checksum, version text and code, client type, listed client versions,
 * description, download and market. toString leaves out md5, vercode, market and
 * versions_of_client.
 */
package com.tv.data;

import java.util.List;

public class UpdateInfo {
	public String md5;
	public int type;// 0:可选升级  1:强制升级
	public String version;
	public String desc;
	public String client_type;
	public List<String> versions_of_client;
	public int vercode;
	public String download;
	public String market;
	
	@Override
	public String toString() {
		return "version="+version+",client_type="+client_type+",download="+download+",desc="+desc+",type="+type;
	}
}
