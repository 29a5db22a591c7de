/*
 * Writes formatted messages to Android's Log under one shared static tag. A message is written
 * only when AdConfig.isDevelop is true and its level is at or above minLevel. Each message is
 * prefixed with the calling class's simple name, method and line, found from the current thread's
 * stack.
 */
package com.elderix.sdk.device;

import android.util.Log;

import com.elderix.sdk.config.AdConfig;

public class Logger {
    public enum LogLevel {
        V(1),
        D(2),
        I(3),
        W(4),
        E(5);
        private int value;
        LogLevel(int v) {value = v;}
        int getValue() {return value;}
    }

    private static class CallerInfo {
        String className;
        String methodName;
        int lineNumber;
        CallerInfo(StackTraceElement elem) {
            className = Logger.simpleName(elem.getClassName());
            methodName = elem.getMethodName();
            lineNumber = elem.getLineNumber();
        }
    }

    private static LogLevel minLevel = LogLevel.V;

    public static String tag = "<tag unset>";

    private static CallerInfo callerInfo() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Index 5 skips the frames of getStackTrace, callerInfo, formatMessage and the public log
        // method, so it names the caller only when reached through debug, warn or error; shorter
        // stacks use the last frame.
        StackTraceElement elem = stack[stack.length >= 6 ? 5 : stack.length-1];
        return new CallerInfo(elem);
    }

    private static final String formatMessage(String fmt, Object... args) {
        // Formats only when arguments are given, so a plain message may hold a bare %, while one
        // with arguments needs %% for a literal percent.
        final String msg = args != null && args.length > 0 ? String.format(fmt, args) : fmt;
        CallerInfo ci = callerInfo();
        return ci.className + "." + ci.methodName + "@" + ci.lineNumber + ": " + msg;
    }

    private static String simpleName(String s) {
        int ix = s.lastIndexOf(".");
        // e.g. com.a.Outer$Inner becomes Outer$Inner.
        return ix != -1 ? s.substring(ix+1) : s;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void debug(String fmt, Object... args) {
    	if (!AdConfig.isDevelop)
    		return;
        if (minLevel.getValue() <= LogLevel.D.getValue()) {
            final String msg = formatMessage(fmt, args);
            Log.d(tag, msg);
        }
    }
    public static void warn(String fmt, Object... args) {
    	if (!AdConfig.isDevelop)
    		return;
        if (minLevel.getValue() <= LogLevel.W.getValue()) {
            final String msg = formatMessage(fmt, args);
            Log.w(tag, msg);
        }
    }
    public static void error(Throwable t) {
    	if (!AdConfig.isDevelop)
    		return;
        if (minLevel.getValue() <= LogLevel.E.getValue()) {
            final String msg = formatMessage("%s", t.toString());
            Log.e(tag, msg, t);
        }
    }
}
