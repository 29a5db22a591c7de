/*
 * Installs a process-wide uncaught-exception handler that formats the exception and each stack
 * frame into one string and hands it to ReportManager as an "error" report. It then passes the
 * same exception on to whichever handler was the default before init ran.
 */
package com.hpplay.lelink;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler{
	private static CrashHandler instance = new CrashHandler();
	private static Context appContext;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public synchronized static CrashHandler getInstance(){
		return instance;
	}

	public final void init(Context context){
		appContext = context;
		// The earlier default is saved before it is replaced, so that uncaughtException can still
		// forward the crash to it once the report is made.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex){
		StringBuffer sb = new StringBuffer();
		sb.append(ex.toString() + "\n");
		StackTraceElement[] arr = ex.getStackTrace();
		for (StackTraceElement stackTraceElement : arr) {
			sb.append(stackTraceElement.toString());
			sb.append("\n");
		}
		
		ReportManager.getInstance().reportError("error", ex.toString() + sb.toString());
		
		defaultHandler.uncaughtException(thread, ex);
	}
}
