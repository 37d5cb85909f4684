/*
 * Thin wrapper over android.util.Log that writes each message under one static tag. A message can
 * carry a source label as a prefix and passes through a LogFormatter when one is set.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.util.Log;

public class LogUtils {

	private static String tag = "ElipPadTM";
	private static boolean enabled = true;
	private static LogFormatter formatter = null;

	public static void setTag(String tag) {
		LogUtils.tag = tag;
	}

	public static void debug(String message) {
		if (enabled) {
			Log.d(tag, formatMessage(message));
		}
	}

	public static void debug(String source, String message) {
		if (enabled) {
			Log.d(tag, formatMessage(source, message));
		}
	}

	public static void info(String source, String message) {
		if (enabled) {
			Log.i(tag, formatMessage(source, message));
		}
	}

	public static void error(String message) {
		if (enabled) {
			Log.e(tag, formatMessage(message));
		}
	}

	public static void error(String source, String message) {
		if (enabled) {
			Log.e(tag, formatMessage(source, message));
		}
	}

	private static String formatMessage(String message) {
		return formatter != null ? formatter.format(message) : message;
	}

	private static String formatMessage(String source, String message) {
		// Only the message goes through the formatter; e.g. source Net and message ok give [Net]:
		// ok.
		return "[" + source + "]: " + formatMessage(message);
	}

	/**
	 * Hook for rewriting the message text before it is logged.
	 */
	public interface LogFormatter {
		String format(String message);
	}
}
