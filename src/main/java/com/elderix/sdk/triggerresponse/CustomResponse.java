/*
 * Turns a JSON trigger whose "value" object may carry "data", "tracking" and "should_open" into an
 * action that opens the data URL and then sends tracking. The factory creates it and calls parse,
 * and execute later runs it against a ResponseContext. Only the base fields go into a parcel, and
 * reading them back re-runs this parse, so these value fields are rebuilt from the stored JSON.
 */
package com.elderix.sdk.triggerresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.device.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomResponse extends TriggerResponse {

	//json data to pass over
	@SuppressWarnings("unused")
	private JSONObject valueObject = null;
	
	private String data = null;
	private String[] tracking = null;
	private boolean shouldOpen = true;
	
	public static final Parcelable.Creator<CustomResponse> CREATOR = new Creator<CustomResponse>() {
		
		@Override
		public CustomResponse createFromParcel(Parcel source) {
			return new CustomResponse(source);
		}

		@Override
		public CustomResponse[] newArray(int size) {
			return new CustomResponse[size];
		}
	};
	
	public CustomResponse() {
		valueObject = null;
		data = null;
		tracking = null;
		shouldOpen = true;
	}
	
	@Override
	public int describeContents() {return 0;}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeFields(dest);
	}
	
	public CustomResponse(Parcel source) {
		super.readFields(source);
	}

	@Override
	public boolean parse(boolean foreground, JSONObject jsonObject) throws JSONException {
		
		if (!super.parse(foreground, jsonObject)) {
			return false;
		}
		
		if (jsonObject.has("value")) {
			valueObject = jsonObject.getJSONObject("value");
			
			if (valueObject.has("data")) {
				data = valueObject.optString("data");
			}
			
			if (valueObject.has("tracking")) {
				tracking = StringUtils2.getStringArray(valueObject, "tracking");
			}
			
			if (valueObject.has("should_open")) {
				shouldOpen = valueObject.optBoolean("should_open", shouldOpen);
			}
		}
				
		return true;
	}
	
	@Override
	public void execute(ResponseContext ctx) {
		
		if (ctx != null) {
			
			if (shouldOpen) {
				TriggerResponse.openUrl(this.isInApp(), ctx.getContext(), data, ctx.getParams());
			}
			
			// Tracking is sent even when shouldOpen is false.
			TriggerUrlBuilder.sendTracking(foreground, ctx, tracking);
		}
	}
	
	@Override
	public String getValueString() {
		return null != data ? data : "";
	}
}
