/*
 * Logs debug, error and info messages tagged with the calling class, method and line. Each public
 * method checks its own flag, builds the tag from a fixed depth in the current stack, and then
 * hands the message to listener when one is set, or to android.util.Log otherwise.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	public static String tagPrefix = "";

	public static Boolean defaultEnabled = true;
	/**
	 * These flags copy defaultEnabled once when the class loads. Changing defaultEnabled later
	 * leaves them as they are, so set each flag directly.
	 */
	public static boolean debugEnabled = defaultEnabled;
	public static boolean errorEnabled = defaultEnabled;
	public static boolean infoEnabled = defaultEnabled;
	public static boolean wtfEnabled = defaultEnabled;
	public static boolean verboseEnabled = defaultEnabled;
	public static boolean traceEnabled = defaultEnabled;

	private static String formatTag(StackTraceElement caller) {
		String className = caller.getClassName();
		int dot = className.lastIndexOf(".");
		String simpleClassName = className.substring(dot + 1);
		String tag = String.format("%s.%s(L:%d)", simpleClassName,
				caller.getMethodName(), caller.getLineNumber());
		if (!TextUtils.isEmpty(tagPrefix)) {
			tag = tagPrefix + ":" + tag;
		}
		return tag;
	}

	// 调用日志方法的代码所在的栈帧
	private static StackTraceElement getCallerElement() {
		// The fixed index 4 depends on the call depth: this must be called directly from debug,
		// error or info, which in turn are called by the code being logged. Any extra wrapper
		// method shifts which frame is used for the tag.
		return Thread.currentThread().getStackTrace()[4];
	}

	public static void debug(String message) {
		if (debugEnabled) {
			String tag = formatTag(getCallerElement());
			if (listener != null) {
				listener.debug(tag, message);
			} else {
				Log.d(tag, message);
			}
		}
	}

	public static void error( String message) {
		if (errorEnabled) {
			String tag = formatTag(getCallerElement());
			if (listener != null) {
				listener.error(tag, message);
			} else {
				Log.e(tag, message);
			}
		}
	}

	public static void info( String message) {
		if (infoEnabled) {
			String tag = formatTag(getCallerElement());
			if (listener != null) {
				listener.info(tag, message);
			} else {
				Log.i(tag, message);
			}
		}
	}

	/**
	 * When set, it takes over all output in place of Log for every level.
	 */
	public static LogUtils.LogListener listener;

	public static interface LogListener {
		public void debug(String tag, String message);

		public void error(String tag, String message);

		public void info(String tag, String message);
	}
}
