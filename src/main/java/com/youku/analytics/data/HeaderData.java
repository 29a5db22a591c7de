/*
 * Holds the device and app header sent with action records: product id, guid, gdid, app name and
 * version, brand and model, OS and version, SDK version, screen size and device identifiers. init
 * copies them from the static Device fields, taking brand and model from Build, so it must run
 * before write or every string stays null. write always emits pid, os, width and height, and the
 * other fields only when non-empty. Validity depends on guid alone, and setSession does nothing
 * here.
 */
package com.youku.analytics.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.analytics.common.IOJson;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderData implements IOJson{

	private String pid;//产品ID
	private String guid;//GUID
	private String gdid;//GDID
	private String appname;//应用名称
	private String appver;//应用版本
	private String brand;//品牌
	private String btype;//品牌型号
	private String os;//操作系统
	private String osver;//操作系统版本
	private String sdkver;//sdk版本
	private String imei;
	private String imsi;
	private String uuid;
	private String mac;
	private int wt;//屏宽
	private int ht;//屏高
	
	
	
	protected static final String PID = "p";
	protected static final String GUID = "g1";
	protected static final String GDID = "g2";
	protected static final String APPNAME = "a1";
	protected static final String APPVER = "a2";
	protected static final String BRAND = "b1";
	protected static final String BTYPE = "b2";
	protected static final String OS = "o1";
	protected static final String OSVER = "o2";
	protected static final String SDKVER = "s";
	protected static final String WT = "w";
	protected static final String HT = "h";
	protected static final String IMEI = "i1";
	protected static final String IMSI = "i2";
	protected static final String UUID = "u";
	protected static final String MAC = "m";
	
	@Override
	public void write(JSONObject json) throws JSONException {
		// pid and os are put even when null; JSONObject.put with a null value removes the key, so
		// they are then absent.
		json.put(PID, pid);
		json.put(OS, os);
		// Width and height stay 0 if init never ran.
		json.put(WT, wt);
		json.put(HT, ht);
		if(!TextUtils.isEmpty(guid)){
			json.put(GUID, guid);
		}
		if(!TextUtils.isEmpty(gdid)){
			json.put(GDID, gdid);
		}
		if(!TextUtils.isEmpty(appname)){
			json.put(APPNAME, appname);
		}
		if(!TextUtils.isEmpty(brand)){
			json.put(BRAND, brand);
		}
		if(!TextUtils.isEmpty(btype)){
			json.put(BTYPE, btype);
		}	
		if(!TextUtils.isEmpty(osver)){
			json.put(OSVER, osver);
		}	
		if(!TextUtils.isEmpty(sdkver)){
			json.put(SDKVER, sdkver);
		}
		if(!TextUtils.isEmpty(imei)){
			json.put(IMEI, imei);
		}
		if(!TextUtils.isEmpty(imsi)){
			json.put(IMSI, imsi);
		}
		if(!TextUtils.isEmpty(uuid)){
			json.put(UUID, uuid);
		}
		if(!TextUtils.isEmpty(mac)){
			json.put(MAC, mac);
		}
		if(!TextUtils.isEmpty(appver)){
			json.put(APPVER, appver);
		}
	}

	@Override
	public void read(JSONObject json) {
		
	}

	@Override
	public boolean isValid() {
		// The header counts as valid only with a non-empty guid.
		return !TextUtils.isEmpty(guid);
	}

	@Override
	public void setSession(String session, long time) {
		
	}

	/**
	 * Takes a snapshot of Device at call time; later changes to Device are not seen until init
	 * runs again.
	 */
	public void init(Context context) {
		pid = Device.pid;
		appname = Device.appname;
		guid = Device.guid;
		gdid = Device.gdid;
		appver = Device.appver;
		brand = Build.BRAND;
		btype = Build.MODEL;
		os = Device.os;
		osver = Device.os_ver;
		sdkver = Device.sdkver;
		wt = Device.wt;
		ht = Device.ht;
		imei = Device.imei;
		imsi = Device.imsi;
		uuid = Device.uuid;
		mac = Device.mac;
		
	}
	
}
