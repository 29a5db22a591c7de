/*
 * Gets the application Context by reflectively calling the static getInstance of
 * com.tv.BaseApplication, so callers need no Context of their own.
 */
package com.tv.util;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

public class AppContext {
   public static Context getAppContext() {
	   Context context=null;
		try {
			Class<?> classType = Class.forName("com.tv.BaseApplication");
			Method getApplicationContext = classType.getMethod("getInstance");
			Application application = (Application) getApplicationContext.invoke(null);
			context=application.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Stays null if the class, the method or the call fails; the exception is only printed.
		return context;
	}

}
