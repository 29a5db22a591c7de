/*
 * Reads an array of tracking URLs from "value" and, on execute, hands them to
 * TriggerUrlBuilder.sendTracking when the context is set and the array is non-empty. The base
 * value field stays null here, so getValue is overridden to show the URL list instead, while
 * getValueString still returns "".
 */
package com.elderix.sdk.triggerresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.device.StringUtils2;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingResponse extends TriggerResponse {

public static final Parcelable.Creator<TrackingResponse> CREATOR = new Creator<TrackingResponse>() {
		
		@Override
		public TrackingResponse createFromParcel(Parcel source) {
			return new TrackingResponse(source);
		}

		@Override
		public TrackingResponse[] newArray(int size) {
			return new TrackingResponse[size];
		}
	};
	
	private String[] trackingUrls = null;
	
	public TrackingResponse() {
		super();
	}

	@Override
	public int describeContents() {return 0;}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeFields(dest);
	}
	
	public TrackingResponse(Parcel source) {
		super.readFields(source);
	}
	
	@Override
	public boolean parse(boolean foreground, JSONObject jsonObject) throws JSONException {

		if (!super.parse(foreground, jsonObject)) {
			return false;
		}
		
		if (jsonObject.has("value")) {
			trackingUrls = StringUtils2.getStringArray(jsonObject, "value");
		}
		
		return true;
	}
	
	@Override
	public String getValue() {
		// For URLs "a" and "b" this gives "[a, b]"; with no array it gives "null".
		return Arrays.toString(this.trackingUrls);
	}
	
	@Override
	public void execute(ResponseContext ctx) {
		
		// Unlike redirect and install, the context is not released here.
		if (ctx != null && trackingUrls != null && trackingUrls.length != 0) {
			TriggerUrlBuilder.sendTracking(this.foreground, ctx, trackingUrls);
		}
	}
}
