/*
 * Parses an install trigger whose "value" is either a web link or a package id, and on execute
 * opens the link directly or as a market details URI, then releases the context.
 */
package com.elderix.sdk.triggerresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.device.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallResponse extends TriggerResponse {
	
	public static final Parcelable.Creator<InstallResponse> CREATOR = new Creator<InstallResponse>() {
		
		@Override
		public InstallResponse createFromParcel(Parcel source) {
			return new InstallResponse(source);
		}

		@Override
		public InstallResponse[] newArray(int size) {
			return new InstallResponse[size];
		}
	};

	private boolean isHttpLink = false;
	
	public InstallResponse() {
		super();
	}

	@Override
	public int describeContents() {return 0;}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeFields(dest);
	}
	
	public InstallResponse(Parcel source) {
		super.readFields(source);
	}
	
	@Override
	public boolean parse(boolean foreground, JSONObject jsonObject) throws JSONException {
		
		if (!super.parse(foreground, jsonObject)) {
			return false;
		}
		
		if (jsonObject.has("value")) {			
			value = jsonObject.optString("value");
			
			if (!StringUtils2.isEmpty(value)) {
				isHttpLink = (value.indexOf("http://") != -1 || value.indexOf("https://") != -1) ? true : false;
			}			
		}
		
		return true;
	}
	
	@Override
	public void execute(ResponseContext ctx) {
		
		if (isHttpLink) {
			TriggerResponse.openUrl(this.isInApp(), ctx.getContext(), this.value, ctx.getParams());
		} else {
			String marketUri = String.format("market://details?id=%s", this.value);
			TriggerResponse.openUrl(this.isInApp(), ctx.getContext(), marketUri, ctx.getParams());
		}
		
		// Release drops the context's controller and clears its params, so ctx cannot be used
		// again after this.
		ctx.release();
	}	
}
