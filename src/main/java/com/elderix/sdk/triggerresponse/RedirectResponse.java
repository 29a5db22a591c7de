/*
 * Reads a URL string from "value" and, on execute, opens it through the shared openUrl path, as an
 * in-app web view when inapp is set and the URL is http or https, then releases the context.
 */
package com.elderix.sdk.triggerresponse;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectResponse extends TriggerResponse {
	
	public static final Parcelable.Creator<RedirectResponse> CREATOR = new Creator<RedirectResponse>() {
		
		@Override
		public RedirectResponse createFromParcel(Parcel source) {
			return new RedirectResponse(source);
		}

		@Override
		public RedirectResponse[] newArray(int size) {
			return new RedirectResponse[size];
		}
	};
	
	public RedirectResponse() {
		super();
	}

	@Override
	public int describeContents() {return 0;}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeFields(dest);
	}
	
	public RedirectResponse(Parcel source) {
		super.readFields(source);
	}
	
	@Override
	public boolean parse(boolean foreground, JSONObject jsonObject) throws JSONException {
		
		if (!super.parse(foreground, jsonObject)) {
			return false;
		}
		
		if (jsonObject.has("value")) {			
			// optString turns a non-string value, such as a number, into its string form; without
			// the key, value stays null.
			value = jsonObject.optString("value");
		}
		
		return true;
	}

	@Override
	public void execute(ResponseContext ctx) {
		TriggerResponse.openUrl(this.isInApp(), ctx.getContext(), this.value, ctx.getParams());		
		
		ctx.release();
	}
}
