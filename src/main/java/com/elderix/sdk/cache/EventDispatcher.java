/*
 * Routes event bundles to registered listeners according to the event types each listener
 * declares. Each listener's types are read once, at registration, into a lookup table keyed by
 * enum ordinal. dispatch reads an int "type" from the bundle and calls onEvent on every matching
 * listener.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

	public static enum EventType {
		UNKNOWN,
		SDK_INIT,
		SDK_FINI,
		SESSION_START,
		SESSION_END,
		DATA_SERVING_CFG_CHANGED,
		DATA_PROPERTY_CHANGED,
		DATA_PH_CFG_CHANGED,
		DATA_ADLIST_CHANGED,
		DATA_ASSET_READY,
		TASK_BACKGROUND_FETCH,
		TASK_ADPREVIEW,
		TASK_DOWNLOAD_PREVIEW_OK,
		TASK_SNAPSHOT,
		ACTIVE_PLACEMENT,
		DOWNLOAD_STRATEGY_CHANGED,
		AD_EVENT,
		AD_REQUEST,
		AD_REMOVE,
		VIDEO_VIEW,
		NETWORK_CHANGED,
		EVENT_TRACKING,
		AUDIENCE_TARGETING_UPDATE,
		LIMIT_AD_TRACKING_CHANGED;
	}

	class ListenerEntry {
		public Listener listener;
		public SparseBooleanArray eventTypes;

		/**
		 * Later changes to what getEventTypes returns are not seen, because the set is captured
		 * here. A null list registers a listener that never receives events.
		 */
		public ListenerEntry(Listener listener) {
			this.listener = listener;
			this.eventTypes = new SparseBooleanArray();
			List<EventType> types = listener.getEventTypes();
			if(types != null) {
				for(EventType type : types) {
					this.eventTypes.put(type.ordinal(), true);
				}
			}
		}
	}

	public interface Listener {
		public List<EventType> getEventTypes();
		public void onEvent(Bundle data);
	}

	private List<EventDispatcher.ListenerEntry> listeners = null;

	public EventDispatcher() {
		this.listeners = new ArrayList<EventDispatcher.ListenerEntry>();
	}

	public void register(Listener listener) {
		if(listener != null) {
			try {
				for(ListenerEntry entry : this.listeners) {
					// Duplicates are detected by identity, not equals(), so the same instance is
					// stored at most once.
					if(entry.listener == listener)
						return;
				}
				this.listeners.add(new ListenerEntry(listener));
			} catch (Exception e) { }
		}
	}

	public void dispatch(Bundle data) {
		if(data != null) {
			try {
				// A bundle without "type" yields 0, the ordinal of UNKNOWN, which only listeners
				// declaring UNKNOWN receive.
				int eventType = data.getInt("type");
				for(EventDispatcher.ListenerEntry entry : this.listeners) {
					if(entry.eventTypes.get(eventType) && entry.listener != null) {
						try {
							entry.listener.onEvent(data);
						} catch (Error | Exception e) { }
					}
				}
			} catch (Exception e) { }
		}
	}

}
