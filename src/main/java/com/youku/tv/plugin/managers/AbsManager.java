/*
 * Base for managers that may listen for local data broadcasts. The constructor calls init, which
 * asks the subclass registerReceiver. If it returns true, init wraps this object as a receiver,
 * lets setBroadcastFilter fill an IntentFilter and registers both with the DataBroadcast from
 * PluginContext. release unregisters the receiver, and onReceive does nothing by default.
 */
package com.youku.tv.plugin.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.localbroadcast.DataBroadcast;

/**
 * Manager基类
 */
public abstract class AbsManager implements DataBroadcast.DataBroadcastListener {

	protected abstract boolean registerReceiver();
	
	protected abstract void setBroadcastFilter(IntentFilter filter);
	
	private BroadcastReceiver receiver;

	/**
	 * init runs inside the base constructor, so subclass overrides of registerReceiver and
	 * setBroadcastFilter run before the subclass's own field initializers.
	 */
	public AbsManager() {
		init();
	}
	
	public Context getContext(){
		if (PluginContext.getInstance() != null) {
			return PluginContext.getInstance().getAppContext();
		}
		
		return null;
	}

	private void init() {
		if (registerReceiver()) {
			receiver = getDataBroadcast().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getDataBroadcast().registerReceiver(receiver, filter);
		}
	}
	
	protected void release() {
		unRegisterReceiver();
	}

	protected void unRegisterReceiver() {
		getDataBroadcast().unregisterReceiver(receiver);
	}

	protected DataBroadcast getDataBroadcast() {
		return PluginContext.getInstance().getDataBroadcast();
	}

	@Override
	public void onReceive(String action, int notifyType, Bundle bundle) {
	}
}
