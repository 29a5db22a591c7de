/*
 * Kinds of trigger action; the factory maps the upper-cased "action" text onto these names.
 */
package com.elderix.sdk.triggerresponse;

public enum ResponseType {
	REDIRECT,
	INSTALL,
	TRACKING,
	CUSTOM,
	NONE,
}
