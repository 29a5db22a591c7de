/*
 * Names the top-level event JSON keys; keyName lowercases each with Locale.ROOT, so DEVICE_ID
 * becomes device_id in any device locale.
 */
package com.elderix.sdk.event;

import java.util.Locale;

public enum EventKey {
	TYPE,
	CAT,
	VERSION,
	TIME,
	DEVICE_ID,
	NT,
	DEBUG,
	PROPS,

	GEO_ID,
	CRYSTAL_ID,
	APP_VERSION,
	SDK_VERSION,
	;
	
	public static String keyName(EventKey key)
	{
		return key.toString().toLowerCase(Locale.ROOT);
	}
}
