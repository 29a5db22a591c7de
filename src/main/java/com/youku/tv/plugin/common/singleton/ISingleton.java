/*
 * Contract for objects built by SingletonManager: initialize runs right after reflective creation,
 * with the stored context or null.
 */
package com.youku.tv.plugin.common.singleton;

import android.content.Context;

public interface ISingleton {

	public void initialize(Context context);
}
