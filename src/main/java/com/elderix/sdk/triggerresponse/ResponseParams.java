/*
 * Holds a click's parameter JSON both raw and parsed, so URLs can be filled from its keys and
 * toString can return the raw text.
 */
package com.elderix.sdk.triggerresponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParams {
	private String rawJson = null;
	private JSONObject jsonObject = null;
	
	/**
	 * Returns null for null input and throws JSONException for text that is not a JSON object.
	 */
	public static ResponseParams parse(String json) throws JSONException {
		
		if (json != null) {
			ResponseParams params = new ResponseParams();
			params.rawJson = json;
			params.jsonObject = new JSONObject(params.rawJson);
			return params;
		}
		
		return null;
	}
	
	public boolean hasKey(String key) {
		return jsonObject != null ? jsonObject.has(key) : false;
	}
	
	public String getString(String key) {
		// Missing keys give "", but a cleared instance gives null.
		return jsonObject != null ? jsonObject.optString(key) : null;
	}
	
	public void clear() {
		rawJson = null;
		jsonObject = null;
	}
	
	@Override
	public String toString() {
		return rawJson != null ? rawJson : "";
	}
}
