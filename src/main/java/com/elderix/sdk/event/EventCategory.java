/*
 * Top-level grouping written into each event's cat field by EventBuilder.
 */
package com.elderix.sdk.event;

public enum EventCategory {
	UNKNOWN,
	APP,
	AD,
	ADREQ,
	CUSTOM,
	MULTI,
}
