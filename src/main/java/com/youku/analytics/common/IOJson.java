/*
 * Contract for analytics records that write their fields into a JSON object, report validity, read
 * back and accept a session id.
 */
package com.youku.analytics.common;

import org.json.JSONException;
import org.json.JSONObject;

public interface IOJson {

	public boolean isValid();
	public void write(JSONObject json) throws JSONException;
	public void read(JSONObject json);
	public void setSession(String session,long time);
}
