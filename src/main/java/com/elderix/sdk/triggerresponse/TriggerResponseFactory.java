/*
 * Builds a TriggerResponse from JSON by mapping its "action" to a ResponseType, creating the
 * matching subclass and letting it parse the same object. Any failure, including a missing
 * "action", an unknown action name or a subclass parse error, yields null instead of an exception.
 */
package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.event.AdEventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class TriggerResponseFactory {
	
	private static ResponseType parseType(JSONObject json) throws JSONException {
		String type = json.getString("action");
		// Matching ignores case, so "redirect" gives REDIRECT; an empty action gives NONE, while
		// an unknown one makes valueOf throw.
		return StringUtils2.isEmpty(type) ? ResponseType.NONE : ResponseType.valueOf(type.toUpperCase(Locale.ROOT));
	}
	
	public static TriggerResponse createFromLibrary(boolean foreground, AdEventType type, boolean repeatable) {
		String action = AdEventType.toActionName(type);
		// The event's action name fills both the action and the value.
		return new NoneResponse(foreground, action, action, repeatable);
	}
	
	public static TriggerResponse create(boolean foreground, JSONObject json) {
		
		TriggerResponse response = null;
		
		try {
			
			ResponseType type = parseType(json);
			
			switch (type) {
				case REDIRECT: {
					response = new RedirectResponse();
					break;
				}
				case INSTALL: {
					response = new InstallResponse();
					break;
				}
				case TRACKING: {
					response = new TrackingResponse();
					break;
				}
				case CUSTOM: {
					response = new CustomResponse();
					break;
				}
				case NONE:
				default: {
					response = new NoneResponse();
					break;
				}
			}
		
			if (!response.parse(foreground, json)) {
				response = null;
			}
		} catch (Exception e) {
			response = null;
		}
		
		return response;
	}
}
