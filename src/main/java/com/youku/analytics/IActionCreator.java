package com.youku.analytics;

import com.youku.analytics.common.IOJson;

/**
 * Builds one action on the agent's handler thread, so that the action reads the session and the
 * sources as they are when it is recorded.
 */
public interface IActionCreator {

	public IOJson createAction();
}
