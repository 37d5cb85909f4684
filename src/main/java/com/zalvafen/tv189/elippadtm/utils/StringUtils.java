/*
 * True for null, empty or whitespace-only input, since the string is trimmed first.
 */
package com.zalvafen.tv189.elippadtm.utils;

public class StringUtils {
	public static boolean isBlank(String str) {
		return null == str || "".equals(str.trim());
	}
}
