/*
 * A plain holder for four network state flags, all false until set.
 */
package com.tv.data;

public class NetworkInfos {
	public boolean networkAvailable;//是否联网
	public boolean networkDisconnected;//是否网络连接断开
	public boolean wifiConnected;//是否wifi连接
	public boolean ethernetConnected;//是否有线网络连接
}
