/*
 * Single-method sink that takes event messages as plain strings.
 */
package com.elderix.sdk.debug;

public interface EventSink {

	void send(String message);
}
