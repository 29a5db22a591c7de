/*
 * Assembles one analytics event as a JSONObject. The constructor fixes the header fields, the put
 * methods and setProps fill a separate props object, and toJson merges the two. Each successful
 * put sets propsSet, so toJson nests props only once something has been added, and user tags are
 * folded into props when the event is serialized. The setters return the builder so calls can be
 * chained.
 */
package com.elderix.sdk.event;

import com.elderix.sdk.device.StringUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {
	
	private String type;
	private int version;
	private int nt;
	private long time;
	/**
	 * True once props holds content to send; toJson writes the props key only when this is set.
	 */
	private boolean propsSet;
	private EventCategory category;
	private String deviceId;
	private String crystalId;
	private int geoId;
	private List<String> userTags;
	private String appVersion;
	private int sdkVersion;
	private boolean debug;
	private JSONObject props;
	
	public EventBuilder(String deviceId, int version, String type, int nt, long time, EventCategory category, 
			String crystalId, int geoId, List<String> userTags, String appVersion, int sdkVersion, boolean debug)
	{
		this.deviceId = deviceId;
		this.version = version;
		this.type = type;
		this.nt = nt;
		this.time = time;
		this.category = category;
		this.propsSet = false;
		this.crystalId = crystalId;
		this.geoId = geoId;
		this.userTags = userTags;
		this.appVersion = appVersion;
		this.sdkVersion = sdkVersion;
		this.debug = debug;
		
		this.props = new JSONObject();
	}
	
	/**
	 * Returns null instead of throwing when any put fails. Each call writes the user tags into
	 * props again under the same key, so props and propsSet change as a side effect.
	 */
	public JSONObject toJson()
	{
		JSONObject obj;
		try
		{
			obj = new JSONObject();
			obj.put(EventKey.keyName(EventKey.TYPE), type);
			obj.put(EventKey.keyName(EventKey.CAT), category);
			obj.put(EventKey.keyName(EventKey.VERSION), version);
			obj.put(EventKey.keyName(EventKey.TIME), time);
			obj.put(EventKey.keyName(EventKey.DEVICE_ID), deviceId);
			obj.put(EventKey.keyName(EventKey.NT), nt);
			obj.put(EventKey.keyName(EventKey.CRYSTAL_ID), crystalId);
			obj.put(EventKey.keyName(EventKey.APP_VERSION), appVersion);
			obj.put(EventKey.keyName(EventKey.SDK_VERSION), sdkVersion);
			
			// A negative geoId means no location and the key is left out; zero is still written.
			if (geoId >= 0)
				obj.put(EventKey.keyName(EventKey.GEO_ID), geoId);
			
			// The debug key appears only when true and is never written as false.
			if (debug)
				obj.put(EventKey.keyName(EventKey.DEBUG), debug);
			
			if (userTags.size() > 0) {
				// Props is null here only after setProps(null); it is recreated so the tags are
				// still sent.
				if (props == null)
					props = new JSONObject();
				
				props.put(ServiceRecord.keyOf(ServiceRecord.USER_TAGS), new JSONArray(userTags));
				propsSet = true;
			}
			
			if (propsSet) 
				obj.put(EventKey.keyName(EventKey.PROPS), props);
		}
		catch(JSONException e)
		{
			obj = null;
		}
		
		return obj;
	}
	
	/**
	 * Passing null clears both props and propsSet, so toJson omits props unless user tags recreate
	 * it.
	 */
	public EventBuilder setProps(JSONObject props)
	{
		if (props != null) {
			this.props = props;
			propsSet = true;
		}
		else {
			this.props = null;
			propsSet = false;
		}
		
		return this;
	}
	
	public EventBuilder putBoolean(ServiceRecord key, boolean value) throws JSONException
	{
		EventBuilder.putValue(props, key, value);
		propsSet = true;
		return this;
	}
	
	public EventBuilder putDouble(ServiceRecord key, double value) throws JSONException
	{
		EventBuilder.putValue(props, key, value);
		propsSet = true;
		return this;
	}
	
	public EventBuilder putInt(ServiceRecord key, int value) throws JSONException
	{
		EventBuilder.putValue(props, key, value);
		propsSet = true;
		return this;
	}
	
	public EventBuilder putString(ServiceRecord key, String value) throws JSONException
	{
		// Empty strings are skipped and leave propsSet as it was, so an empty value alone does not
		// make toJson emit props.
		if (!StringUtils2.isEmpty(value)){
			EventBuilder.putValue(props, key, value);
			propsSet = true;
		}
		return this;
	}
	
	public EventBuilder putJson(ServiceRecord key, JSONObject value) throws JSONException
	{
		EventBuilder.putValue(props, key, value);
		propsSet = true;
		return this;
	}
	
	public static void putValue(JSONObject obj, ServiceRecord key, Object value) throws JSONException 
	{
		obj.put(ServiceRecord.keyOf(key), value);
	}
}
