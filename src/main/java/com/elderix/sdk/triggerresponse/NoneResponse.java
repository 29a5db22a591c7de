/*
 * A response whose execute does nothing but release the context; the factory uses it for "none"
 * and empty actions, and for events raised by the library itself.
 */
package com.elderix.sdk.triggerresponse;

import android.os.Parcel;
import android.os.Parcelable;

public class NoneResponse extends TriggerResponse {

	public static final Parcelable.Creator<NoneResponse> CREATOR = new Creator<NoneResponse>() {
		
		@Override
		public NoneResponse createFromParcel(Parcel source) {
			return new NoneResponse(source);
		}

		@Override
		public NoneResponse[] newArray(int size) {
			return new NoneResponse[size];
		}
	};
	
	public NoneResponse() {
		super();
	}
	
	/**
	 * Fields set here are not written to a parcel: only the base JSON, "{}" here, and foreground
	 * travel, so a copy read back has null action and value and repeatable true.
	 */
	public NoneResponse(boolean foreground, String actionName, String value, boolean isRepeatable) {
		super();
		
		this.foreground = foreground;
		this.actionName = actionName;
		this.value = value;
		this.repeatable = isRepeatable;
	}
	
	@Override
	public int describeContents() {return 0;}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeFields(dest);
	}
	
	public NoneResponse(Parcel source) {
		super.readFields(source);
	}

	@Override
	public void execute(ResponseContext ctx) {
		ctx.release();
	}
}
