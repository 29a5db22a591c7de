package com.tv.data;

/**
 * Status of a QR login poll; code values are listed below.
 */
public class RequestResult {
	public String status;
	public int code;
	//	0, 成功；
	//	2,二维码已经过期；
	//	3, 二维码标识串与用户不对应；
	//	4, 创建二维码所用的用户与扫码之后登录的用户不一致；
	//	5,二维码已扫描但是未确认；
	//	6, 超时重试；
	//	7, 从服务器内部获取数据超时；
}
